/*
 * Dismiss callback for ArticleActionPopup that sets the given ImageView back to the dark flag
 * icon; the host argument is not stored.
 */
package app.ui;

import android.widget.ImageView;

public class PopupIconResetListener implements ArticleActionPopup.DismissCallback {
    public final ImageView imageView;

    public PopupIconResetListener(ArticleActionPopup host, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onDismiss() {
        this.imageView.setImageResource(R.drawable.icn_flag_dark);
    }
}
