package ui.popup;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class PopupScrollListener implements AbsListView.OnScrollListener{
    public final ListPopup popup;

    public PopupScrollListener(ListPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // When a drag starts and the popup is not yet in INPUT_METHOD_NOT_NEEDED mode, the pending
        // update runs at once instead of after its delay.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (popup.popupWindow.getInputMethodMode() != PopupWindow.INPUT_METHOD_NOT_NEEDED) {
                // Without a content view the popup is not set up, so nothing is updated.
                if (popup.popupWindow.getContentView() == null) {
                    return;
                }
                popup.handler.removeCallbacks(popup.updateRunnable);
                popup.updateRunnable.run();
            }
        }
    }
}
