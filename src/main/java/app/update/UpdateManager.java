/*
 * Runs a server check before an in-app article is shown and downloaded again. UpdateCheckTask
 * posts device, user, article, payload and signature fields over HTTPS on a background thread,
 * then parses the XML reply on the UI thread. If the server accepts, the stored purchase's url and
 * image path are cleared and the article is shown; it is downloaded again with ArticleDownloader
 * if connected, or else a dialog offers retry or dismissal. The listener classes of this package
 * reach the manager's context, dialog and handler through the task, and showArticle sends handler
 * codes only when handler is set.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import app.database.FavorisDao;
import app.database.PurchaseDao;
import app.database.TraiteDao2;
import app.language.AppUtils;
import app.model.Item;
import app.model.Record;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.util.ScreenUtils;

import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.smartphone.R;
import com.emc.smartphone.ShowFicheArticle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateManager {

    public Context context;
    public android.app.AlertDialog dialog;
    /**
     * Not set by the constructor; passed to ArticleDownloader and, when not null, receives codes
     * 11 and 111 from showArticle.
     */
    public Handler handler;
    /**
     * Static, so every task shares it: parseResponse overwrites it when a reply carries an ErrMsg
     * string, and otherwise the text from an earlier reply remains.
     */
    public static String message = "";

    public UpdateManager(Context context, android.app.AlertDialog dialog) {
        this.dialog = dialog;
        this.context = context;
    }

    /**
     * An inner class, so it reads the manager's context, dialog and handler directly; as an
     * AsyncTask, each instance can be executed only once.
     */
    public class UpdateCheckTask extends AsyncTask<Void, Void, String> {
        // Enclosing manager, reached by the dialog listeners of this package
        public final UpdateManager manager = UpdateManager.this;
        public Article article;
        public Traite traite;
        public Activity activity;
        public String payload;
        public String signature;
        public ProgressBar progressBar;

        public UpdateCheckTask(Article a, ProgressBar pb, Activity activity, Traite t, String payload, String signature) {
            this.activity = activity;
            this.article = a;
            this.traite = t;
            this.progressBar = pb;
            this.payload = payload;
            this.signature = signature;
        }

        @Override
        public String doInBackground(Void... params) {
            boolean isWifi = AppUtils.getConnectedState(context);
            String result = null;

            // This client only provides default parameters; the request runs on the client built
            // below with an HTTPS-only scheme registry.
            AbstractHttpClient httpClient = new DefaultHttpClient();

            String url = AppUtils.getConfInapp();
            HttpPost httpost = new HttpPost(url);
            try {

                // Apart from articleid, the form field names come from AppUtils getters, and the
                // values are sent form-url-encoded.
                List<org.apache.http.NameValuePair> paires = new ArrayList<org.apache.http.NameValuePair>();

                // Add all the data for the verification
                String ml = AppUtils.getMl();
                String emailstring = AppUtils.getLastUserConnexion(context);
                paires.add(new BasicNameValuePair(ml, emailstring));

                String id = AppUtils.getId();
                String udidstring = AppUtils.getUdidDevice(context);
                paires.add(new BasicNameValuePair(id, udidstring));

                String articleidname = "articleid";
                String articleid = article.id;
                paires.add(new BasicNameValuePair(articleidname, articleid));

                String pay = AppUtils.getPay();
                // Only the payload goes through encoString; the signature is sent exactly as the
                // caller gave it.
                String payload = AppUtils.encoString(this.payload);
                paires.add(new BasicNameValuePair(pay, payload));

                String sigs = AppUtils.getSig();
                paires.add(new BasicNameValuePair(sigs, this.signature));

                String ls = AppUtils.getL();
                String lang = LanguageManager.getInstance().currentLanguage;
                paires.add(new BasicNameValuePair(ls, lang));

                String vs = AppUtils.getV();
                String v = "3.4.6";
                paires.add(new BasicNameValuePair(vs, v));

                String os = AppUtils.getO();
                String o = "android";
                paires.add(new BasicNameValuePair(os, o));

                String debugUrl = AppUtils.getConfInapp();
                String debugMl = AppUtils.getMl();
                String debugEmail = AppUtils.getLastUserConnexion(context);
                String debugIdKey = AppUtils.getId();
                String debugUdid = AppUtils.getUdidDevice(context);
                String debugArticleId = article.id;
                String debugPay = AppUtils.getPay();
                String debugPayload = AppUtils.encoString(this.payload);
                String debugSig = AppUtils.getSig();
                String debugLang = AppUtils.getL() + " " + LanguageManager.getInstance().currentLanguage;
                String debugVersion = AppUtils.getV();
                String debugOs = AppUtils.getO();

                UrlEncodedFormEntity en = new UrlEncodedFormEntity(paires);
                httpost.setEntity(en);

                // Authentication headers
                String timestamp = AuthHelper.getEmcMobTimestamp();
                httpost.setHeader("x-emcmob-timestamp", timestamp);
                httpost.setHeader("x-emcmob-check", AuthHelper.getEmcMobCheck(context, timestamp));
                // The email header is sent only when a user email is already known.
                if (!AppUtils.usermail.isEmpty()) {
                    httpost.setHeader("x-emcmob-email", AppUtils.usermail);
                }

                // HTTPS client with host name verification
                X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                SchemeRegistry registry = new SchemeRegistry();
                SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
                socketFactory.setHostnameVerifier(hostnameVerifier);
                // Only the https scheme on port 443 is registered with this connection manager,
                // which keeps a single connection for this one request.
                registry.register(new Scheme("https", socketFactory, 443));
                HttpParams httpParams = httpClient.getParams();
                SingleClientConnManager mgr = new SingleClientConnManager(httpParams, registry);
                AbstractHttpClient client = new DefaultHttpClient(mgr, httpClient.getParams());

                // Send the request
                HttpResponse response = client.execute(httpost);

                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();

                // Get back the response
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Each line is followed by the platform separator, so a body of "a" and "b" on two
                // lines becomes "a", separator, "b", separator.
                String NL = System.getProperty("line.separator");

                while ((line = reader.readLine()) != null) {
                    sb.append(line + NL);
                }
                reader.close();
                result = sb.toString();

            } catch (ClientProtocolException e) {
                // A null result is handled in onPostExecute
            } catch (IOException e) {
                // A null result is handled in onPostExecute
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Null and empty results both count as a failed check and lead to the retry dialog
                // at the end.
                if (result != null && !result.equals("")) {
                    try {
                        // A false state means the reply's CodeOk was false; by then message holds
                        // the reply's ErrMsg, if it had one.
                        boolean state = parseResponse(new ByteArrayInputStream(result.getBytes("UTF-8")));
                        if (state == false) {
                            // Server refused: show its error message
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                            builder.setTitle(null);
                            builder.setMessage(message);
                            // The single button hands this task to DeletePurchaseListener.
                            builder.setPositiveButton(activity.getString(R.string.supprimer_par), new DeletePurchaseListener(UpdateCheckTask.this));
                            builder.show();
                        } else {

                            // The purchase record for this article is given empty url and
                            // imagePath strings before the article is shown and downloaded again.
                            PurchaseDao service = new PurchaseDao(activity);
                            service.open();
                            Record purchase = service.findByArticle(article.id);
                            if (purchase != null) {
                                purchase.url = "";
                                purchase.imagePath = "";
                            }
                            service.update(purchase);
                            service.close();

                            showArticle(article);

                            // The connection state is read again here rather than reused from
                            // doInBackground.
                            boolean isW = AppUtils.getConnectedState(context);
                            if (isW) {
                                ArticleDownloader download = new ArticleDownloader(context, dialog);
                                // The manager's handler is passed on so the downloader reports to
                                // the same receiver as showArticle.
                                download.handler = handler;
                                download.downloadArticle(article, progressBar, activity, traite);
                            } else {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                                builder.setTitle(null);
                                builder.setMessage(activity.getString(R.string.recharger));
                                // Offline, retry opens the login popup through LoginRetryListener
                                // and cancel only dismisses and re-enables auto-update.
                                builder.setPositiveButton(activity.getString(R.string.retry_update), new LoginRetryListener(UpdateCheckTask.this));
                                builder.setNegativeButton(activity.getString(R.string.cancel_update), new DismissUpdateListener(UpdateCheckTask.this));
                                builder.show();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // On a parse error the stack trace is printed and no dialog is shown.
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setTitle(null);
                    builder.setMessage(activity.getString(R.string.updatecheckfail));
                    // The single button runs RetryUpdateListener, which shows the article anyway
                    // and re-enables auto-update.
                    builder.setPositiveButton(activity.getString(R.string.supprimer_par), new RetryUpdateListener(UpdateCheckTask.this));
                    builder.show();
                }

            } catch (Exception e) {
                // Any other exception while building dialogs or using the DAOs is printed rather
                // than thrown.
                e.printStackTrace();
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Auto-update is paused before the request starts; the dialog listeners used in
            // onPostExecute turn it back on.
            AppUtils.disableAutoUpdate(context);
        }

        /**
         * Walks the XML events and remembers the text of the last key element. A later true or
         * false element sets the result only when that key was CodeOk, and a string element after
         * an ErrMsg key is stored in the static message. For example, CodeOk followed by false,
         * then ErrMsg followed by a string x, returns false and sets message to x. A reply with no
         * CodeOk entry returns true.
         */
        public boolean parseResponse(InputStream inputStream) throws XmlPullParserException, IOException {
            boolean state = true;
            String keystring = "";

            boolean endreach = false;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, null);
            int event = parser.getEventType();
            String tag = "";

            while (endreach == false) {

                // The name is read before the event is tested; it is null for text and document
                // events, which the literal-first equalsIgnoreCase calls accept.
                tag = parser.getName();
                if (event == XmlPullParser.END_DOCUMENT) {
                    endreach = true;
                } else if (event == XmlPullParser.START_TAG) {
                    if ("key".equalsIgnoreCase(tag)) {
                        // nextText leaves the parser on the key's end tag, so the next call below
                        // continues with the following element.
                        keystring = parser.nextText();
                    } else if ("false".equalsIgnoreCase(tag)) {
                        if (keystring.equals("CodeOk")) {
                            state = false;
                        }
                    } else if ("true".equalsIgnoreCase(tag)) {
                        if (keystring.equals("CodeOk")) {
                            state = true;
                        }
                    } else if ("string".equalsIgnoreCase(tag)) {
                        if (keystring.equals("ErrMsg")) {
                            message = parser.nextText();
                        }
                    }
                }
                // Malformed XML makes next throw an XmlPullParserException, which reaches
                // onPostExecute.
                event = parser.next();
            }
            return state;
        }

        /**
         * On phones the article sheet is opened here; on tablets the article, activity and traite
         * are stored in static AppUtils fields, and code 11 tells the handler's owner to open it.
         */
        public void showArticle(Article tmpArticleInapp) {
            if (!ScreenUtils.isXLargeScreen(activity)) {
                // Phone: show the article sheet directly
                boolean isF = false;
                FavorisDao service = new FavorisDao(activity);
                service.open();
                // Whether the article has a favourites entry decides the isF flag passed to
                // showFiche.
                Item favoris = service.findByArticle(tmpArticleInapp.id);
                service.close();
                if (favoris != null) {
                    isF = true;
                }
                Traite t = traite;
                // When no traite with an id was given, the first one found for the article's
                // codeProduit is loaded and kept in the field for later calls.
                if (t == null || t.id == null) {
                    ArrayList<String> s = new ArrayList<String>();
                    s.add(tmpArticleInapp.codeProduit);
                    TraiteDao2 traitedao = new TraiteDao2(activity);
                    traitedao.open();
                    List<Traite> tr = traitedao.findByIds(s);
                    traitedao.close();
                    if (tr.size() != 0) {
                        traite = tr.get(0);
                    }
                }
                ShowFicheArticle.getInstance().showFiche(tmpArticleInapp, activity, isF, tmpArticleInapp.positon, 0, traite.id, traite);
                if (handler != null) {
                    // Code 111 is posted after the sheet is opened, and only when a handler is
                    // set.
                    handler.sendMessage(Message.obtain(handler, 111));
                }
            } else {
                // Tablet: hand the article over through static fields and notify the handler
                AppUtils.tmpArticleInapp = tmpArticleInapp;
                AppUtils.tmpActivityInapp = activity;
                AppUtils.tmpTraiteInapp = this.traite;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, 11));
                }
            }
        }
    }

    /**
     * Each call creates and executes a new task, because an AsyncTask instance cannot be executed
     * twice.
     */
    public void startUpdateCheck(Article a, ProgressBar pb, Activity activity, Traite t, String payload, String signature) {
        new UpdateCheckTask(a, pb, activity, t, payload, signature).execute();
    }
}
