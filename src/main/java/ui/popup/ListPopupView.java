/*
 * ListView that can report touch mode while its selection is hidden, and that turns forwarded
 * events into item clicks.
 */
package ui.popup;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/** The popup's list. While its selection is hidden it acts as in touch mode, so no selector is drawn. */
public final class ListPopupView extends ListView {
    public boolean listSelectionHidden;

    public ListPopupView(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }

    // Takes an event forwarded from the anchor: a release over a row clicks that row; a release
    // elsewhere or a cancel picks nothing.
    public void onForwardedEvent(MotionEvent event) {
        // Coordinates must be in this view's own space, which TouchForwarder supplies by
        // offsetting its copy.
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_UP && position != INVALID_POSITION) {
            // getChildAt takes a visible index: position 12 with first visible position 9 is child
            // 3.
            performItemClick(getChildAt(position - getFirstVisiblePosition()), position, getItemIdAtPosition(position));
        }
    }

    @Override
    public boolean isInTouchMode() {
        return listSelectionHidden || super.isInTouchMode();
    }
}
