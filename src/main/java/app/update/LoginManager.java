/*
 * Signs a user in by e-mail against a web service, then brings the local product, promo and
 * download tables in line with the server's answer. submitEmail validates the address and network
 * state and calls login, which enqueues the request. A successful reply is parsed twice: first by
 * parseLoginResponse for status fields, then as a property list by SyncTask in the background.
 * SyncTask's main-thread step shows a server message or grace alert, or refreshes the screen
 * through updateView. The static message fields and promoFinished carry state from parsing to
 * those later steps, and auto-update is switched off for the flow and back on at its ends.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.language.AppUtils;

import app.database.ArticleDao;
import app.database.DownloadDao;
import app.database.FavorisDao;
import app.database.NoteDao;
import app.database.PromoDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import app.download.AutoUpdatePopup;
import app.model.Bookmark;
import app.model.Entry;
import app.model.Favorite;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.util.ScreenUtils;
import network.ApiClient;

import com.emc.R;
import com.emc.activity.EMCTabletActivity;
import com.emc.customViews.CustomDialogPhonePopup;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.smartphone.HomeActivity;
import com.emc.smartphone.MainSmartphone;
import com.emc.smartphone.MonEMCActivity;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.True;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the UI objects of one login flow; the login callbacks and the inner tasks read these
 * fields, so they must be set through the constructor before submitEmail or login runs.
 */
public class LoginManager {

    // Variables
    public ProgressDialog progressDialog;
    public final AlertDialog dialog;
    public AutoUpdatePopup parentDialog;
    public Context context;
    public CustomDialogPhonePopup popup;
    /**
     * These three are static, so every LoginManager and both inner tasks share the last parsed
     * values; parseLoginResponse clears message and str_graceCopyAlert at its start but leaves
     * codeRetour as it was.
     */
    public static String codeRetour = "";
    public static String message = "";
    public static String str_graceCopyAlert = "";
    /**
     * Starts as the moment this object was built, so if a reply has no ServerDateTime entry the
     * 24-hour clock check in login compares against that moment.
     */
    public long serverDateTime = new Date().getTime();
    public Activity activity;
    public Intent intent;
    public Article article;
    public Traite traite;
    public String source;
    public Handler handler;
    /**
     * Set only when a reply carries a FinPromo key, and copied into every promo row that SyncTask
     * builds.
     */
    public boolean promoFinished = false;

    /**
     * Static accessors that SyncTask uses to reach the outer instance's context and activity.
     */
    public static Context getContext(LoginManager manager) {
        return manager.context;
    }

    public static Activity getActivity(LoginManager manager) {
        return manager.activity;
    }

    /**
     * Stores the collaborators only; no dialog is shown and no request is sent here.
     */
    public LoginManager(Context context, AlertDialog.Builder dialog, AlertDialog dial, AutoUpdatePopup dial2, Activity activity, Intent intent, Article a, String source, Traite traite, Handler handler) {
        this.context = context;
        this.dialog = dial;
        this.parentDialog = dial2;
        this.activity = activity;
        this.intent = intent;
        this.article = a;
        this.source = source;
        this.traite = traite;
        this.handler = handler;
    }

