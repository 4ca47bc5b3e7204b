/*
 * Shows each Tag of a list as a single text row, reusing recycled row views and taking the text
 * from Tag.value.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Tag;

import com.emc.R;

import java.util.ArrayList;

public class ArticleNameAdapter extends ArrayAdapter {
    public ArrayList<Tag> items;

    public ArticleNameAdapter(Context context, int textViewResourceId,
                              ArrayList<Tag> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        try {
            // Rows are inflated only when no recycled view is given. A recycled row keeps its old
            // text if the item at that position is null.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.texte_simple_item, null);
            }
            Tag item = items.get(position);
            if (item != null) {
                TextView textView = v.findViewById(R.id.texte);
                if (textView != null) {
                    textView.setText(item.value);
                }
            }
        } catch (Exception e) {
            // the row is returned as it is
        }

        return v;
    }

    @Override
    public Tag getItem(int position) {
        return items.get(position);
    }
}
