/*
 * Exercises AutoUpdateScheduler.startAutoUpdate against a stub server that serves
 * ContentUpdateTest.MAJ as updates/42.plist. The scheduler keeps static flags, updateInProgress
 * and dialogRateIsShown, that outlive a single test, so setUp clears both first. One test expects
 * the update prompt to appear once and a second call on the same day to add no dialog. The other
 * primes the "apprater" preferences so this call is the tenth launch, then checks that rating
 * opens the store and turns further prompts off.
 */
package app.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.update.Content;
import app.update.ContentUpdateTest;
import app.update.Servers;
import stubserver.StubServer;

/** The daily automatic content update, and the rate-the-app prompt that may come before it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AutoUpdateSchedulerTest {

	private StubServer server;
	private Activity activity;
	/**
	 * Both outcomes do nothing; the tests judge the result from dialogs and preferences instead.
	 */
	private final UpdateChecker.UpdateCallback callback = new UpdateChecker.UpdateCallback() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure() {
		}
	};

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Content.install(activity);
		Servers.data(server, "updates/42.plist", ContentUpdateTest.MAJ);
		// Static flags would otherwise carry over from an earlier test and could keep a prompt
		// from showing.
		AutoUpdateScheduler.updateInProgress = false;
		AutoUpdateScheduler.dialogRateIsShown = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theUpdateIsOfferedAtMostOnceADay() throws Exception {
		AutoUpdateScheduler.startAutoUpdate(activity, false, callback);
		Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(com.emc.smartphone.R.string.update_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Number of dialogs shown so far, compared again after the second call.
		int shown = ShadowDialog.getShownDialogs().size();

		AutoUpdateScheduler.startAutoUpdate(activity, false, callback);
		// The sleep gives any background work from the second call time to post a dialog; without
		// it, an unchanged count could just mean the dialog hadn't arrived yet.
		Thread.sleep(300);
		Servers.waitFor(() -> true);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theTenthLaunchAsksForARatingAndRatingOpensTheStore() throws Exception {
		// A launch_count of 9 makes this call the tenth launch, and a first-launch time of 1 ms
		// after the epoch puts the first launch long in the past.
		activity.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 9).putLong("date_firstlaunch", 1).commit();
		AutoUpdateScheduler.startAutoUpdate(activity, false, callback);
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(com.emc.smartphone.R.string.rate_message), ((TextView) rate.findViewById(android.R.id.message)).getText().toString());

		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Servers.waitFor(() -> true);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.emc.activity", store.getDataString());
		assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
	}
}
