/*
 * Keeps the page's data in its arguments so the page survives recreation. It shows the photo from
 * ImageCache or starts a load, and it keeps the caption open state across saved state.
 * setCaptionsVisible can be called before, during or after the view exists: the flag is always
 * stored and is applied whenever a panel is present.
 */
package com.mivorio.dev650813.app801071;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo, and its title and caption in a sliding panel. A long
 * press on the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private ImageCache imageCache;
    private SlidingPanel captionPanel;
    private boolean captionsVisible;

    public static PhotoViewerFragment newInstance(final String path, final String title, final String caption,
                                                  final boolean captionsVisible, final ImageCache imageCache) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionsVisible", captionsVisible);
        fragment.setArguments(args);
        // The cache is not stored in the arguments, so it is lost when the system recreates the
        // fragment; onCreate then takes the shared instance.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a toggle made after creation survives rotation;
        // a missing key means open.
        captionsVisible = (savedInstanceState != null ? savedInstanceState : getArguments()).getBoolean("captionsVisible", true);
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_page, container, false);
        final Bundle args = getArguments();
        final String path = args.getString("path");

        final ImageView photo = view.findViewById(R.id.photo);
        // The tag tells ImageLoadTask that this view still wants this path.
        photo.setTag(path);
        final BitmapDrawable cached = imageCache.getBitmap(path, new ImageLoadTask(photo, path));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // On a hit no task runs; clearing the tag marks the view as filled.
            photo.setTag(null);
        }
        getActivity().registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString("caption"));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Set without animation, so a new page opens already in its remembered state.
        captionPanel.setOpen(captionsVisible, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("captionsVisible", captionsVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped together with the view, so later calls only update the flag and the next
        // onCreateView applies it.
        captionPanel = null;
    }

    /**
     * Opens or closes the caption panel; a page without its view yet opens it that way once
     * created.
     */
    public void setCaptionsVisible(final boolean show, final boolean animate) {
        captionsVisible = show;
        if (captionPanel != null) {
            captionPanel.setOpen(show, animate);
        }
    }
}
