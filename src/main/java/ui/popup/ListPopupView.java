package ui.popup;

import android.content.Context;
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

    @Override
    public boolean isInTouchMode() {
        return listSelectionHidden || super.isInTouchMode();
    }
}
