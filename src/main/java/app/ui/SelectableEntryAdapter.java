/*
 * Shows saved entries, each with a traite, an article and a date, and supports filtering by title
 * prefix and multi-selection for deletion. The full lists allEntries, allArticles and allTraites
 * are indexed in step. visibleEntries, articles and traites hold the filtered subset, also in
 * step, and checkedPositions is keyed by visible position. ItemFilter rewrites these fields, while
 * removeSelected rebuilds all of them and then reruns the filter with the last filterText.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.model.Entry;

import com.emc.R;
import com.emc.model.Article;
import com.emc.model.Traite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectableEntryAdapter extends BaseAdapter implements Filterable {
    public ArrayList<Entry> allEntries;
    public ArrayList<Article> articles;
    public ArrayList<Traite> traites;
    public ArrayList<Traite> allTraites;
    public ArrayList<Article> allArticles;
    public List<Entry> visibleEntries;
    public Context context;

    public boolean selectionMode;
    public boolean deleting;
    /**
     * Keys run from 0 upward in visible order; the reset loops keep them contiguous.
     */
    public SparseBooleanArray checkedPositions;
    public ArrayList<Entry> filteredEntries = new ArrayList<>();
    public boolean filterActive = false;
    /**
     * The last constraint passed to ItemFilter; removeSelected applies it again.
     */
    public String filterText = "";
    public Activity activity;
    public Handler handler;

    public SelectableEntryAdapter(Context context, ArrayList<Entry> items, ArrayList<Article> articles, ArrayList<Traite> traites, Activity activity, Handler handler) {
        // visibleEntries, articles and traites start as the very same list objects as the full
        // lists, not as copies.
        checkedPositions = new SparseBooleanArray();
        allEntries = items;
        this.context = context;
        visibleEntries = items;

        this.traites = traites;
        this.articles = articles;

        allTraites = traites;
        allArticles = articles;

        this.activity = activity;
        this.handler = handler;

        for (int i = 0; i < allEntries.size(); i++) {
            checkedPositions.put(i, false);
        }
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for a missing key, so toggling an unset position
        // selects it.
        if (checkedPositions.get(position)) {
            checkedPositions.put(position, false);
        } else {
            checkedPositions.put(position, true);
        }
        notifyDataSetChanged();
    }

    public List<Integer> getCheckedPositions() {
        List<Integer> selectedPositions = new ArrayList<>();
        // Reads keys 0 to size()-1, so a key stored beyond that range would not be reported.
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.get(i)) {
                selectedPositions.add(i);
            }
        }
        return selectedPositions;
    }

    public boolean hasNoEntries() {
        // True only when both the visible and the full lists are empty, so an empty filter result
        // alone does not count.
        return visibleEntries.size() == 0 && allEntries.size() == 0;
    }

    public void selectAll() {
        checkedPositions.clear();
        int t = checkedPositions.size();
        for (int i = 0; i < visibleEntries.size(); i++) {
            checkedPositions.put(i, true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleEntries.size();
    }

    @Override
    public Filter getFilter() {
        return new ItemFilter(this);
    }

    public View getView(final int i, View view, ViewGroup parent) {
        EntryHolder holder = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.favorites_download_item, null);

            holder = new EntryHolder();
            holder.titleView = view.findViewById(R.id.favorite_label);
            holder.subtitleView = view.findViewById(R.id.favorite_subword);
            holder.checkBox = view.findViewById(R.id.cb);
            view.setTag(holder);
        } else {
            holder = (EntryHolder) view.getTag();
        }

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            Boolean isChecked = checkedPositions.get(i);
            if (isChecked != null) {
                holder.checkBox.setChecked(isChecked);
            }
        } else {
            // Outside selection mode, each drawn row resets its check to false, so leaving
            // selection mode clears checks as rows are drawn.
            checkedPositions.put(i, false);
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy");

        try {

            holder.subtitleView.setText("" + articles.get(i).titre);

            // subtitle holds epoch milliseconds as text: "86400000" becomes "02/01/1970" in UTC,
            // though the output follows the device's time zone.
            holder.titleView.setText("" + traites.get(i).libelle + " - " + parser.format(Long.parseLong(visibleEntries.get(i).subtitle)));

        } catch (Exception e) {
            // texts stay unchanged when the row data is missing or invalid
        }
        return view;
    }

    @Override
    public Entry getItem(int i) {
        return visibleEntries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class EntryHolder {
        public TextView titleView;
        public TextView subtitleView;
        public CheckBox checkBox;
    }

    /**
     * Keeps first the full-list entries that are not visible, then the visible entries whose
     * position is not in positions. With all [A,B,C,D], visible [B,D] and positions [0], the
     * result is [A,C,D]. Matching uses Entry.equals, so a hidden entry equal to a visible one is
     * not kept as hidden.
     */
    public void removeSelected(List<Integer> positions) {
        ArrayList<Entry> newList = new ArrayList<>();
        ArrayList<Article> newListArt = new ArrayList<>();
        ArrayList<Traite> newListTra = new ArrayList<>();
        for (int i = 0; i < allEntries.size(); i++) {
            if (!visibleEntries.contains(allEntries.get(i))) {
                newList.add(allEntries.get(i));
                newListArt.add(allArticles.get(i));
                newListTra.add(allTraites.get(i));
            }
        }
        for (int i = 0; i < visibleEntries.size(); i++) {
            if (!positions.contains(i)) {
                newList.add(visibleEntries.get(i));
                newListArt.add(articles.get(i));
                newListTra.add(traites.get(i));
            }
        }
        int oldEntriesCount = allEntries.size();
        int newEntriesCount = newList.size();
        // The visible and full lists become the same objects again, with every check cleared,
        // before the saved filter is rerun.
        allEntries = newList;
        visibleEntries = newList;
        checkedPositions.clear();
        int t = checkedPositions.size();
        for (int i = 0; i < newEntriesCount; i++) {
            checkedPositions.put(i, false);
        }
        notifyDataSetChanged();

        articles = newListArt;
        allArticles = newListArt;
        notifyDataSetChanged();

        allTraites = newListTra;
        traites = newListTra;
        notifyDataSetChanged();


        int articlesSize = visibleEntries.size();
        articlesSize = articles.size();
        articlesSize = traites.size();

        notifyDataSetChanged();

        // Filter.filter runs asynchronously, so the rebuilt unfiltered list shows until
        // publishResults replaces visibleEntries.
        ItemFilter filter = new ItemFilter(this);
        filter.filter(filterText);
    }

    public void clearSelection() {
        // Stores false for every visible position after clearing, so the keys stay contiguous from
        // 0.
        checkedPositions.clear();
        int t = checkedPositions.size();
        for (int i = 0; i < visibleEntries.size(); i++) {
            checkedPositions.put(i, false);
        }
        notifyDataSetChanged();
    }
}
