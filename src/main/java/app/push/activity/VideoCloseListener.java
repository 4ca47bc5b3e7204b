/*
 * Closes the dialog and then finishes the VideoActivity, ending the video screen in one click.
 */
package app.push.activity;

import android.content.DialogInterface;

import com.melvirex.activity.VideoActivity;

public class VideoCloseListener implements DialogInterface.OnClickListener {
    public final VideoActivity activity;

    public VideoCloseListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finish();
    }
}
