/*
 * Shows rows of three texts taken from parallel title, subtitle and note lists, with the row count
 * given by titles alone.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.emc.R;

import java.util.ArrayList;

public class TextTripleAdapter extends ArrayAdapter<String> {
    public ArrayList<String> titles;
    public ArrayList<String> subtitles;
    public ArrayList<String> notes;
    public TextTripleAdapter(@NonNull Context context, int resource, ArrayList<String> titles, ArrayList<String> subtitles, ArrayList<String> notes) {
        // Only titles reaches ArrayAdapter, so subtitles and notes need at least as many elements;
        // a shorter list throws IndexOutOfBoundsException in getView.
        super(context, resource, titles);
        this.titles = titles;
        this.subtitles = subtitles;
        this.notes = notes;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.download_text_triple, null);
        }

        // Get corresponding item from the lists
        String title = titles.get(position);
        String subtitle = subtitles.get(position);
        String note = notes.get(position);

        // Update rowView's contents accordingly
        if ((title != null) || (subtitle != null)) {
            TextView titleView = (TextView) rowView.findViewById(R.id.label);
            TextView subtitleView = (TextView) rowView.findViewById(R.id.subword);
            TextView noteView = (TextView) rowView.findViewById(R.id.note);
            LinearLayout frame = rowView.findViewById(R.id.frame);

            // Positions passed by the list are always below titles.size(), so the frame is made
            // visible on every filled row and never hidden here.
            if (position < titles.size()) {
                frame.setVisibility(View.VISIBLE);
            }

            if (titleView != null) {
                titleView.setText(title != null ? title : "");
            }

            if (subtitleView != null) {
                subtitleView.setText(subtitle != null ? subtitle : "");
            }

            if (noteView != null) {
                noteView.setText(note != null ? note : "");
            }
        }

        return rowView;
    }
}
