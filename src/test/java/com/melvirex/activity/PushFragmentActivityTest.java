/*
 * Robolectric tests that open PushFragmentActivity with an intent whose string extras play an
 * opened push, then check the dialog it shows or the activity it starts. setUp clears the static
 * state the push code keeps between tests, namely the ForegroundManager singleton and
 * PushManager.isAlert. It then sets up the core manager and PushController before any screen
 * opens. Each test builds its intent with push() and runs it through open(), which also drains the
 * main looper. A test that opens a second screen first sets the foreground flag back to false, so
 * that screen's start again counts as entering the foreground.
 */
package com.melvirex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.emc.activity.R;
import com.garvirio.corelib.PushServer;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.forgroundManager.ForegroundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.push.PushController;
import app.push.PushManager;
import app.res.ViewIds;

/**
 * An opened push notification: the screen records the push and, on entering the foreground, shows
 * the popup of its kind, whose buttons open the link or the video. Offline, so that no device sync
 * runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushFragmentActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A null active network is how ConnectivityManager reports no connection, so the screen
        // sees the device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Dropping the singleton lets ForegroundManager.get() build a fresh one, so foreground
        // state from an earlier test does not carry over.
        ForegroundManager.instance = null;
        // isAlert is static and the blocking-update test expects it to stay 0, so every test
        // starts it from 0.
        PushManager.isAlert = 0;
        CLMainCoreLManager.getInstance().initMPlusServices(PushServer.model(app));
        PushController.getInstance().init(R.drawable.ic_launcher, PushActivity.class, "push");
    }

    /**
     * Extras come as key, value pairs: push("message", "Bonjour", "title", "Actualités") puts two
     * extras, and an odd count throws ArrayIndexOutOfBoundsException on the missing value.
     */
    private Intent push(String... keyValues) {
        Intent intent = new Intent(app, PushFragmentActivity.class);
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        return intent;
    }

    private PushFragmentActivity open(Intent intent) {
        PushFragmentActivity activity = Robolectric.buildActivity(PushFragmentActivity.class, intent).setup().get();
        // Runs the work the screen posted to the main looper during setup(), so a popup shown that
        // way is up before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void linkPushShowsItsDialogWhoseOpenButtonOpensTheWebPage() {
        // at=l with tv=p yields the link popup: the message becomes its text, ab the open button's
        // label and av the page to open.
        PushFragmentActivity activity = open(push("message", "Nouvelle édition", "title", "Actualités", "at", "l", "tv", "p",
                "av", "https://example.org/page", "ab", "Lire"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Nouvelle édition", ((TextView) dialog.findViewById(ViewIds.link_video_alert_content)).getText().toString());
        assertEquals("Lire", ((TextView) dialog.findViewById(ViewIds.link_video_open_button)).getText().toString());
        dialog.findViewById(ViewIds.link_video_open_button).performClick();

        // The open button both dismisses the popup and starts WebActivity, handing av on as an
        // extra of the same name.
        assertFalse(dialog.isShowing());
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/page", web.getStringExtra("av"));
    }

    @Test
    public void pushKindsReachTheirPopupOrScreen() {
        // With no at extra the plain flash alert shows, and its text is the message.
        open(push("message", "Bonjour", "title", "Actualités"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Bonjour", ((TextView) alert.findViewById(ViewIds.flash_alert_content)).getText().toString());
        alert.findViewById(ViewIds.flash_alert_button).performClick();
        assertFalse(alert.isShowing());
        // Dismissing the flash alert sets PushManager.dialogPushLibShowing back to 0.
        assertEquals(0, PushManager.dialogPushLibShowing);

        // After the first screen the app counts as in the foreground; clearing the flag makes the
        // next screen's start count as entering it again.
        ForegroundManager.get().foreground = false;
        // at=v with tv=d shows no popup: VideoActivity starts at once, with av as its video_path
        // extra.
        PushFragmentActivity video = open(push("message", "Film", "title", "Actualités", "at", "v", "tv", "d", "av", "https://example.org/film.mp4"));
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://example.org/film.mp4", player.getStringExtra("video_path"));

        ForegroundManager.get().foreground = false;
        open(push("message", "Info", "title", "Actualités", "at", "c", "av", "x"));
        // at=c also gives the flash alert, whose text is the message followed by " \n".
        assertEquals("Info \n", ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.flash_alert_content)).getText().toString());
    }

    @Test
    public void pushArrivingOnAnOpenScreenShowsItsPopupAtOnce() {
        // The screen is first set up with no extras, so the push reaches it only through
        // onNewIntent.
        ActivityController<PushFragmentActivity> screen = Robolectric.buildActivity(PushFragmentActivity.class, new Intent(app, PushFragmentActivity.class)).setup();
        screen.newIntent(push("message", "Vidéo", "title", "Actualités", "at", "v", "tv", "p", "av", "https://youtu.be/abcdefghijk", "ab", "Voir"));

        // The popup for the new push shows without the screen being built again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Voir", ((TextView) dialog.findViewById(ViewIds.link_video_open_button)).getText().toString());
    }

    @Test
    public void youTubeVideoPlaysInTheYouTubeScreenOnlyWithTheYouTubeApp() {
        // A watch link on youtube.com, sent with at=v and tv=d.
        Intent video = push("message", "Film", "title", "Actualités", "at", "v", "tv", "d", "av", "https://www.youtube.com/watch?v=abcdefghijk");
        // With no app installed under the YouTube package, the link opens in WebActivity.
        assertEquals(WebActivity.class.getName(), shadowOf(open(video)).getNextStartedActivity().getComponent().getClassName());

        // Registering a launcher activity under the YouTube package makes the package manager find
        // that app as installed.
        ComponentName youTube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(youTube);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(youTube, launcher);
        ForegroundManager.get().foreground = false;
        // The same push now starts YoutubeLecteurActivity, passing the link's v parameter as
        // id_video.
        Intent player = shadowOf(open(video)).getNextStartedActivity();
        assertEquals(YoutubeLecteurActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("abcdefghijk", player.getStringExtra("id_video"));
    }

    @Test
    public void pushIsIgnoredWhileABlockingUpdateIsPending() {
        // commit() writes the flag synchronously, before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cfuWillBlock", true).commit();
        open(push("message", "Bonjour", "title", "Actualités"));
        // isAlert stays 0 and getLatestDialog is null, so the push was dropped with no popup at
        // all.
        assertEquals(0, PushManager.isAlert);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
