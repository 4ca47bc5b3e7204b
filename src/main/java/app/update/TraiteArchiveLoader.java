/*
 * Downloads the archived articles of one traité as a zip, unpacks it and imports the articles into
 * the local database. It drives a popup, a shared error dialog and a Handler on the UI side.
 * startDownload checks connectivity and starts ArchiveDownloadTask, which sends a request with the
 * device id and auth headers, retries empty responses, saves data.zip if there is enough space,
 * and extracts it into ArchivedTraiteArticle. Its onPostExecute checks CodeOk in result.plist and
 * then starts ArticleImportTask, which inserts new articles and plan entries, flags existing ones
 * as archived, deletes the temporary files and renumbers positions. The archiveReady flag carries
 * the free-space result from the background step to onPostExecute, and automatic updates stay off
 * from startDownload until a finish, cancel or failure-dialog click turns them back on.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.download.AutoUpdatePopup;
import app.database.ArticleDao;
import app.database.PlanArticleDao;
import app.language.AppUtils;
import app.model.Score;
import plist.PlistParser;
import app.support.AuthHelper;
import app.util.ScreenUtils;
import app.zip2.ZipArchive;
import common.util.StringUtils;

import com.emc.model.Article;
import com.emc.smartphone.FicheTraiteSmart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TraiteArchiveLoader {

    /**
     * Task created by startDownload; cancelTasks cancels it, so startDownload must have started a
     * download before cancelTasks is called.
     */
    public ArchiveDownloadTask downloadTask;
    // Activité principale
    public Activity activity;
    // Contexte de l'application
    public Context context;
    // Classe de gestion de l'affichage du popup
    public AutoUpdatePopup popup;
    // Classe de gestion de l'affichage des erreurs
    public final AlertDialog dialog;
    /**
     * Set only after result.plist passes the CodeOk check and null until then, which is why
     * cancelTasks and onCancelled test it before cancelling.
     */
    public ArchiveDownloadTask.ArticleImportTask importTask;
    /**
     * Receives bare messages from this code with codes 1, 12 and 13; only the code is sent, no
     * data object.
     */
    public Handler handler;
    /**
     * Written by the background download after the free-space check and read in onPostExecute.
     * True means data.zip was written and should be extracted and imported; false means the
     * no-memory alert is shown. Starts true.
     */
    public boolean archiveReady;

    public TraiteArchiveLoader(Context context, AlertDialog dialog,
                               AutoUpdatePopup popup, Activity activity, Handler handler){
        this.importTask = null;
        this.archiveReady = true;
        this.context = context;
        this.dialog = dialog;
        this.activity = activity;
        this.popup = popup;
        this.handler = handler;
    }

    /**
     * Returns the loader's context; the inner tasks call it with TraiteArchiveLoader.this to reach
     * the outer context.
     */
    public static Context getContext(final TraiteArchiveLoader traiteArchiveLoader) {
        return traiteArchiveLoader.context;
    }

    /**
     * Auto update is switched off before anything else so it stays off for the whole download; the
     * end paths of the tasks and the dialog buttons turn it back on. s is the traité id handed to
     * the task.
     */
    public void startDownload(final String s) {
        AppUtils.disableAutoUpdate(this.context);
        final ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean b;
        // Counts as online only when an active network exists, is available and is connected. With
        // no active network the first test stops the && chain before the null could be
        // dereferenced.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
            b = true;
        }
        else {
            b = false;
        }
        // Keeping the task in downloadTask lets cancelTasks reach it later.
        if (b) {
            (this.downloadTask = new ArchiveDownloadTask(s)).execute(new Void[0]);
            return;
        }
        // Offline path: the shared dialog is filled in here but not shown by this method; once the
        // button is set up, code 1 is sent to the handler.
        this.dialog.setTitle(this.context.getString(2131755106));
        this.dialog.setMessage(this.context.getString(2131755128));
        // -1 is DialogInterface.BUTTON_POSITIVE; a click dismisses the dialog and re-enables auto
        // update, undoing the disable at the top of this method.
        this.dialog.setButton(-1, this.context.getString(2131755107), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                TraiteArchiveLoader.this.dialog.dismiss();
                AppUtils.enableAutoUpdate(TraiteArchiveLoader.this.context);
            }
        });
        this.handler.sendMessage(Message.obtain(this.handler, 1));
    }

    /**
     * cancel(true) also interrupts a running background thread; the tasks' own isCancelled checks
     * then stop their work at the next check.
     */
    public void cancelTasks() {
        this.downloadTask.cancel(true);
        if (this.importTask != null) {
            this.importTask.cancel(true);
        }
    }

    /**
     * Background download and extraction for one traité. The result is "done" when the zip was
     * saved and extracted, and also when there was too little space; it is null on any failure.
     * onPostExecute tells the two "done" cases apart through archiveReady.
     */
    public class ArchiveDownloadTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Response body stream, held in a field while it is copied to data.zip.
         */
        public InputStream input;
        public String traiteId;

        public ArchiveDownloadTask(final String traiteId) {
            this.traiteId = traiteId;
        }

        /**
         * Gives the dialog listeners access to the outer loader's dialog, handler and context.
         */
        public TraiteArchiveLoader getLoader() {
            return TraiteArchiveLoader.this;
        }

        /**
         * Depth-first delete: children are removed before their directory, because File.delete
         * only removes empty directories. A directory that still has entries after the loop is
         * left in place.
         */
        public void deleteRecursively(final File file) throws IOException {
            if (file.isDirectory()) {
                if (file.list().length == 0) {
                    file.delete();
                }
                else {
                    final String[] list = file.list();
                    for (final String child : list) {
                        this.deleteRecursively(new File(file, child));
                    }
                    if (file.list().length == 0) {
                        file.delete();
                    }
                }
            }
            else {
                file.delete();
            }
        }

        @Override
        public String doInBackground(final Void... params) {
            // Cancellation is checked before any network work, so a task cancelled before it ran
            // returns null at once.
            final boolean cancelled = this.isCancelled();
            long contentLength = 0L;
            if (cancelled) {
                return null;
            }
            // Request parameters are the device identifier, the traité id, an app version and the
            // platform name; the keys for the first, third and fourth come from AppUtils.
            final ZipDownloader zipDownloader = new ZipDownloader(AppUtils.getWS_GET_ARCHIVED());
            zipDownloader.addParameter(AppUtils.getId(), AppUtils.getUdidDevice(getContext(TraiteArchiveLoader.this)));
            zipDownloader.params.add(new BasicNameValuePair("traite", this.traiteId));
            zipDownloader.addParameter(AppUtils.getV(), "3.4.6");
            zipDownloader.addParameter(AppUtils.getO(), "android");
            // The same timestamp goes into both headers, so the check value is computed from the
            // exact timestamp the server receives.
            final String emcMobTimestamp = AuthHelper.getEmcMobTimestamp();
            StringUtils.putHeader("x-emcmob-timestamp", emcMobTimestamp, zipDownloader.headers);
            StringUtils.putHeader("x-emcmob-check", AuthHelper.getEmcMobCheck(getContext(TraiteArchiveLoader.this), emcMobTimestamp), zipDownloader.headers);
            // The email header is only added when a user email is set; an empty usermail leaves it
            // out.
            if (!AppUtils.usermail.isEmpty()) {
                StringUtils.putHeader("x-emcmob-email", AppUtils.usermail, zipDownloader.headers);
            }
            try {
                // zipDownloader.execute runs first; the HTTP client below then sends the request
                // that zipDownloader holds in its request field.
                zipDownloader.execute(HttpMethod.GET);
                // Builds a client whose https scheme uses port 443 through a single-connection
                // manager, reusing the first client's parameters.
                AbstractHttpClient httpClient = new DefaultHttpClient();
                final X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                final SchemeRegistry schemeRegistry = new SchemeRegistry();
                final SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
                socketFactory.setHostnameVerifier(hostnameVerifier);
                schemeRegistry.register(new Scheme("https", socketFactory, 443));
                final SingleClientConnManager singleClientConnManager = new SingleClientConnManager(httpClient.getParams(), schemeRegistry);
                httpClient = new DefaultHttpClient(singleClientConnManager, httpClient.getParams());
                HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
                HttpResponse execute = httpClient.execute(zipDownloader.request);
                int retries = 0;
                // Retry with a fresh client, at most three times, while the response is empty
                while (execute.getEntity().getContentLength() <= 0L && retries != 3) {
                    // getContentLength returns -1 when the length is unknown, so a response
                    // without a length also counts as empty. Each retry shuts down the old
                    // client's connections and rebuilds the same setup, so up to four requests are
                    // made in total.
                    retries++;
                    ((HttpClient) httpClient).getConnectionManager().shutdown();
                    httpClient = new DefaultHttpClient();
                    final X509HostnameVerifier hostnameVerifier2 = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                    final SchemeRegistry schemeRegistry2 = new SchemeRegistry();
                    final SSLSocketFactory socketFactory2 = SSLSocketFactory.getSocketFactory();
                    socketFactory2.setHostnameVerifier(hostnameVerifier2);
                    schemeRegistry2.register(new Scheme("https", socketFactory2, 443));
                    final SingleClientConnManager singleClientConnManager2 = new SingleClientConnManager(httpClient.getParams(), schemeRegistry2);
                    httpClient = new DefaultHttpClient(singleClientConnManager2, httpClient.getParams());
                    HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier2);
                    execute = httpClient.execute(zipDownloader.request);
                }
                final HttpEntity entity = execute.getEntity();
                if (entity != null) {
                    contentLength = entity.getContentLength();
                    // Needs the archive size free on external storage and twelve times that size
                    // internally. For example, a 20 MB archive needs 240 MB internal. If either
                    // check fails nothing is written and archiveReady becomes false.
                    if (AppUtils.hasFreeMemoryExternal(contentLength) && AppUtils.hasFreeMemoryInternal(contentLength * 12L)) {
                        this.input = entity.getContent();
                        final OutputStream outputStream = new FileOutputStream(AppUtils.pathData() + "/data.zip");
                        // Copies in 4096-byte chunks until read returns -1; FileOutputStream
                        // truncates any data.zip left from an earlier run.
                        final byte[] array = new byte[4096];
                        while (true) {
                            final int read = this.input.read(array);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(array, 0, read);
                        }
                        outputStream.flush();
                        outputStream.close();
                        this.input.close();
                        // Set to true again here because an earlier run of this loader may have
                        // left it false.
                        TraiteArchiveLoader.this.archiveReady = true;
                    }
                    else {
                        TraiteArchiveLoader.this.archiveReady = false;
                    }
                }
            }
            catch (Exception ex3) {
                // Any network or file error ends the task with null, which onPostExecute turns
                // into the download-failure dialog.
                ex3.printStackTrace();
                return null;
            }
            // Extraction runs only when the download wasn't cancelled and the archive was saved.
            // When space was lacking it is skipped and the task still returns "done", so
            // onPostExecute can show the no-memory alert.
            if (!this.isCancelled()) {
                if (TraiteArchiveLoader.this.archiveReady) {
                    try {
                        final FileInputStream in = new FileInputStream(AppUtils.pathData() + "/data.zip");
                        final File file = new File(AppUtils.pathData() + "/ArchivedTraiteArticle");
                        // mkdir creates only the last directory level, so the folder returned by
                        // AppUtils.pathData() must already exist, as the data.zip write above also
                        // requires.
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        // Unpacks data.zip into ArchivedTraiteArticle/, where onPostExecute and
                        // the import task both read result.plist.
                        new ZipArchive(in, AppUtils.pathData() + "/ArchivedTraiteArticle/").extractAll();
                    }
                    catch (FileNotFoundException ex) {
                        // A missing data.zip or any extraction error returns null, the same as a
                        // download error.
                        ex.printStackTrace();
                        return null;
                    }
                    catch (Exception ex2) {
                        final String string = "" + ex2;
                        return null;
                    }
                }
                // A cancel that arrives during extraction still results in null.
                if (!this.isCancelled()) {
                    return "done";
                }

            }

            return null;
        }

        /**
         * Per AsyncTask, this runs instead of onPostExecute after a cancel. It stops a running
         * import and turns auto update back on, but does not touch the popup.
         */
        @Override
        public void onCancelled() {
            if (TraiteArchiveLoader.this.importTask != null) {
                TraiteArchiveLoader.this.importTask.cancel(true);
            }
            AppUtils.enableAutoUpdate(getContext(TraiteArchiveLoader.this));
        }

        /**
         * Runs on the UI thread and handles four outcomes: cancelled, download failure (null),
         * archive saved, or not enough space.
         */
        @Override
        public void onPostExecute(final String s) {
            if (this.isCancelled()) {
                if (TraiteArchiveLoader.this.popup.isShowing()) {
                    TraiteArchiveLoader.this.popup.dismiss();
                }
                TraiteArchiveLoader.this.handler.sendMessage(Message.obtain(TraiteArchiveLoader.this.handler, 13));
                AppUtils.enableAutoUpdate(getContext(TraiteArchiveLoader.this));
            }
            else if (s == null) {
                TraiteArchiveLoader.this.popup.dismiss();
                TraiteArchiveLoader.this.dialog.setTitle(TraiteArchiveLoader.this.context.getString(2131755390));
                TraiteArchiveLoader.this.dialog.setMessage(TraiteArchiveLoader.this.context.getString(2131755234));
                TraiteArchiveLoader.this.dialog.setButton(-1, TraiteArchiveLoader.this.context.getString(2131755107), new DownloadFailListener(this));
                TraiteArchiveLoader.this.dialog.show();
            }
            else {
                // Archive ready: result.plist must not report CodeOk as false before the import
                // starts. A false value, an XML error or an unreadable file all show the same
                // dialog with ImportFailListener and return without importing.
                if (TraiteArchiveLoader.this.archiveReady) {
                    try {
                        if (!this.parseResultPlist(new FileInputStream(AppUtils.pathData() + "/ArchivedTraiteArticle/result.plist"))) {
                            TraiteArchiveLoader.this.popup.dismiss();
                            TraiteArchiveLoader.this.dialog.setTitle(TraiteArchiveLoader.this.context.getString(2131755390));
                            TraiteArchiveLoader.this.dialog.setMessage(TraiteArchiveLoader.this.context.getString(2131755234));
                            TraiteArchiveLoader.this.dialog.setButton(-1, TraiteArchiveLoader.this.context.getString(2131755107), new ImportFailListener(this));
                            TraiteArchiveLoader.this.dialog.show();
                            return;
                        }
                    }
                    catch (XmlPullParserException ex) {
                        ex.printStackTrace();
                        TraiteArchiveLoader.this.popup.dismiss();
                        TraiteArchiveLoader.this.dialog.setTitle(TraiteArchiveLoader.this.context.getString(2131755390));
                        TraiteArchiveLoader.this.dialog.setMessage(TraiteArchiveLoader.this.context.getString(2131755234));
                        TraiteArchiveLoader.this.dialog.setButton(-1, TraiteArchiveLoader.this.context.getString(2131755107), new ImportFailListener(this));
                        TraiteArchiveLoader.this.dialog.show();
                        return;
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                        TraiteArchiveLoader.this.popup.dismiss();
                        TraiteArchiveLoader.this.dialog.setTitle(TraiteArchiveLoader.this.context.getString(2131755390));
                        TraiteArchiveLoader.this.dialog.setMessage(TraiteArchiveLoader.this.context.getString(2131755234));
                        TraiteArchiveLoader.this.dialog.setButton(-1, TraiteArchiveLoader.this.context.getString(2131755107), new ImportFailListener(this));
                        TraiteArchiveLoader.this.dialog.show();
                        return;
                    }
                    // The import task is kept in the loader so cancelTasks and onCancelled can
                    // stop it; the popup stays open until the import finishes.
                    TraiteArchiveLoader.this.importTask = new ArticleImportTask(getContext(TraiteArchiveLoader.this), this.traiteId);
                    TraiteArchiveLoader.this.importTask.execute(new Void[0]);
                    return;
                }
                // archiveReady is false, so the free-space check failed. Code 13 goes to the
                // handler, the tasks are cancelled, the popup closes, the no-memory alert is shown
                // and auto update is re-enabled.
                TraiteArchiveLoader.this.handler.sendMessage(Message.obtain(TraiteArchiveLoader.this.handler, 13));
                TraiteArchiveLoader.this.cancelTasks();
                TraiteArchiveLoader.this.popup.dismiss();
                TraiteArchiveLoader.this.cancelTasks();
                AppUtils.showAlertNoMemory(TraiteArchiveLoader.this.activity);
                AppUtils.enableAutoUpdate(getContext(TraiteArchiveLoader.this));
            }
        }

        /**
         * Disables auto update on the UI thread before the background work starts; startDownload
         * has already done the same, so the state is unchanged either way.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.disableAutoUpdate(getContext(TraiteArchiveLoader.this));
        }

        /**
         * Returns the boolean that follows the key CodeOk, or true when no such value appears.
         * Each key's text is kept in lastKeyFound, and a true or false tag counts only when the
         * latest key was CodeOk. For example, <key>CodeOk</key><false/> gives false, while
         * <key>Other</key><false/> leaves the result as it was. If CodeOk appears more than once,
         * the last value wins.
         */
        public boolean parseResultPlist(final InputStream inputStream) throws XmlPullParserException, IOException {
            boolean b = true;
            final XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            newPullParser.setInput(inputStream, null);
            int eventType = newPullParser.getEventType();
            // Tant qu'on ne reçoit pas le signal de fin de fichier
            String lastKeyFound = "";
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // Only START_TAG events are examined; text and end-tag events fall through to
                // next().
                final String name = newPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("key".equalsIgnoreCase(name)) {
                            // nextText reads the key's text and leaves the parser on its END_TAG,
                            // so the next() below moves past the whole key element.
                            lastKeyFound = newPullParser.nextText();
                        }
                        else if ("false".equalsIgnoreCase(name)) {
                            if (lastKeyFound.equals("CodeOk")) {
                                b = false;
                            }
                        }
                        else if ("true".equalsIgnoreCase(name) && lastKeyFound.equals("CodeOk")) {
                            b = true;
                        }
                        break;
                }
                eventType = newPullParser.next();
            }
            return b;
        }

        /**
         * Second stage, started only after the CodeOk check. It reads result.plist again, writes
         * articles and plan entries to the database, deletes the temporary files, and on success
         * refreshes the traité screen.
         */
        public class ArticleImportTask extends AsyncTask<Void, Void, String>
        {
            // Contexte de l'application
            public Context context;
            public String traiteId;

            public ArticleImportTask(final Context context, final String traiteId) {
                this.context = context;
                this.traiteId = traiteId;
            }


            //Appelé par doInBackground
            public String importArticles() {
                // Returns "done" on success and null on cancellation or on any exception. A field
                // missing from a plist entry makes toString throw, which the outer catch also
                // turns into null.
                try {
                    if (this.isCancelled()) {
                        return null;
                    }
                    // list holds articles not yet in the database, list2 holds existing ones to
                    // flag as archived, and list3 holds plan entries for the new articles only.
                    final ArrayList<Article> list = new ArrayList<Article>();
                    final ArrayList<Article> list2 = new ArrayList<Article>();
                    final List<Score> list3 = new ArrayList<Score>();
                    final PlistParser plistParser = new PlistParser(this.context);
                    final File file;
                    try {
                        // parseMmc yields one map per article; keys such as id, titre and plan are
                        // read from each map below.
                        final List<Map<String, Object>> mmc = plistParser.parseMmc(new FileInputStream(AppUtils.pathData() + "/ArchivedTraiteArticle/result.plist"));
                        int n = 0;
                        // Cancellation is checked before each entry. A cancel inside this loop
                        // leaves the database untouched, because all writes happen after the loop.
                        while (n < mmc.size() && !this.isCancelled()) {
                            // Each lookup opens and closes its own ArticleDao.
                            final ArticleDao articleDao = new ArticleDao(this.context);
                            articleDao.open();
                            final Article byId = articleDao.findById(mmc.get(n).get("id").toString());
                            articleDao.close();
                            // Unknown id: a full Article is built from the plist fields, with an
                            // empty chapter id and the archived flag set.
                            if (byId == null) {
                                final Article article = new Article();
                                article.setAnnee("" + mmc.get(n).get("annee").toString());
                                article.setAuteurs("" + mmc.get(n).get("auteurs").toString());
                                article.setCodeFascicule("" + mmc.get(n).get("codeFascicule").toString());
                                article.setCodeProduit("" + mmc.get(n).get("codeProduit").toString());
                                article.setId("" + mmc.get(n).get("id").toString());
                                article.setResumeHTML("" + mmc.get(n).get("resumeHTML").toString());
                                article.setIndexedResume("" + mmc.get(n).get("indexedResume").toString());
                                article.setSousTitre("" + mmc.get(n).get("soustitre").toString());
                                article.setTitre("" + mmc.get(n).get("titre").toString());
                                article.setIdChapitre("");
                                article.setHasArchived(true);
                                // Only the exact string "true" sets a flag; any other value, such
                                // as "1" or "TRUE", gives false.
                                if (mmc.get(n).get("hasIcono").toString().equals("true")) {
                                    article.setHasIcono(true);
                                }
                                else {
                                    article.setHasIcono(false);
                                }
                                if (mmc.get(n).get("hasVideo").toString().equals("true")) {
                                    article.setHasVideo(true);
                                }
                                else {
                                    article.setHasVideo(false);
                                }

                                if (mmc.get(n).get("hasComplement").toString().equals("true")) {
                                    article.setHasComplement(true);
                                }
                                else {
                                    article.setHasComplement(false);
                                }

                                // Plan entries are gathered only for new articles; none are
                                // collected for an article that is already stored.
                                if (mmc.get(n).containsKey("plan")) {
                                    final List list4 = (List)mmc.get(n).get("plan");
                                    int i = 0;
                                    while (i < list4.size()) {
                                        final Score entry = new Score();
                                        // A top-level plan entry has idPlanParent 0 and idPlan equal
                                        // to its index i.
                                        entry.setIdPlanParent(0);
                                        entry.setCodeLien(((Map)list4.get(i)).get("codeLien").toString());
                                        entry.setTitre(((Map)list4.get(i)).get("grandTitre").toString());
                                        entry.setIdArticle("" + mmc.get(n).get("id").toString());
                                        entry.setIdPlan(i);
                                        list3.add(entry);
                                        // petitsTitres is optional; a grandTitre without it
                                        // produces a single entry.
                                        if (((Map)list4.get(i)).containsKey("petitsTitres")) {
                                            final List list5 = (List)((Map)list4.get(i)).get("petitsTitres");
                                            int j = 0;
                                            while (j < list5.size()) {
                                                final Score subEntry = new Score();
                                                // A sub-entry stores its parent's index as idPlanParent
                                                // and its own index as idPlan. For example, the three
                                                // petitsTitres under the second grandTitre get
                                                // idPlanParent 1 and idPlan 0, 1, 2.
                                                subEntry.setIdPlanParent(i);
                                                subEntry.setCodeLien(((Map)list5.get(j)).get("codeLien").toString());
                                                subEntry.setTitre(((Map)list5.get(j)).get("petitTitre").toString());
                                                subEntry.setIdArticle("" + mmc.get(n).get("id").toString());
                                                subEntry.setIdPlan(j);
                                                list3.add(subEntry);
                                                ++j;
                                            }
                                        }
                                        ++i;
                                    }
                                }
                                list.add(article);
                            }
                            else {
                                // Existing article: only its id and archived flag are set, for the
                                // updateArchived call below.
                                final Article article2 = new Article();
                                article2.setId(mmc.get(n).get("id").toString());
                                article2.setHasArchived(true);
                                list2.add(article2);
                            }
                            ++n;
                        }

                        // Last cancel check before writing. After this point the writes, cleanup
                        // and renumbering run either to the end or to the first exception.
                        if (this.isCancelled()) {
                            return null;
                        }
                        // Writes happen in order: new articles, archived flags for existing ones,
                        // then plan entries. Each uses a freshly opened DAO that is closed right
                        // after.
                        final ArticleDao articleDao2 = new ArticleDao(this.context);
                        articleDao2.open();
                        articleDao2.insertAll(list);
                        articleDao2.close();
                        final ArticleDao articleDao3 = new ArticleDao(this.context);
                        articleDao3.open();
                        articleDao3.updateArchived(list2);
                        articleDao3.close();
                        final PlanArticleDao planArticleDao = new PlanArticleDao(this.context);
                        planArticleDao.open();
                        planArticleDao.saveAll(list3);
                        planArticleDao.close();
                        // data.zip is removed once its contents are stored. The extracted folder
                        // is deleted after this try block, so its IOException is handled
                        // separately.
                        new File(AppUtils.pathData() + "/data.zip").delete();
                        file = new File(AppUtils.pathData() + "/ArchivedTraiteArticle");
                    }
                    catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                    catch (XmlPullParserException ex3) {
                        ex3.printStackTrace();
                        return null;
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                        return null;
                    }

                    try {
                        ArchiveDownloadTask.this.deleteRecursively(file);
                    }
                    catch (IOException ex5) {
                        ex5.printStackTrace();
                        return null;
                    }
                    // The preference for this traité is updated only after the cleanup; if
                    // deleteRecursively throws, null is returned before this line.
                    AppUtils.updatePreferenceValueArchived(getContext(TraiteArchiveLoader.this), ArchiveDownloadTask.this.traiteId);
                    final ArticleDao articleDao4 = new ArticleDao(this.context);
                    articleDao4.open();
                    // Reloads the archived articles for this traité id so their positions can be
                    // renumbered as one list.
                    final List<Article> archivedByProduct = articleDao4.findArchivedByProduct(this.traiteId);
                    articleDao4.close();
                    // Positions start at 1
                    int j = 0;
                    while (j < archivedByProduct.size()) {
                        // Incrementing before setPositon maps index 0 to position 1. For example,
                        // three articles get positions 1, 2 and 3 in the order returned.
                        final Article article = archivedByProduct.get(j);
                        ++j;
                        article.setPositon(j);
                    }
                    // The same DAO is reopened for the position update.
                    articleDao4.open();
                    articleDao4.updatePositions(archivedByProduct);
                    articleDao4.close();
                    return "done";
                }
                catch (Exception ex8) {
                    return null;
                }
            }

            @Override
            public String doInBackground(Void... params) {
                return importArticles();
            }

            /**
             * Runs instead of onPostExecute after a cancel: closes the popup if it is still shown
             * and re-enables auto update.
             */
            @Override
            public void onCancelled() {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                AppUtils.enableAutoUpdate(TraiteArchiveLoader.this.context);
            }

            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    popup.dismiss();
                    if (ScreenUtils.isXLargeScreen(activity)) {
                        AppUtils.tmpActivityInapp = activity;
                        AppUtils.tmpTraiteArchived = traiteId;
                        handler.sendMessage(Message.obtain(handler, 12));
                    } else {
                        new FicheTraiteSmart().refreshArchived(traiteId, activity);
                    }

                }
                // Runs for both outcomes; on success the popup was already dismissed above.
                popup.dismiss();
                AppUtils.enableAutoUpdate(TraiteArchiveLoader.this.context);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                AppUtils.disableAutoUpdate(TraiteArchiveLoader.this.context);
            }


        }
    }
}
