/*
 * Callback for scroll changes of an ObservableScrollView, passed the view and four int values.
 */
package app.view;

import com.emc.customViews.ObservableScrollView;

public interface OnScrollChangedListener {
    public void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt);
}
