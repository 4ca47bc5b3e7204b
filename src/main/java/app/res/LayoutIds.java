/*
 * Re-exports the layout ids of three push popups from the generated R class.
 */
package app.res;

import com.emc.activity.R;

public final class LayoutIds {
    public static final int mplus_popup_cfu = R.layout.mplus_popup_cfu;
    public static final int mplus_popup_flash_alert = R.layout.mplus_popup_flash_alert;
    public static final int mplus_popup_link_video_alert = R.layout.mplus_popup_link_video_alert;
}
