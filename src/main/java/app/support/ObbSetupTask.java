/*
 * Setup step that runs when AppUtils reports the OBB is not mounted. It refreshes the expansion
 * files in the OBB data folder and extracts the alternate archive if one exists. It then copies
 * databases, search indexes and, when needed, article folders through ObbFileCopier. In every case
 * it then records the "language_choose" flag, opens the tablet or smartphone main screen and
 * finishes the current activity.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import app.language.AppUtils;
import app.util.ScreenUtils;

import com.emc.activity.EMCTabletActivity;
import com.emc.activity.SplashScreen;
import com.emc.smartphone.MainSmartphone;
import com.melvirex.activity.PushFragmentActivity;

import java.io.File;

public class ObbSetupTask implements Runnable {

    public final Activity mActivity;

    public ObbSetupTask(ObbFileCopier obbFileCopier, Activity activity) {

        mActivity = activity;
    }

    @Override
    public void run() {

        if (!AppUtils.isOBBMounted(mActivity)) {

            String databasePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + mActivity.getPackageName() + "/data";
            File target = new File(databasePath);
            ObbFileCopier obbFileCopier = ObbFileCopier.getInstance();
            // Top-level files are removed, sub-directories are cleared of old databases
            if (target.exists()) {
                for (File file : target.listFiles()) {
                    if (file.isDirectory()) {
                        obbFileCopier.clearOldDatabases(file);
                    } else {
                        file.delete();
                    }
                }
            }
            obbFileCopier = ObbFileCopier.getInstance();
            try {
                // Failures in finding or extracting the alternate archive are only logged, so the
                // copy steps below still run.
                File file = new File(AuthHelper.getInstance().getAltObbFilePath(mActivity));
                if (file.exists()) {
                    String destinationPath = Environment.getExternalStorageDirectory() + "/Android/obb/com.emc.activity/";
                    ZipExtractor zipExtractor = new ZipExtractor(file.getAbsolutePath(),
                            destinationPath);
                    zipExtractor.extract(new ObbExtractListener(obbFileCopier));
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
            try {
                obbFileCopier = ObbFileCopier.getInstance();
                // Old database and index files in the app data folder are removed before copying,
                // so no stale files remain beside the new ones.
                obbFileCopier.clearOldDatabases(new File(mActivity.getApplicationInfo().dataDir));
                obbFileCopier.copyObbEntry("databases", mActivity);
                // copyObbDirectory throws on failure, which skips every later step in this block:
                // a failed Spanish index leaves the French and Italian indexes and the articles
                // uncopied.
                obbFileCopier.copyObbDirectory("indexProdEMC_es", mActivity);
                obbFileCopier.copyObbDirectory("indexProdEMC_fr", mActivity);
                obbFileCopier.copyObbDirectory("indexProdEMC_it", mActivity);
                // Article folders are set up only when SplashScreen.exist_article is false.
                if (!SplashScreen.exist_article) {

                    obbFileCopier.renameArticleFolder(new File(AppUtils.pathData(PushFragmentActivity.activity.getApplicationContext())+"/EMCArticleGratuit"), mActivity);
                    obbFileCopier.copyObbEntry("EMCArticleGratuit_es", mActivity);
                    obbFileCopier.copyObbEntry("EMCArticleGratuit_it", mActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        PreferenceStore.getInstance().saveBoolean(mActivity, "language_choose", true);

        Intent intent;
        // Extra-large screens get EMCTabletActivity and all others get MainSmartphone; both are
        // started with the "fromsplash" extra.
        if (ScreenUtils.isXLargeScreen(mActivity)) {
            intent = new Intent(mActivity, EMCTabletActivity.class);
        } else
            intent = new Intent(mActivity, MainSmartphone.class);
        intent.putExtra("fromsplash", "true");
        mActivity.startActivity(intent);
        mActivity.finish();
    }
}
