package resources;

/** Attribute arrays for obtainStyledAttributes, sorted by id as it requires. */
public final class Styleable {
    // Indices: 0 layout_gravity, 1 layout_width, 2 layout_height, 3 layout_weight.
    public static final int[] LinearLayoutCompat_Layout = {
            android.R.attr.layout_gravity, android.R.attr.layout_width,
            android.R.attr.layout_height, android.R.attr.layout_weight};
}
