/*
 * Filters a SelectableEntryAdapter by word prefixes of each entry's article title.
 * performFiltering rebuilds the adapter's filtered entry, article and traite lists in step and
 * resets its check states. publishResults then makes the filtered entries visible, refreshes the
 * list and sends message 12 to the adapter's handler.
 */
package app.ui;

import android.widget.Filter;

import app.language.AppUtils;
import app.model.Entry;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ItemFilter extends Filter {
    public final SelectableEntryAdapter adapter;

    public ItemFilter(SelectableEntryAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {

        adapter.filterText = constraint.toString();
        FilterResults results = new FilterResults();

        ArrayList<Entry> list = adapter.allEntries;
        adapter.filteredEntries = new ArrayList<>();
        adapter.articles = new ArrayList<>();
        adapter.traites = new ArrayList<>();

        // Index i is shared by allEntries, allArticles and allTraites, so those lists must have
        // equal lengths. Titles split on space, hyphen and "(": "Asthme-aigu (adulte)" gives
        // "asthme", "aigu" and "adulte)", so the constraint "ad" matches. d keeps one title from
        // adding its entry twice.
        for (int i = 0; i < list.size(); i++) {
            StringTokenizer tokens = null;
            int d = 0;
            tokens = new StringTokenizer(adapter.allArticles.get(i).titre, " -(");

            while (tokens.hasMoreTokens()) {
                String key = tokens.nextToken().toLowerCase();
                if ((AppUtils.startsWithIgnoreCase(key, constraint.toString().toLowerCase())) && d == 0) {
                    adapter.filteredEntries.add(list.get(i));
                    adapter.traites.add(adapter.allTraites.get(i));
                    adapter.articles.add(adapter.allArticles.get(i));
                    d++;
                }
            }
        }

        adapter.checkedPositions.clear();
        for (int i = 0; i < adapter.filteredEntries.size(); i++) {
            adapter.checkedPositions.put(i, false);
        }

        results.values = adapter.filteredEntries;
        results.count = adapter.filteredEntries.size();
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.visibleEntries = (ArrayList<Entry>) results.values;
        adapter.notifyDataSetChanged();

        adapter.handler.sendEmptyMessage(12);
    }
}
