/*
 * Window insets listener that, for kind 7, pads the view by the system bar insets so content stays
 * clear of the bars drawn over it; other kinds leave the view as it is.
 */
package compat;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/** kind 7: pads the view by the system bars' insets. */
public final class BackoffConfig implements View.OnApplyWindowInsetsListener {

    public final int kind;

    public BackoffConfig(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (kind == 7) {
            if (Build.VERSION.SDK_INT >= 30) {
                Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            } else {
                // Before API 30 the system window insets are used in place of the system bars
                // type.
                view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            }
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
