/*
 * Runnable posted to the figure popup's horizontal scroll view after the thumbnail row is rebuilt.
 * It scrolls the row toward the selected figure, then shows or hides the left and right arrows
 * using hasNext and hasPrevious.
 */
package com.emc.activity;

import static com.emc.activity.FicheTraiteActivity.hasNext;
import static com.emc.activity.FicheTraiteActivity.hasPrevious;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.language.AppUtils;

import com.emc.customViews.MyHorizontalScrollView;

    public class ScrollToPositionTask implements Runnable {
        public final FigureItemClickListener itemListener;
        public final MyHorizontalScrollView horizontalScroll;
        public final int position;
        public final LinearLayout thumbnailRow;
        public final ImageView nextArrow;
        public final ImageView prevArrow;

        public ScrollToPositionTask(final FigureItemClickListener itemListener, final MyHorizontalScrollView hsview, final int selected, final LinearLayout linearLayout, final ImageView img_arrow_right, final ImageView img_arrow_left) {
            this.itemListener = itemListener;
            this.horizontalScroll = hsview;
            this.position = selected;
            this.thumbnailRow = linearLayout;
            this.nextArrow = img_arrow_right;
            this.prevArrow = img_arrow_left;
        }

        @Override
        public void run() {
            // The offset is the position times a fixed step of 88 density-scaled units, rounded
            // before multiplying: at a factor of 2 and position 3, that is 3 * 176 = 528 pixels.
            this.horizontalScroll.scrollTo(this.position * (int) (88 * AppUtils.getDpiValue(ScrollToPositionTask.this.itemListener.showFigures.fiche) + 0.5f), 0);

            if (hasNext(this.horizontalScroll, this.thumbnailRow)) {
                this.nextArrow.setBackgroundResource(R.drawable.icon_arrow_right);
            } else {
                // An arrow with nothing beyond it is hidden rather than drawn disabled. When
                // shown, it only gets its drawable here, with no visibility change.
                this.nextArrow.setVisibility(View.INVISIBLE);
            }

            if (hasPrevious(this.horizontalScroll, this.thumbnailRow)) {
                this.prevArrow.setBackgroundResource(R.drawable.icon_arrow_left);
            } else {
                this.prevArrow.setVisibility(View.INVISIBLE);
            }
        }

    }
