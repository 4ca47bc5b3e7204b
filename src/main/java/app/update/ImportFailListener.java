/*
 * Button handler that TraiteArchiveLoader attaches when the extracted result.plist fails its
 * check. A click closes the shared dialog, sends code 13 to the loader's handler, and re-enables
 * automatic updates.
 */
package app.update;

import android.content.DialogInterface;
import android.os.Message;

import app.language.AppUtils;

public class ImportFailListener implements DialogInterface.OnClickListener {

    public final TraiteArchiveLoader.ArchiveDownloadTask task;

    public ImportFailListener(TraiteArchiveLoader.ArchiveDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.getLoader().dialog.dismiss();
        task.getLoader().handler.sendMessage(Message.obtain(task.getLoader().handler, 13));
        AppUtils.enableAutoUpdate(task.getLoader().context);
    }
}
