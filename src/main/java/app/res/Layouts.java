/*
 * Re-exports the web view and video player layout ids from the generated R class.
 */
package app.res;

import com.emc.activity.R;

public final class Layouts {
    public static final int mplus_web_view = R.layout.mplus_web_view;
    public static final int youtube_player = R.layout.youtube_player;
}
