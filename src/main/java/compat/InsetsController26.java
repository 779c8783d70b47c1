/*
 * Both appearance methods go through addFlag, which ORs one light-bar flag into the decor view's
 * system UI visibility.
 */
package compat;

import android.view.View;
import android.view.Window;

/** API 26-29: the decor's light status and navigation bar flags. */
public final class InsetsController26 extends InsetsController {

    public InsetsController26(Window window) {
        super(window);
    }

    private void addFlag(int flag) {
        View decor = window.getDecorView();
        // ORing keeps flags that are already set, such as the other bar's light flag.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flag);
    }

    @Override
    public void applyStatusBarAppearance() {
        addFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void applyNavigationBarAppearance() {
        addFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
