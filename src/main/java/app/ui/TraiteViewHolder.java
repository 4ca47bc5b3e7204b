/*
 * Holds the views of one treatise row, looked up once from the row view so binds skip
 * findViewById. Each layout used by TraiteRecyclerAdapter needs rowLabel and row_container, since
 * binds use both.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public class TraiteViewHolder extends RecyclerView.ViewHolder 
{
	public TextView label;
	public ImageView icon;
	public ConstraintLayout container;

	public TraiteViewHolder(View v) 
	{
		super(v);
		
		icon = (ImageView)v.findViewById(R.id.icon);
		label = (TextView)v.findViewById(R.id.rowLabel);
		container = (ConstraintLayout)v.findViewById(R.id.row_container);
	}
}
