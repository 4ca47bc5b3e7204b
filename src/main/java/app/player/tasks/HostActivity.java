/*
 * Re-exports the player layout id of the generated R class under this class.
 */
package app.player.tasks;

import com.emc.activity.R;

/**
 * Layout ids of the video player screens.
 */
public final class HostActivity {
    public static final int youtube_activity_view = R.layout.youtube_activity_view;
}
