/*
 * Watches touches on a view. A press that lands inside the bounds of the showing popup window
 * schedules the popup's update runnable 250 ms later, and lifting the finger cancels it if it has
 * not run yet. The listener always returns false, so the view still handles every touch itself.
 */
package ui.popup;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupTouchListener implements View.OnTouchListener{
    public final ListPopup popup;

    public PopupTouchListener(ListPopup popup) {
        this.popup = popup;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            PopupWindow popupWindow = popup.popupWindow;
            if (popupWindow != null && popupWindow.isShowing() && x >= 0 && x < popup.popupWindow.getWidth() && y >= 0 && y < popup.popupWindow.getHeight()) {
                popup.handler.postDelayed(popup.updateRunnable, 250);
                return false;
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            popup.handler.removeCallbacks(popup.updateRunnable);
        }
        return false;
    }
}
