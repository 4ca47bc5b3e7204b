/*
 * Callback that receives a clicked View together with an int argument.
 */
package app.ui;

import android.view.View;

public interface ItemClickCallback {
    void onItemClick(View view, int i);
}
