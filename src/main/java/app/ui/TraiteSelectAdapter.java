/*
 * Lists treatises for a single choice and marks the row whose position equals pos with a green
 * circle. Since pos is static, the choice is shared by every instance, and a caller sets it and
 * then redraws the list.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.emc.model.Traite;

import java.util.List;

public class TraiteSelectAdapter extends ArrayAdapter
{
	public List<Traite> traites;
 	public LayoutInflater inflater;
 	
 	/**
 	 * 999999 is only the starting value, and a row is marked just when its position equals pos.
 	 */
 	public static int pos = 999999;
 	
 	public TraiteSelectAdapter(Context context, int simpleListItem1, List<Traite> objects) 
 	{
         super(context, simpleListItem1, objects);
         this.traites = objects;
         inflater = LayoutInflater.from(context);
 	}
 	
 	
 	@Override
	public Object getItem(int position)
	{
		return traites.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
     * Associates TextViews to populated object fields.
     */

    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	if (convertView == null) 
        {
            convertView = inflater.inflate(R.layout.traite_select_list_item, null);
        }
                
    	ImageView im = (ImageView) convertView.findViewById(R.id.imgTraiteCheck);
    	
    	TextView tv = (TextView)convertView.findViewById(R.id.label);
    	Traite traite = traites.get(position);
    	tv.setText(traite.libelle);
    	// Each bind hides the mark first, so a recycled view loses the mark from its earlier row.
    	im.setBackgroundResource(R.drawable.ic_circle_grey);
    	im.setVisibility(View.INVISIBLE);
    	if(pos == position)
    	{
    		im.setVisibility(View.VISIBLE);
    		im.setBackgroundResource(R.drawable.ic_circle_green);
    	}
    	
          
        return convertView;
    }
  	 
}
