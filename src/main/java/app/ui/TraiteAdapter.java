/*
 * Lists treatise labels with filtering. allTraites keeps every treatise, and displayed holds what
 * TraiteFilter last kept. The count, the item lookup and the row view all read displayed, so once
 * a filter publishes a new list and notifies, the shown rows change while allTraites stays whole.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.emc.model.Traite;

import java.util.ArrayList;
import java.util.List;

public class TraiteAdapter extends ArrayAdapter implements Filterable
{
	public LayoutInflater inflater;
 	public final List<Traite> allTraites;
 	public List<Traite> displayed; // filtered results
 	
 	/**
 	 * Written by TraiteFilter as it collects matches, and not read by this adapter.
 	 */
 	public ArrayList<Traite> filtered = new ArrayList<Traite>();
 	
 	public TraiteAdapter(Context context, int simpleListItem1, List<Traite> objects) 
 	{
         super(context, simpleListItem1, objects);
         this.allTraites = objects;
         // Until a filter runs, displayed and allTraites are the same list.
         this.displayed = objects;
         inflater = LayoutInflater.from(context);
 	}
 	
 	@Override
     public int getCount() {
         return displayed.size();
     }

     @Override
     public Filter getFilter() {
         return new TraiteFilter(this);
     }

	@Override
	public Object getItem(int position)
	{
		return displayed.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
     * Associates TextViews to populated object fields.
     */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	if (convertView == null) 
        {
            convertView = inflater.inflate(R.layout.list_item_simple, null);
        }
                
    	TextView tv = (TextView)convertView.findViewById(R.id.label);
    	Traite traite = displayed.get(position);
    	tv.setText(traite.libelle);
          
        return convertView;
    }
}
