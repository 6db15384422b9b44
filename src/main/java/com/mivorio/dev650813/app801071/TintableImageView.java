/*
 * An ImageView that colors its drawable with a ColorStateList through a color filter, using SRC_IN
 * unless setTint passes another mode. The constructors read the tint from XML. applyTint picks the
 * color matching the current drawable state, and drawableStateChanged reapplies it when the list
 * is stateful, so states such as pressed change the color.
 */
package com.mivorio.dev650813.app801071;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView 
{
	private ColorStateList tint;
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTintAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readTintAttributes(context, attrs, defStyle);
    }
    
    private final void applyTint()
    {
        if (tint != null)
        	setColorFilter(tint.getColorForState(getDrawableState(), 0), tintMode);    	
    }

    private final void readTintAttributes(Context context, AttributeSet attrs, int defStyle)
    {
    	// A missing resource is caught and ignored, which leaves tint null and no filter applied.
    	try
    	{
    		// With no context, nothing is read and the view keeps its default, untinted state.
    		if (context != null)
    		{
				// Load the attributes into an array.
				TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TintableImageView, defStyle, 0);
				
				// The tint can be a color resource, which goes through AppCompatResources so
				// stateful lists resolve, or an inline color.
				int tintResourceId = a.getResourceId(R.styleable.TintableImageView_tint, 0);
				
				if (tintResourceId != 0)
					tint = AppCompatResources.getColorStateList(context, tintResourceId);
				else
					tint = a.getColorStateList(R.styleable.TintableImageView_tint);
					
				// The array is recycled after both reads, since the color list is taken from it.
				a.recycle();
				
				applyTint();
    		}
    	}
    	catch (Resources.NotFoundException e)
    	{
    	}
    }
    
    public final void setTint(ColorStateList tint, PorterDuff.Mode tintMode)
    {
    	this.tint = tint;
    	this.tintMode = tintMode;
    	
        // A null tint clears any filter instead of leaving the old color in place.
        if (tint != null)
		{
			super.setColorFilter(tint.getColorForState(getDrawableState(), 0), tintMode);
			invalidate();
		}
		else
			super.clearColorFilter();
    }

    @Override
    protected void drawableStateChanged() 
    {
        super.drawableStateChanged();
        
        // React to state change
        if (tint != null && tint.isStateful()) {
        	// A list with one color never changes with state, so it is not reapplied.
        	applyTint();
        }
    }
}
