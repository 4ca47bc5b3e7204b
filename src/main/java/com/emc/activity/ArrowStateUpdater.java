/*
 * Deferred task that returns the sub-figure column of a FigureClickListener to the top. It then
 * restyles the column's two vertical arrows, using hasNext and hasPrevious on the shared static
 * subFigureList to choose between the enabled and disabled arrow drawables.
 */
package com.emc.activity;

import static com.emc.activity.FicheTraiteActivity.hasNext;
import static com.emc.activity.FicheTraiteActivity.hasPrevious;
import static com.emc.activity.FicheTraiteActivity.subFigureList;

    public class ArrowStateUpdater implements Runnable {
        public final FigureClickListener figureClick;

        public ArrowStateUpdater(final FigureClickListener figureClick) {
            this.figureClick = figureClick;
        }

        @Override
        public void run() {
            // The column is scrolled to offset zero first, so the two checks below judge it from
            // the top.
            this.figureClick.scrollView.scrollTo(0, 0);

            if (hasNext(this.figureClick.scrollView, subFigureList)) {
                this.figureClick.nextArrow.setBackgroundResource(R.drawable.icon_arrow_bottom);
            } else {
                this.figureClick.nextArrow.setBackgroundResource(R.drawable.icon_arrow_bottom_disabled);
            }

            if (hasPrevious(this.figureClick.scrollView, subFigureList)) {
                this.figureClick.prevArrow.setBackgroundResource(R.drawable.icon_arrow_top);
            } else {
                this.figureClick.prevArrow.setBackgroundResource(R.drawable.icon_arrow_top_disabled);
            }
        }
    }
