/*
 * Forwards a row click to the adapter's listener together with the row's position. The position is
 * read from the holder at click time, so it follows moves made after the bind, and nothing happens
 * while no listener is set.
 */
package app.ui;

import android.view.View;

public class ItemClickListener implements View.OnClickListener 
{
	public final TraiteViewHolder holder;
    public final TraiteRecyclerAdapter adapter;

    public ItemClickListener(final TraiteRecyclerAdapter adapter, TraiteViewHolder holder) 
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(v, holder.getAdapterPosition());
        }
    }
}
