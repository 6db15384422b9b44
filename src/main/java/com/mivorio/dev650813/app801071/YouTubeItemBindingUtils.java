/*
 * Fills one video row from a cursor: the thumbnail URL goes to Picasso, the title is copied as is,
 * and the publishing date is parsed and shown in the device's short date format.
 */
package com.mivorio.dev650813.app801071;

import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;

/**
 * A video entry: its thumbnail, loaded by Picasso, its title and its publishing date.
 */
public class YouTubeItemBindingUtils extends ItemBindingUtils {
    @Override
    public void bind(final View itemView, final Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "thumb"
        // column, so the query feeding this binder must select it.
        final String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        final ImageView thumbnail = itemView.findViewById(R.id.thumbnail);
        if (thumb != null && thumb.length() > 0) {
            Picasso.with(itemView.getContext()).load(thumb).into(thumbnail);
        } else {
            // Clearing the drawable stops an earlier bind of this same view from leaving its image
            // behind when the new row has no thumbnail.
            thumbnail.setImageDrawable(null);
        }
        ((TextView) itemView.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // A null parse result sets an empty date rather than keeping the text from an earlier
        // bind.
        final Date published = DateHelper.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
        ((TextView) itemView.findViewById(R.id.date)).setText(
                published != null ? DateFormat.getDateFormat(itemView.getContext()).format(published) : "");
    }
}
