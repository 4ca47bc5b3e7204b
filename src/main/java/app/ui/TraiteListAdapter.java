/*
 * Lists Traite objects by their libelle in traite_row views, inflating a row and storing its
 * holder in the tag only when no recycled view is given. Item ids are positions.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.emc.model.Traite;

import java.util.ArrayList;

public class TraiteListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<Traite> traites;

    public class TraiteViewHolder {
        public TextView label;
    }

    public TraiteListAdapter(Context context, ArrayList<Traite> traites) {
        this.context = context;
        this.traites = traites;
    }

    @Override
    public int getCount() {
        return this.traites.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position boxed as an Integer, not the Traite, so callers index
        // traites themselves.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TraiteViewHolder holder;
        if (view == null) {
            // Inflating with a null parent means layout parameters on the row's root in XML are
            // not applied by the list.
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.traite_row, null);
            holder = new TraiteViewHolder();
            holder.label = (TextView) view.findViewById(R.id.traiteText);
            view.setTag(holder);
        } else {
            holder = (TraiteViewHolder) view.getTag();
        }
        holder.label.setText(this.traites.get(position).libelle);
        return view;
    }
}
