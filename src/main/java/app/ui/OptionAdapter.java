/*
 * Lists LocalizedRef options as cards with a label and a radio button, and marks the option whose
 * language code matches the stored "language_changed" preference. Clicking the card goes to a
 * ForwardClickListener, while clicking the radio goes to OptionClickListener with the bound
 * position.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LocalizedRef;
import app.support.PreferenceStore;

import com.emc.R;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {

    public List<LocalizedRef> items = new ArrayList<>();
    public ItemClickCallback listener;
    public Context context;

    public OptionAdapter(Context context, List<LocalizedRef> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final OptionViewHolder viewHolder, final int position) {
        final LocalizedRef item = items.get(position);
        viewHolder.label.setText(item.code);

        // For the matching row, the radio is checked only when "language_choose" is true;
        // otherwise a recycled holder keeps its previous radio state. Activation is set only when
        // the radio ends up checked. Rows that don't match are always cleared.
        if (item.language.code.equals(PreferenceStore.getInstance().getString(context, "language_changed"))) {
            if (PreferenceStore.getInstance().getBoolean(context, "language_choose")) {
                viewHolder.radio.setChecked(true);
            }
            if (viewHolder.radio.isChecked()) {
                viewHolder.itemView.setActivated(true);
            }

        } else {
            viewHolder.itemView.setActivated(false);
            viewHolder.radio.setChecked(false);

        }
        viewHolder.itemView.setOnClickListener(new ForwardClickListener(this, viewHolder));
        viewHolder.radio.setOnClickListener(new OptionClickListener(this, position));

    }

    @Override
    public OptionViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.option_card_view, viewGroup, false);
        return new OptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
