/*
 * Listens on an anchor view and, once forwarding is on, passes the rest of the gesture into the
 * popup's list. A down posts two delayed runnables, at the tap and long-press timeouts; an up or
 * cancel before they run removes both. While forwarding, each event is copied, shifted from the
 * anchor's screen position to the list's, and passed to onForwardedEvent.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import ui.popup.ListPopup;
import ui.popup.PressStateRunnable;

/**
 * Set as the anchor's touch listener: a press held past the long-press timeout shows the popup and
 * forwards the rest of the gesture into its list.
 */
public final class TouchForwarder implements View.OnTouchListener {
    public final View view;
    public final ListPopup popup;
    public final PressStateRunnable disallowIntercept = new PressStateRunnable(this, 0);
    public final PressStateRunnable startForwarding = new PressStateRunnable(this, 1);
    public boolean forwarding;

    public TouchForwarder(View view, ListPopup popup) {
        this.view = view;
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Returning true below consumes the event, so the anchor gets none of it while forwarding.
        if (forwarding) {
            // The event moves into the list's coordinates; an up or cancel ends forwarding.
            int[] from = new int[2];
            int[] to = new int[2];
            view.getLocationOnScreen(from);
            popup.listView.getLocationOnScreen(to);
            MotionEvent copy = MotionEvent.obtain(event);
            // Example: an anchor at screen (100, 500) and a list at (80, 560) give a shift of (20,
            // -60), so anchor point (10, 70) becomes list point (30, 10).
            copy.offsetLocation(from[0] - to[0], from[1] - to[1]);
            popup.listView.onForwardedEvent(copy);
            // Only the copy is recycled; the original event belongs to the caller.
            copy.recycle();
            forwarding = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            view.postDelayed(disallowIntercept, ViewConfiguration.getTapTimeout());
            view.postDelayed(startForwarding, ViewConfiguration.getLongPressTimeout());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            clearCallbacks();
        }
        // false keeps the anchor's normal touch handling.
        return false;
    }

    // Drops the pending press callbacks.
    public void clearCallbacks() {
        view.removeCallbacks(disallowIntercept);
        view.removeCallbacks(startForwarding);
    }

    // Shows the popup; forwarding starts only when it is showing.
    public boolean canForward() {
        if (!popup.popupWindow.isShowing()) {
            popup.show();
        }
        return popup.popupWindow.isShowing();
    }
}
