/*
 * Opens a note-editor popup beside the tapped button, placed against the screen edges. The popup
 * is prepared, measured and positioned, then shown. A PopupDismissListener is attached last to
 * reset the button icon when the popup closes.
 */
package com.emc.smartphone;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;

import app.model.Link;
import app.ui.ArticleActionPopup;

public class ShowPopupClickListener implements View.OnClickListener {
    
    public final FicheTraiteSmart activity;
    public final ImageButton anchorButton;
    /**
     * May be null; PopupDismissListener chooses the button icon by whether it is set.
     */
    public final Link link;
    
    public ShowPopupClickListener(FicheTraiteSmart activity, ImageButton anchorButton, Link link) {
        this.activity = activity;
        this.anchorButton = anchorButton;
        this.link = link;
    }

    @Override
    public void onClick(View anchor) {
    	
    	Context c = activity.getApplicationContext();
    	ArticleActionPopup popup = new ArticleActionPopup(c, 4);
	    popup.showNoteEditor(activity.currentArticle.id, activity, anchorButton, activity.currentTraite.libelle);
	    popup.prepare();
	    popup.suppressDismiss = false;
    	
    	int[] location = new int[2];
    	anchor.getLocationOnScreen(location);
    	Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		popup.popupView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int popupHeight = popup.popupView.getMeasuredHeight();
		// A width of zero means none was set, so the measured width is used instead.
		if(popup.popupWidth == 0) {
			popup.popupWidth = popup.popupView.getMeasuredWidth();
		}
		int screenWidth = popup.windowManager.getDefaultDisplay().getWidth();
		int screenHeight = popup.windowManager.getDefaultDisplay().getHeight();
		int xPos;
		// If the popup would run past the right edge, right-align it with the anchor, clamped at
		// 0. E.g. screen 1080, anchor left 900 and width 100, popup 400: 1300 > 1080, so x = 900 −
		// 300 = 600.
		if((anchorRect.left + popup.popupWidth) > screenWidth) {
			xPos = ((anchorRect.left - (popup.popupWidth - anchor.getWidth())) < 0) ? 0 : (anchorRect.left - (popup.popupWidth - anchor.getWidth()));
		}
		else {
			if(anchor.getWidth() > popup.popupWidth) {
				xPos = anchorRect.centerX() - (popup.popupWidth / 2);
			}
			else {
				// Otherwise the popup starts 130 dp left of the anchor, converted to pixels by the
				// display density.
				xPos = (int) (anchorRect.left - (130 * popup.context.getResources().getDisplayMetrics().density));
			}
		}

		// True when there is more room above the anchor than below it.
		boolean onTop = (anchorRect.top > (screenHeight - anchorRect.bottom)) ? true : false;
		popup.setAnimStyle(screenWidth, anchorRect.centerX(), onTop);

		// The y position is always 50 px; onTop only reaches setAnimStyle.
		popup.mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, 50);
		
		popup.setDismissCallback(new PopupDismissListener(this));
    }
    
}
