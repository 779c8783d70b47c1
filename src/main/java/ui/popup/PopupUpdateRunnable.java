package ui.popup;

import android.view.View;

import java.lang.reflect.Field;

import core.ViewCompatReflection;

public final class PopupUpdateRunnable implements Runnable{
    public final int kind;
    public final ListPopup popup;

    public PopupUpdateRunnable(ListPopup popup, int kind) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public final void run() {
        ListPopup popup = this.popup;
        // Kind 0 hides the list selection and lays the list out again. Other kinds re-show the
        // popup.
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
                    Field field = ViewCompatReflection.cachedField;
                    if (attachedView.isAttachedToWindow()) {
                        // The popup changes only while attached and when the list has more items
                        // than child views, that is, when it can scroll.
                        if (popup.listView.getCount() > popup.listView.getChildCount() && popup.listView.getChildCount() <= Integer.MAX_VALUE) {
                            // Mode 2 is INPUT_METHOD_NOT_NEEDED, so the popup may cover the soft
                            // keyboard.
                            popup.popupWindow.setInputMethodMode(2);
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
