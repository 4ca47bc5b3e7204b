/*
 * Its onDismiss turns auto update back on for the activity. This is the counterpart of the
 * disableAutoUpdate call FigureItemClickListener makes just before showing the popup and storing
 * this listener.
 */
package com.emc.activity;

import app.download.AutoUpdatePopup;
import app.language.AppUtils;

    public class PopupDismissListener implements AutoUpdatePopup.DismissListener {
        public final FigureItemClickListener itemListener;

        public PopupDismissListener(final FigureItemClickListener itemListener) {
            this.itemListener = itemListener;
        }

        @Override
        public void onDismiss() {
            AppUtils.enableAutoUpdate(this.itemListener.showFigures.activity);
        }
    }
