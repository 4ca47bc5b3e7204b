/*
 * Downloads a list of article archives one after another in a background task started as soon as
 * the service is created, unpacks each into a temporary folder and moves it into the per-language
 * article folder. The service owns the AsyncTask, which reads article ids from
 * AppUtils.pathRetelecharger, reports progress and completion only through broadcasts with
 * CUSTOM_INTENT, and shows errors through the shared static AlertDialog on the static activity's
 * UI thread. Auto-update is disabled for the run and re-enabled in onPostExecute. The static
 * context, activite and alert must be set before the service starts, because the task uses them
 * directly.
 */
package com.emc.webservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import app.language.AppUtils;
import app.database.ArticleDao;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.update.HttpMethod;
import app.update.ZipDownloader;
import app.zip2.ZipArchive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


import org.apache.http.HttpEntity;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServiceRetelecharger extends Service {

    /**
     * Shared dialog reused for every error of a run, so a later error overwrites the title,
     * message and button of an earlier one.
     */
    public static AlertDialog alert;
    public static Context context;
    public static Activity activite;
    /**
     * Set true in onPreExecute and false only in onDestroy, so it stays true after a run completes
     * until the service is destroyed.
     */
    public static boolean isRunning = false;
    /**
     * Action of every broadcast this service sends; receivers tell progress from completion by the
     * "progress" extra and the "label" value.
     */
    public static final String CUSTOM_INTENT = "es.tempos21.sync.client.RetelechargerReceiver";
    public DownloadTask downloadTask;
    /**
     * Number of queued article ids for the current instance; reset to zero when the service is
     * destroyed.
     */
    public static int totalRetelecharger = 0;
    public static final String sdcardPath = Environment.getExternalStorageDirectory().toString() + "/";
    public Context appContext;
    /**
     * Cleared when the free-space check fails; onPostExecute then reports "noMemory" and
     * onProgressUpdate stops broadcasting.
     */
    public boolean memoryOk = true;


    /**
     * Articles whose loop iteration finished, failed or not; progress broadcasts report this plus
     * one as the current article number.
     */
    public int downloadCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // The same static array is handed to the task below and also copied into its articlePaths
        // field, so both index the same ids.
        totalRetelecharger = AppUtils.pathRetelecharger.length;

        // onCreate runs on the main thread, which AsyncTask.execute requires; the run starts
        // without waiting for onStart.
        downloadTask = new DownloadTask();
        downloadTask.execute(AppUtils.pathRetelecharger);
    }

    /**
     * Binding is not supported: returning null makes this a started-only service.
     */
    @Override
    public IBinder onBind(Intent arg) {
        appContext = this.getApplicationContext();
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption makes the loop stop at its next isCancelled check.
        // AsyncTask then calls onCancelled instead of onPostExecute, so neither the final
        // broadcast nor the auto-update re-enable happens.
        downloadTask.cancel(true);
        totalRetelecharger = 0;
        ServiceRetelecharger.isRunning = false;
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    /**
     * Background worker of one run: doInBackground walks the ids, while onPreExecute,
     * onProgressUpdate and onPostExecute run on the main thread.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Object> {
        /**
         * Index of the article being processed; it only moves forward, after each iteration
         * reaches its end.
         */
        public int currentIndex = 0;
        public String[] articlePaths = AppUtils.pathRetelecharger;
        /**
         * Response stream of the current download, kept as a field and closed once the archive is
         * written.
         */
        public InputStream inputStream;
        public String articleTitle;
        /**
         * Always "0" in this code; sent as the "inapp" request parameter.
         */
        public String inAppFlag;

        public void onPostExecute(Object result) {
            // doInBackground always returns "done", so this broadcast is sent whenever the task
            // was not cancelled, including runs that stopped early on an error.
            if (result != null) {
                Intent intent = new Intent();
                intent.setAction(CUSTOM_INTENT);
                if (memoryOk) {
                    intent.putExtra("label", "finish");
                } else {
                    intent.putExtra("label", "noMemory");
                }
                sendBroadcast(intent);
            }

            // Pairs with disableAutoUpdate in onPreExecute so automatic updates resume once the
            // run ends normally.
            AppUtils.enableAutoUpdate(appContext);
        }

        public void onPreExecute() {
            super.onPreExecute();
            ServiceRetelecharger.isRunning = true;
            AppUtils.disableAutoUpdate(appContext);
        }

        public void onProgressUpdate(Integer... progress) {
            // Once the space check has failed no more progress is sent, so receivers see only the
            // final "noMemory" label.
            if (!memoryOk) {
                return;
            }
            // Example: with two articles done and 40 percent of the third downloaded, the
            // broadcast carries progress "40", the third title and number "3"; all values are sent
            // as strings.
            int currentCount = downloadCount + 1;
            Intent intent = new Intent();
            intent.setAction(CUSTOM_INTENT);
            intent.putExtra("progress", "" + progress[0]);
            intent.putExtra("label", "" + articleTitle);
            intent.putExtra("number", "" + currentCount);
            sendBroadcast(intent);
        }


        /**
         * Processes the ids from currentIndex to the end. Each iteration builds an authenticated
         * request, downloads the zip, checks free space, extracts it and either moves the article
         * into place or queues an error dialog. The labelled break ends the whole run on
         * cancellation, an empty last user connection, too little space, cancellation during
         * download or any exception; the return value is always "done".
         */
        public String downloadArticles(String... paths) {
            int count = paths.length;
            inAppFlag = "0";
            deleteArticle:
            while (currentIndex < count) {
                if (this.isCancelled()) {
                    break deleteArticle;
                }
                AppUtils.getConnectedState(context);
                AppUtils.getLastUserConnexion(context);

                // Request parameters identify the user, device, article, language, platform and
                // version; the first and last names come from AppUtils getters.
                ZipDownloader downloader = new ZipDownloader(AppUtils.getWS_DOWNLOAD_ARTICLE());
                downloader.addParameter(AppUtils.getMl(), AppUtils.getLastUserConnexion(context));
                downloader.addParameter(AppUtils.getId(), AppUtils.getUdidDevice(context));
                downloader.addParameter("articleid", this.articlePaths[this.currentIndex]);
                downloader.addParameter("inapp", inAppFlag);
                downloader.addParameter(AppUtils.getL(), LanguageManager.getInstance().getCurrentLanguage());
                downloader.addParameter(AppUtils.getO(), "android");
                downloader.addParameter(AppUtils.getV(), "3.4.6");
                // One timestamp is sent as a header and also used to compute the check header, so
                // both describe the same moment.
                String timestamp = AuthHelper.getEmcMobTimestamp();
                downloader.addHeader("x-emcmob-timestamp", timestamp);
                downloader.addHeader("x-emcmob-check", AuthHelper.getEmcMobCheck(context, timestamp));
                // The email header is added only when a user email is known.
                if (!AppUtils.usermail.isEmpty()) {
                    downloader.addHeader("x-emcmob-email", AppUtils.usermail);
                }
                if (this.isCancelled()) {
                    break deleteArticle;
                }
                try {
                    long downloadedBytes;
                    // The title is looked up before the download so progress broadcasts can show
                    // it; an unknown id makes findById return null here and the catch below ends
                    // the run.
                    ArticleDao articleDao = new ArticleDao(context);
                    articleDao.open();
                    articleTitle = articleDao.findById(articlePaths[currentIndex]).getTitre();
                    articleDao.close();

                    // With no last user connection the run stops entirely, not just this article;
                    // onPostExecute still reports "finish".
                    if (AppUtils.getLastUserConnexion(context).equals("")) {
                        break deleteArticle;
                    }
                    // The request built by the downloader is then sent again through a separate
                    // client whose https scheme on port 443 uses the library socket factory with
                    // the browser-compatible hostname verifier.
                    downloader.execute(HttpMethod.GET);
                    X509HostnameVerifier hostnameVerifier2 = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

                    DefaultHttpClient client = new DefaultHttpClient();

                    SchemeRegistry registry = new SchemeRegistry();
                    SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
                    socketFactory.setHostnameVerifier(hostnameVerifier2);
                    registry.register(new Scheme("https", socketFactory, 443));
                    SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
                    DefaultHttpClient httpClient2 = new DefaultHttpClient(mgr, client.getParams());


                    HttpEntity entity = httpClient2.execute(downloader.getRequest()).getEntity();


                    // With no entity nothing is written, yet the counters below still advance and
                    // the loop moves to the next article.
                    if (entity != null) {
                        int i;
                        long requiredMemory;
                        // getContentLength gives the size announced by the server; it is the
                        // divisor of every progress percentage.
                        long l = entity.getContentLength();
                        inputStream = entity.getContent();
                        long totalSize = l;

                        // the archive needs room for itself and its extracted content
                        requiredMemory = totalSize * 5L;

                        // Example: a 2,000,000-byte archive needs 10,000,000 bytes free on
                        // external storage, or the run stops with memoryOk false.
                        if (!AppUtils.hasFreeMemoryExternal(requiredMemory)) {
                            ServiceRetelecharger.this.memoryOk = false;
                            break deleteArticle;
                        }
                        // The id is appended straight after "/data" with no separator, so id 123
                        // is written to <pathData>/data123.zip.
                        OutputStream outputStream = new FileOutputStream(AppUtils.pathData() + "/data" + this.articlePaths[this.currentIndex] + ".zip");
                        byte[] dataBuffer = new byte[4096];
                        downloadedBytes = 0;
                        // Data is copied in 4096-byte blocks, with one progress broadcast per
                        // block.
                        while ((i = inputStream.read(dataBuffer)) != -1) {
                            if (this.isCancelled()) {
                                break;
                            }
                            downloadedBytes += (long) i;
                            // Multiplying before dividing keeps integer precision: 50,000 of
                            // 200,000 bytes gives 5,000,000 / 200,000 = 25.
                            Integer progress = (int) (downloadedBytes * 100L / totalSize);
                            publishProgress(progress);
                            outputStream.write(dataBuffer, 0, i);
                        }

                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                        // When cancelled during the copy, extraction is skipped and the run ends
                        // at the else branch below.
                        if (!this.isCancelled()) {
                            FileInputStream fileInputStream = new FileInputStream(AppUtils.pathData() + "/data" + this.articlePaths[this.currentIndex] + ".zip");
                            String destDir = AppUtils.pathData() + "/tmp/";
                            ZipArchive zipArchive = new ZipArchive(fileInputStream, destDir);
                            String articleRef = this.articlePaths[this.currentIndex];

                            // Unpacks under <pathData>/tmp/, where the article folder is expected
                            // at tmp/<id> and a server status file at tmp/result.plist.
                            zipArchive.extractWithFolders(articleRef);
                            final String articleRefL = articleRef;
                            final File f = new File(AppUtils.pathData() + "/tmp/result.plist");
                            // A result.plist in the archive carries a server status, which decides
                            // between an error dialog and the normal move.
                            if (f.exists()) {
                                try {
                                    FileInputStream fis = new FileInputStream(f);
                                    String errorMsg = parseErrorMessage(fis);
                                    // parseErrorMessage returns an empty string for success,
                                    // "false" for a failure without a message, or the server
                                    // message; the last two cases open the dialog.
                                    if (!errorMsg.equals("")) {
                                        // The loop runs on a background thread, so the dialog is
                                        // shown through the activity's UI thread; the loop does
                                        // not wait for it and goes on to the next article.
                                        activite.runOnUiThread(() -> {
                                        ServiceRetelecharger.alert.setTitle(context.getString(R.string.dialog_error_text));
                                        // "false" means a failure with no server text, so a
                                        // generic network error message is shown instead.
                                        if (!errorMsg.equals("false")) {
                                            alert.setMessage(errorMsg);
                                        } else {
                                            alert.setMessage(context.getString(R.string.network_erreur));
                                        }
                                        alert.setButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                try {
                                                    File fil = new File(AppUtils.pathData() + "/tmp/" + articleRefL);
                                                    deleteRecursively(fil);
                                                    deleteRecursively(f);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                alert.dismiss();
                                            }
                                        });
                                        alert.show();
                                        });
                                    } else {
                                        // Even with a success status the article counts as present
                                        // only if its encrypted page file was extracted.
                                        File fil = new File(AppUtils.pathData() + "/tmp/" + articleRefL + "/article.html.Crypt.sec");
                                        boolean exists = fil.exists();
                                        if (exists) {
                                            // Any older copy in the per-language folder is removed
                                            // first so the extracted folder can take its place.
                                            File fil1 = new File(AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().getCurrentLanguage() + "/" + articleRefL);
                                            deleteRecursively(fil1);
                                            fil1 = new File(AppUtils.pathData() + "/tmp/" + articleRefL);
                                            boolean rename = false;
                                            // move the article folder into place
                                            if (!rename) {
                                                File newFile = new File(AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().getCurrentLanguage() + "/" + articleRefL);
                                                rename = fil1.renameTo(newFile);
                                            }
                                            // Removes whatever is left in tmp after the move, plus
                                            // the status file; deleteRecursively returns quietly
                                            // for paths already gone.
                                            try {
                                                File f2 = new File(AppUtils.pathData() + "/tmp/" + articleRefL);
                                                deleteRecursively(f2);
                                                deleteRecursively(f);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Success status but no article file: the same generic
                                            // error dialog, whose OK button clears the tmp folder
                                            // and the status file.
                                            activite.runOnUiThread(() -> {
                                            ServiceRetelecharger.alert.setTitle(context.getString(R.string.dialog_error_text));
                                            alert.setMessage(context.getString(R.string.network_erreur));
                                            alert.setButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    try {
                                                        File fil = new File(AppUtils.pathData() + "/tmp/" + articleRefL);
                                                        deleteRecursively(fil);
                                                        deleteRecursively(f);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    alert.dismiss();
                                                }
                                            });
                                            alert.show();
                                            });
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Without a status file the archive is judged only by the presence
                                // of the encrypted page file, as in the success branch above.
                                File fil = new File(AppUtils.pathData() + "/tmp/" + articleRef + "/article.html.Crypt.sec");
                                boolean exists = fil.exists();
                                if (exists) {
                                    File fil1 = new File(AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().getCurrentLanguage() + "/" + articleRef);
                                    deleteRecursively(fil1);
                                    fil1 = new File(AppUtils.pathData() + "/tmp/" + articleRef);
                                    boolean rename = false;
                                    // move the article folder into place
                                    if (!rename) {
                                        File newFile = new File(AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().getCurrentLanguage() + "/" + articleRef);
                                        rename = fil1.renameTo(newFile);
                                    }
                                    // Only the tmp article folder is cleared here, as there is no
                                    // status file to remove.
                                    try {
                                        File fil2 = new File(AppUtils.pathData() + "/tmp/" + articleRef);
                                        deleteRecursively(fil2);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Missing article file and no status file: generic error
                                    // dialog whose OK button clears only the tmp article folder.
                                    activite.runOnUiThread(() -> {
                                    ServiceRetelecharger.alert.setTitle(context.getString(R.string.dialog_error_text));
                                    alert.setMessage(context.getString(R.string.network_erreur));
                                    final String articleRefL1 = articleRef;
                                    alert.setButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            try {
                                                File fil = new File(AppUtils.pathData() + "/tmp/" + articleRefL1);
                                                deleteRecursively(fil);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            alert.dismiss();
                                        }
                                    });
                                    alert.show();
                                    });
                                }
                            }

                            // The zip is removed whatever the checks above decided. The loop
                            // repeats until the file is gone.
                            boolean isFileDeleted = new File(AppUtils.pathData() + "/data" + this.articlePaths[this.currentIndex] + ".zip").delete();
                            while (!isFileDeleted && new File(AppUtils.pathData() + "/data" + this.articlePaths[this.currentIndex] + ".zip").exists()) {
                                new File(AppUtils.pathData() + "/data" + this.articlePaths[this.currentIndex] + ".zip").delete();
                                isFileDeleted = new File(AppUtils.pathData() + "/data" + this.articlePaths[this.currentIndex] + ".zip").delete();
                            }
                        } else {
                            break deleteArticle;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The run ends here, so the failure is shown before "finish" closes the progress
                    activite.runOnUiThread(() -> {
                    ServiceRetelecharger.alert.setTitle(context.getString(R.string.dialog_error_text));
                    alert.setMessage(context.getString(R.string.network_erreur));
                    alert.setButton(context.getString(R.string.ok_button), (DialogInterface.OnClickListener) null);
                    alert.show();
                    });
                    // Any exception ends the run, including a failed title lookup, network error
                    // or failed extraction.
                    break deleteArticle;
                }
                // Counters advance only after an iteration reaches its end, so currentIndex always
                // points at the next unprocessed id.
                ServiceRetelecharger.this.downloadCount++;
                this.currentIndex++;

                if (this.isCancelled()) {
                    break deleteArticle;
                }
            }
            return "done";
        }

        public void onCancelled() {
        }

        @Override
        public Object doInBackground(String... params) {
            // The params are AppUtils.pathRetelecharger, as passed in onCreate; the fixed "done"
            // result makes onPostExecute send its broadcast.
            downloadArticles(params);
            return "done";
        }

    }

    /**
     * Reads a plist-style XML status: the text of each key tag is remembered, and the following
     * true, false or string tag is read against it. Example: key CodeOk with false and key ErrMsg
     * with string "Bad" returns "Bad"; key CodeOk with true and no ErrMsg returns ""; a document
     * without CodeOk or ErrMsg returns "false".
     */
    public String parseErrorMessage(InputStream input) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory;
        factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        // A null encoding lets the parser detect the encoding from the document itself.
        parser.setInput(input, null);

        boolean endDocument = false;
        int event = parser.getEventType();
        String name = "";
        String key = "";
        String errorMessage = "";
        boolean error = false;

        while (!endDocument) {
            // getName is null for events other than tags; equalsIgnoreCase(null) is false, so such
            // events match no branch.
            name = parser.getName();

            switch (event) {
                case XmlPullParser.START_TAG:
                    final String tagName = "key";
                    if (tagName.equalsIgnoreCase(name)) {
                        // nextText consumes the element up to its end tag, so the parser.next
                        // below moves past it.
                        key = parser.nextText();
                    } else if ("false".equalsIgnoreCase(name)) {
                        if (key.equals("CodeOk")) {
                            error = false;
                        }
                    } else if ("true".equalsIgnoreCase(name)) {
                        // A true value under CodeOk sets error to true, which is the flag that
                        // keeps an empty message as "" in the final check.
                        if (key.equals("CodeOk")) {
                            error = true;
                        }
                    } else if ("string".equalsIgnoreCase(name)) {
                        if (key.equals("ErrMsg")) {
                            errorMessage = parser.nextText();
                        }
                    }
                    break;

                case XmlPullParser.END_DOCUMENT:
                    endDocument = true;
                    break;
            }
            // Advancing at the end of each pass also moves past START_DOCUMENT on the first pass.
            event = parser.next();
        }

        // The empty string is kept only when CodeOk was true; a failure with no message is turned
        // into "false" for the caller.
        if (!error && errorMessage.equals("")) {
            errorMessage = "false";
        }

        return errorMessage;
    }

    /**
     * Deletes depth-first: children first, then the emptied directory. Results of delete are
     * ignored, so a file that cannot be removed makes the parent stay silently.
     */
    public void deleteRecursively(File file) throws IOException {
        if (file.isDirectory()) {
            if (file.list().length == 0) {
                file.delete();

            } else {
                String files[] = file.list();

                for (String temp : files) {
                    File fileDelete = new File(file, temp);
                    deleteRecursively(fileDelete);
                }
                // The directory is removed only if every child was actually deleted.
                if (file.list().length == 0) {
                    file.delete();
                }
            }
        } else {
            // Also reached for paths that do not exist, where delete returns false without an
            // exception.
            file.delete();
        }
    }
}
