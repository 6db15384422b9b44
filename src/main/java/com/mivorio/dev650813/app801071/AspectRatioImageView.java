/*
 * Sizes an image view from its drawable's intrinsic aspect ratio. The constructor reads from XML
 * which side drives the size, an optional ancestor id and two ratio factors. onMeasure takes the
 * offered space minus padding and may shrink it to a fraction of that ancestor's size. It then
 * derives one side, or both, from the drawable and hands exact specs to ImageView's own measuring.
 * With no drawable, no driver bit, or a drawable without a positive intrinsic size, measuring is
 * left to ImageView unchanged.
 */
package com.mivorio.dev650813.app801071;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    private final boolean widthDriven;
    private final boolean heightDriven;
    /**
     * Defaults to -1 when the attribute is absent, and -1 switches off the ancestor lookup in
     * onMeasure.
     */
    private final int parentId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // aspectDriver is a bit set: bit 1 means width drives, bit 2 means height drives, and both
        // set fits the drawable inside both bounds.
        widthDriven = (a.getInt(R.styleable.AspectRatioImageView_aspectDriver, 0) & 1) == 1;
        heightDriven = (a.getInt(R.styleable.AspectRatioImageView_aspectDriver, 0) & 2) == 2;
        parentId = a.getResourceId(R.styleable.AspectRatioImageView_parentId, -1);
        // Both ratios default to 1; the ancestor cap is applied only when at least one of them
        // differs from 1.
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1);
        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        // Padding is taken off first so the ratios apply to the content area; it is added back to
        // each exact size below.
        double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - hPadding;
        double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - vPadding;
        if (parentId != -1 && (widthRatio != 1 || heightRatio != 1)) {
            View parent = (View) getParent();
            // Walks up the ancestors until one has the configured id; if none matches, the bounds
            // stay as offered.
            while (parent != null) {
                if (parent.getId() == parentId) {
                    final ViewGroup.LayoutParams params = parent.getLayoutParams();
                    if (params != null) {
                        // A positive fixed layout size is used, otherwise the ancestor's last
                        // measured size; e.g. width 400 with widthRatio 0.5 and padding 20 gives a
                        // cap of 180.
                        double ratioW = params.width > 0 ? params.width * widthRatio - hPadding : parent.getMeasuredWidth() * widthRatio - hPadding;
                        double ratioH = params.height > 0 ? params.height * heightRatio - vPadding : parent.getMeasuredHeight() * heightRatio - vPadding;
                        // The cap only ever lowers a bound, and only when the cap is positive.
                        maxHeight = ratioH > 0 && maxHeight > ratioH ? ratioH : maxHeight;
                        maxWidth = ratioW > 0 && maxWidth > ratioW ? ratioW : maxWidth;
                    }
                    break;
                } else {
                    parent = (View) parent.getParent();
                }
            }
        }
        final Drawable d = getDrawable();
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (widthDriven && heightDriven) {
            final double w = d.getIntrinsicWidth();
            final double h = d.getIntrinsicHeight();
            if (w > 0 && h > 0) {
                // The smaller scale fits the drawable inside both bounds: bounds of 300x200 and a
                // 100x50 drawable give factors 3 and 4, so the result is 300x150 plus padding.
                // Math.abs keeps the factor non-negative when padding exceeds the offered size.
                final double factor = Math.min(
                    Math.abs(maxWidth / w),
                    Math.abs(maxHeight / h));
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec((int) (w * factor + 0.5) + hPadding, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (h * factor + 0.5) + vPadding, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (widthDriven) {
            final double w = d.getIntrinsicWidth();
            if (w > 0) {
                // Height follows the width bound at the drawable's proportions, and adding 0.5
                // before the int cast rounds to nearest; e.g. a 200 width with a 400x300 drawable
                // gives 150.
                double offset = maxWidth * d.getIntrinsicHeight() / w + 0.5;
                int mh = (int) offset + vPadding;
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (heightDriven) {
            final double h = d.getIntrinsicHeight();
            if (h > 0) {
                // Mirror of the width-driven case: width is derived from the height bound, and the
                // height spec passes through untouched.
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec((int) (maxHeight * d.getIntrinsicWidth() / h + 0.5) + hPadding, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
