/*
 * Lists saved records, each with a title from articles and a line built from traites and the
 * record's subtitle, and tracks which rows are checked in a multi-select mode. All three lists are
 * read at the same position, so articles and traites must be at least as long as items.
 * selectedPositions maps each position to a checked flag. toggleSelection, selectAll and
 * clearSelection change it and call notifyDataSetChanged so getView redraws the checkboxes, and
 * getSelectedPositions reads it back as a list of positions.
 */
package app.ui;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.model.Record;

import com.emc.model.Article;
import com.emc.model.Traite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<Record> items;
    public ArrayList<Traite> traites;
    public ArrayList<Article> articles;

    /**
     * When false, getView hides the checkboxes and resets every position it draws to unchecked.
     */
    public boolean selectionMode;

    /**
     * getSelectedPositions walks keys 0 to size()-1, so the entries must cover those positions
     * with no gaps.
     */
    public SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public SelectionAdapter(Context context, ArrayList<Record> items, ArrayList<Article> articles, ArrayList<Traite> traites) {

        this.items = items;
        this.context = context;
        this.traites = traites;
        this.articles = articles;

        // Seeds an unchecked entry for each record, so the keys cover 0 to items.size()-1 from the
        // start.
        for(int i = 0; i < items.size(); i++)
            selectedPositions.put(i, false);
    }

    public void toggleSelection(int pos){

        // SparseBooleanArray.get returns false for a missing key, so a position never stored
        // becomes checked on its first toggle.
        if (selectedPositions.get(pos)){

            selectedPositions.put(pos, false);

        } else {

            selectedPositions.put(pos, true);
        }

        notifyDataSetChanged();
    }

    public List<Integer> getSelectedPositions(){

        ArrayList<Integer> selectedPositionsList = new ArrayList<>();

        // The map's size is used as the position range; with entries for 0 to 4 and positions 1
        // and 3 true, this returns [1, 3].
        int count = selectedPositions.size();

        for (int i = 0; i < count; i++){

            if (selectedPositions.get(i)) selectedPositionsList.add(i);
        }

        return selectedPositionsList;
    }

    public void selectAll(){

        // Clearing first drops keys beyond the current items, so after the list shrinks the map
        // again covers exactly 0 to items.size()-1.
        selectedPositions.clear();

        int count = selectedPositions.size();

        for(int i = 0; i < items.size(); i++)
            selectedPositions.put(i, true);

        notifyDataSetChanged();
    }

    public void clearSelection(){

        selectedPositions.clear();

        int count = selectedPositions.size();

        for(int i = 0; i < items.size(); i++)
            selectedPositions.put(i, false);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    public Record getRecord(int position){

        return items.get(position);
    }

    public long getItemId(int position) {
       return position;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView summary;
        public CheckBox checkBox;
    }

    public View getView(final int position, View convertView, ViewGroup group) {

        View row = convertView;

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;

        // a fresh row is inflated on every call
        holder = new ViewHolder();

        row = li.inflate(2131493050, null);

        holder.summary = ((TextView) row.findViewById(2131297196));

        holder.title = ((TextView) row.findViewById(2131297324));

        holder.checkBox = ((CheckBox) row.findViewById(2131296553));

        row.setTag(holder);

        if (selectionMode){

            holder.checkBox.setVisibility(View.VISIBLE);

            Boolean b = selectedPositions.get(position);

            if (b!=null) {
                holder.checkBox.setChecked(b);
            }


        } else {

            // Outside selection mode, each drawn position is reset to unchecked, so rows that were
            // shown start unchecked when the mode is turned on again.
            selectedPositions.put(position, false);

            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        // Appending "" turns a null titre into the text "null" instead of passing null to setText.
        holder.title.setText(articles.get(position).titre + "");

       // The summary is the traite's libelle, a dash, then the subtitle parsed as epoch
       // milliseconds and formatted by sdf in the device's default time zone; a subtitle that is
       // not a decimal long makes parseLong throw NumberFormatException.
       holder.summary.setText(traites.get(position).libelle + " - " + sdf.format(Long.parseLong(items.get(position).subtitle)));

        return row;
    }

}
