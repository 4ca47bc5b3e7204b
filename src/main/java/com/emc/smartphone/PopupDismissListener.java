/*
 * Restores the anchor button's icon when the article action popup closes: the links icon if the
 * listener holds a link, otherwise the edit icon.
 */
package com.emc.smartphone;

import app.ui.ArticleActionPopup;

public class PopupDismissListener implements ArticleActionPopup.DismissCallback {
	
	public final ShowPopupClickListener popupClickListener;
	
	public PopupDismissListener(ShowPopupClickListener popupClickListener) {
		this.popupClickListener = popupClickListener;
	}

	@Override
	public void onDismiss() {
		if (popupClickListener.link != null) {
			popupClickListener.anchorButton.setBackgroundResource(R.drawable.links);
		} else {
			popupClickListener.anchorButton.setBackgroundResource(R.drawable.edit);
		}
	}
	
}
