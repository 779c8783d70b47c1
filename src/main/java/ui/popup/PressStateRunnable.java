/*
 * Runs a delayed step for a TouchForwarder, chosen by kind. Kind 0 asks the view's parent not to
 * intercept touches. Any other kind first clears the forwarder's callbacks. Then, only for an
 * enabled view that is not long-clickable and whose forwarder reports it can forward, it blocks
 * parent interception and sends the view a synthetic ACTION_CANCEL stamped with the current
 * uptime. After that it sets forwarding to true.
 */
package ui.popup;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import touch.TouchForwarder;

public final class PressStateRunnable implements Runnable{
    public final int kind;
    public final TouchForwarder forwarder;

    public PressStateRunnable(TouchForwarder forwarder, int kind) {
        this.kind = kind;
        this.forwarder = forwarder;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ViewParent parent = this.forwarder.view.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    return;
                }
                return;
            default:
                forwarder.clearCallbacks();
                View view = forwarder.view;
                if (!view.isEnabled() || view.isLongClickable() || !forwarder.canForward()) {
                    return;
                }
                view.getParent().requestDisallowInterceptTouchEvent(true);
                long uptimeMillis = SystemClock.uptimeMillis();
                // The cancel ends the view's own press before forwarding begins. The event goes back
                // to the pool after use.
                MotionEvent cancel = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                view.onTouchEvent(cancel);
                cancel.recycle();
                forwarder.forwarding = true;
                return;
        }
    }
}
