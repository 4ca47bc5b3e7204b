/*
 * Shows each String of the list in a string_row view, looking up the TextView on every bind since
 * no holder is kept. Only position 0 sets a background, which is light grey, and item ids are
 * positions.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StringListAdapter extends ArrayAdapter<String> {
    public ArrayList<String> items = new ArrayList<>();

    public StringListAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
        // items is replaced by the list passed in, so getCount and getView read the same list the
        // base ArrayAdapter was given.
        this.items = objects;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.string_row, null);
        }
        if (position == 0) {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.grey_light));
        }
        ((TextView) view.findViewById(R.id.itemText)).setText((CharSequence) this.items.get(position));
        return view;
    }
}
