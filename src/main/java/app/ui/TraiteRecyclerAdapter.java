/*
 * Shows treatises in a RecyclerView and pads the list with empty placeholder rows up to minCount.
 * Positions below items.size() show a label and forward clicks through ItemClickListener to
 * listener. Later positions are blank and ignore clicks.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.emc.model.Traite;

import java.util.List;

public class TraiteRecyclerAdapter extends RecyclerView.Adapter 
{
	public List<Traite> items;
	public int placeholderCount;
	public int minCount;
	public ItemClickCallback listener;
	/**
	 * Counts the holders made with the full row layout. Once it reaches items.size(), new holders
	 * use the light layout.
	 */
	public int createdCount;
	
	public int typeItem = 1004;
	public int typePlaceholder = 1005;
	
	public TraiteRecyclerAdapter(Context context, List<Traite> items, int minCount) 
	{
		this.items = items;
		this.minCount = minCount;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) 
	{
		TraiteViewHolder holder = (TraiteViewHolder) viewHolder;
		
		// Placeholder positions are cleared, with no text and no click listener.
		if(position < items.size())
		{
			Traite traite = items.get(position);
			
			holder.label.setText(traite.libelle);

			holder.container.setOnClickListener(new ItemClickListener(this, holder));
		}
		else
		{
			holder.label.setText("");
			holder.container.setOnClickListener(null);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) 
	{
		// Once every item has its row, the remaining rows are placeholders
		if(createdCount >= items.size())
		{
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.light_row_layout, viewGroup, false);
			return new TraiteViewHolder(v);
		}
		else
		{
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout, viewGroup, false);
			createdCount++;
			return new TraiteViewHolder(v);
		}
		
	}
	
	@Override
	public int getItemCount() { // Pads the list with placeholder rows up to minCount
		
		// Example: 3 items and minCount 8 give placeholderCount 5 and 8 rows. With at least
		// minCount items the field is left unchanged, which is 0 unless it was set earlier.
		if(items.size() < minCount)
			placeholderCount = minCount - items.size();
		
        return items.size() + placeholderCount;
    }
	
	@Override
	public int getItemViewType(int pos) 
	{
        // Every row has type 0, so all holders share one pool whatever layout they were made with.
        return 0;
	}

}
