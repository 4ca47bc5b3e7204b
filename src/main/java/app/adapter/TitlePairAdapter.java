/*
 * Shows two parallel string lists as rows, each with a title and a subtitle matched by position.
 * The row count comes from titles, the list given to the superclass, so subtitles needs at least
 * as many entries.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.emc.smartphone.R;

import java.util.ArrayList;

public class TitlePairAdapter extends ArrayAdapter<String> {

	public ArrayList<String> titles;
	public ArrayList<String> subtitles;

	public TitlePairAdapter(Context context, int textViewResourceId,
			ArrayList<String> titles, ArrayList<String> subtitles) {
		super(context, textViewResourceId, titles);
		this.titles = titles;
		this.subtitles = subtitles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a null convertView is inflated. A recycled row keeps its views and only gets new
		// text.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.item_list_title_pair, null);
		}
		String name = titles.get(position);
		String type = subtitles.get(position);
		// The texts are set unless both entries are null. When both are null, a recycled row keeps
		// its previous text.
		if (name != null || type != null) {
			TextView titleView = (TextView) view.findViewById(R.id.title);
			TextView subTitleView = (TextView) view.findViewById(R.id.subtitle);
			if (titleView != null) {
				titleView.setText(name);
				subTitleView.setText(type);
			}
		}
		return view;
	}

}
