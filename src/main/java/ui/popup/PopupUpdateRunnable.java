/*
 * Runs one of two deferred actions on a ListPopup, chosen by kind, and both do nothing when the
 * list is null. Kind 0 hides the list's selection highlight and asks for a new layout. Any other
 * kind acts only when the list is attached to a window and has more items than child views on
 * screen. It then switches the window to INPUT_METHOD_NOT_NEEDED and shows the popup again.
 */
package ui.popup;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupUpdateRunnable implements Runnable{
    public final int kind;
    public final ListPopup popup;

    public PopupUpdateRunnable(ListPopup popup, int kind) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ListPopupView listView = popup.listView;
                if (listView != null) {
                    listView.setListSelectionHidden(true);
                    listView.requestLayout();
                    return;
                }
                return;
            default:
                View attachedView = popup.listView;
                if (attachedView != null) {
                    if (attachedView.isAttachedToWindow()) {
                        if (popup.listView.getCount() > popup.listView.getChildCount() && popup.listView.getChildCount() <= Integer.MAX_VALUE) {
                            // INPUT_METHOD_NOT_NEEDED lets the popup cover the soft keyboard.
                            popup.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                            popup.show();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
