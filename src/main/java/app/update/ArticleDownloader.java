/*
 * Downloads one article archive from the web service, unpacks it and installs it, driving the
 * screen through an AsyncTask. downloadArticle checks for a connected network and starts a
 * DownloadTask on the thread pool. onPreExecute turns auto-update off and marks the article as the
 * current download; doInBackground reads the local product, promo and purchase records, checks
 * free space, and streams the zip to data.zip while publishing percent progress. onPostExecute
 * extracts into tmp/, then either shows the server's result.plist message through the shared
 * dialog, or moves the article into the language folder, records the download and may offer to
 * fetch the whole traite. parseResult writes returnCode and promoEnded on this object, and
 * ResultDialogListener reads them after the user answers.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.language.AppUtils;

import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.smartphone.R;
import com.emc.smartphone.ShowFicheArticle;

import app.download.TraiteDownloader;
import app.database.DownloadDao;
import app.database.PromoDao;
import app.database.PurchaseDao;
import app.database.TraiteDao;
import app.model.Bookmark;
import app.model.Entry;
import app.model.Favorite;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.util.ScreenUtils;
import app.zip2.ZipArchive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("deprecation")
public class ArticleDownloader {

    /**
     * Context for DAO access, AppUtils calls and string resources; the listeners reach it through
     * getContext.
     */
    public Context context;
    /**
     * Shared dialog for the server result message and the error messages of a download; the traite
     * prompt builds its own dialog instead.
     */
    public AlertDialog dialog;
    /**
     * Receives messages 3 and 11 on large screens after an install or a promo change. The
     * constructor does not set it, so callers assign it before a download can reach those
     * branches.
     */
    public Handler handler;
    /**
     * Set from the CodeRetour entry by parseResult; ResultDialogListener treats 201 the same way
     * as an ended promo.
     */
    public int returnCode=0;
    /**
     * Set from the FinPromo entry by parseResult, and passed to PromoDao.updateAllFinPromo by
     * ResultDialogListener.
     */
    public boolean promoEnded=false;
    /**
     * Runs one article download. The result type is the entity stream, but the data has already
     * been written to data.zip by then, so onPostExecute uses the stream only as a success flag.
     * AsyncTask instances run once, so each download needs a new task.
     */
    public class DownloadTask extends AsyncTask<Void, Integer, InputStream> {
        // enclosing downloader, used by the dialog listeners
        public final ArticleDownloader outer = ArticleDownloader.this;
        /**
         * Screen that holds the favorite button locked during the download; it is also the parent
         * of the traite prompt and of the no-memory alert.
         */
        public Activity activity;
        public ProgressBar progressBar;
        public Article article;
        public InputStream inputStream;
        /**
         * "1" when a purchase record exists for the article, else "0". It is sent to the server,
         * and "0" is needed for history recording and for the follow-up prompts.
         */
        public String inapp;
        public Traite traite;
        /**
         * Product and promo records for the article's product code, read in the background; they
         * choose the selected and enabled flags of the history entry.
         */
        public Favorite savedProduct;
        public Bookmark savedPromo;
        /**
         * Starts true and turns false when free space is short; onProgressUpdate and onPostExecute
         * read it to choose the no-memory path.
         */
        public boolean memoryOk=true;

        public DownloadTask(Article article, ProgressBar progressBar, Activity activity, Traite traite){
            this.article = article;
            this.progressBar = progressBar;
            this.traite = traite;
            this.activity = activity;
        }
        /*Disable the autoupdate and reset information when the dowload of an article is started*/
        @Override
        protected void onPreExecute() {
            // Auto-update stays off until one of the enableAutoUpdate calls at the end of the task
            // or in a dialog listener; the current article id is reset to empty on those same
            // paths.
            AppUtils.disableAutoUpdate(context);
            AppUtils.ArticleDownloadCourant = this.article.id;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            // Locked so the favorite button can't be used mid-download; it is re-enabled when the
            // task ends or when its dialog is closed.
            activity.findViewById(R.id.favoriteButton).setEnabled(false);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if(memoryOk) {
                // Shifts the bar by 10, so 45 percent downloaded shows as 55; while memoryOk is
                // false the bar stays at 0.
                progressBar.setProgress(progress[0]+10);
            }else{
                progressBar.setProgress(0);
            }
        }

        @Override
        protected InputStream doInBackground(Void... voids) {

            try {

                // Each DAO is opened, queried once and closed before the next, so no database
                // handle stays open during the network work.
                TraiteDao traiteDao= new TraiteDao(context);
                traiteDao.open();
                savedProduct=traiteDao.findByTraite(article.codeProduit);
                traiteDao.close();

                PromoDao promoDao = new PromoDao(context);
                promoDao.open();
                savedPromo=promoDao.findByTraite(article.codeProduit);
                promoDao.close();

                PurchaseDao purchaseDao= new PurchaseDao(context);
                purchaseDao.open();
                if(purchaseDao.findByArticle(article.id)!= null){
                    inapp="1";
                }else{
                    inapp="0";
                }
                purchaseDao.close();

                AppUtils.getConnectedState(context);
                AppUtils.getLastUserConnexion(context);
                StringBuilder builder= new StringBuilder();
                // Carries the same query as the download request below, plus AppUtils.getFile();
                // it is used only to ask ContentLengthTask for the archive size.
                builder.append(AppUtils.getWS_DOWNLOAD_ARTICLE()).append("&").append(AppUtils.getMl()).append("=").append(AppUtils.getLastUserConnexion(context)).append("&").append(AppUtils.getId()).append("=").append(AppUtils.getUdidDevice(context)).append("&articleid=").append(article.id).append("&inapp=").append(inapp).append("&").append(AppUtils.getL()).append("=");
                // A null LanguageManager instance throws a NullPointerException here. The outer
                // catch swallows it and the task returns a null stream, which onPostExecute
                // reports with the error dialog.
                if (LanguageManager.getInstance() == null) {
                    throw null;
                }
                builder.append(LanguageManager.currentLanguage).append("&").append(AppUtils.getO()).append("=android&").append(AppUtils.getV()).append("=").append("3.4.6").append("&").append(AppUtils.getFile());

                String fileUrl=builder.toString();

                ContentLengthTask contentLengthTask = new ContentLengthTask(fileUrl);
                // get() blocks this background thread until the size is known; free space against
                // that size then decides between downloading and the no-memory path.
                Long archiveSize = contentLengthTask.execute().get();
                if(AppUtils.hasFreeMemoryExternal(archiveSize)) {
                    memoryOk = true;

                    // Query parameters match the size URL. The headers add a timestamp, a check
                    // value computed from it, and the user email when one is set.
                    ZipDownloader downloader = new ZipDownloader(AppUtils.getWS_DOWNLOAD_ARTICLE());
                    downloader.addParameter(AppUtils.getMl(), AppUtils.getLastUserConnexion(context));
                    downloader.addParameter(AppUtils.getId(), AppUtils.getUdidDevice(context));
                    downloader.params.add(new BasicNameValuePair("articleid", article.id));
                    downloader.params.add(new BasicNameValuePair("inapp", inapp));
                    String languageKey = AppUtils.getL();
                    if (LanguageManager.getInstance() == null) {
                        throw null;
                    }
                    downloader.addParameter(languageKey, LanguageManager.currentLanguage);
                    downloader.addParameter(AppUtils.getO(), "android");
                    downloader.addParameter(AppUtils.getV(), "3.4.6");


                    // The check value is computed from this same timestamp, so the two headers are
                    // built together.
                    String time=AuthHelper.getEmcMobTimestamp();
                    downloader.headers.add(new BasicNameValuePair("x-emcmob-timestamp",time));
                    String check=AuthHelper.getEmcMobCheck(context,time);
                    downloader.headers.add(new BasicNameValuePair("x-emcmob-check",check));
                    if (!AppUtils.usermail.isEmpty()) {
                        downloader.headers.add(new BasicNameValuePair("x-emcmob-email",AppUtils.usermail));
                    }

                    try {
                        // After this call, downloader.request is what the HTTP client below
                        // executes.
                        downloader.execute(HttpMethod.GET);

                        DefaultHttpClient mHttpClient = new DefaultHttpClient();
                        try {

                            // The client is rebuilt on a single-connection manager with an https
                            // scheme on port 443; the same verifier is also set as the
                            // process-wide default for HttpsURLConnection.
                            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                            SchemeRegistry registry = new SchemeRegistry();
                            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
                            socketFactory.setHostnameVerifier(hostnameVerifier);
                            registry.register(new Scheme("https", socketFactory, 443));
                            SingleClientConnManager mgr = new SingleClientConnManager(mHttpClient.getParams(), registry);


                            mHttpClient = new DefaultHttpClient(mgr, mHttpClient.getParams());

                            // Set verifier
                            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

                            HttpEntity entity = mHttpClient.execute(downloader.request).getEntity();

                            // Bytes written so far. With totalSize taken from the entity length,
                            // 2048 of 8192 bytes publishes 25.
                            long fileLength = 0;
                            if (entity != null) {
                                    /*Get the data size*/
                                long totalSize = entity.getContentLength();
                                inputStream = entity.getContent();
                                byte[] data = new byte[4096];

                                // The archive always lands at pathData()/data.zip, replacing any
                                // earlier file; onPostExecute reads it from there and deletes it
                                // after a successful extract.
                                OutputStream output = null;
                                output = new FileOutputStream(AppUtils.pathData() + "/data.zip");
                                int count;
                                while ((count = inputStream.read(data)) != -1) {
                                    fileLength += count;
                                    /*Publish the progression of download*/
                                    publishProgress((int) ((fileLength * 100) / totalSize));
                                    output.write(data, 0, count);
                                }
                                output.flush();
                                output.close();
                            }
                        } catch (ClientProtocolException e) {
                            mHttpClient.getConnectionManager().shutdown();
                            e.printStackTrace();
                            return null;
                        } catch (IOException e) {
                            mHttpClient.getConnectionManager().shutdown();
                            e.printStackTrace();
                            return null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }else{
                    // Too little space: no request is made, and the null stream together with
                    // memoryOk false sends onPostExecute to its no-memory branch.
                    memoryOk = false;
                    AppUtils.showAlertNoMemory(activity);
                }
            } catch (Exception e) {
            }
            // By this point the stream has been read to its end; only whether it is null matters
            // afterwards.
            return inputStream;
        }
        @Override
        protected void onPostExecute(InputStream inputStream) {
           String I=inputStream+"";
            String Finished = "Le traitement asynchrone est terminé"+I;
            try {

                // Three outcomes: a stream with enough space installs the article, memoryOk false
                // shows the no-memory alert, and a null stream shows the error dialog.
                if(inputStream != null && memoryOk){
                    ZipArchive zipArchive =null;
                    try {
                            // Extraction failures are only logged, so the result.plist and
                            // article-file checks below then decide what is shown.
                            zipArchive =new ZipArchive(new FileInputStream(AppUtils.pathData()+"/data.zip"), AppUtils.pathData() + "/tmp/");
                            zipArchive.extractWithFolders(article.getId());
                            memoryOk=true;

                        // Rechecks free space against the length File reports for tmp/; false
                        // sends control to the no-memory branch further down.
                        memoryOk = AppUtils.hasFreeMemoryExternal( new File(AppUtils.pathData() + "/tmp/").length());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(memoryOk) {
                        Finished = "Le traitement asynchrone est terminé " + inputStream;

                        File data = new File(AppUtils.pathData() + "/data.zip");
                        data.delete();

                        progressBar.setVisibility(View.GONE);
                        activity.findViewById(R.id.favoriteButton).setEnabled(true);

                        AppUtils.ArticleDownloadCourant = "";


                        // When the archive holds result.plist, its status is shown instead of
                        // installing the article.
                        File result = new File(AppUtils.pathData() + "/tmp/result.plist");
                        if (result.exists()) {

                            try {

                                // parseResult returns "" when CodeOk is true and there is no
                                // ErrMsg, "false" when CodeOk is not true and there is no ErrMsg,
                                // and otherwise the ErrMsg text. "" skips the dialog and only
                                // deletes the plist; "false" shows the generic error.
                                String msg = parseResult(new FileInputStream(result));
                                if(!msg.equals("")){
                                    getDialog().setTitle(null);
                                if(!msg.equals("false")){
                                    getDialog().setMessage(msg);
                                }else{
                                    getDialog().setMessage(getContext().getString(R.string.error_message));
                                }

                                // On OK, ResultDialogListener cleans tmp/, deletes this plist and
                                // applies the promo outcome that parseResult stored.
                                getDialog().setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), new ResultDialogListener(this, result));

                                getDialog().show();}else{
                                    result.delete();
                                }

                            }catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }else{
                            // Article content is recognised by tmp/<id>/article.html.Crypt.sec.
                            // Without that file the generic error dialog is shown, and
                            // CleanupListener removes tmp/<id>.
                            File article_html= new File(AppUtils.pathData() + "/tmp/" + article.getId() + "/article.html.Crypt.sec");
                            if(article_html.exists()) {
                                File dir = new File(AppUtils.pathData() + "/tmp/" + article.getId());
                                // The folder moves to EMCArticleGratuit_<language>/<id> under
                                // pathData(); with language en and id 42 that is
                                // pathData()/EMCArticleGratuit_en/42.
                                File targetDir = new File(AppUtils.pathData()+"/EMCArticleGratuit_"+LanguageManager.getInstance().getCurrentLanguage()+"/" + this.article.getId());
                                dir.renameTo(targetDir);
                                // History, button and view updates run only when the downloaded
                                // article is still the one held in AppUtils.usedArticle; the move
                                // above happens either way.
                                if(AppUtils.usedArticle != null && AppUtils.usedArticle.id.equals(article.getId())) {
                                    /*Insert the article in download activity history of download*/
                                    DownloadDao downloadDao = new DownloadDao(getContext());
                                    downloadDao.open();
                                    Entry download = downloadDao.findByArticle(article.getId());
                                    downloadDao.close();

                                    // Only downloads without a purchase record are written to the
                                    // history.
                                    if (inapp.equals("0")) {
                                        Entry savedDownload = new Entry();
                                        // The millisecond timestamp is used as the subtitle and,
                                        // together with the article id, as the input of the
                                        // entry's hash id.
                                        savedDownload.setSubtitle(new Date().getTime() + "");
                                        savedDownload.setId(DownloadDao.generateHashKey(article.getId(), savedDownload.getSubtitle()));
                                        savedDownload.setTitle(article.getId());
                                        savedDownload.setUrl(AppUtils.getLastUserConnexion(getContext()));
                                        // A product record gives selected false with the product's
                                        // enabled state. Otherwise a promo record gives selected
                                        // true with the promo's enabled state. With neither
                                        // record, the entry gets selected false and enabled true.
                                        if(savedProduct !=null){
                                            savedDownload.setSelected(false);
                                            savedDownload.setEnabled(savedProduct.isEnabled());
                                        }else
                                        if(savedPromo !=null){
                                            savedDownload.setSelected(true);
                                            savedDownload.setEnabled(savedPromo.isEnabled());
                                        }
                                        else {
                                            savedDownload.setSelected(false);
                                            savedDownload.setEnabled(true);
                                        }

                                        // An existing entry is replaced only if it is not
                                        // selected, so a selected entry keeps its original data;
                                        // with no entry the new one is inserted. Deleting before
                                        // the insert leaves one entry for the article.
                                        if (download != null) {
                                            if (!download.isSelected()) {//Don't save twice the article
                                                downloadDao.open();
                                                downloadDao.deleteByArticle(article.getId());
                                                downloadDao.insert(savedDownload);
                                                downloadDao.close();
                                                AppUtils.telechargementIsChanged = true ;

                                            }
                                        } else {
                                            downloadDao.open();
                                            downloadDao.deleteByArticle(article.getId());
                                            downloadDao.insert(savedDownload);
                                            downloadDao.close();
                                            AppUtils.telechargementIsChanged = true ;

                                        }

                                    }


                                    activity.findViewById(R.id.favoriteButton).setVisibility(View.GONE);
                                    try {
                                        File delete = new File(AppUtils.pathData() + "/tmp/" + article.getId());
                                        // Removes whatever remains under tmp/<id> after the move;
                                        // if the rename succeeded, nothing is left there.
                                        deleteRecursive(delete);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Large screens refresh through the handler, with the article,
                                    // activity and traite left in AppUtils for the receiver; other
                                    // screens refresh the ShowFicheArticle instance directly.
                                    if(ScreenUtils.isXLargeScreen(activity)) {
                                        /*Refresh show article*/
                                        AppUtils.tmpArticleInapp=article;
                                        AppUtils.tmpActivityInapp=activity;
                                        AppUtils.tmpTraiteInapp=traite;
                                        handler.sendMessage(Message.obtain(handler,3));
                                        handler.sendMessage(Message.obtain(handler, 11));
                                    }else {
                                        activity.findViewById(R.id.favoriteButton).setVisibility(View.GONE);
                                        ShowFicheArticle.getInstance().refrechView();
                                    }
                                }
                                /* Reload the download entry of the article */
                                DownloadDao currentDownloadDao = new DownloadDao(activity);
                                currentDownloadDao.open();
                                Entry currentDownload = currentDownloadDao.findByArticle(article.getId());
                                currentDownloadDao.close();

                                if (currentDownload != null) {

                                    // A selected entry with no purchase record starts a
                                    // ConnexionCheck for this article with the "article" type
                                    // string.
                                    if ((currentDownload.isSelected()) && (inapp.equals("0"))) {
                                        ConnexionCheck ConnexionCheck = new ConnexionCheck(getContext(), activity, null, article, "article", traite, new Handler(), true);
                                        ConnexionCheck.checkConnexion();
                                    }
                                }
                                /* Ask the user whether to download the whole traite */
                                if((currentDownload != null) && (!currentDownload.isSelected()) && (inapp.equals("0")) && !AppUtils.TelechargerTraite && TraiteDownloader.getInstance().hasPendingArticles(activity) && AppUtils.isPlusTardHas30Days(activity) && !AppUtils.getNePlusRappeler(activity)){

                                    // The traite prompt needs every condition: a stored entry that
                                    // is not selected, no purchase, TelechargerTraite off, pending
                                    // articles in TraiteDownloader, isPlusTardHas30Days true and
                                    // the never-remind flag unset.
                                    AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.TraiteDownloadAsk).create();

                                    // Setting Dialog Title
                                    alertDialog.setTitle(null);

                                    // Not cancelable, so the prompt closes only through one of its
                                    // three buttons: download all, later, or never remind.
                                    alertDialog.setCancelable(false);

                                    // Setting Dialog Message
                                    alertDialog.setMessage(activity.getString(R.string.telechargement_terminer_text));

                                    // Setting positive button
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.telechargementallTraite), new TraiteResetListener(this, alertDialog));

                                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.plustard), new PostponeListener(this, alertDialog));

                                    // Setting neutral button
                                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.neplusrappeler), new NeverRemindListener(this, alertDialog));

                                    // Showing Alert Message
                                    alertDialog.show();
                                    try {
                                        // Stacks the three buttons vertically; if the button's
                                        // parent is not a LinearLayout, the cast fails and the
                                        // default layout stays.
                                        LinearLayout buttonPanel = (LinearLayout) alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
                                        buttonPanel.setOrientation(LinearLayout.VERTICAL);
                                    }catch (Exception ex){}
                                }

                            }else
                            {
                                getDialog().setTitle(getContext().getString(R.string.telechargement_error));
                                getDialog().setMessage(getContext().getString(R.string.error_message));
                                getDialog().setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), new CleanupListener(this));

                                getDialog().show();
                            }
                            AppUtils.enableAutoUpdate(getContext());
                        }
                    }else{
                        // Extraction left too little space: the bar and button are reset, the
                        // current id is cleared and the no-memory alert is shown.
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                        activity.findViewById(R.id.favoriteButton).setEnabled(true);
                        activity.findViewById(R.id.favoriteButton).setVisibility(View.VISIBLE);
                        AppUtils.ArticleDownloadCourant ="";
                        AppUtils.showAlertNoMemory(activity);
                        AppUtils.enableAutoUpdate(getContext());
                    }

                }else if(!memoryOk){
                    // The background step found too little space, so no download took place; the
                    // same reset as above follows.
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    activity.findViewById(R.id.favoriteButton).setEnabled(true);
                    activity.findViewById(R.id.favoriteButton).setVisibility(View.VISIBLE);
                    AppUtils.ArticleDownloadCourant ="";
                    AppUtils.showAlertNoMemory(activity);
                    AppUtils.enableAutoUpdate(getContext());
                }
                else
                    if(inputStream == null) {
                    getDialog().setTitle(getContext().getString(R.string.telechargement_error));
                    getDialog().setMessage(getContext().getString(R.string.error_message));
                    getDialog().setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), new DismissListener(this));

                    getDialog().show();
                }
                AppUtils.enableAutoUpdate(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
    /**
     * Stores the context and the shared dialog. Each downloadArticle call creates a new task, so
     * several tasks on one downloader share returnCode and promoEnded.
     */
    public ArticleDownloader(Context context, AlertDialog dialog){
        this.context = context;
        this.dialog = dialog;
    };

    /**
     * Nothing starts without an active, available and connected network; isWifiConn is true for
     * any such network, not only Wi-Fi.
     */
    public void downloadArticle(Article article, ProgressBar progressBar, Activity activity, Traite traite) {

        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConn = false;

        if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
            isWifiConn = true;
        } else {
            isWifiConn = false;
        }

        if(isWifiConn) //execute if a network is connected
        {
            // When AppUtils.isTelechargeAllTraite returns true, only a message dialog with an OK
            // button is shown and no task starts.
            if (AppUtils.isTelechargeAllTraite(context)) {
                final AlertDialog alert = new AlertDialog.Builder(activity).create();
                alert.setTitle(null);
                alert.setMessage(activity.getString(R.string.message_titre_telechargement_traite));
                alert.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alert.dismiss();
                            }
                        });
                alert.show();
            } else {
                DownloadTask downloadTask = new DownloadTask(article, progressBar, activity, traite);

                // Runs on the thread pool rather than the default serial executor, so it can
                // proceed alongside other tasks.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
    /**
     * Walks a plist with a pull parser, keeping the text of each key element and reading the next
     * value tag against it. CodeOk true/false sets the success flag, FinPromo sets promoEnded,
     * CodeRetour as integer or string sets returnCode, and ErrMsg as string gives the text.
     * Example: CodeOk false, CodeRetour 201 and no ErrMsg return "false" with returnCode 201.
     */
    public String parseResult(InputStream inputStream) throws XmlPullParserException, IOException {
        String text = "";
        boolean done=false;
        XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        parser.setInput(inputStream, null);

        int eventType = parser.getEventType();
        String key="";
        boolean plistOk=false;
        while (done==false&&eventType != XmlPullParser.END_DOCUMENT){
            String name = null;
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if(name.equalsIgnoreCase("key")){
                        // nextText moves the parser to the key's end tag, so the loop's next()
                        // goes on to the value element.
                        key=parser.nextText();
                    }
                    if(name.equalsIgnoreCase("false")) {
                        if(key.equals("CodeOk")){
                            plistOk=false;
                        }
                        if(key.equals("FinPromo")){
                            promoEnded=false;
                        }
                    }

                    if(name.equalsIgnoreCase("true")){
                        if(key.equals("CodeOk")){
                            plistOk=true;
                        }
                        if(key.equals("FinPromo")){
                            promoEnded=true;
                        }

                    }
                    if(name.equalsIgnoreCase("integer")){
                        if(key.equals("CodeRetour")){
                            // A non-numeric CodeRetour throws NumberFormatException out of
                            // parseResult; onPostExecute's own catch list doesn't include it, so
                            // its outer catch logs it.
                            int code=Integer.valueOf(parser.nextText());
                            returnCode=code;
                        }

                    }
                    if(name.equalsIgnoreCase("string")){


                        if(key.equals("ErrMsg")){
                            // Each backslash followed by n in the message becomes a real line
                            // break.
                            text = parser.nextText().replace("\\n", "\n");

                        }
                        if(key.equals("CodeRetour")){
                            returnCode=Integer.parseInt(parser.nextText());
                        }

                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    done=true;
                    break;
            }
            eventType = parser.next();
        }
        // A missing message turns into "false" unless CodeOk was true, in which case the empty
        // string is returned.
        if(!plistOk&&text.equals("")){
            text="false";
        }
        return text;
    }
    /**
     * Deletes files directly and directories depth first, removing a directory once it is empty. A
     * path that does not exist is not a directory, so delete() just returns false without an
     * error.
     */
    public void deleteRecursive(File fileOrDirectory) throws IOException {
        if (fileOrDirectory.isDirectory()){
            if(fileOrDirectory.list().length==0){
                fileOrDirectory.delete();
            }
            else {
                for (String temp : fileOrDirectory.list()) {
                    File fileDelete = new File(fileOrDirectory, temp);
                    deleteRecursive(fileDelete);
                }
                if (fileOrDirectory.list().length == 0) {
                    fileOrDirectory.delete();
                }
            }
        }else
            fileOrDirectory.delete();
    }
    public AlertDialog getDialog(){
        return dialog;
    }
    public Context getContext(){
        return context;
    }
}
