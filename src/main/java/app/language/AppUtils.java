/*
 * Holds the app's process-wide state in public static fields and offers static helpers around it.
 * Values that must persist go through one private preferences file reached by prefs(); each getter
 * has its own default and each setter commits at once. Every web service URL is getWS_URL() plus a
 * service name. The sign-in helpers keep the static Connecter and usermail equal to the stored
 * "connected" and "usermail" keys. Most helpers take a Context, but pathData() and
 * hasFreeMemoryExternal() use the static context, so it must be set before they run.
 */
package app.language;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.support.PreferenceStore;

import com.emc.model.Article;
import com.emc.model.Traite;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.model.CLModelParamAdditionel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The app's shared state and helpers: the state that outlives the process is kept in the
 * "AppUtils" preferences, the rest in the static fields below.
 *
 * The web services live under one base URL, the system property "emc.server.url" when it is set
 * (runs and tests point it at a local server), else the publisher's server that ApiClient names.
 * The keys, salts and parameter names are this build's own settings.
 */
public class AppUtils {

    /** The application context, set first thing in AppData.onCreate. */
    public static Context context;

    /**
     * Overwritten from the stored "usermail" by getConnectedState, so it is "" whenever nobody is
     * signed in.
     */
    public static String usermail = "";
    /**
     * FicheTraiteActivity.downloadTraite treats any non-empty value as a download already running
     * and refuses to start another.
     */
    public static String ArticleDownloadCourant = "";
    public static String ArticleCourant = "";
    public static String nameFileVideo = "";
    public static String NotesPopUp = "false";
    public static String ConnexionPass = "";
    public static String urlVideo;
    public static String packageOutreMer;
    public static String tmpTraiteArchived;
    public static String articleIDInapp;

    /**
     * Mirrors the stored "connected" flag; getConnectedState and both sign-in and sign-out helpers
     * refresh it.
     */
    public static boolean Connecter;
    public static boolean isTablet;
    public static boolean isLandscape;
    public static boolean scrollBool;
    public static boolean firstAccess;
    public static boolean executeRefresh;
    public static boolean isRefreshing;
    public static boolean fromChangeLang;
    /**
     * While true, FicheTraiteActivity.downloadTraite shows the "download in progress" alert
     * instead of starting.
     */
    public static boolean TelechargerTraite;
    public static boolean TelechargerAllTraites;
    public static boolean favorisIsChanged;
    public static boolean noteIsChanged;
    public static boolean achatsIsChanged;
    public static boolean mesTraitesIsChanged;
    public static boolean telechargementIsChanged;

    /**
     * 0 until a size is applied; FicheTraiteActivity raises 0 to 1, and its applyFontSize maps 1
     * to normal, 2 to larger and anything else to largest text.
     */
    public static int fontSize;
    public static int traiteIndexCourant;
    public static int traiteIndexTotal;
    /**
     * downloadTraite resets this to 0 and sets traiteNumberTotal to the number of articles it
     * queues.
     */
    public static int traiteNumberCourant;
    public static int traiteNumberTotal;

    /**
     * Set by downloadTraite to the treatise whose articles are being downloaded.
     */
    public static Traite traiteCourant;
    public static Traite tmpTraiteInapp;
    public static Traite traiteInapp;
    public static Article tmpArticleInapp;
    public static Article articleInapp;
    public static Article usedArticle;
    public static Activity tmpActivityInapp;
    public static Activity activityInapp;
    public static Activity activityRefreshHome;
    public static Activity activityRefeshMonEMC;

    /** Article ids to download, and their articles in the same order. */
    public static String[] path;
    public static ArrayList<Article> paths;
    public static String[] pathRetelecharger;
    public static String[] pathRetelechargerAchats;
    public static List<Bitmap> listfig;
    public static List<Bitmap> listfigShadow;
    /** Treatises whose articles get no CKNow banner. */
    public static List<String> nonCKNowTraites = new ArrayList<String>();

    // ---- web services

    public static String getWS_URL() {
        // Read on every call, so setting emc.server.url at run time moves every service URL built
        // afterwards; the default ends with a slash, so the names appended below form a path
        // segment.
        return System.getProperty("emc.server.url", "https://www.medical-publisher.example/webservices/mobility/emc/");
    }

