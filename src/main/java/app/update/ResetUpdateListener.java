/*
 * Confirms a pending update. It pauses auto-update, deletes the previously downloaded update files
 * and folders under the storage root, then requests the new update asynchronously, with
 * DownloadCallback receiving the result. The attempt number comes from UpdateConfigCallback, and
 * progress is reported only through codes posted to the owner's handler.
 */
package app.update;

import android.content.DialogInterface;
import android.os.Message;

import app.download.AnalyticsTracker;
import app.language.AppUtils;
import network.ApiClient;
import app.support.LanguageManager;

import common.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

// Reset update
public class ResetUpdateListener implements DialogInterface.OnClickListener {

    public final UpdateChecker owner;
    public final int attempt;

    public ResetUpdateListener(UpdateChecker owner, int attempt) {
        this.owner = owner;
        this.attempt = attempt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Code 99 is posted only when the owner is not showing dialogs, while code 91 below is
        // posted in every case.
        if (!owner.showDialogs) {
            owner.handler.sendMessage(Message.obtain(owner.handler, 99));
        }

        AppUtils.disableAutoUpdate(owner.activity);

        owner.handler.sendMessage(Message.obtain(owner.handler, 91));

        // Delete the previous files
        File f = new File(StoragePaths.build(new StringBuilder(), "/MAJ.plist"));
        // The delete results are ignored, so a file that is already missing does not stop the
        // reset.
        f.delete();

        File f2 = new File(StoragePaths.build(new StringBuilder(), "/data.zip"));
        f2.delete();

        File dirTDM = new File(StoragePaths.build(new StringBuilder(), "/TDM"));
        File dirMAJ = new File(StoragePaths.build(new StringBuilder(), "/MAJ"));
        try {
            // A failure while deleting either folder is only printed, and the download request is
            // still sent.
            owner.deleteRecursive(dirTDM);
            owner.deleteRecursive(dirMAJ);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Download new update
        int action = attempt;
        String app_ver = "3.4.6";

        // The sent counter is one above the attempt: with attempt 2, lastmaj becomes "3".
        String lastuser = action + 1 + "";

        AppUtils.getConnectedState(owner.activity);
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put(AppUtils.getId(), AppUtils.getUdidDevice(owner.activity));
        fields.put("lastmaj", lastuser);
        fields.put(AppUtils.getL(), LanguageManager.getInstance().currentLanguage);
        fields.put(AppUtils.getO(), "android");
        fields.put(AppUtils.getV(), app_ver);

        ApiClient apiClient = ApiClient.getInstance(null);
        DownloadCallback downloadCallback = new DownloadCallback(owner);
        // The call is enqueued, so onClick returns at once and DownloadCallback handles the reply
        // later.
        apiClient.service.downloadUpdate(fields).enqueue(downloadCallback);
        AnalyticsTracker.getInstance().logScreen("/3.4.6/lancement_mise_a_jour");

    }
}
