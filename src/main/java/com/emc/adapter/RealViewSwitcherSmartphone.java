/*
 * Highlights the help pager's page dots so that only the dot for the current page shows the
 * selected drawable.
 */
package com.emc.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.emc.R;

/**
 * The phone's help pager: the swipeable pages of RealViewSwitcher with three page dots and no
 * page label.
 */
public class RealViewSwitcherSmartphone extends RealViewSwitcher {

	public RealViewSwitcherSmartphone(Context context, ImageView first, ImageView second, ImageView third) {
		super(context, first, second, third, null);
	}

	@Override
	public void updateIndicators(int position) {
		// Each dot compares the position with its own index, so position 1 selects only dotSecond,
		// and a position outside 0 to 2 leaves all three dots unselected.
		dotFirst.setBackgroundResource(position == 0 ? R.drawable.selected_radio_button_home : R.drawable.radio_button_home);
		dotSecond.setBackgroundResource(position == 1 ? R.drawable.selected_radio_button_home : R.drawable.radio_button_home);
		dotThird.setBackgroundResource(position == 2 ? R.drawable.selected_radio_button_home : R.drawable.radio_button_home);
	}
}
