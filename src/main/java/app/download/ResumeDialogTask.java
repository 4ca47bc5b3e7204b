/*
 * A Runnable, posted by TraiteDownloader.resumeIfNeeded, that shows a message dialog. Its positive
 * button goes to ResumeConfirmListener and its negative button to ResumeCancelListener, and each
 * listener gets this task (for its downloader and activity) and the dialog.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ResumeDialogTask implements Runnable {
    final TraiteDownloader downloader;
    final Activity activity;

    public ResumeDialogTask(TraiteDownloader downloader,Activity activ)
    {
        this.downloader=downloader;
        this.activity=activ;
    }

    @Override
    public void run() {
        final AlertDialog dialog;
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(null);
        // Not cancelable, so back press or an outside touch cannot close it and one of the two
        // buttons must be used.
        dialog.setCancelable(false);
        dialog.setMessage(activity.getString(2131755309));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        activity.getString(2131755306),
                        new ResumeConfirmListener(this,dialog));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(2131755305),
                new ResumeCancelListener(this,dialog));
        dialog.show();
    }
}
