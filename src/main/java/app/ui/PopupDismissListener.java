/*
 * Runs when a popup closes: it re-enables auto update for the host's activity, then, if
 * ArticleActionPopup's static flag button is set, gives it the ready-offline-selected background
 * colour.
 */
package app.ui;

import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.language.AppUtils;

public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final PopupBase host;

    public PopupDismissListener(PopupBase host) {
        this.host = host;
    }

    @Override
    public void onDismiss() {
        AppUtils.enableAutoUpdate(this.host.activity);
        RelativeLayout flagButton = ArticleActionPopup.bt_flag;
        if (flagButton != null) {
            flagButton.setBackgroundResource(R.color.background_ready_offline_selected);
        }
    }
}
