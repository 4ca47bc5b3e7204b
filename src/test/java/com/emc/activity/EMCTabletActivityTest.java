/*
 * Opens the tablet home over a hand-built catalogue and checks where each tile leads. content()
 * writes two treatises, one chapter, one article and one domain holding both treatises. It then
 * saves a subscription to T2 whose key is generated from its id and subtitle. open() builds a
 * screen and click() taps a view, both draining the main looper so posted work runs, and click()
 * returns the next activity the app started. The help test swipes the overlay's pager with
 * synthetic touches and checks the dots and label after each move.
 */
package com.emc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.database.ArticleDao;
import app.database.TraiteDao;
import app.language.AppUtils;
import app.model.Favorite;
import app.model.lang.Language;
import app.ui.TraiteViewHolder;
import app.support.LanguageManager;

/** The tablet home and the screens its tiles open, on a catalogue of two treatises, one subscribed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class EMCTabletActivityTest {

	private Application app;

	@Before
	public void content() {
		app = RuntimeEnvironment.getApplication();
		// French is set before any screen opens, so the screens load in that language.
		LanguageManager.getInstance().setLanguage(app, Language.FRENCH);
		ArticleDao dao = new ArticleDao(app);
		dao.open();
		dao.database.execSQL("INSERT INTO Traite (id_traite, libelle) VALUES ('T1', 'Cardiologie'), ('T2', 'Neurologie')");
		dao.database.execSQL("INSERT INTO Chapitre VALUES ('C1', '', 'T1', 'Rythme')");
		dao.database.execSQL("INSERT INTO Article (id_Article, codeProduit, titre, idChapitre, hasArchived, position) VALUES ('1000', 'T1', 'Arythmies', 'C1', 0, 1)");
		dao.database.execSQL("INSERT INTO Domaine (id_domaine, idDomaineParent, libelle_domaine, ordre) VALUES (4, 0, 'Médecine', 1)");
		dao.database.execSQL("INSERT INTO DomaineHasTraites (id_domaine, id_traite, position) VALUES (4, 'T1', 1), (4, 'T2', 2)");
		dao.close();
		TraiteDao subscriptions = new TraiteDao(app);
		subscriptions.open();
		Favorite subscription = new Favorite();
		subscription.id = "T2";
		subscription.subtitle = "1700000000";
		// The title holds the hash generated from id and subtitle; a subscription whose title does
		// not match is not honoured, as the sheet's download test shows.
		subscription.title = TraiteDao.generateHashKey("T2", "1700000000");
		// The url field carries a far-future timestamp, so the subscription counts as active.
		subscription.url = "2999-01-01T00:00:00";
		subscriptions.save(subscription);
		subscriptions.close();
	}

	private Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work the click posted to the main thread before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric returns null here when nothing was started.
		return shadowOf(app).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void tilesOpenTheirScreens() {
		EMCTabletActivity home = open(EMCTabletActivity.class, new Intent(app, EMCTabletActivity.class));

		TraiteAZActivity az = open(TraiteAZActivity.class, click(home, R.id.btnTraiteAZ));
		// Both treatises appear in the A–Z list.
		assertEquals(2, ((ListView) az.findViewById(R.id.listView)).getAdapter().getCount());

		DomainesActivity domaines = open(DomainesActivity.class, click(home, R.id.btnDomaines));
		// The one domain row gives one group, with both treatises inside it.
		assertEquals(1, domaines.getExpandableListView().getExpandableListAdapter().getGroupCount());

		Intent search = click(home, R.id.btnRecherche);
		// From the home, search is not scoped to a treatise, so the scope extra is empty.
		assertEquals("", search.getStringExtra("rechercheDansTraiteID"));
		open(RechercherActivity.class, search);

		open(MonEmcActivity.class, click(home, R.id.btnMonEmc));
	}

	@Test
	public void subscribedTreatiseOpensItsSheet() {
		// Storing a login makes the home show the user's subscriptions.
		AppUtils.updatePreferenceValueConnexion(app, "lecteur@example.org");
		EMCTabletActivity home = open(EMCTabletActivity.class, new Intent(app, EMCTabletActivity.class));
		RecyclerView subscribed = home.findViewById(R.id.trailRecyclerView);
		// Only T2 is subscribed, so traites holds one entry.
		assertEquals(1, home.traites.size());
		assertTrue(subscribed.getAdapter().getItemCount() > 0);
		((TraiteViewHolder) subscribed.findViewHolderForAdapterPosition(0)).container.performClick();
		Intent sheet = shadowOf(app).getNextStartedActivity();
		assertEquals(FicheTraiteActivity.class.getName(), sheet.getComponent().getClassName());
		assertEquals("T2", sheet.getStringExtra("label"));
	}

	@Test
	public void discoverOpensTheFreeArticleInItsTreatise() {
		EMCTabletActivity home = open(EMCTabletActivity.class, new Intent(app, EMCTabletActivity.class));
		Intent sheet = click(home, R.id.layout_decouvrir);
		assertEquals(FicheTraiteActivity.class.getName(), sheet.getComponent().getClassName());
		assertEquals("T1", sheet.getStringExtra("label"));
		// The discover tile opens T1 on the free article id.
		assertEquals(AppUtils.getIDArticleGratuit(), sheet.getStringExtra("idArticle"));
	}

	private static void swipe(View pages, int direction) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++) {
			// Three events 10 ms apart, all at y 100: down at x 400, move to 400 + 150d, up at 400
			// + 300d. With direction -1 that is 400, 250, 100, a leftward drag to the next page.
			MotionEvent event = MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 400 + direction * 150 * i, 100, 0);
			pages.dispatchTouchEvent(event);
		}
		// The screen draws the frames of the scroll: the page is settled on the last one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// A 1 by 1 bitmap is enough, since only the drawing pass matters and not its pixels.
		Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		((View) pages.getParent()).draw(frame);
		((View) pages.getParent()).draw(frame);
	}

	private static void assertPage(EMCTabletActivity home, int dot, int label) {
		View help = home.helpPopup.getContentView();
		// The current page's dot is the one given the indicator drawable, and the label must match
		// the page's string.
		assertEquals(R.drawable.indicator, shadowOf(help.findViewById(dot).getBackground()).getCreatedFromResId());
		assertEquals(home.getString(label), ((TextView) help.findViewById(R.id.help_textslider)).getText().toString());
	}

	@Test
	public void helpOverlayShowsAndCloses() {
		EMCTabletActivity home = open(EMCTabletActivity.class, new Intent(app, EMCTabletActivity.class));
		// showHelpOverlay is static and takes the activity explicitly.
		EMCTabletActivity.showHelpOverlay(home);
		assertTrue(home.helpPopup.isShowing());
		// Its three pages follow a swipe, and the dots and the label follow the page
		View pages = ((ViewGroup) home.helpPopup.getContentView().findViewById(R.id.helpAnimation)).getChildAt(0);
		// Starting on the first page, a leftward swipe reaches the page with the third dot, a
		// second reaches the fourth, and a rightward one steps back.
		swipe(pages, -1);
		assertPage(home, R.id.help_image3, R.string.mouvelles);
		swipe(pages, -1);
		assertPage(home, R.id.help_image4, R.string.abonnements);
		swipe(pages, 1);
		assertPage(home, R.id.help_image3, R.string.mouvelles);
		home.helpPopup.getContentView().findViewById(R.id.buttonAu).performClick();
		assertEquals(false, home.helpPopup.isShowing());
		// Closing the overlay leaves the help icon visible on the home.
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageHelp).getVisibility());
	}
}
