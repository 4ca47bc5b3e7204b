/*
 * Holds the label and radio button of one option_card_view card, looked up once when OptionAdapter
 * creates the holder.
 */
package app.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.emc.R;

public class OptionViewHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public RadioButton radio;

    public OptionViewHolder(View v) {
        super(v);
        label = (TextView) v.findViewById(R.id.txtview);
        radio = (RadioButton) v.findViewById(R.id.radio);
    }
}
