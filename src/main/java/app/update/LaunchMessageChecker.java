/*
 * Fetches an optional startup message from a web service and shows it in an alert.
 * checkLaunchMessage starts LaunchMessageTask only when a network is connected. The task sends a
 * GET with device, platform and language parameters plus a timestamp header and a check header
 * built from it, then hands the reply to parseLaunchMessage. A non-empty result is shown with
 * showAlertNoConnexion. Auto update is disabled in onPreExecute and re-enabled at the end of
 * onPostExecute, whatever the reply.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import app.language.AppUtils;
import app.support.AuthHelper;
import app.support.LanguageManager;
import common.util.http.helper.StringUtils;

import com.emc.smartphone.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LaunchMessageChecker {
    public Activity activity;

    public LaunchMessageChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Without a connected active network nothing runs and no alert is shown; the null test guards
     * the later getActiveNetworkInfo calls.
     */
    public void checkLaunchMessage() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isInternetPresent = false;
        isInternetPresent =  connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected();

        if (isInternetPresent == true) {
            LaunchMessageTask msgLaunchMsg = new LaunchMessageTask();
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
            // AsyncTasks instead of waiting in the default serial queue.
            msgLaunchMsg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Returns the "Msg" text when the preceding integer flag is "1", else an empty string
    public String parseLaunchMessage(InputStream inputString) throws XmlPullParserException, IOException {
        // Stays empty unless a "Msg" string is read while activate is "1", so an empty return
        // means there is no message to show.
        String msg = "";
        // Holds the text of the most recent <integer> element, whatever key precedes it; it must
        // appear before the Msg string to count.
        String activate = "";
        String key = "";
        String name;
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
                    } else if ("integer".equalsIgnoreCase(name)) {
                        activate = parser.nextText();
                    } else if ("string".equalsIgnoreCase(name)) {

                        if (key.equals("Msg")) {
                            if (activate.equals("1")) {
                                // Example: <integer>1</integer> followed by
                                // <key>Msg</key><string>Hi\nall</string> returns "Hi", a line
                                // break, "all", because the two characters backslash and n become
                                // a real newline. A later Msg string replaces an earlier one.
                                msg = parser.nextText();
                                msg = msg.replace("\\n","\n");
                                }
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
        return msg;
    }

    public class LaunchMessageTask extends AsyncTask<Void, Integer, String> {

        @Override
        public String doInBackground(Void... params) {
            // One timestamp feeds both the timestamp header and the check header, so the two
            // always agree.
            String timestamp = AuthHelper.getEmcMobTimestamp();

            String url = AppUtils.getWS_MSGAPPLAUNCH();
            HttpRequest request = new HttpRequest(url);
            request.addParameter(AppUtils.getId(), AppUtils.getUdidDevice(activity));
            request.addParameter(AppUtils.getO(), "android");
            String language = AppUtils.getL();
            LanguageManager.getInstance();
            request.addParameter(language, LanguageManager.currentLanguage);
            request.addParameter(AppUtils.getV(), "3.4.6");
            StringUtils.addHeader("x-emcmob-timestamp", timestamp, request.headers);
            StringUtils.addHeader("x-emcmob-check", AuthHelper.getEmcMobCheck(activity, timestamp), request.headers);
            if (!AppUtils.usermail.isEmpty()) {
                StringUtils.addHeader("x-emcmob-email", AppUtils.usermail, request.headers);
            }
            String response = null;

            // Any request failure is printed and leaves response null, which onPostExecute treats
            // as no message.
            try {
                request.execute2(HttpMethod.GET);
                response = request.responseBody;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.disableAutoUpdate(activity);
        }

        @Override
        public void onPostExecute(String response) {

            if (response != null) {
                InputStream stream;
                try {
                    stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
                    String msg = parseLaunchMessage(stream);
                    // An empty parse result shows no alert; parse errors are printed and show
                    // nothing either.
                    if (!msg.equals("")) {
                        AppUtils.showAlertNoConnexion(activity, activity.getString(R.string.message), msg);
                        AppUtils.enableAutoUpdate(activity);
                    }

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path, so after an alert enableAutoUpdate is called twice.
            AppUtils.enableAutoUpdate(activity);

        }
    }
}
