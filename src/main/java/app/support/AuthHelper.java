/*
 * Gathers static helpers for session and account handling. logoutApp resets the static flags in
 * AppUtils and then clearSession empties the stored tokens, while displayErrorWS writes the
 * login-check values that clearSession later resets. The refreshToken and ssoLogin methods open
 * LoginActivity, passing the SessionAction value in the auth_action extra. addSpan builds the
 * clickable banner text used by ArticleBanner, the OBB path methods give ZipExtractor the file to
 * delete, and getEmcMobCheck builds request check values from a hash of an id, a key and a
 * timestamp.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.language.AppUtils;
import app.net.request.SessionAction;
import app.update.HashUtils;

import com.emc.appauth.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuthHelper {

    public static AuthHelper instance;

    /**
     * Lazily created; only getObbFilePath, getAltObbFilePath and attachKeyboardHider need the
     * instance.
     */
    public static AuthHelper getInstance() {
        if (instance == null) {
            instance = new AuthHelper();
        }
        return instance;
    }

    public static void showAlert(final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.py_alerte));
        alertDialog.setMessage(context.getString(R.string.message_update));
        // The single OK button only dismisses the dialog; the alertDialog local is effectively
        // final, so the listener can capture it.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.py_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.show();

    }

    /**
     * In-memory flags are cleared first, then stored preferences, then parameters are sent with a
     * null second argument, and finally the stored tokens are emptied.
     */
    public static void logoutApp(final Context context) {
        AppUtils.Connecter = false;
        AppUtils.ConnexionPass = "";
        AppUtils.updatePreferenceValueDeconnexion(context);

        AppUtils.sendParamsToMobPlus(context, null);

        // clear current session credentials
        clearSession(context);
    }

    public static void clearSession(final Context context) {

        // Clearing verif_login and its message also drops any error stored by displayErrorWS.
        PreferenceStore.getInstance().saveBoolean(context, "logout", false);
        PreferenceStore.getInstance().saveString(context, "verif_login_message", "");
        PreferenceStore.getInstance().saveBoolean(context, "verif_login", false);

        // reset expiresAt to 0 for each application logout
        PreferenceStore.getInstance().saveLong(context, "ExpiresAt", 0L);
        // reset id_token to null for each application logout
        PreferenceStore.getInstance().saveString(context, "IDToken", null);

        // Refresh and access tokens are removed by storing null, as for IDToken above.
        PreferenceStore.getInstance().saveString(context, "refresh_token", null);
        PreferenceStore.getInstance().saveString(context, "access_token", null);

    }

    public static boolean checkInternetConnection(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network; otherwise the network must be both
        // available and connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * start is inclusive and end exclusive, so (75, 90) makes characters 75 to 89 clickable, 15 in
     * all. SpannableString.setSpan throws when the range falls outside the text.
     */
    public static SpannableString addSpan(final Activity activity, String text, int start, int end) {

        SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the store page with ACTION_VIEW, using the given activity.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.elsevier.hm.cs.cknow")));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Set after super so that the underline and the darkSkyBlue colour replace the
                // default link styling.
                ds.setUnderlineText(true);
                ds.setColor(activity.getResources().getColor(R.color.darkSkyBlue));
            }
        };
        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Returns true only when the package is installed and enabled; any exception, including the
     * package not being found, gives false.
     */
    public static boolean isChromeInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        String CHROME_PACKAGE = "com.android.chrome";
        try {
            pm.getPackageInfo(CHROME_PACKAGE, PackageManager.GET_ACTIVITIES);
            ApplicationInfo ai = pm.getApplicationInfo(CHROME_PACKAGE, 0);
            return ai.enabled;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    // ------------------------------------------------------------

    public static void ssoLogin(Activity activity) {
        // firstAccess is set before LoginActivity starts; NEW_TASK is added to the intent.
        AppUtils.firstAccess = true;
        Intent keepSessionAliveIntent = new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        keepSessionAliveIntent.putExtra("auth_action", SessionAction.LOGIN.value);
        activity.startActivity(keepSessionAliveIntent);

    }

    /**
     * Context variant: it returns no result, and it sets neither executeRefresh nor fetch_user.
     * SINGLE_TOP reuses the refresh screen if it is already on top; NEW_TASK lets a context that
     * is not an activity start it.
     */
    public static void refreshToken(Context context) {
        Intent keepSessionAliveIntent = new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        keepSessionAliveIntent.putExtra("auth_action", SessionAction.REFRESH.value);
        context.startActivity(keepSessionAliveIntent);

    }


    /**
     * Activity variant: sets executeRefresh, asks for the user to be fetched and gets the result
     * in onActivityResult under request code 4000.
     */
    public static void refreshToken(Activity context) {
        AppUtils.executeRefresh = true;
        Intent keepSessionAliveIntent = new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        keepSessionAliveIntent.putExtra("auth_action", SessionAction.REFRESH.value);
        keepSessionAliveIntent.putExtra("fetch_user", true);
        context.startActivityForResult(keepSessionAliveIntent, 4000);

    }

    /**
     * Same as the variant above, but the caller chooses the request code.
     */
    public static void refreshToken(Activity context, int RC) {
        AppUtils.executeRefresh = true;
        Intent keepSessionAliveIntent = new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        keepSessionAliveIntent.putExtra("auth_action", SessionAction.REFRESH.value);
        keepSessionAliveIntent.putExtra("fetch_user", true);
        context.startActivityForResult(keepSessionAliveIntent, RC);

    }

    public String getObbFilePath(Context context) {
        String filePath = context.getPackageName();
        // Builds a path of the form <external
        // storage>/Android/obb/<package>/main.124.<package>.obb; for the package com.example that
        // is .../Android/obb/com.example/main.124.com.example.obb.
        String obbFile = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + filePath + "/main.124." + filePath + ".obb";
        return obbFile;
    }

    public String getAltObbFilePath(Context context) {
        String filePath = context.getPackageName();
        // Same layout with 125 in the name; ZipExtractor deletes the 124 file and records 125.
        String obbFile = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + filePath + "/main.125." + filePath + ".obb";
        return obbFile;
    }

    public static String getEmcMobCheck(Context context, String ts) {
        // The ts string goes into the hash unchanged, so any change to the timestamp text changes
        // the check value.
        return HashUtils.generateHashKey(AppUtils.getUdidDevice(context) + AppUtils.getPrKe() + ts);
    }

    public static String getEmcMobCheck(String userId, String ts) {
        // Same hash, but built from a user id instead of the device id.
        return HashUtils.generateHashKey(userId + AppUtils.getPrKe() + ts);
    }

    public static String getEmcMobTimestamp() {
        String timestamp = null;
        // Uses the device's default locale and time zone: date and time, the literal GMT, then the
        // zone offset written by ZZZZZ.
        SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss 'GMT' ZZZZZ", Locale.getDefault());
        Date currentDate = new Date();
        long timestampDate = currentDate.getTime();
        timestamp = simpleDF.format(timestampDate);

        return timestamp;
    }

    public static void displayErrorWS(Context context, String msgErr) {
        // Errors are recorded only while online; offline errors are dropped and the stored
        // login-check state is left as it was.
        if (AuthHelper.checkInternetConnection(context)) {
            PreferenceStore.getInstance().saveBoolean(context, "verif_login", true);
            PreferenceStore.getInstance().saveString(context, "verif_login_message", msgErr);
        }
    }

    public void attachKeyboardHider(View view, final Context context) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // setOnTouchListener replaces any listener already on the view. Returning false lets
            // the view still handle the touch.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hide_keyboard_from(context, v);
                    return false;
                }
            });
        }
        // Recurses into every child, so each view in the tree except EditText fields hides the
        // keyboard when touched.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                attachKeyboardHider(innerView, context);
            }
        }
    }

}
