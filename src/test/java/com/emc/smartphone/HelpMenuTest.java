/*
 * Tests for the help menu behind the Mon espace logo and for the intro video it starts. setUp
 * installs the content, opens the main screen without a server and starts tab 4. openedFromMenu
 * taps the logo, then taps a menu item wherever it is shown, and returns the activity intent the
 * app recorded for that item.
 */
package com.emc.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.language.AppUtils;
import com.emc.activity.LangugeActivity;

/** Mon espace's help menu (the logo) and the intro video it plays. */
@RunWith(RobolectricTestRunner.class)
public class HelpMenuTest {

	private MonEMCActivity monEmc;

	@Before
	public void setUp() throws Exception {
		Phone.install();
		Phone.main();
		MainSmartphone.changeSelectedTab(4);
		monEmc = Phone.tab();
	}

	static void choose(int id) {
		// shown() searches every window, so it finds items that sit in the popup menu rather than
		// in the screen. idle() then runs the work the tap posted.
		Phone.<View>shown(id).performClick();
		Phone.idle();
	}

	Intent openedFromMenu(int item) {
		monEmc.logoImage.performClick();
		choose(item);
		// Reading the next started activity also removes it from the record, so each call sees
		// only the intent its own item produced.
		return shadowOf(Phone.app).getNextStartedActivity();
	}

	@Test
	public void helpMenuItems() {
		assertEquals("file:///android_asset/mentionLegal/mentionsLegales_iphone.html", openedFromMenu(R.id.legal).getStringExtra("URL"));
		assertEquals(WebViewSmart.class.getName(), openedFromMenu(R.id.fag).getComponent().getClassName());
		Intent language = openedFromMenu(R.id.switchlang);
		assertEquals(LangugeActivity.class.getName(), language.getComponent().getClassName());
		assertTrue(language.getBooleanExtra("from_params", false));

		// Help shows the help pages over the screen until they are closed
		monEmc.logoImage.performClick();
		choose(R.id.help);
		assertTrue(monEmc.helpPopup.isShowing());
		// The logo stays disabled while the help popup shows, and closing the popup with buttonAu
		// enables it again.
		assertFalse(monEmc.logoImage.isEnabled());
		// The first child of helpAnimation holds the help pages.
		ViewGroup pages = (ViewGroup) Phone.<ViewGroup>shown(R.id.helpAnimation).getChildAt(0);
		assertEquals(3, pages.getChildCount());
		choose(R.id.buttonAu);
		assertFalse(monEmc.helpPopup.isShowing());
		assertTrue(monEmc.logoImage.isEnabled());
	}

	@Test
	public void theDemoPlaysTheIntroVideo() {
		Intent demo = openedFromMenu(R.id.aide);
		// The demo intent is only recorded, so it is run here to get the video screen.
		VideoActivity video = (VideoActivity) Phone.start(demo);
		assertEquals("https://media.example/videos/intro.mp4", shadowOf(video.videoView).getVideoPath());
		assertFalse(AppUtils.getValueAutoUpdate(Phone.app));
		// One toggle hides the close button. The second toggle brings it back so that it can be
		// tapped.
		video.toggleButton.performClick();
		assertEquals(View.GONE, video.closeButton.getVisibility());
		video.toggleButton.performClick();
		video.closeButton.performClick();
		assertTrue(video.isFinishing());
	}
}
