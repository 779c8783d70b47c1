/*
 * Margin layout parameters that add a weight and a gravity, read from the
 * LinearLayoutCompat_Layout attributes when inflated from XML. Weight defaults to 0 and gravity to
 * -1 when unset. The width constructor uses WRAP_CONTENT for the height. The copy constructor
 * takes only what the superclass copies, leaving weight at 0 and gravity at -1.
 */
package ui.popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import resources.Styleable;

public class WeightedLayoutParams extends ViewGroup.MarginLayoutParams {
    public float weight;
    public int gravity = -1;

    public WeightedLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, Styleable.LinearLayoutCompat_Layout);
        this.weight = typedArray.getFloat(3, 0.0f);
        this.gravity = typedArray.getInt(0, -1);
        typedArray.recycle();
    }

    public WeightedLayoutParams(int width) {
        // Only the width comes from the caller.
        super(width, WRAP_CONTENT);
        this.weight = 0.0f;
    }

    public WeightedLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }
}
