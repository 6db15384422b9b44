/*
 * A LinearLayout that shows or hides itself at the bottom of its parent by sliding vertically,
 * over a duration read from XML. setOpen compares the request with the open flag, so a call with
 * the current state does nothing. Opening sets bottom-aligned layout params and makes the view
 * visible before it slides up. Closing slides it down with a fade, and hideOnAnimationEnd sets it
 * GONE once that finishes. SavedState carries one int through a Parcel.
 */
package com.mivorio.dev650813.app801071;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout
{
	private int animationDuration = 300;
	private boolean open = false;
	private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // The duration is in ms; 300 is used when it is absent.
        animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
        a.recycle();	

	    // Loaded once and added to the set on each animated close.
	    fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	/**
	 * Opens or closes the sliding panel.
	 * 
	 * @param open True to open, false to close.
	 * @param animate True to animate the opening or closing.
	 */
	public final void setOpen(boolean open, boolean animate)
	{
		if (open != this.open)
		{
			// getLocalVisibleRect returns false when no part of the view is on screen, so a panel
			// that is already hidden is set GONE at once rather than animated out.
			boolean visible = getLocalVisibleRect(new Rect());
			TranslateAnimation translateAnimation = null;
			// Passing true makes the set's interpolator, set below, apply to every child
			// animation.
			AnimationSet animationSet = new AnimationSet(true);
			
			this.open = open;
			
			// Do we need to open or close?
			if (this.open)
			{
				// These are RelativeLayout params, so the parent is expected to be a
				// RelativeLayout. ALIGN_PARENT_BOTTOM pins the panel to its bottom edge.
				RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
				setLayoutParams(newLayoutParams);
				
				// Making the sliding panel visible. Should we animate?
				setVisibility(View.VISIBLE);
				
				if (animate)
					translateAnimation = new TranslateAnimation(0f, 0f, getHeight(), 0f);
			}
			else
			{
				// We're hiding the sliding panel.  Should we animate?
				if (animate && visible)
				{
					translateAnimation = new TranslateAnimation(0f, 0f, 0f, getHeight());
					// GONE is deferred to the end of the animation, because hiding immediately
					// would cut the slide off.
					translateAnimation.setAnimationListener(hideOnAnimationEnd);
					
					animationSet.addAnimation(fadeAnimation);
				}
				else
					setVisibility(View.GONE);
			}
			
			// Should we animate?
			if (animate && translateAnimation != null)
			{
				animationSet.addAnimation(translateAnimation);
				// The duration set on the set overrides the fade resource's own duration.
				animationSet.setDuration(animationDuration);
				animationSet.setInterpolator(new AccelerateInterpolator(1.0f));

				startAnimation(animationSet);
			}
		}
	}	

	/**
	 * Only onAnimationEnd acts; it completes an animated close.
	 */
	Animation.AnimationListener hideOnAnimationEnd = new Animation.AnimationListener()
	{
		public final void onAnimationStart(Animation animation) { }
		public final void onAnimationRepeat(Animation animation) { }
		public final void onAnimationEnd(Animation animation) { setVisibility(View.GONE); }
	};	
	
	/**
	 * Writes the parent state first, then one int; the Parcel constructor reads them back in the
	 * same order.
	 */
	static class SavedState extends BaseSavedState {
		int value;

		private SavedState(Parcel in) {
			super(in);
			value = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(value);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
