/*
 * Shows one grid entry per cursor row. The holder records the row's video_id, the activity's
 * binder fills the views, and a tap opens that video in a viewer. Each new entry's thumbnail is
 * sized from the column width and the aspect ratio given at construction.
 */
package com.mivorio.dev650813.app801071;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The videos of a channel, from the loader's cursor; an entry is bound by the activity's
 * ItemBindingUtils and a tap opens the video.
 */
public class YouTubeFeedAdapter extends RecyclerView.Adapter<YouTubeFeedAdapter.EntryViewHolder> {
    private final MivorioRecyclerActivity activity;
    /** Thumbnail height per unit of width, e.g. 9/16 for "16:9". */
    private final float thumbnailHeightRatio;
    private Cursor cursor;

    final class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String videoId;

        EntryViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            if (videoId != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
            }
        }
    }

    public YouTubeFeedAdapter(final Context context, final String aspectRatio) {
        // The context must be a MivorioRecyclerActivity; any other context fails this cast.
        this.activity = (MivorioRecyclerActivity) context;
        final String[] sides = aspectRatio.split(":");
        // For example, "16:9" splits into "16" and "9", giving 0.5625. Text without a colon, or
        // with a part that is not a number, throws here.
        this.thumbnailHeightRatio = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
    }

    public void swapCursor(final Cursor newCursor) {
        // The previous cursor is dropped without being closed, and every entry is rebound.
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public EntryViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_entry, parent, false);
        final RecyclerView.LayoutManager layoutManager = ((RecyclerView) parent).getLayoutManager();
        // A 1080px recycler with 3 spans gives 360px columns and, at a ratio of 0.5625, a 202px
        // thumbnail. Before layout the width is 0, and the layout's own height is kept.
        final int columnWidth = parent.getWidth() / ((GridLayoutManager) layoutManager).getSpanCount();
        if (columnWidth > 0) {
            itemView.findViewById(R.id.thumbnail).getLayoutParams().height = (int) (columnWidth * thumbnailHeightRatio);
        }
        return new EntryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EntryViewHolder holder, final int position) {
        // The binder receives the cursor already on this row.
        cursor.moveToPosition(position);
        holder.videoId = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
        activity.getItemBindingUtils().bind(holder.itemView, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }
}
