// Stands in for appcompat's SearchView: only the suggestion pick that SelectionListener calls.
package androidx.appcompat.widget;

import android.widget.Adapter;

/**
 * A plain object with a no-argument constructor, unlike appcompat's SearchView, which is a View
 * built from a Context.
 */
public class SearchView {
    public Adapter suggestions;
    public CharSequence query;

    // Fills the query with the suggestion at position.
    public void onItemSelected(int position) {
        query = String.valueOf(suggestions.getItem(position));
    }
}
