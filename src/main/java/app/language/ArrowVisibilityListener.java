/*
 * When the horizontal scroll view stops, shows or hides the next and previous arrow images,
 * depending on whether FicheTraiteActivity reports more content past each edge of the layout.
 */
package app.language;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;
import com.emc.customViews.MyHorizontalScrollView;

public class ArrowVisibilityListener implements MyHorizontalScrollView.onScrollStopListner {
	public final MyHorizontalScrollView scrollView;
	public final LinearLayout layout;
	public final ImageView arrowNext;
	public final ImageView arrowPrevious;

	public ArrowVisibilityListener( FigureLoadTask figureLoadTask, MyHorizontalScrollView scrollView, LinearLayout layout, ImageView arrowNext, ImageView arrowPrevious ) {
		this.scrollView = scrollView;
		this.layout = layout;
		this.arrowNext = arrowNext;
		this.arrowPrevious = arrowPrevious;
	}

	@Override
	public void onScrollStoped() {
		// Each arrow gets its background resource set again before it is shown. INVISIBLE rather
		// than GONE keeps the arrow's space, so the layout does not shift.
		if ( FicheTraiteActivity.hasNext( scrollView, layout ) ) {
			arrowNext.setBackgroundResource( 2131165313 );
			arrowNext.setVisibility( View.VISIBLE );
		} else {
			arrowNext.setVisibility( View.INVISIBLE );
		}

		if ( FicheTraiteActivity.hasPrevious( scrollView, layout ) ) {
			arrowPrevious.setBackgroundResource( 2131165317 );
			arrowPrevious.setVisibility( View.VISIBLE );
		} else {
			arrowPrevious.setVisibility( View.INVISIBLE );
		}
	}
}
