/*
 * Tests for the home tab. setUp installs the content and starts the server but does not open the
 * main screen, so a test can set preferences first. Tabs are started through Phone.tab(), and
 * started activities are checked through the intents the app records. The push test hands the
 * running home a new intent with push extras and counts how many times its target is opened.
 */
package com.emc.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.language.AppUtils;
import com.melvirex.activity.VideoActivity;
import com.melvirex.activity.WebActivity;

/** The phone's home tab: search box, my treatises, tutorial pages and first-start help; a push opened on the home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		Phone.install();
		Phone.startServer();
	}

	@After
	public void tearDown() {
		Phone.server.stop();
	}

	@Test
	public void theSearchBoxHandsItsTextToTheSearchTab() {
		Phone.main();
		HomeActivity home = Phone.tab();
		home.searchField.setText("cardiaque");
		// The search action switches the tab host to tab 3. Phone.tab() then starts the search
		// screen with the text. Two titles contain "cardiaque": Insuffisance cardiaque (1000) and
		// Épilepsie cardiaque (1100).
		home.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(3, MainSmartphone.tabHost.getCurrentTab());
		RechercheActivity search = Phone.tab();
		assertEquals("cardiaque", search.searchField.getText().toString());
		ListView results = search.resultList;
		assertEquals(2, results.getAdapter().getCount());
	}

	@Test
	public void myTreatisesOpenATreatise() throws Exception {
		Phone.main();
		Phone.signIn();
		// signIn leaves tab 4 selected. Going back to tab 0 and calling tab() restarts the home,
		// so it reads the new subscription.
		MainSmartphone.changeSelectedTab(0);
		HomeActivity home = Phone.tab();
		RecyclerView list = home.findViewById(R.id.item_list);
		// A RecyclerView creates no child rows until it is measured and laid out. Without this,
		// getChildAt(0) would be null.
		list.measure(1000, 1000);
		list.layout(0, 0, 1000, 1000);
		TextView first = list.getChildAt(0).findViewById(R.id.rowLabel);
		assertEquals("Cardiologie", first.getText().toString());
		list.getChildAt(0).performClick();
		Intent intent = shadowOf(Phone.app).getNextStartedActivity();
		assertEquals(FicheTraiteSmart.class.getName(), intent.getComponent().getClassName());
		// The "label" extra carries the id of the treatise to open.
		assertEquals("10", intent.getStringExtra("label"));
	}

	@Test
	public void tutorialPagesAndFirstStartHelp() {
		// The help preference is set before main() so that the first start shows the help popup.
		// Closing the popup clears the preference again.
		AppUtils.updatePreferenceValueHelp(Phone.app);
		Phone.main();
		HomeActivity home = Phone.tab();
		assertEquals(3, home.pager.getAdapter().getCount());
		home.pager.setCurrentItem(2);
		// The dot for the current page takes emcopblue, and the other dots stay grey3.
		assertEquals(home.getResources().getColor(R.color.emcopblue), home.dots[2].getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.grey3), home.dots[0].getCurrentTextColor());

		// The help popup is posted with a delay, so the clock is moved forward by 300 ms before it
		// is checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(home.helpPopup.isShowing());
		home.helpPopup.getContentView().findViewById(R.id.closeDetail).performClick();
		assertFalse(home.helpPopup.isShowing());
		assertFalse(AppUtils.getValueHelp(Phone.app));
	}

	@Test
	public void aPushOpenedWhileTheHomeIsShownOpensItsTargetOnce() {
		Phone.main();
		// Each row gives the push's "at" value, the target URL for "av" and the activity class
		// that should open.
		for (String[] push : new String[][] { { "l", "https://example.org/page", WebActivity.class.getName() },
				{ "v", "https://example.org/film.mp4", VideoActivity.class.getName() } }) {
			// The notification is tapped: the home in front gets the push as a new intent
			Phone.controller.pause().newIntent(new Intent(Phone.app, MainSmartphone.class).putExtra("message", "Nouveau").putExtra("title", "Actualités")
					.putExtra("at", push[0]).putExtra("tv", "d").putExtra("av", push[1])).resume();
			// pause, newIntent and resume replay what happens when a notification is tapped while
			// the home is in front.
			Phone.idle();
			int opened = 0;
			// Drains every recorded start and counts those of the expected class. The count must
			// be exactly one, so a double open fails, and the draining leaves nothing behind for
			// the next push.
			for (Intent i; (i = shadowOf(Phone.app).getNextStartedActivity()) != null; ) {
				opened += i.getComponent() != null && i.getComponent().getClassName().equals(push[2]) ? 1 : 0;
			}
			assertEquals(1, opened);
		}
	}
}
