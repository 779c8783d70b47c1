/*
 * Owns a PopupWindow sized at construction and builds its list once, on the first show, wiring
 * scroll, selection and touch listeners to this popup. Each later show reuses that list and either
 * refits the open window to the anchor or opens it as a drop-down below the anchor.
 */
package ui.popup;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/** A list shown in a popup below its anchor view. */
public final class ListPopup {
    public final PopupWindow popupWindow;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PopupUpdateRunnable updateRunnable = new PopupUpdateRunnable(this, 1);
    public final View anchor;
    public final ListAdapter adapter;
    public ListPopupView listView;

    public ListPopup(View anchor, ListAdapter adapter, int width, int height) {
        this.anchor = anchor;
        this.adapter = adapter;
        this.popupWindow = new PopupWindow(anchor.getContext());
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
    }

    // Builds the list on first use, then shows the popup or updates it when already showing.
    public void show() {
        if (listView == null) {
            // The list uses the anchor's context, the same one the window was created with.
            listView = new ListPopupView(anchor.getContext());
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new PopupScrollListener(this));
            listView.setOnItemSelectedListener(new SelectionListener(0, this));
            popupWindow.setContentView(listView);
            popupWindow.setTouchInterceptor(new PopupTouchListener(this));
        }
        if (popupWindow.isShowing()) {
            // update keeps the current width and height while moving the window to follow the
            // anchor.
            popupWindow.update(anchor, popupWindow.getWidth(), popupWindow.getHeight());
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }
}
