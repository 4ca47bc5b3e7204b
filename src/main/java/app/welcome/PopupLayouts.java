/*
 * Re-exports one popup layout id from the generated R class.
 */
package app.welcome;

import com.emc.activity.R;

public final class PopupLayouts {
    public static final int mplus_popup_wm = R.layout.mplus_popup_wm;
}
