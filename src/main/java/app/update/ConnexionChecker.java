/*
 * Checks a sign-up form and, when it passes, logs the user in against a web service on a
 * background thread. validateAndConnect tests the email, then the two passwords, then
 * connectivity, and shows the first failure on the one shared alertDialog; LoginTask starts only
 * when every check passes. LoginTask sends a GET request from doInBackground and parses the
 * key/value XML reply in onPostExecute. It then either shows an error on the same alertDialog or
 * stores the email and refreshes the screen. Auto update is off for the whole exchange and comes
 * back on when an error's OK is pressed or the task ends.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.download.AutoUpdatePopup;
import app.language.AppUtils;
import app.support.LanguageManager;
import app.util.ScreenUtils;

import com.emc.customViews.CustomDialogPhonePopup;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.smartphone.HomeActivity;
import com.emc.smartphone.MonEMCActivity;
import com.emc.smartphone.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnexionChecker {
    /**
     * Static, so every checker and task share it: parseLoginResult writes the server's "message"
     * text here, and onPostExecute reads it to choose between that text and a generic error.
     */
    public static String message = "";
    public Context context;
    public AutoUpdatePopup progressPopup;
    public CustomDialogPhonePopup customPopup;
    /**
     * One dialog reused for every alert of the checker and its task; each use resets title,
     * message and button before show.
     */
    public final AlertDialog alertDialog;
    public Activity activity;
    public Intent intent;
    public Article article;
    public Traite traite;
    public String tabName;
    public Handler handler;

    public ConnexionChecker(Context context, AlertDialog alertDialog, AutoUpdatePopup popup,
                            Activity activity,Intent intent, Article article, String tabName, Traite traite, Handler handler) {
        this.context = context;
        this.alertDialog = alertDialog;
        this.progressPopup = popup;
        this.activity = activity;
        this.intent = intent;
        this.article = article;
        this.tabName = tabName;
        this.traite = traite;
        this.handler = handler;
    }


    /**
     * login, pass1 and pass2 must be non-null, because matcher and length would throw on null.
     * Checks run in the order email, password length, password match, network, and only the first
     * failure is reported.
     */
    public void validateAndConnect(String login,String pass1,String pass2) {

        // Turned off before any check. Each error branch turns it back on only from its OK button,
        // and the login path leaves it to LoginTask.
        AppUtils.disableAutoUpdate(context);
        final Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");

        if (emailPattern.matcher(login).matches() && !login.equals("")) {

            // Both fields need at least six characters: "abcde" with "abcdef" fails here with
            // error_pass. "abcdef" with "abcdeg" passes here and is rejected by the equality test
            // with error_pass2.
            if (pass1.length() >= 6 && pass2.length() >= 6) {
                if (pass1.equals(pass2)) {

                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    boolean isInternetPresent = false;
                    // The null test comes first, so a device with no active network yields false
                    // instead of a NullPointerException from the later calls.
                    isInternetPresent =  connectivityManager.getActiveNetworkInfo() != null &&
                            connectivityManager.getActiveNetworkInfo().isAvailable() &&
                            connectivityManager.getActiveNetworkInfo().isConnected();

                    if (isInternetPresent == true) {
                        new LoginTask(pass1, login).execute();

                    } else {
                        alertDialog.setTitle(context.getString(R.string.alertPurchased));
                        alertDialog.setMessage(context.getString(R.string.sync_alert_no_online));
                        alertDialog.setButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                AppUtils.enableAutoUpdate(context);
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    alertDialog.setTitle(context.getString(R.string.error_title));
                    alertDialog.setMessage(context.getString(R.string.error_pass2));
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            AppUtils.enableAutoUpdate(context);
                        }
                    });
                    alertDialog.show();
                }
            } else {
                alertDialog.setTitle(context.getString(R.string.error_title));
                alertDialog.setMessage(context.getString(R.string.error_pass));
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        AppUtils.enableAutoUpdate(context);
                    }
                });
                alertDialog.show();
            }
        } else {
            alertDialog.setTitle(context.getString(R.string.error_title));
            alertDialog.setMessage(context.getString(R.string.error_email));

            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    AppUtils.enableAutoUpdate(context);
                }

            });
            alertDialog.show();
        }


    }
    public class LoginTask extends AsyncTask<Void, Integer, String> {
        // Enclosing checker, reached by the dialog listeners
        final ConnexionChecker owner = ConnexionChecker.this;
        public String password;
        public String email;

        public LoginTask(String password, String email) {
            this.password = password;
            this.email = email;
        }


        // Returns true only when the "CodeOk" key is answered with <true/>; keeps any server "message"
        public boolean parseLoginResult(InputStream inputString) throws XmlPullParserException, IOException {
            // Starts false, so only a reply whose CodeOk key is answered with <true/> counts as a
            // successful login.
            boolean bool = false;
            // Holds the text of the most recent <key> tag, and later <true/>, <false/> or <string>
            // tags are read against it. So <key>CodeOk</key><true/> sets the result, and
            // <key>message</key><string>Bad</string> stores "Bad" in message.
            String key = "";

            XmlPullParserFactory parserFactory = null;
            parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(inputString, null);
            int eventType = parser.getEventType();
            boolean done = false;
            while (done == false) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("key".equalsIgnoreCase(name)) {
                            // nextText leaves the parser on the closing tag, so the next() at the
                            // bottom of the loop moves past the whole element.
                            key = parser.nextText();
                        } else if ("false".equalsIgnoreCase(name)) {
                            if (key.equals("CodeOk")) {
                                bool = false;
                            }
                        } else if ("true".equalsIgnoreCase(name)) {
                            if (key.equals("CodeOk")) {
                                bool = true;
                            }
                        } else if ("string".equalsIgnoreCase(name)) {
                            if (key.equals("message"))
                                message = parser.nextText();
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


        /**
         * Runs off the UI thread and returns the raw response body. It returns null when the email
         * is empty or the request throws; the exception is only printed, so onPostExecute sees the
         * same null in both cases.
         */
        @Override
        public String doInBackground(Void... params) {
            AppUtils.getConnectedState(context);

            String prKe = AppUtils.getPrKe();
            String udid = AppUtils.getUdidDevice(context);
            // ck is the hash of prKe, email, password and udid concatenated in that order, and it
            // is sent next to those same email, password and udid values.
            String strToHash = prKe + email + password + udid;
            String ck = HashUtils.generateHashKey(strToHash);
            HashUtils.generateHashKey(password);
            String url = AppUtils.getWS_INSCRIPTION();
            HttpRequest request = new HttpRequest(url);
            request.addParameter(AppUtils.getMl(), email);
            request.addParameter(AppUtils.getPs(), password);
            request.addParameter(AppUtils.getId(), udid);
            request.addParameter(AppUtils.getCk(), ck);
            String language = AppUtils.getL();
            LanguageManager.getInstance();
            request.addParameter(language, LanguageManager.currentLanguage);
            request.addParameter(AppUtils.getO(), "android");
            request.addParameter(AppUtils.getV(), "3.4.6");

            String response = null;

            try {
                if (!email.equals("")) {
                    request.execute2(HttpMethod.GET);
                    response = request.responseBody;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.disableAutoUpdate(context);
        }

        /**
         * Runs on the UI thread with the value from doInBackground. A null response skips parsing
         * and only re-enables auto update; parse errors are printed and fall through to the same
         * final call.
         */
        @Override
        public void onPostExecute(String response) {

            if (response != null) {
                InputStream stream;
                boolean bool = false;

                try {
                    stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
                    bool = parseLoginResult(stream);

                    if (bool == false) {
                        // A non-empty server message is shown as is, with no title, and
                        // LoginDismissListener closes it; otherwise generic error strings are
                        // shown with LoginDismissAltListener. Both listeners dismiss this same
                        // alertDialog and turn auto update back on.
                        if (!message.equals("")) {
                            alertDialog.setTitle(null);
                            alertDialog.setMessage(message);
                            alertDialog.setButton("OK", new LoginDismissListener(this));
                            alertDialog.show();
                        } else {
                            alertDialog.setTitle(context.getString(R.string.error_connexion_msg));
                            alertDialog.setMessage(context.getString(R.string.alertConnexionImpossible));
                            alertDialog.setButton("OK", new LoginDismissAltListener(this));
                            alertDialog.show();
                        }
                    } else {

                        // On success the email is saved both as the connection preference and as
                        // the last connected user before any screen is refreshed.
                        AppUtils.updatePreferenceValueConnexion(context, email);
                        AppUtils.setLastUserConnexion(context, email);
                        // With no activity, only the handler is told, through a message whose what
                        // is 9.
                        if(activity != null) {
                            if (ScreenUtils.isXLargeScreen(activity)) {

                                // On extra-large screens with an article, the handler first gets
                                // what=3. The article, activity and traite are then copied into
                                // AppUtils static fields, and what=11 is sent only after those
                                // fields are set.
                                if (article != null) {
                                    handler.sendMessage(Message.obtain(handler, 3));
                                    AppUtils.tmpArticleInapp = article;
                                    AppUtils.tmpActivityInapp = activity;
                                    AppUtils.tmpTraiteInapp = traite;
                                    handler.sendMessage(Message.obtain(handler, 11));
                                } else {

                                    // Without an article, the given intent is started as a new
                                    // task with no animation and the current activity is finished;
                                    // intent must be non-null on this path.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    context.startActivity(intent);
                                    activity.finish();
                                }
                            } else {
                                // On other screens, "Home" calls HomeActivity.refreshHomeConnexion
                                // and any other tabName calls MonEMCActivity.refreshTabConnexion,
                                // each on a fresh instance given the current activity; tabName
                                // must be non-null here.
                                if (tabName.equals("Home")) {
                                    HomeActivity homeAct = new HomeActivity();
                                    homeAct.refreshHomeConnexion(activity);
                                } else {
                                    new MonEMCActivity().refreshTabConnexion(activity);
                                }
                            }
                        }else{
                            handler.sendMessage(Message.obtain(handler, 9));

                        }


                        if(customPopup!=null)
                            customPopup.dismiss();
                        if(progressPopup!=null)
                            progressPopup.dismiss();
                        AppUtils.enableAutoUpdate(context);

                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            // Runs on every path, including null responses and parse errors, so a successful login
            // calls enableAutoUpdate twice.
            AppUtils.enableAutoUpdate(context);

        }

    }
}
