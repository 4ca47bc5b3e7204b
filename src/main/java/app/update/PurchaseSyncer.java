/*
 * Brings the server's list of in-app purchases into the local purchase table. When a network is
 * connected and a last connected user is stored, syncPurchases sends that user's email and device
 * details through the ApiClient service and handles the reply in a Retrofit callback. The body is
 * parsed twice: parseSyncResult decides success, then parsePurchases collects article ids and
 * savePurchases inserts those not yet stored. Auto update is disabled before the request and
 * re-enabled from the callback on every outcome.
 */
package app.update;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import app.database.PurchaseDao;
import app.language.AppUtils;
import network.ApiClient;
import app.support.LanguageManager;

import com.emc.smartphone.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseSyncer {
    public Activity activity;

    public PurchaseSyncer(Activity activity) {
        this.activity = activity;
    }

    public void syncPurchases() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isInternetPresent = false;
        isInternetPresent =  connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected();

        // No network means nothing is sent and no alert is shown; the null test on
        // getActiveNetworkInfo comes first to avoid a NullPointerException.
        if (isInternetPresent == true) {
            AppUtils.disableAutoUpdate(activity);
            AppUtils.getConnectedState(activity);
            AppUtils.getLastUserConnexion(activity);

            HashMap<String, String> map = new HashMap<>();
            map.put(AppUtils.getMl(), AppUtils.getLastUserConnexion(activity));
            map.put(AppUtils.getId(), AppUtils.getUdidDevice(activity));
            String language = AppUtils.getL();
            LanguageManager.getInstance();
            map.put(language, LanguageManager.currentLanguage);
            map.put(AppUtils.getO(), "android");
            map.put(AppUtils.getV(), "3.4.6");

            // An empty last-user email skips the request, so neither callback runs.
            if (!AppUtils.getLastUserConnexion(activity).equals("")) {
                ApiClient apiClient = ApiClient.getInstance(activity);
                Callback<String> cb = new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String body = response.body();
                        // A null body, which Retrofit gives for non-2xx responses, skips parsing;
                        // auto update is still re-enabled below.
                        if (body != null) {
                            boolean bool = false;
                            InputStream stream;
                            try {
                                stream = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                                bool = parseSyncResult(stream);

                                if (bool == true) {
                                    // A fresh stream is needed because parseSyncResult has already
                                    // read the first one to its end.
                                    stream = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));

                                    ArrayList<String> purchases = parsePurchases(stream);
                                    savePurchases(purchases);
                                } else {
                                    // The alert is skipped once the activity is finishing, because
                                    // a dialog cannot be attached to a window that is going away.
                                    // Auto update is restored either way.
                                    if (!activity.isFinishing())
                                        AppUtils.showAlertNoConnexion(activity, "", activity.getString(R.string.error_sync_loginandachat_echec));
                                    AppUtils.enableAutoUpdate(activity);

                                }
                                AppUtils.enableAutoUpdate(activity);
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Every path through onResponse ends here, so enableAutoUpdate can run two
                        // or three times for one reply; onFailure re-enables it as well.
                        AppUtils.enableAutoUpdate(activity);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        AppUtils.enableAutoUpdate(activity);
                    }
                };
                // enqueue sends the request asynchronously and returns at once; results arrive
                // only through cb.
                apiClient.service.getPurshases(map).enqueue(cb);
            }
        }

    }



    // Collects the article ids listed under the "InAppPurchase" key
    public ArrayList<String> parsePurchases(InputStream inputString) throws XmlPullParserException, IOException {
        String name;
        // key keeps the text of the last <key> seen, so every <string> after
        // <key>InAppPurchase</key> and before the next <key> is collected. Strings A1 and B2 there
        // give [A1, B2], and a reply without that key gives an empty list.
        String key = "";
        ArrayList<String> articles = new ArrayList<>();
        XmlPullParserFactory parserFactory = null;
        parserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(inputString, null);
        int eventType = parser.getEventType();
        boolean done = false;
        while (done == false) {
            name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("key".equalsIgnoreCase(name)) {
                        key = parser.nextText();
                    } else if ("string".equalsIgnoreCase(name)) {
                        if (key.equals("InAppPurchase")) {
                            articles.add(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    done = true;
                    break;
            }
            eventType = parser.next();
        }
        return articles;
    }



    /**
     * Inserts a MesAchats row for each listed article id that findByArticle does not find. Each
     * row gets the current time in milliseconds as created, a hash from
     * PurchaseDao.generateHashKey, and an empty signature and payload. Any exception is printed
     * and swallowed.
     */
    public void savePurchases(ArrayList<String> purchases) {
        try {
            PurchaseDao purchaseDao = new PurchaseDao(activity);

            purchaseDao.open();
            for (int i = 0; i < purchases.size(); i++) {

                if (purchaseDao.findByArticle(purchases.get(i)) == null) {


                    String articleId = purchases.get(i);
                    String created = "" + new Date().getTime();
                    String hashKey = PurchaseDao.generateHashKey(purchases.get(i), "" + new Date().getTime());
                    String signature = "";
                    String payload = "";


                    ContentValues values = new ContentValues();
                    values.put("article", articleId);
                    values.put("created", created);
                    values.put("hashKey", hashKey);
                    values.put("signature", signature);
                    values.put("payload", payload);
                    // Null or empty ids are not inserted, and each insert sets
                    // AppUtils.achatsIsChanged to true.
                    if (articleId != null && !articleId.equals("")) {
                        purchaseDao.db.insert("MesAchats", null, values);
                        AppUtils.achatsIsChanged = true;
                    }

                }
            }
            purchaseDao.close();
            AppUtils.enableAutoUpdate(activity);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }





    // Returns false when the "CodeOk" key is answered with <false/>
    public boolean parseSyncResult(InputStream inputString) throws XmlPullParserException, IOException {
        // Starts true, unlike parseLoginResult, so a reply with no CodeOk key counts as success
        // and its purchases are still read. Only <key>CodeOk</key><false/> with no later CodeOk
        // <true/> gives false.
        boolean bool = true;
        XmlPullParserFactory parserFactory = null;
        String key = "";
        String name;

        parserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(inputString, null);
        int eventType = parser.getEventType();
        boolean done = false;
        while (done == false) {
            name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("key".equalsIgnoreCase(name)) {
                        key = parser.nextText();
                    } else if ("false".equalsIgnoreCase(name)) {
                        if (key.equals("CodeOk")) {
                            bool = false;
                        }
                    } else if ("true".equalsIgnoreCase(name)) {
                        if (key.equals("CodeOk")) {
                            bool = true;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    done = true;
                    break;
            }
            eventType = parser.next();
        }
        return bool;
    }

}
