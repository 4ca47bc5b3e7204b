/*
 * Supplies six rating cards. Positions 0 to 4 each show their own icon, and position 5 shows a
 * text label instead of an icon. selectedLevel holds the position of the chosen card, which gets a
 * visible check. It starts at 5, so the label card is checked until a caller picks another and
 * redraws.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class RatingAdapter extends BaseAdapter
{
	public Context context;
	public int selectedLevel = 5;
	
	public class ViewHolder 
	{
		public ImageView icon;
		public ImageView check;
		public TextView label;
	}
	
	public RatingAdapter(Context context)
	{
		super();
		this.context = context;
		
	}
	
	@Override
	public int getCount() 
	{
		// Fixed count of five icon cards plus the label card.
		return 6; // Number of cards
	}

	/**
	 * getItem and getItemId carry no data, so a card's meaning comes from its position alone.
	 */
	@Override 
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		if (convertView == null) 
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.rating_card, null);
		    
		    holder.icon = (ImageView)convertView.findViewById(R.id.imgIcon);
		    holder.check = (ImageView)convertView.findViewById(R.id.imgRatingCheck);
		    holder.label = (TextView)convertView.findViewById(R.id.ratingLabel);
		    
		    convertView.setTag(holder);
	    }
		else
			holder = (ViewHolder) convertView.getTag();
		
		
		// Reset before the switch, because a recycled card may still show the check or a hidden
		// icon from its earlier position.
		holder.check.setVisibility(View.INVISIBLE);
		holder.icon.setVisibility(View.VISIBLE);
		
		switch(position)
		{
			case 0: 
					holder.icon.setImageResource(R.drawable.ic_rating_cat1);
					holder.label.setVisibility(View.INVISIBLE);
					
					if(selectedLevel == 0)
						holder.check.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				holder.icon.setImageResource(R.drawable.ic_rating_cat2);
				holder.label.setVisibility(View.INVISIBLE);
				
				if(selectedLevel == 1)
					holder.check.setVisibility(View.VISIBLE);
			break;
			
			case 2:
				holder.icon.setImageResource(R.drawable.ic_rating_cat3);
				holder.label.setVisibility(View.INVISIBLE);
				
				if(selectedLevel == 2)
					holder.check.setVisibility(View.VISIBLE);
			break;
			
			case 3:
				holder.icon.setImageResource(R.drawable.ic_rating_cat4);
				holder.label.setVisibility(View.INVISIBLE);
				
				if(selectedLevel == 3)
					holder.check.setVisibility(View.VISIBLE);
			break;
			
			case 4:
				holder.icon.setImageResource(R.drawable.ic_rating_cat5);
				holder.label.setVisibility(View.INVISIBLE);
				
				if(selectedLevel == 4)
					holder.check.setVisibility(View.VISIBLE);
			break; 
			
			case 5:
				// The label card hides its icon and shows its label, while the other cases do the
				// opposite.
				holder.icon.setVisibility(View.INVISIBLE);
				holder.label.setVisibility(View.VISIBLE);
				
				if(selectedLevel == 5)
					holder.check.setVisibility(View.VISIBLE);
			break;
		}
	    return convertView;
	}
	
}