    public static String getWS_INSCRIPTION() {
        return getWS_URL() + "wsEmcAccount";
    }

    public static String getWS_MSGAPPLAUNCH() {
        return getWS_URL() + "wsMsgAppLaunch";
    }

    public static String getWS_DisplayApp() {
        return getWS_URL() + "wsEmcDisplayApp";
    }

    /** Holds a query already: callers append "&name=value". */
    public static String getWS_DOWNLOAD_ARTICLE() {
        // Already opens the query with "?format=zip", which is why further parameters must start
        // with "&".
        return getWS_URL() + "wsDownloadArticle?format=zip";
    }

    /** Holds a query already: callers append "&name=value". */
    public static String getWS_GET_ARCHIVED() {
        return getWS_URL() + "wsGetArchivedArticles?format=zip";
    }

    public static String getConfInapp() {
        return getWS_URL() + "wsBuyInAppGoogle";
    }

    /** The push and device server (MobPlus); form posts go to this URL. */
    public static String getUrlMobPlus() {
        // Built on the same base, so changing emc.server.url moves this server too.
        return getWS_URL() + "mobplus/";
    }

    public static String getMobPlusKey() {
        return "emc-mobplus-key";
    }

    /**
     * These getters return fixed short parameter names, so every caller spells each name the same
     * way.
     */
    public static String getMl() {
        return "ml";
    }

    public static String getId() {
        return "id";
    }

    public static String getL() {
        return "l";
    }

    public static String getO() {
        return "o";
    }

    public static String getV() {
        return "v";
    }

    public static String getCk() {
        return "ck";
    }

    public static String getPs() {
        return "ps";
    }

    public static String getPay() {
        return "pay";
    }

    public static String getSig() {
        return "sig";
    }

    /** A whole "name=value" pair for the file requests. */
    public static String getFile() {
        // Unlike the name getters above, this returns a complete pair, so callers append it as is.
        return "file=1";
    }

    // ---- keys and ids of this build

    /** Salt of the check hashes. */
    public static String getPrKe() {
        // Returned as a constant, so every caller hashes with the same salt on every device.
        return "emc-local-salt";
    }

    /** AES key of the *.Crypt.sec content files (16 bytes). */
    public static byte[] getKC5(Context ctx) {
        // ctx is not used: the same bytes come back on every call and every device.
        return "emc-local-aes-16".getBytes();
    }

    /** Public key handed to the billing helper. */
    public static String getKI() {
        return "emc-billing-public-key";
    }

    /** Id of the article that every user may read. */
    public static String getIDArticleGratuit() {
        return "1000";
    }

    /** Middle part of the user database name MONPRODEMC<x>.db. */
    public static String getBDDNameSD() {
        return "Data";
    }

    // ---- storage

    /** The app's folder on external storage (its files folder when there is none). */
    public static String pathData() {
        // Depends on the static context being set; code that holds a Context can call the overload
        // below instead.
        return pathData(context);
    }

