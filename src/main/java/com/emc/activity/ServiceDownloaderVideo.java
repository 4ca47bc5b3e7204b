/*
 * Downloads one video from the address held in AppUtils.urlVideo as soon as the service is
 * created, running the transfer in an AsyncTask so network and file work stay off the main thread.
 * The task first streams the response into a temporary file, then copies it to the final file
 * named by AppUtils.nameFileVideo. Every step is reported through broadcasts with action
 * CUSTOM_INTENT and a "progressVideo" string extra. The static PROGRESS_VIDEO holds 8888 while the
 * task runs and is reset to 0 when it ends or the service is destroyed, and automatic updates stay
 * disabled for the task's lifetime.
 */
package com.emc.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import app.language.AppUtils;

import app.tools.text.builder.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceDownloaderVideo extends Service {
    public Context context;
    public DownloadTask downloadTask;

    /**
     * Receivers of this action get either a number as text or one of the words cancel, finish,
     * error and errorhttp in the "progressVideo" extra.
     */
    public static final String CUSTOM_INTENT = "progress.video";
    public static final String sdcardPath = StringUtils.appendAndBuild(new StringBuilder(), "/");
    public static int PROGRESS_VIDEO = 0;
    public static int currentPosition = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and works only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        downloadTask = new DownloadTask();
        // The download begins here and reads no intent data, so the URL and file name must be set
        // in AppUtils before the service starts.
        downloadTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling routes the task to onCancelled instead of onPostExecute, which is why the
        // counters are reset and the "cancel" broadcast is sent here.
        downloadTask.cancel(true);
        PROGRESS_VIDEO = 0;
        currentPosition = 0;
        Intent intent1 = new Intent();
        intent1.setAction(CUSTOM_INTENT);
        intent1.putExtra("progressVideo", "cancel");
        sendBroadcast(intent1);
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    public class DownloadTask extends AsyncTask<Void, Integer, String> {

        @Override
        public String doInBackground(Void... arg0) {

            try {
                URL url = new URL(AppUtils.urlVideo);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();

                InputStream is2 = c.getInputStream();
                long total = 0;
                // getContentLength gives -1 when the server sends no length; a length of 0 makes
                // the percentage division below throw ArithmeticException, which the catch turns
                // into "errorhttp".
                long videoLength = c.getContentLength();
                // le fichier ne dépasse pas la taille libre dans la mémoire
                // externe
                boolean espaceOK = AppUtils.hasFreeMemoryExternal(videoLength);

                // When space is short the task falls through to return null, which onPostExecute
                // reports as "error".
                if (espaceOK) {
                    File rep = new File(AppUtils.pathData(), "VideoProdEMC");
                    // On teste si le repertoir existe pour le creer, puis on creer le
                    // repertoir
                    if (!rep.exists()) {
                        rep.mkdir();
                    }
                    File ftmp = new File(AppUtils.pathData() + "/VideoProdEMC/tmp" + ".mp4");

                    OutputStream outstream = new FileOutputStream(ftmp);
                    byte data[] = new byte[32768];
                    int count;
                    long progress;

                    // A chunk is read before the cancel check, but once cancellation is seen that
                    // chunk is not written and the loop ends.
                    while ((count = is2.read(data)) != -1 && !isCancelled()) {
                        total += count;
                        // publishing the progress....
                        progress = (total * 100) / videoLength;
                        publishProgress((int) progress);
                        outstream.write(data, 0, count);
                    }

                    outstream.flush();
                    outstream.close();
                    is2.close();
                    c.disconnect();
                    // A stopped service leaves no partial video behind
                    if (isCancelled()) {
                        ftmp.delete();
                        return null;
                    }

                    InputStream is = new FileInputStream(ftmp);
                    // copie du fichier tmp vers le fichier final
                    OutputStream outstream2 = new FileOutputStream(new File(rep, AppUtils.nameFileVideo + ".mp4"));
                    data = new byte[32768];
                    long progress2;
                    while ((count = is.read(data)) != -1) {
                        progress2 = (total * 100) / videoLength;
                        // Adding 100 keeps copy-phase values above the download range of 0 to 100;
                        // total no longer changes here, so a complete download sends 200 for every
                        // copied chunk.
                        publishProgress((int) progress2 + 100);
                        outstream2.write(data, 0, count);
                    }
                    // Close both files
                    outstream2.flush();
                    outstream2.close();
                    is.close();
                    // on supprime le fichier tmp
                    if (!ftmp.delete()) {
                        ftmp.delete();
                    }
                    return "done";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, from a bad URL to a write error, ends the task with this marker.
                return "errorhttp";
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {

            // Both branches clear the shared URL and file name, so a later start needs fresh
            // values, and reset PROGRESS_VIDEO.
            if (result != null) {
                AppUtils.urlVideo = "";
                AppUtils.nameFileVideo = "";
                PROGRESS_VIDEO = 0;
                Intent intent1 = new Intent();
                intent1.setAction(CUSTOM_INTENT);
                if (result.equals("errorhttp")) {
                    intent1.putExtra("progressVideo", "errorhttp");
                } else {
                    intent1.putExtra("progressVideo", "finish");
                }
                sendBroadcast(intent1);
            } else {
                AppUtils.urlVideo = "";
                AppUtils.nameFileVideo = "";
                PROGRESS_VIDEO = 0;
                Intent intent1 = new Intent();
                intent1.setAction(CUSTOM_INTENT);
                intent1.putExtra("progressVideo", "error");
                sendBroadcast(intent1);
            }
            // Automatic updates were disabled in onPreExecute; they are re-enabled here after a
            // normal end and in onCancelled after a cancelled one.
            AppUtils.enableAutoUpdate(context);
        }

        // A cancelled task gets this call instead of onPostExecute
        @Override
        public void onCancelled() {
            AppUtils.enableAutoUpdate(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.disableAutoUpdate(context);
            PROGRESS_VIDEO = 8888;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            Intent intent1 = new Intent();
            intent1.setAction(CUSTOM_INTENT);
            // The percentage is sent as text, for example "25", not as an int extra, so receivers
            // must parse it.
            intent1.putExtra("progressVideo", StringUtils.newBuilder("").append(values[0]).toString());
            sendBroadcast(intent1);
            PROGRESS_VIDEO = 8888;
        }
    }
}