    /**
     * Checks the e-mail address and the network connection, then logs in.
     * Otherwise an error dialog is shown and no login attempt is made.
     */
    public void submitEmail(String email) {
        // disable update auto
        AppUtils.disableAutoUpdate(context);
        boolean check;
        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher m = p.matcher(email);
        check = m.matches();

        // The same shared dialog is reused for every error; setButton replaces the OK handler,
        // which dismisses it and turns auto-update back on, since it was turned off at the top of
        // this method.
        if (email.equals("") || !check) {
            dialog.setTitle(context.getString(R.string.documents_popup_error_text_title_default));
            dialog.setMessage(context.getString(R.string.documents_popup_error_email));
            dialog.setButton(
                    context.getString(R.string.btn_ok_label),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int w) {
                            dialog.dismiss();
                            // enable update auto
                            AppUtils.enableAutoUpdate(context);
                        }
                    });
            dialog.show();
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
            // Checks only that an active network exists and is available and connected, whatever
            // its type; a null network info counts as offline.
            boolean connectedViaWifi = connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
            if (connectedViaWifi) {
                // Passing true makes login show a progress dialog and stay on the current screen
                // instead of jumping home.
                login(email, true);
            } else {
                dialog.setTitle(context.getString(R.string.documents_popup_error_text_title_default));
                dialog.setMessage(context.getString(R.string.alert_no_internet_context));
                dialog.setButton(
                        context.getString(R.string.btn_ok_label),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                dialog.dismiss();
                                // enable update auto
                                AppUtils.enableAutoUpdate(context);
                            }
                        });
                dialog.show();
            }
        }
    }

    /**
     * @param xmlResponse
     * @return code Ok
     * @throws XmlPullParserException
     * @throws IOException
     */
    public boolean parseLoginResponse(InputStream xmlResponse) throws XmlPullParserException, IOException {
        // nettoyer la variable message
        str_graceCopyAlert = "";
        // key holds the text of the most recent key element, so each later true, false or string
        // element is read as the value of that key.
        String key = "";
        message = "";
        // Starts true, so a reply with no CodeOk entry counts as success.
        boolean codeOk = true;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(xmlResponse, null);
        int eventType = parser.getEventType();
        boolean done = false;
        // Walks the pull events until END_DOCUMENT; name is read before the type test, so it is
        // only used for START_TAG events.
        while (!done) {
            String name = parser.getName();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            } else if (eventType == XmlPullParser.START_TAG) {
                // nextText consumes the element's text, so the value element that follows is the
                // next START_TAG seen.
                if ("key".equalsIgnoreCase(name)) {
                    key = parser.nextText();
                } else if ("false".equalsIgnoreCase(name)) {
                    // A false element only matters after CodeOk or FinPromo; false values under
                    // other keys are skipped.
                    if (key.equals("CodeOk")) {
                        codeOk = false;
                    }
                    // promo fini ou pas
                    if (key.equals("FinPromo")) {
                        promoFinished = false;
                    }
                } else if ("true".equalsIgnoreCase(name)) {
                    if (key.equals("CodeOk")) {
                        codeOk = true;
                    }
                    // promo fini ou pas
                    if (key.equals("FinPromo")) {
                        promoFinished = true;
                    }
                } else if ("string".equalsIgnoreCase(name)) {
                    // Only string values whose preceding key is one of these four are used; other
                    // string entries are ignored.
                    if (key.equals("CodeRetour")) {
                        codeRetour = parser.nextText();
                    }

                    if (key.equals("ErrMsg")) {
                        message = parser.nextText();
                        // Turns each literal backslash followed by n in the server text into a
                        // real newline character, so "a\\nb" becomes two lines.
                        message = message.replace("\\n", (char) 10 + "");
                    }
                    if (key.equals("ServerDateTime")) {
                        // The value must be a decimal number of milliseconds; anything else throws
                        // NumberFormatException to the caller.
                        serverDateTime = Long.parseLong(parser.nextText());
                    }
                    if (key.equals("graceCopyAlert")) {
                        str_graceCopyAlert = parser.nextText();
                        str_graceCopyAlert = str_graceCopyAlert.replace("\\n", (char) 10 + "");
                    }
                }
            }
            // Advancing here after nextText is correct because nextText leaves the parser on the
            // element's end tag.
            eventType = parser.next();
        }
        // Only CodeOk decides the result; ErrMsg, CodeRetour and the other fields are left in the
        // fields for callers to read.
        return codeOk;
    }

    /**
     * Sends the login request asynchronously; display chooses between a progress dialog that stays
     * on screen and a silent call that always ends by reopening the home activity.
     */
    public void login(String Ml, Boolean display) {
        HashMap<String, String> params = new HashMap<String, String>();
        boolean boolConnected = AppUtils.getConnectedState(context);
        // The parameter names come from AppUtils accessors; the e-mail, device id, current
        // language, platform and app version make up the request.
        params.put(AppUtils.getMl(), Ml);

        params.put(AppUtils.getId(), AppUtils.getUdidDevice(context));
        params.put(AppUtils.getL(), LanguageManager.getInstance().currentLanguage);
        params.put(AppUtils.getO(), "android");
        params.put(AppUtils.getV(), "3.4.6");

        // When the stored grace-copy flag is set the request asks for no notification, and
        // onResponse clears that flag once any reply arrives.
        if (AppUtils.getgraceCopyAlert(activity)) {
            params.put("notif", "no");
        }

        // progressDialog is only created when display is true, so every dismiss of it below is
        // guarded by the same flag.
        if (display) {
            progressDialog = ProgressDialog.show(activity, null, null, true);
            progressDialog.setContentView(R.layout.main_dialog_progress);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        // disable update auto
        AppUtils.disableAutoUpdate(context);
        // passer au Webservice
        ApiClient apiClient = ApiClient.getInstance(activity);
        Callback<String> callback = new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The reply body is treated as XML text and re-encoded as UTF-8 bytes for both
                // parsers.
                String res = response.body();
                if (params.containsKey("notif")) {
                    AppUtils.setgraceCopyAlert(activity, false);
                }
                try {
                    InputStream is = new ByteArrayInputStream(res.getBytes("UTF-8"));
                    boolean codeOk = parseLoginResponse(is);
                    System.out.println("codeOk : " + codeOk);
                    // 24 hours is 24 × 3,600,000 = 86,400,000 ms. If the device clock is at
                    // 1,090,000,000 and the server sent 1,000,000,000, the gap of 90,000,000
                    // exceeds it, so the access alert is shown and the login is not applied.
                    int nbJour = 24;
                    long diff1 = ((nbJour * (60 * 60 * 1000)));
                    if (Math.abs(new Date().getTime() - serverDateTime) > diff1) {
                        if (activity != null) {
                            AppUtils.showAlertNoConnexion(activity, "", context.getString(R.string.site_allow_the_access_in));
                        }
                        AppUtils.enableAutoUpdate(context);
                        if (display) {
                            progressDialog.dismiss();
                        }
                    } else {
                        // On a refused login the stored verification flag and message are written
                        // only when a CodeRetour value is present.
                        if (!codeOk) {
                            if (display) {
                                progressDialog.dismiss();
                            }
                            if (!codeRetour.equals("")) {
                                saveLoginVerification();
                            }
                        } else {
                            // When a different e-mail logs in than last time, both favourite and
                            // note tables are emptied before the new user's data is stored, and
                            // favorisIsChanged is raised so other screens reload.
                            if (!AppUtils.getLastUserConnexion(context).equals(Ml)) {
                                FavorisDao dao = new FavorisDao(context);
                                NoteDao daoNote = new NoteDao(context);
                                dao.open();
                                daoNote.open();
                                dao.db.delete("Favoris", null, null);
                                AppUtils.favorisIsChanged = true;
                                daoNote.db.delete("Notes", null, null);
                                AppUtils.favorisIsChanged = true;
                                dao.close();
                                daoNote.close();
                            }

                            // The user and connection time are recorded before SyncTask runs,
                            // because syncData looks up downloads by the last connected user.
                            AppUtils.sendParamsToMobPlus(context, Ml);
                            AppUtils.updatePreferenceValueConnexion(context, Ml);
                            AppUtils.setLastUserConnexion(context, Ml);
                            AppUtils.setLastTimeConnexion(context);
                            // Sends a second request. Its reply goes through parseLoginResponse as
                            // well, which keeps the shared message fields and promoFinished as
                            // they were.
                            fetchCkNowMigration(context);

                            // SyncTask re-parses the same bytes as a property list; it runs after
                            // the status fields are set, since its main-thread step reads message
                            // and str_graceCopyAlert.
                            new SyncTask(res.getBytes("UTF-8")).execute();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while parsing or storing ends the flow here: the progress dialog
                    // goes away and auto-update is turned back on.
                    ex.printStackTrace();
                    if (display) {
                        progressDialog.dismiss();
                    }
                    AppUtils.enableAutoUpdate(context);
                }
                // In silent mode the user is sent home after every reply, whatever its content.
                if (!display) {
                    returnToHome(LoginManager.this);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // enregistrer dans la base les informations pour afficher le message
                saveLoginVerification();
                // A network failure also records the verification flag, with whatever message the
                // last parse left.
                if (display) {
                    progressDialog.dismiss();
                } else {
                    returnToHome(LoginManager.this);
                }
            }
        };

        Call<String> call = apiClient.service.login(params);
        call.enqueue(callback);
    }

    /**
     * Opens the tablet or phone main screen depending on AppUtils.isTablet.
     */
    public static void returnToHome(LoginManager manager) {
        Intent i = null;
        if (AppUtils.isTablet) {
            i = new Intent(manager.activity, EMCTabletActivity.class);
        } else {
            i = new Intent(manager.activity, MainSmartphone.class);
        }
        // NEW_TASK with CLEAR_TASK starts a fresh task, and finishAffinity then closes the calling
        // activity's stack, so back does not return to the login screens.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        manager.activity.startActivity(i);
        manager.activity.finishAffinity();
    }

    /**
     * Runs syncData on a background thread and then, on the main thread, shows a pending message
     * or calls updateView; it is created by login with the raw reply bytes.
     */
    public class SyncTask extends AsyncTask<Void, Void, Void> {
        public final LoginManager owner = LoginManager.this;

        /**
         * The complete login reply; syncData parses it again with the plist parser rather than
         * reusing parseLoginResponse.
         */
        public byte[] responseBytes;

        public SyncTask(byte[] xmlResponse) {
            responseBytes = xmlResponse;
        }

        /**
         * Rebuilds the product and promo tables from the reply: both tables are emptied first,
         * each product or promo is saved only if a matching treatise exists locally, and download
         * entries are rewritten with new enabled and selected states. Any exception stops the rest
         * of the work and is only printed.
         */
        public Void syncData() {
            long startTime = new Date().getTime();
            try {
                PListXMLParser reader = new PListXMLParser();
                PListXMLHandler handler = new PListXMLHandler();
                reader.setHandler(handler);
                InputStream is = new ByteArrayInputStream(responseBytes);
                reader.parse(is);
                // Connecter is raised as soon as the plist parses, before any table work.
                AppUtils.Connecter = true;
                long endTime = new Date().getTime();
                System.out.println("TempsExce 0  : " + (int) (endTime - startTime));
                Dict plist = (Dict) handler.getPlist().getRootElement();

                // All treatise and promo rows are deleted before reading products, so a reply with
                // no products leaves both tables empty.
                TraiteDao dao = new TraiteDao(getContext(LoginManager.this));
                dao.open();
                dao.deleteAll();
                dao.close();

                endTime = new Date().getTime();
                System.out.println("TempsExce 01  : " + (int) (endTime - startTime));

                PromoDao daoPromo = new PromoDao(getContext(LoginManager.this));
                daoPromo.open();
                daoPromo.deleteAll();
                daoPromo.close();

                endTime = new Date().getTime();
                System.out.println("TempsExce 02  : " + (int) (endTime - startTime));

                DownloadDao daoDownload = new DownloadDao(getContext(LoginManager.this));
                daoDownload.open();
                // The user's downloads are read before updateAccess resets their access to 0, so
                // the promo step below works from this earlier snapshot.
                List<Entry> downloads = daoDownload.findAllByEmail(AppUtils.getLastUserConnexion(getContext(LoginManager.this)));
                daoDownload.updateAccess(0, AppUtils.getLastUserConnexion(getContext(LoginManager.this)));
                daoDownload.close();

                endTime = new Date().getTime();
                System.out.println("TempsExce 03  : " + (int) (endTime - startTime));


                try {
                    // A value that is not a True object throws ClassCastException and is treated
                    // as not migrated.
                    True ckNowMigrated = (True) (plist.getConfigurationObject("CKNowMigrated"));
                    if (ckNowMigrated.getValue()) {
                        AppUtils.setUserCkNowMigrated(getContext(LoginManager.this), true);
                    } else {
                        AppUtils.setUserCkNowMigrated(getContext(LoginManager.this), false);
                    }
                } catch (ClassCastException e) {
                    AppUtils.setUserCkNowMigrated(getContext(LoginManager.this), false);
                }

                // The products block runs only when the array exists; without it no product rows
                // are written and active downloads are not rewritten.
                if (plist.getConfigurationArray("products") != null) {
                    Array products = (Array) (plist.getConfigurationArray("products"));
                    List<Favorite> mesProducts = new ArrayList<>();
                    List<String> productsIds = new ArrayList<>();
                    dao.open();
                    for (int i = 0; i < products.size(); i++) {
                        Dict p = (Dict) products.get(i);

                        Favorite favorite = new Favorite();
                        // The subtitle is the current time in milliseconds, and the title is a
                        // hash of the product code with that time, so the same product gets a
                        // different title on each sync.
                        favorite.setSubtitle(new Date().getTime() + "");
                        favorite.setTitle(TraiteDao.generateHashKey(p.getConfiguration("codeProduit").getValue(), favorite.getSubtitle()));
                        favorite.setId(p.getConfiguration("codeProduit").getValue());
                        // The end date is stored in the url field as the string form of the plist
                        // date.
                        String dateStr = ((com.longevitysoft.android.xml.plist.domain.Date) (p.getConfigurationObject("dateFin"))).getValue() + "";
                        favorite.setUrl(dateStr);


                        // allTimeAccess sets the enabled state; a value of another type leaves the
                        // product disabled.
                        try {
                            True allTimeAccess = (True) (p.getConfigurationObject("allTimeAccess"));
                            if (allTimeAccess.getValue()) {
                                favorite.setEnabled(true);
                            } else {
                                favorite.setEnabled(false);
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            favorite.setEnabled(false);
                        }

                        mesProducts.add(favorite);
                        productsIds.add(favorite.getId());
                    }
                    endTime = new Date().getTime();
                    System.out.println("TempsExce 1  : " + (int) (endTime - startTime));
                    dao.close();

                    TraiteDao2 daoTraite = new TraiteDao2(getContext(LoginManager.this));
                    daoTraite.open();
                    // findByIds returns the local treatises for the collected codes, and only
                    // those codes are later saved.
                    List<Traite> traites = daoTraite.findByIds(productsIds);
                    daoTraite.close();

                    int sizeProducts = traites.size();
                    dao.open();
                    endTime = new Date().getTime();
                    System.out.println("TempsExce 2  : " + (int) (endTime - startTime));
                    // The lookup result and the built list are paired by position, so product i is
                    // saved only when the treatise at index i exists and has the same id.
                    for (int i = 0; i < sizeProducts; i++) {
                        if (traites.get(i) != null) {
                            if (traites.get(i).getId().equals(mesProducts.get(i).getId())) {
                                dao.save(mesProducts.get(i));
                            }
                        }
                    }
                    endTime = new Date().getTime();
                    System.out.println("TempsExce 2  : " + (int) (endTime - startTime));

                    // findActive is given the current date, and only those favourites drive the
                    // download rewrite below.
                    List<Favorite> traitesWithEnableTrue = dao.findActive(new Date());

                    ArticleDao daoArticle = new ArticleDao(getContext(LoginManager.this));
                    daoArticle.open();
                    daoDownload.open();
                    System.out.println("TempsExce traitéSize  : " + traitesWithEnableTrue.size() + "");
                    // For every active product, each of its active articles with a download entry
                    // is rewritten.
                    for (Favorite traite : traitesWithEnableTrue) {

                        // get the product's articles from the database
                        List<Article> articles = daoArticle.findActiveByProduct(traite.getId());
                        for (Article a : articles) {
                            // look up the download entry of the article
                            Entry en = daoDownload.findByArticle(a.getId());
                            if (en != null) {
                                if (en.getTitle() != null) {
                                    System.out.println("TempsExce traité downloaded  : " + en.getTitle());
                                    // The entry is deleted and inserted again so its selected flag
                                    // becomes false and its enabled flag follows the product's
                                    // all-time access.
                                    daoDownload.deleteByArticle(en.getTitle());
                                    en.setSelected(false);
                                    en.setEnabled(traite.isEnabled());
                                    daoDownload.insert(en);
                                }
                            }
                        }
                    }
                    daoArticle.close();
                    daoDownload.close();
                    endTime = new Date().getTime();
                    System.out.println("TempsExce 3  : " + (int) (endTime - startTime));
                    dao.close();

                }

                // promo
                boolean hasPromo = ((True) (plist.getConfigurationObject("hasPromo"))).getValue();
                // hasPromo is read with a direct cast, so a missing or non-boolean value throws
                // and ends syncData through the outer catch.
                if (hasPromo) {
                    if (plist.getConfigurationArray("productsPromo") != null) {

                        // get date fin
                        String dateDebutstr = "" + ((com.longevitysoft.android.xml.plist.domain.Date) (plist.getConfigurationObject("dateFinPromo"))).getValue();
                        // Stays false when allTimeAccessPromo has another type; all promos in this
                        // reply share this flag and the single dateFinPromo string.
                        boolean allTimeAccess = false;
                        try {
                            allTimeAccess = ((True) (plist.getConfigurationObject("allTimeAccessPromo"))).getValue();
                        } catch (ClassCastException e) {
                        }

                        // Each promo entry becomes a Bookmark built like the product favourites
                        // above: a time-based subtitle, a hashed title and the promo code as id.
                        Array productsPromo = (Array) (plist.getConfigurationArray("productsPromo"));
                        List<Bookmark> mesPromos = new ArrayList<>();
                        List<String> promoIds = new ArrayList<>();
                        endTime = new Date().getTime();
                        System.out.println("TempsExce 4  : " + (int) (endTime - startTime));
                        daoPromo.open();
                        for (int i = 0; i < productsPromo.size(); i++) {
                            Dict p = (Dict) productsPromo.get(i);
                            Bookmark promo = new Bookmark();
                            promo.setSubtitle(new Date().getTime() + "");
                            promo.setTitle(PromoDao.generateHashKey(p.getConfiguration("codeProduitPromo").getValue(), promo.getSubtitle()));
                            promo.setId(p.getConfiguration("codeProduitPromo").getValue());
                            promo.setUrl(dateDebutstr);
                            promo.setEnabled(allTimeAccess);
                            // Selected comes from promoFinished, which parseLoginResponse set from
                            // FinPromo in the login reply and which fetchCkNowMigration restores
                            // after its own parse.
                            promo.setSelected(promoFinished);
                            mesPromos.add(promo);
                            promoIds.add(promo.getId());
                            System.out.println("MesPromos : " + productsPromo.size());
                        }
                        endTime = new Date().getTime();
                        System.out.println("TempsExce 5  : " + (int) (endTime - startTime));
                        daoPromo.close();
                        TraiteDao2 daoTraite2 = new TraiteDao2(getContext(LoginManager.this));
                        daoTraite2.open();
                        List<Traite> traitesP = daoTraite2.findByIds(promoIds);
                        daoTraite2.close();

                        int sizeProductsPromo = traitesP.size();
                        daoPromo.open();
                        // Promos are paired with the lookup result by position, as products are
                        // above.
                        for (int j = 0; j < sizeProductsPromo; j++) {
                            if (traitesP.get(j) != null) {
                                if (traitesP.get(j).getId().equals(mesPromos.get(j).getId())) {
                                    daoPromo.save(mesPromos.get(j));
                                    System.out.println("MesPromosADD : " + mesPromos.get(j).getId());
                                    // Only downloads that were selected in the snapshot taken
                                    // before updateAccess are checked against the saved promo.
                                    for (Entry e : downloads) {
                                        if (e.isSelected()) {
                                            System.out.println("ADATEST he is Promo 2");
                                            ArticleDao daoArticle = new ArticleDao(getActivity(LoginManager.this));
                                            daoArticle.open();
                                            Article a = daoArticle.findById(e.getTitle());
                                            daoArticle.close();
                                            if (a != null) {
                                                // A download belongs to the promo when its article's
                                                // product code equals the promo id; its entry is
                                                // then rewritten selected with the promo's enabled
                                                // flag.
                                                if (a.getCodeProduit().equals(mesPromos.get(j).getId())) {
                                                    daoDownload.open();
                                                    daoDownload.deleteByArticle(e.getTitle());
                                                    e.setSelected(true);
                                                    e.setEnabled(mesPromos.get(j).isEnabled());
                                                    // save the entry again
                                                    daoDownload.insert(e);
                                                    daoDownload.close();
                                                }
                                            }
                                        } else {
                                            System.out.println("ADATEST he is not Promo");
                                        }
                                    }
                                }
                            }
                        }
                        endTime = new Date().getTime();
                        System.out.println("TempsExce 6  : " + (int) (endTime - startTime));
                        daoPromo.close();
                    }
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null in every case; errors are only printed, so the caller cannot tell
            // whether syncing finished.
            return null;
        }

        /**
         * Refreshes whichever screen started the login once syncing is done, then closes any
         * dialogs and turns auto-update back on; any exception is printed and skipped.
         */
        public void updateView() {
            try {
                if (activity != null) {
                    // Purchases are synced only when AppUtils reports a connected state.
                    if (AppUtils.getConnectedState(context)) {
                        PurchaseSyncer syncer = new PurchaseSyncer(activity);
                        syncer.syncPurchases();
                    }
                    // On extra-large screens the handler gets message 9; with an article it also
                    // gets 3 and then 11, after the article, activity and treatise are placed in
                    // AppUtils statics for the receiver to read.
                    if (ScreenUtils.isXLargeScreen(activity)) {
                        handler.sendMessage(Message.obtain(handler, 9));
                        if (article != null) {
                            handler.sendMessage(Message.obtain(handler, 3));
                            AppUtils.tmpArticleInapp = article;
                            AppUtils.tmpActivityInapp = activity;
                            AppUtils.tmpTraiteInapp = traite;
                            handler.sendMessage(Message.obtain(handler, 11));
                        } else if (intent != null) {
                            // Without an article the stored intent is started again without the
                            // fromsplash extra, and the current activity is finished.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.removeExtra("fromsplash");
                            context.startActivity(intent);
                            activity.finish();
                        }
                    } else if (source.equals("Home")) {
                        // On smaller screens source chooses the refresh: "Home" refreshes the home
                        // screen, "none" sends message 3, and any other value refreshes the tab
                        // screen.
                        HomeActivity ha = new HomeActivity();
                        ha.refreshHomeConnexion(activity);
                    } else if (!source.equals("none")) {
                        new MonEMCActivity().refreshTabConnexion(activity);
                    } else {
                        handler.sendMessage(Message.obtain(handler, 3));
                    }
                } else {
                    // With no activity, only message 9 is sent.
                    handler.sendMessage(Message.obtain(handler, 9));
                }
                // parentDialog and popup are dismissed only when set; popup is a public field with
                // no assignment in this class.
                if (parentDialog != null) {
                    parentDialog.dismiss();
                }
                if (popup != null) {
                    popup.dismiss();
                }
                // enable update auto
                AppUtils.enableAutoUpdate(activity);
                // progressDialog exists only for logins started with display set to true.
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * syncData runs off the main thread here; onPostExecute then runs on the main thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            syncData();
            return null;
        }

        /**
         * A server message takes priority over the grace-copy alert; when neither is set,
         * updateView runs at once. Otherwise auto-update is switched off and updateView is left to
         * the dialog's button listeners, which receive this task.
         */
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // check CK Now migration
            fetchCkNowMigration(context);

            // message still holds the login reply's ErrMsg because fetchCkNowMigration restores
            // the shared fields after its own parse.
            if (!message.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(null);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getString(R.string.btn_ok_label), new CallbackDismissListener(this));
                AppUtils.disableAutoUpdate(activity);
                builder.show();
            } else if (!str_graceCopyAlert.equals("")) {
                // The grace alert offers two buttons: a positive one with its own dismiss listener
                // and a negative account-management one.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(null);
                builder.setMessage(str_graceCopyAlert);
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getString(R.string.btn_ok_label), new CallbackDismissAltListener(this));
                builder.setNegativeButton(activity.getString(R.string.gerercompte_text_button), new GraceCopyAlertListener(this));
                AppUtils.disableAutoUpdate(activity);
                builder.show();
            } else {
                // The elapsed time of updateView is only printed.
                long startTime = new Date().getTime();
                updateView();
                long endTime = new Date().getTime();
                System.out.println("TempsExce updateView  : " + (int) (endTime - startTime));
            }
        }

        /**
         * Auto-update is switched off before the background work; updateView or a dialog path
         * turns it back on.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // disable update auto
            AppUtils.disableAutoUpdate(context);
        }
    }

    /**
     * Stores a flag and the current shared message in preferences, so another screen can show the
     * login verification later.
     */
    public void saveLoginVerification() {
        PreferenceStore.getInstance().saveBoolean(context, "verif_login", true);
        PreferenceStore.getInstance().saveString(context, "verif_login_message", message);
    }

    /**
     * Asks the sign-up service to send a password e-mail for the given address and reports the
     * result in an alert; it is started from showPasswordResetDialog.
     */
    public class EmailPasswordTask extends AsyncTask<Void, Void, String> {

        public String email;

        public EmailPasswordTask(String email) {
            this.email = email;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The check value is a hash of the AppUtils key prefix, the e-mail and the device id,
            // sent as the ck parameter.
            String ck = AppUtils.getPrKe() + email + AppUtils.getUdidDevice(context);
            boolean connect = AppUtils.getConnectedState(context);
            String ckToSend = HashUtils.generateHashKey(ck);
            // Unlike login, this request goes through HttpRequest as a GET on the worker thread.
            HttpRequest request = new HttpRequest(AppUtils.getWS_INSCRIPTION());
            request.addParameter(AppUtils.getMl(), email);
            request.addParameter(AppUtils.getId(), AppUtils.getUdidDevice(context));
            request.addParameter(AppUtils.getCk(), ckToSend);
            request.addParameter(AppUtils.getL(), LanguageManager.getInstance().currentLanguage);
            request.addParameter(AppUtils.getO(), "android");
            request.addParameter(AppUtils.getV(), "3.4.6");
            String response = null;
            try {
                // A failed request is printed and leaves response null, which onPostExecute treats
                // as nothing to show.
                request.execute2(HttpMethod.GET);
                response = request.responseBody;
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
            // The raw body, or null, is handed to onPostExecute on the main thread.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result shows no alert, but auto-update is still turned back on below.
            if (result != null) {
                try {
                    InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
                    boolean codeOk = parseLoginResponse(is);
                    // The same XML reader as login decides success; on failure the server's ErrMsg
                    // is shown, or a generic message when it is empty.
                    if (codeOk) {
                        AppUtils.showAlertEmailSent(activity);
                    } else {
                        if (!message.equals("")) {
                            AppUtils.showAlertNoConnexion(activity, "", message);
                        } else {
                            AppUtils.showAlertNoConnexion(activity, "", context.getString(R.string.unexpected_error_message));
                        }
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // enable update auto
            AppUtils.enableAutoUpdate(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // disable update auto
            AppUtils.disableAutoUpdate(context);
        }

    }

    /**
     * Shows a reset dialog prefilled with the e-mail; nothing is shown for a null or finishing
     * activity, because building a dialog on it could fail.
     */
    public void showPasswordResetDialog(Activity activity, String email) {
        if (activity != null) {
            // The dialog is built on the given activity, while the error text and keyboard helpers
            // use this manager's context.
            if (!activity.isFinishing()) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View resetPasswordView = inflater.inflate(R.layout.reset_password_modal_admob, null);
                final EditText editText = (EditText) resetPasswordView.findViewById(R.id.reset_password_modal_edit);
                Button sendButton = (Button) resetPasswordView.findViewById(R.id.reset_password_modal_admob_send_button);
                Button cancelButton = (Button) resetPasswordView.findViewById(R.id.reset_password_modal_admob_cancel_button);
                editText.setText(email);
                // Cancelable true lets a back press or outside tap close it without sending.
                final AlertDialog resetDialog = new AlertDialog.Builder(activity, R.style.CustomDialog).setCancelable(true).setView(resetPasswordView).create();
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        AuthHelper.getInstance();
                        String typedEmail = editText.getText().toString();
                        // Same whole-string pattern as submitEmail; an invalid address only marks
                        // the field with an error and keeps the dialog open.
                        boolean check = Pattern.compile(".+@.+\\.[a-z]+").matcher(typedEmail).matches();
                        if (!check || editText.getText().toString().equals("")) {
                            editText.setError(context.getString(R.string.documents_popup_error_email));
                        } else {
                            AppUtils.hide_keyboard_from(context, arg0);
                            // The task is started with the text as typed, and the dialog closes at
                            // once without waiting for the reply.
                            new EmailPasswordTask(editText.getText().toString()).execute();
                            resetDialog.dismiss();
                        }

                    }
                });
                // Cancel hides the keyboard before closing so it does not stay on screen.
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        AppUtils.hide_keyboard_from(context, arg0);
                        resetDialog.dismiss();
                    }
                });
                resetDialog.show();
            }
        }
    }

    /**
     * Asks the service for migration info with the device parameters only, no e-mail. A successful
     * reply is parsed again as a plist in the background to store the CKNowLaunch flag. It is
     * called both from login's success path and from SyncTask.onPostExecute.
     */
    public void fetchCkNowMigration(final Context ctx) {

        // The same keys as login, without the e-mail and notif entries.
        HashMap<String, String> params = new HashMap<>();

        params.put(AppUtils.getId(), AppUtils.getUdidDevice(ctx));
        params.put(AppUtils.getL(), LanguageManager.getInstance().currentLanguage);
        params.put(AppUtils.getO(), "android");
        params.put(AppUtils.getV(), "3.4.6");

        // passer au Webservice
        ApiClient apiClient = ApiClient.getInstance(ctx);
        Callback<String> callback = new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // The body is read as UTF-8 bytes; any exception here, such as a failed parse,
                    // is only printed.
                    InputStream is = new ByteArrayInputStream(response.body().getBytes("UTF-8"));
                    // The shared message, str_graceCopyAlert and promoFinished are kept as
                    // they were. It can change codeRetour and serverDateTime.
                    String savedMessage = message;
                    String savedGraceCopyAlert = str_graceCopyAlert;
                    boolean savedPromoFinished = promoFinished;
                    boolean codeOk;
                    try {
                        codeOk = parseLoginResponse(is);
                    } finally {
                        message = savedMessage;
                        str_graceCopyAlert = savedGraceCopyAlert;
                        promoFinished = savedPromoFinished;
                    }
                    System.out.println("codeOk : " + codeOk);
                    // Only a reply whose CodeOk is true, or missing, leads to reading the launch
                    // flag.
                    if (codeOk) {
                        // The plist parse runs on a background thread, reading the body held by
                        // the enclosing callback.
                        AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    PListXMLParser reader = new PListXMLParser();
                                    PListXMLHandler handler = new PListXMLHandler();
                                    reader.setHandler(handler);
                                    InputStream innnn = new ByteArrayInputStream(response.body().getBytes("UTF-8"));
                                    reader.parse(innnn);
                                    Dict plist = (Dict) handler.getPlist().getRootElement();

                                    try {
                                        // CKNowLaunch of another type is stored as false.
                                        True displayWsExecutedThisSession = (True) (plist.getConfigurationObject("CKNowLaunch"));
                                        if (displayWsExecutedThisSession.getValue()) {
                                            AppUtils.setCKNowLaunch(ctx, true);
                                        } else {
                                            AppUtils.setCKNowLaunch(ctx, false);
                                        }
                                    } catch (ClassCastException e) {
                                        AppUtils.setCKNowLaunch(ctx, false);
                                    }


                                    Array products = (Array) (plist.getConfigurationObject("produitCkNow"));

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // Any other failure while parsing clears the display-executed
                                    // flag instead of setting CKNowLaunch.
                                    AppUtils.setDisplayWsExecuted(ctx, false);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                System.out.println("hhhhhhhhhhhhhh*****************");
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                System.out.println("hhhhhhhhhhhhhhhh-------------------------------------");
                            }
                        };
                        task.execute();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println("hhhhhhhhhhhhhhh+++++++++++++++++");
                }
            }

            // A failed request only prints a line; no stored flag changes.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                System.out.println("hhhhhhhhhhhhhhh++fffffffffffffffffff");
            }
        };

        // enqueue returns at once, so this callback may finish before or after SyncTask, whichever
        // is first.
        Call<String> call = apiClient.service.getCKNowMigrationInfo(params);
        call.enqueue(callback);


    }

}