    public static String pathData(Context ctx) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to the internal files folder.
        File dir = ctx.getExternalFilesDir(null);
        return (dir != null ? dir : ctx.getFilesDir()).getPath();
    }

    /** Bytes the content needs on internal storage. */
    public static long getSizeFileInternal() {
        // 100 × 1024 × 1024 = 104,857,600 bytes; the L suffix keeps the product in long
        // arithmetic.
        return 100L * 1024 * 1024;
    }

    /** Bytes the content needs on external storage. */
    public static long getSizeFileExternal() {
        // Same 100 MB figure as the internal requirement.
        return 100L * 1024 * 1024;
    }

    public static boolean hasFreeMemoryInternal(long size) {
        // Measures the partition holding the data directory; true when free bytes are at least
        // size, so a size of 0 always passes.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() >= size;
    }

    public static boolean hasFreeMemoryExternal(long size) {
        // Measures the partition under pathData(), which is internal storage when no external
        // folder exists.
        return new StatFs(pathData()).getAvailableBytes() >= size;
    }

    private static SharedPreferences prefs(Context ctx) {
        // Every stored value of this class shares this one private file, so key names must stay
        // distinct across all sections.
        return ctx.getSharedPreferences("AppUtils", Context.MODE_PRIVATE);
    }

    public static boolean isOBBMounted(Context ctx) {
        return prefs(ctx).getBoolean("obbMounted", false);
    }

    public static void setMountedOBB(Context ctx, boolean mounted) {
        // commit writes synchronously, so a read right after the call already sees the new value;
        // the other setters work the same way.
        prefs(ctx).edit().putBoolean("obbMounted", mounted).commit();
    }

    public static void setVCMountedObb(Context ctx, int versionCode) {
        prefs(ctx).edit().putInt("obbVersionCode", versionCode).commit();
    }

    // ---- connection

    /** Reads the stored state into Connecter and usermail, and returns Connecter. */
    public static boolean getConnectedState(Context ctx) {
        // Both keys are read again on each call, so the statics return to the stored state even if
        // code changed them directly.
        Connecter = prefs(ctx).getBoolean("connected", false);
        usermail = prefs(ctx).getString("usermail", "");
        return Connecter;
    }

    public static void updatePreferenceValueConnexion(Context ctx, String email) {
        // Both keys go in one commit, then the statics are reloaded from storage so they match it.
        prefs(ctx).edit().putBoolean("connected", true).putString("usermail", email).commit();
        getConnectedState(ctx);
    }

    public static void updatePreferenceValueDeconnexion(Context ctx) {
        // The e-mail is set to "" rather than removed, the same value getConnectedState uses as
        // its default.
        prefs(ctx).edit().putBoolean("connected", false).putString("usermail", "").commit();
        getConnectedState(ctx);
    }

    /** The e-mail of the last user who signed in, "" when none. */
    public static String getLastUserConnexion(Context ctx) {
        return prefs(ctx).getString("lastUser", "");
    }

    public static void setLastUserConnexion(Context ctx, String email) {
        prefs(ctx).edit().putString("lastUser", email).commit();
    }

    public static long getLastTimeConnexion(Context ctx) {
        return prefs(ctx).getLong("lastTimeConnexion", 0L);
    }

    /** Stores now as the time of the last sign-in. */
    public static void setLastTimeConnexion(Context ctx) {
        // Stores epoch milliseconds; getLastTimeConnexion returns 0 until this has run once.
        prefs(ctx).edit().putLong("lastTimeConnexion", new Date().getTime()).commit();
    }

    public static boolean checkInternetConnection(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only with an active network that reports itself both available and connected; no
        // active network gives false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    public static String getUdidDevice(Context ctx) {
        // Made once per install: the first call stores a random UUID and later calls return it,
        // until the app data is cleared.
        String udid = prefs(ctx).getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs(ctx).edit().putString("udid", udid).commit();
        }
        return udid;
    }

    /** Hands the user's e-mail ("" when signed out) to the push server's device parameters. */
    public static void sendParamsToMobPlus(Context ctx, String email) {
        List<CLModelParamAdditionel> params = new ArrayList<CLModelParamAdditionel>();
        // A null e-mail is sent as "", so the parameter is always present; the list goes to the
        // push library with the context.
        params.add(new CLModelParamAdditionel("email", email == null ? "" : email));
        CLMainCoreLManager.clSetAdditionalParameters(params, ctx);
    }

    // ---- stored flags

    public static boolean getValueAutoUpdate(Context ctx) {
        // Defaults to true, so auto update stays on until disabled; PopupBase.prepare disables it
        // while a popup is open.
        return prefs(ctx).getBoolean("autoUpdate", true);
    }

    public static void enableAutoUpdate(Context ctx) {
        prefs(ctx).edit().putBoolean("autoUpdate", true).commit();
    }

    public static void disableAutoUpdate(Context ctx) {
        prefs(ctx).edit().putBoolean("autoUpdate", false).commit();
    }

    public static long getLastTimeAutoUpdate(Context ctx) {
        return prefs(ctx).getLong("lastTimeAutoUpdate", 0L);
    }

    public static void setLastTimeAutoUpdate(Context ctx, long time) {
        prefs(ctx).edit().putLong("lastTimeAutoUpdate", time).commit();
    }

    public static boolean isTelechargeAllTraite(Context ctx) {
        // FicheTraiteActivity.downloadTraite refuses to start a treatise download while this is
        // true.
        return prefs(ctx).getBoolean("telechargeAllTraite", false);
    }

    public static void enableTelechargeAllTraite(Context ctx) {
        prefs(ctx).edit().putBoolean("telechargeAllTraite", true).commit();
    }

    public static void disableTelechargeAllTraite(Context ctx) {
        prefs(ctx).edit().putBoolean("telechargeAllTraite", false).commit();
    }

    public static boolean isRepriseTelechargeAllTraite(Context ctx) {
        return prefs(ctx).getBoolean("repriseTelechargeAllTraite", false);
    }

    public static void setRepriseTelechargeAllTraite(Context ctx, boolean reprise) {
        prefs(ctx).edit().putBoolean("repriseTelechargeAllTraite", reprise).commit();
    }

    /** True while the help tutorial is to be shown. */
    public static boolean getValueHelp(Context ctx) {
        // Reads false when the key is missing; updatePreferenceValueHelp stores true and
        // deletePreferenceHelp removes the key, bringing back false.
        return prefs(ctx).getBoolean("help", false);
    }

    public static void updatePreferenceValueHelp(Context ctx) {
        prefs(ctx).edit().putBoolean("help", true).commit();
    }

    public static void deletePreferenceHelp(Context ctx) {
        prefs(ctx).edit().remove("help").commit();
    }

    /** The text of the last content update, or the "never updated" text. */
    public static String getDateUpdate(Context ctx) {
        // The default text comes from resources, so it follows the current locale until a date
        // text is stored.
        return prefs(ctx).getString("dateUpdate", ctx.getString(R.string.never_update_lbl));
    }

    public static void updatePreferenceValueUpdate(Context ctx, String date) {
        prefs(ctx).edit().putString("dateUpdate", date).commit();
    }

    /** 1 to 3, 0 when never chosen. */
    public static int getFontSize(Context ctx) {
        return prefs(ctx).getInt("fontSize", 0);
    }

    public static void updatePreferenceValueFont(Context ctx, int size) {
        prefs(ctx).edit().putInt("fontSize", size).commit();
    }

    public static boolean getArchivedState(Context ctx, String traiteId) {
        // One key per treatise, e.g. treatise "12" uses "archived_12"; deleting the key brings
        // back the default false.
        return prefs(ctx).getBoolean("archived_" + traiteId, false);
    }

    public static void updatePreferenceValueArchived(Context ctx, String traiteId) {
        prefs(ctx).edit().putBoolean("archived_" + traiteId, true).commit();
    }

    public static void deletePreferenceValueArchived(Context ctx, String traiteId) {
        prefs(ctx).edit().remove("archived_" + traiteId).commit();
    }

    public static boolean getNePlusRappeler(Context ctx) {
        return prefs(ctx).getBoolean("nePlusRappeler", false);
    }

    public static void setNePlusRappeler(Context ctx, boolean value) {
        prefs(ctx).edit().putBoolean("nePlusRappeler", value).commit();
    }

    public static void setLastPlusTard(Context ctx, long time) {
        prefs(ctx).edit().putLong("lastPlusTard", time).commit();
    }

    /** True when "later" was chosen 30 days ago or more, or never. */
    public static boolean isPlusTardHas30Days(Context ctx) {
        // 30 days is 30 × 86,400,000 = 2,592,000,000 ms, computed in long; with nothing stored the
        // reference is 0, so the whole epoch time passes the test and the result is true.
        return new Date().getTime() - prefs(ctx).getLong("lastPlusTard", 0L) >= 30L * 86400000L;
    }

    public static boolean getCKNowLaunch(Context ctx) {
        return prefs(ctx).getBoolean("ckNowLaunch", false);
    }

    public static void setCKNowLaunch(Context ctx, boolean value) {
        prefs(ctx).edit().putBoolean("ckNowLaunch", value).commit();
    }

    public static boolean getUserCkNowMigrated(Context ctx) {
        return prefs(ctx).getBoolean("userCkNowMigrated", false);
    }

    public static void setUserCkNowMigrated(Context ctx, boolean value) {
        prefs(ctx).edit().putBoolean("userCkNowMigrated", value).commit();
    }

    public static boolean getgraceCopyAlert(Context ctx) {
        return prefs(ctx).getBoolean("graceCopyAlert", false);
    }

    public static void setgraceCopyAlert(Context ctx, boolean value) {
        prefs(ctx).edit().putBoolean("graceCopyAlert", value).commit();
    }

    public static boolean isDisplayWsExecuted(Context ctx) {
        return prefs(ctx).getBoolean("displayWsExecuted", false);
    }

    public static void setDisplayWsExecuted(Context ctx, boolean value) {
        prefs(ctx).edit().putBoolean("displayWsExecuted", value).commit();
    }

    // ---- screens

    public static float getDpiValue(Context ctx) {
        // A scale factor, e.g. 2.0 on a screen of twice the baseline density; multiplying dp by it
        // gives pixels.
        return ctx.getResources().getDisplayMetrics().density;
    }

    public static void hide_keyboard_from(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies the window token, so it must belong to the window that shows the
        // keyboard; flag 0 requests no special handling.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setFullScreen(Boolean fullScreen, Activity activity) {
        // The Boolean is unboxed here, so a null argument throws a NullPointerException.
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static int getHelpHomeDrawable(String lang) {
        // Italian and Spanish have their own pictures; any other code, null included, gets the
        // French one, since equals on a literal tolerates null.
        return "it".equals(lang) ? R.drawable.help_home_it : "es".equals(lang) ? R.drawable.help_home_es : R.drawable.help_home_fr;
    }

    public static int getHelpNavigateDrawable(String lang) {
        return "it".equals(lang) ? R.drawable.help_navigate_it : "es".equals(lang) ? R.drawable.help_navigate_es : R.drawable.help_navigate_fr;
    }

    public static int getHelpSearchDrawable(String lang) {
        return "it".equals(lang) ? R.drawable.help_search_it : "es".equals(lang) ? R.drawable.help_search_es : R.drawable.help_search_fr;
    }

    /** An alert with an OK button that only closes it. */
    public static void showAlertNoConnexion(Activity activity, String title, String message) {
        // A null listener makes OK simply dismiss the dialog; the no-memory and e-mail alerts
        // below reuse this same builder.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    public static void showAlertNoConnexion(Activity activity) {
        showAlertNoConnexion(activity, activity.getString(R.string.noInternetTitle), activity.getString(R.string.noInternetBody));
    }

    public static void showAlertNoMemory(Activity activity) {
        showAlertNoConnexion(activity, activity.getString(R.string.memoryExceeded), activity.getString(R.string.errorDeviceMemory));
    }

    public static void showAlertEmailSent(Activity activity) {
        // Shows the message with an empty title.
        showAlertNoConnexion(activity, "", activity.getString(R.string.email_sent));
    }

    /** Shows the server's message about the sign-in; OK signs the user out and clears it. */
    public static void showAlertLogout(final Activity activity, String title, String message) {
        // Not cancelable, so back and touches outside cannot close it; only OK does, and that
        // signs the user out.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored connection and the statics first, then resets
                        // "verif_login" in the separate PreferenceStore.
                        updatePreferenceValueDeconnexion(activity);
                        PreferenceStore.getInstance().saveBoolean(activity, "verif_login", false);
                    }
                }).show();
    }

    // ---- other helpers

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        // Compares prefix.length() characters from index 0 ignoring case; a shorter s gives false,
        // e.g. ("Ab", "abc") is false and ("ABCD", "abc") is true.
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** Encodes the purchase payload for the verification form. */
    public static String encoString(String s) {
        // getBytes uses the platform default charset, and NO_WRAP keeps the output on one line,
        // e.g. "abc" becomes "YWJj".
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    public static void complain(String message) {
        // Only logs at error level under the tag AppUtils; nothing is shown to the user.
        Log.e("AppUtils", "In-app billing error: " + message);
    }

    /**
     * The app sends no payload of its own with a purchase, so there is none to compare here; the
     * billing result gates the purchase and the server then checks it (UpdateManager).
     */
    public static boolean verifyDeveloperPayload(Object purchase) {
        return true;
    }
}
