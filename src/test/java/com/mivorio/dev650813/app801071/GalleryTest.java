/*
 * Drives the photo gallery end to end under Robolectric. The launcher opens the grid, the grid
 * opens the pager at the tapped position, and caption toggling is checked across pages and across
 * recreation. Further tests measure AspectRatioImageView against its driving side and an ancestor
 * cap, and check how ColumnGridLayoutManager scales its span count to the list width. The helpers
 * read a page's view through the pager adapter's fragment references, so they only work for pages
 * whose fragment currently exists.
 */
package com.mivorio.dev650813.app801071;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Goes through fragmentRefs, so it only works for a page whose fragment is currently held
     * there.
     */
    private static View page(final Gallery152819_Content pager, final int position) {
        return pager.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static String title(final Gallery152819_Content pager, final int position) {
        return ((TextView) page(pager, position).findViewById(R.id.photo_title)).getText().toString();
    }

    private static boolean captionShown(final Gallery152819_Content pager, final int position) {
        return page(pager, position).findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    @Test
    public void gridOpensThePagerAtTheTappedPhoto() throws Exception {
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.home_gallery).performClick();
        // The grid is built from the intent the launcher actually started, so the launcher's
        // intent is covered rather than a hand-made one.
        final Gallery152819 grid = Robolectric.buildActivity(Gallery152819.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView recycler = grid.findViewById(R.id.recycler);
        // The asset set has four photos, at positions 0 to 3.
        assertEquals(4, recycler.getAdapter().getItemCount());
        // Thumbnails arrive from background loads. The check polls through idleUntil until all
        // four view holders show a drawable, or fails after its ten-second limit.
        assertTrue(TestHost.idleUntil(() -> {
            for (int i = 0; i < 4; i++) {
                final ImageView thumbnail = ((Gallery152819.PhotoAdapter.PhotoViewHolder) recycler.findViewHolderForAdapterPosition(i)).thumbnail;
                if (thumbnail.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        }));
        final ImageView third = ((Gallery152819.PhotoAdapter.PhotoViewHolder) recycler.findViewHolderForAdapterPosition(2)).thumbnail;
        // Cells are square: the holder's width and height params must match.
        assertEquals(third.getLayoutParams().width, third.getLayoutParams().height);
        // Pins the width of the bitmap that actually reaches the cell.
        assertEquals(160, ((BitmapDrawable) third.getDrawable()).getBitmap().getWidth());

        // Tapping position 2 must start the pager activity and carry that position through.
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        final Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery152819_Content.class.getName(), open.getComponent().getClassName());
        final Gallery152819_Content pager = Robolectric.buildActivity(Gallery152819_Content.class, open).setup().get();
        // The pager opens on page 2, titled "Blue", with its caption shown by default.
        assertEquals(2, pager.pager.getCurrentItem());
        assertEquals("Blue", title(pager, 2));
        assertTrue(captionShown(pager, 2));
        // The full-size photo also loads in the background, so it gets the same polling.
        assertTrue(TestHost.idleUntil(() -> ((ImageView) page(pager, 2).findViewById(R.id.photo)).getDrawable() != null));

        pager.pager.setCurrentItem(3);
        // Idling runs the work posted by the page change before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.pager.getCurrentItem());
        assertEquals("Yellow", title(pager, 3));
        assertTrue(captionShown(pager, 3));

        // A detail screen takes the pinned overrides; Up returns to the launcher.
        final TypedValue background = new TypedValue();
        // Passing true resolves references, so data holds the final colour, which is compared with
        // the raw colour resource.
        pager.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(pager.getResources().getColor(R.color.detail_background_pinned), background.data);
        shadowOf(pager).clickMenuItem(android.R.id.home);
        assertEquals(Home.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void captionToggleReachesLiveAndNewPagesAndSurvivesRecreation() {
        // Starts the pager directly with index_position 2, skipping the grid.
        final Intent open = new Intent().putExtra("index_position", 2);
        final ActivityController<Gallery152819_Content> controller = Robolectric.buildActivity(Gallery152819_Content.class, open).setup();
        Gallery152819_Content pager = controller.get();

        shadowOf(pager).clickMenuItem(R.id.captions);
        // Advances the looper clock by one second, so delayed work posted by the toggle also runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the pager on page 2, pages 1 and 3 are its live neighbours, so all three must hide
        // their captions.
        assertTrue(!captionShown(pager, 1) && !captionShown(pager, 2) && !captionShown(pager, 3));

        // Recreation must restore the hidden state rather than fall back to showing captions.
        controller.recreate();
        pager = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!captionShown(pager, 1) && !captionShown(pager, 2) && !captionShown(pager, 3));
        // Page 0 did not exist before. Jumping there without animation checks that newly created
        // pages also start hidden.
        pager.pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!captionShown(pager, 0));
        shadowOf(pager).clickMenuItem(R.id.captions);
        // No idle is needed: the second toggle shows captions at once on the current page and its
        // neighbour.
        assertTrue(captionShown(pager, 0) && captionShown(pager, 1));
    }

    /**
     * Builds a view whose aspectDriver attribute is given as its XML string, with a bitmap of the
     * given size so the ratio is width over height.
     */
    private static AspectRatioImageView ratioView(final String driver, final int width, final int height) {
        final AspectRatioImageView view = new AspectRatioImageView(Robolectric.buildActivity(Home.class).get(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.aspectDriver, driver).build());
        view.setImageBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return view;
    }

    @Test
    public void aspectRatioImageViewSizesFromItsDrivingSide() {
        final int atMost300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
        // Either side may drive. A 200x100 bitmap under a 300 cap takes the full width, 300, and
        // half of that in height, 150.
        final AspectRatioImageView both = ratioView("width|height", 200, 100);
        both.measure(atMost300, atMost300);
        assertEquals(300, both.getMeasuredWidth());
        assertEquals(150, both.getMeasuredHeight());

        // A 100x200 bitmap flips it: the height takes the 300 and the width becomes 150.
        final AspectRatioImageView tall = ratioView("width|height", 100, 200);
        tall.measure(atMost300, atMost300);
        assertEquals(150, tall.getMeasuredWidth());
        assertEquals(300, tall.getMeasuredHeight());

        final AspectRatioImageView width = ratioView("width", 400, 200);
        // Width-driven: an exact width of 300 over a 2:1 bitmap gives 300 / 2 = 150 in height.
        width.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), atMost300);
        assertEquals(150, width.getMeasuredHeight());

        final AspectRatioImageView height = ratioView("height", 400, 200);
        // Height-driven: an exact height of 100 over a 2:1 bitmap gives 200 in width, well under
        // the 1000 allowed.
        height.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        assertEquals(200, height.getMeasuredWidth());
    }

    @Test
    public void aspectRatioImageViewIsCappedByItsAncestor() {
        final Home context = Robolectric.buildActivity(Home.class).get();
        // The ancestor named by parentId caps the size. A widthRatio of 0.5 on the 400-wide frame
        // allows 200, which is less than the 300 the spec allows, so the 2:1 bitmap measures 200
        // by 100.
        final AspectRatioImageView view = new AspectRatioImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectDriver, "width|height")
                .addAttribute(R.attr.parentId, "@id/photo_frame")
                .addAttribute(R.attr.widthRatio, "0.5")
                .build());
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        final FrameLayout frame = new FrameLayout(context);
        // The frame carries the id that parentId names and holds the view as its child, so the
        // lookup finds it among the view's ancestors.
        frame.setId(R.id.photo_frame);
        frame.setLayoutParams(new FrameLayout.LayoutParams(400, 400));
        frame.addView(view);
        final int atMost300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
        view.measure(atMost300, atMost300);
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
    }

    @Test
    public void columnGridAddsColumnsOnWideLists() {
        final Home context = Robolectric.buildActivity(Home.class).get();
        // The base width is 360dp, 360 pixels here: two columns of 180 fit best as four on 720.
        final RecyclerView wide = new RecyclerView(context);
        // Laying out first gives the list its 720 width before the manager attaches, so the count
        // is worked out at once.
        wide.layout(0, 0, 720, 100);
        final ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 2);
        // onAttachedToWindow is called directly, without setLayoutManager.
        manager.onAttachedToWindow(wide);
        assertEquals(4, manager.getSpanCount());
        // Attached again, it starts from the count it was made with, not from the adjusted one.
        manager.onDetachedFromWindow(wide, null);
        manager.onAttachedToWindow(wide);
        assertEquals(4, manager.getSpanCount());

        // Not laid out yet: the count is worked out after the layout pass.
        final RecyclerView later = new RecyclerView(context);
        final ColumnGridLayoutManager deferred = new ColumnGridLayoutManager(context, 2);
        later.setLayoutManager(deferred);
        deferred.onAttachedToWindow(later);
        // Before layout the width is zero, so the original count of 2 stands.
        assertEquals(2, deferred.getSpanCount());
        later.layout(0, 0, 720, 100);
        // Dispatching the global-layout callback by hand is what triggers the deferred count here.
        later.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(4, deferred.getSpanCount());
    }
}
