/*
 * Copies expansion data from <external storage>/Android/obb/<package>/data into the app's private
 * data folder or the AppUtils.pathData folder, and deletes old copies. copyObbEntry walks a source
 * tree, creating each directory before it recurses and sending single files to copyObbFile.
 * copyObbDirectory copies one flat folder through copyObbFileWithRename. Each file copy compares
 * the written length with the source's available() count. On failure a destination path is
 * deleted; copyObbFile, copyObbFileWithRename and copyObbDirectory then throw a bare Exception.
 * Callers share one lazily created instance.
 */
package app.support;

import android.app.Activity;
import android.os.Environment;

import app.language.AppUtils;

import com.melvirex.activity.PushFragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class helps to copy and clear all downloaded files from the OBB
 */

public class ObbFileCopier {


    public static ObbFileCopier instance;

    static public ObbFileCopier getInstance() {
        if (instance == null) {
            instance = new ObbFileCopier();
        }
        return instance;
    }

    /**
     * Delete all old databases
     *
     * @param target Directory to start delete from
     */
    public void clearOldDatabases(File target) {
        // Deletes every file below target whose path contains "databases" or "indexProdEMC", and
        // recurses only into directories that match. The directories themselves are left in place.
        // The test is on the full path, so once a matching directory is entered, everything under
        // it matches; under a target named databases, every file is deleted.
        if (target.exists()) {
            for (File file : target.listFiles()) {

                if (file.getPath().contains("databases") || file.getPath().contains("indexProdEMC")) {

                    if (file.isDirectory()) {
                        clearOldDatabases(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }


    /**
     * Copy OBB/Internal folder to Internal
     */
    public void copyObbDirectory(String assetDir, Activity mActivity) throws Exception {

        // Only the entries directly inside the source folder are copied, each through
        // copyObbFileWithRename, which may drop one character of its name. Any failure removes the
        // whole destination folder and ends in a new Exception that carries no original cause. A
        // missing source folder counts as a failure, because files is then null.
        try {

            String betterSavePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + mActivity.getPackageName() + "/data" + "/" + assetDir;
            File obb = new File(betterSavePath);
            File[] files = obb.listFiles();

            String destName = mActivity.getApplicationInfo().dataDir + "/" + assetDir;
            File f = new File(destName);
            // mkdir creates only the last level, so the app's data folder must already exist.
            if (!f.exists()) {
                f.mkdir();
            }

            for (int i = 0; i < files.length; i++) {

                copyObbFileWithRename(assetDir + "/" + files[i].getName(), mActivity, assetDir);

            }
        } catch (Exception ex) {
            ex.getMessage();
            String destName;
            File f;
            try {
                destName = mActivity.getApplicationInfo().dataDir + "/" + assetDir;
                f = new File(destName);
                if (f.exists()) {
                    delete(f);
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
            throw new Exception();
        }

    }

   /**
    * Deletes a file or a whole directory tree depth-first. It throws IOException at the first
    * entry that cannot be deleted, and entries already removed stay removed.
    */
   public static void delete(File file)
            throws IOException {

        if (file.isDirectory()) {

            //directory is empty, then delete it
            if (file.list().length == 0) {
                file.getAbsolutePath();

                // Throws an IOException if delete does not report success.
                if (!file.delete()) {
                    throw new IOException("Could not delete " + file.getAbsolutePath());
                }


            } else {

                //list all the directory contents
                String files[] = file.list();

                for (String temp : files) {
                    //construct the file structure
                    File fileDelete = new File(file, temp);

                    //recursive delete
                    delete(fileDelete);
                }

                //check the directory again, if empty then delete it
                if (file.list().length == 0) {
                    if (!file.delete()) {
                        throw new IOException("Could not delete " + file.getAbsolutePath());
                    }

                }
            }

        } else {
            //if file, then delete it
            if (!file.delete()) {
                throw new IOException("Could not delete " + file.getAbsolutePath());
            }

        }
    }

    /**
     * Copies one file named relative to the OBB data folder. Files named databases/EMC_* get x
     * inserted before their last three characters, so "databases/EMC_fr.db" is written as
     * "databases/EMC_fr" + x + ".db".
     */
    public void copyObbFile(String fileName, Activity mActivity) throws Exception {
        try {

            String betterSavePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + mActivity.getPackageName() + "/data" + "/" + fileName;
            File obb = new File(betterSavePath);
            InputStream myInput = new FileInputStream(obb);

            // The available() count is used as the expected size. If the written file ends up
            // shorter, an IOException sends control to the cleanup below.
            int len = myInput.available();
            String x = "3.4.6";
            String destFileName;

            if (fileName.contains("databases/EMC_")) {
                String subfilename = fileName.substring(0, fileName.length() - 3);
                destFileName = subfilename + x + fileName.substring(fileName.length() - 3, fileName.length());
            } else {
                destFileName = fileName;
            }

            // Article files go under AppUtils.pathData; everything else goes under the app's data
            // folder (/data/data/<package> on a device).
            if (fileName.contains("EMCArticleGratuit")) {
                destFileName = AppUtils.pathData(PushFragmentActivity.activity.getApplicationContext()) + "/" + destFileName;
            } else {
                destFileName = mActivity.getApplicationInfo().dataDir + "/" + destFileName;
            }
            OutputStream myOutput = null;
            // The destination's parent folder must already exist; when this is reached through
            // copyObbEntry, that method has already created it.
            myOutput = new FileOutputStream(destFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }


            File test = new File(destFileName);
            if (test.length() < len) {
                len = (int) test.length();
                throw new IOException();
            }

            myInput.close();

            myOutput.flush();
            myOutput.close();
        } catch (Exception ex) {
            ex.getMessage();

            try {
                // Whatever file failed, this removes the article folder for LanguageManager's
                // current language under AppUtils.pathData, and then a bare Exception is thrown.
                String destName = AppUtils.pathData(PushFragmentActivity.activity.getApplicationContext()) + "/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage;
                File f = new File(destName);
                if (f.exists()) {
                    delete(f);
                }

            } catch (IOException e) {

                e.printStackTrace();
            }
            throw new Exception();
        }

    }


    /**
     * Copies one file into the app data folder. If the character at index 16 of fileName is "a",
     * it is removed. With assetDir "indexProdEMC_fr", that index is the first character after the
     * slash, so "indexProdEMC_fr/ab.cfs" becomes "indexProdEMC_fr/b.cfs". A name shorter than 17
     * characters throws and goes to the cleanup.
     */
    public void copyObbFileWithRename(String fileName, Activity mActivity, String parentfolder) throws Exception {
        try {

            String betterSavePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + mActivity.getPackageName() + "/data" + "/" + fileName;

            File obb = new File(betterSavePath);
            InputStream myInput = new FileInputStream(obb);
            int len = myInput.available();

            String subFileName = fileName.subSequence(16, 17).toString();

            String revisedFileName = fileName;
            if (subFileName.contains("a")) {
                revisedFileName = fileName.subSequence(0, 16) + fileName.substring(17);
            }

            String destFileName = mActivity.getApplicationInfo().dataDir + "/" + revisedFileName;
            OutputStream myOutput = new FileOutputStream(destFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }


            File test = new File(destFileName);
            if (test.length() < len) {
                throw new IOException();
            }

            myInput.close();

            myOutput.flush();
            myOutput.close();
        } catch (Exception ex) {
            ex.getMessage();
            try {
                // On failure the whole parentfolder under the app data folder is deleted, so one
                // bad file discards every file already copied there.
                String destName = mActivity.getApplicationInfo().dataDir + "/" + parentfolder;
                File f = new File(destName);
                if (f.exists()) {
                    delete(f);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
            throw new Exception();
        }

    }


    /**
     * If folder is an existing directory named exactly EMCArticleGratuit, it is renamed to
     * EMCArticleGratuit_fr under AppUtils.pathData, and a failed rename is only printed. In every
     * other case the French articles are copied from the OBB instead.
     */
    public void renameArticleFolder(File folder, Activity mActivity) {
        if (folder.isDirectory() && folder.exists() && folder.getName().equals("EMCArticleGratuit")) {


            File newDirectory = new File(AppUtils.pathData(mActivity.getApplicationContext()) + "/EMCArticleGratuit_fr");

            boolean success = folder.renameTo(newDirectory);
            if (success) {
                System.out.println("Directory renamed successfully");
            } else {
                System.out.println("Failed to rename directory");
            }
        } else {
            try {
                copyObbEntry("EMCArticleGratuit_fr", mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Recursive copy. A path whose listFiles() is non-null is treated as a directory and is
     * created at the destination with mkdir, one level only, before its children are copied; this
     * is what lets deeper levels find their parent. Anything else is copied as a file.
     */
    public void copyObbEntry(String pathString, Activity mActivity) throws Exception {
        try {

            String betterSavePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + mActivity.getPackageName() + "/data" + "/" + pathString;
            File obb = new File(betterSavePath);


            if (obb.listFiles() != null) {

                File[] files = obb.listFiles();
                String destName;
                File f = null;
                // Article paths go under AppUtils.pathData and all others under the app data
                // folder, matching where copyObbFile writes files.
                if (pathString.contains("EMCArticleGratuit")) {
                    destName = AppUtils.pathData(PushFragmentActivity.activity.getApplicationContext()) + "/" + pathString;
                } else {
                    destName = mActivity.getApplicationInfo().dataDir + "/" + pathString;
                }
                f = new File(destName);
                if (!f.exists()) {
                    f.mkdir();
                }

                for (int i = 0; i < files.length; i++) {
                    copyObbEntry(pathString + "/" + files[i].getName(), mActivity);
                }
            } else {
                copyObbFile(pathString, mActivity);

            }

        } catch (Exception ex) {
            // Failures are logged and not rethrown. The path is removed under AppUtils.pathData
            // and control returns to the parent level, whose loop goes on with the remaining
            // entries.
            ex.printStackTrace();
            ex.getMessage();
            try {
                String destName = AppUtils.pathData(PushFragmentActivity.activity.getApplicationContext()) + "/" + pathString;
                File f = new File(destName);
                if (f.exists()) {
                    delete(f);
                }

            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }


}
