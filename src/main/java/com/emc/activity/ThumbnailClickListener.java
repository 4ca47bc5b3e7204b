/*
 * Tap handler for one sub-image cell in the vertical column. It shows that listVerte bitmap in the
 * owning FigureClickListener's main image and records the choice in subFigureSelected and
 * selectedSubFigure for OpenIconoClickListener. It then moves the square border to its own cell.
 */
package com.emc.activity;

import static com.emc.activity.FicheTraiteActivity.listVerte;
import static com.emc.activity.FicheTraiteActivity.selectedSubFigure;
import static com.emc.activity.FicheTraiteActivity.subFigureList;
import static com.emc.activity.FicheTraiteActivity.subFigureSelected;

import android.view.View;
import android.widget.RelativeLayout;

    public class ThumbnailClickListener implements View.OnClickListener {
        public final FigureClickListener figureClick;
        public final int index;
        public final RelativeLayout frame;

        public ThumbnailClickListener(final FigureClickListener figureClick, final int index, final RelativeLayout relativeLayout) {
            this.figureClick = figureClick;
            this.index = index;
            this.frame = relativeLayout;
        }

        @Override
        public void onClick(final View v) {
            // listVerte is read at tap time, so index refers to the sub-image list most recently
            // loaded.
            this.figureClick.mainImage.setImageBitmap(listVerte.get(this.index));
            subFigureSelected = true;
            selectedSubFigure = this.index;
            for (int i = 0; i < subFigureList.getChildCount(); i++) {
                final RelativeLayout line = (RelativeLayout) subFigureList.getChildAt(i);
                line.setBackgroundResource(R.drawable.rounded_grey);
            }

            this.frame.setBackgroundResource(R.drawable.squareborder);
        }

    }
