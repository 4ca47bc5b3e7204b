/*
 * Forwards a radio click to the adapter's ItemClickCallback with the bound position, refreshing
 * all rows first; nothing happens while no callback is set.
 */
package app.ui;

import android.view.View;

public class OptionClickListener implements View.OnClickListener {

    public final OptionAdapter adapter;
    public final int position;

    public OptionClickListener(OptionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.notifyDataSetChanged();
            adapter.listener.onItemClick(v, position);
        }
    }
}
