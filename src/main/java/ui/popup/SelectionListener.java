/*
 * Handles item selection for two kinds of target. With kind 0 the target is a ListPopup, and
 * selecting a real row shows its list's selection highlight again when the list exists. With any
 * other kind the target is a SearchView, and the position is passed to its onItemSelected.
 * Clearing the selection does nothing for either kind.
 */
package ui.popup;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class SelectionListener implements AdapterView.OnItemSelectedListener{
    public final int kind;
    public final Object target;

    public SelectionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        switch (this.kind) {
            case 0:
            // The selection highlight is shown again only for a real row.
            if (position != AdapterView.INVALID_POSITION) {
                ListPopupView listSelectionView = ((ListPopup) this.target).listView;
                if (listSelectionView != null) {
                    listSelectionView.setListSelectionHidden(false);
                }

            }
            return;

            default:
                ((SearchView) this.target).onItemSelected(position);
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        switch (this.kind) {
            case 0:
            default:
        }
    }
}
