/*
 * Passes a click on the view it is attached to on as a click on the holder's radio button, so
 * tapping anywhere there acts like tapping the radio.
 */
package app.ui;

import android.view.View;

public class ForwardClickListener implements View.OnClickListener {
    public final OptionViewHolder holder;

    public ForwardClickListener(OptionAdapter adapter, OptionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.radio.performClick();
    }
}
