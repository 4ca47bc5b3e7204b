/*
 * Tests the screens the tablet home opens: the A to Z treatise list, domains, search with its
 * filters, Mon espace's treatises and favourites, the help pages and the video player. Before each
 * test, content writes three treatises into the French content database. Cardiologie T1 and
 * Neurologie T3 sit in domain 4, Médecine, and Dermatologie T2 in its sub-domain 5, Peau. It also
 * writes two articles whose titles both hold "Arythmies", indexes them for search and subscribes
 * the reader to T1. Each test opens a screen with open, acts on its views or on the latest popup
 * window, and reads the next started intent to see what the screen asked to open.
 */
package com.emc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.database.ArticleDao;
import app.database.FavorisDao;
import app.database.TraiteDao;
import app.language.AppUtils;
import app.model.Favorite;
import app.model.lang.Language;
import app.search.ArticleIndexer;
import app.support.LanguageManager;

import com.emc.adapter.RealViewSwitcher;
import com.emc.model.Article;

/**
 * The screens the tablet home opens, on three treatises (one subscribed) of one domain, with an
 * article of the same name in two of them, indexed for the search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletScreensTest {

	/**
	 * Shared by every helper; set anew in content before each test.
	 */
	private Application app;

	@Before
	public void content() {
		app = RuntimeEnvironment.getApplication();
		// Must come before the DAOs open, so the rows and index go to the French content.
		LanguageManager.getInstance().setLanguage(app, Language.FRENCH);
		ArticleDao dao = new ArticleDao(app);
		dao.open();
		// Cardiologie, Dermatologie and Neurologie start with three different letters, which gives
		// the A to Z index three sections.
		dao.database.execSQL("INSERT INTO Traite (id_traite, libelle) VALUES ('T1', 'Cardiologie'), ('T2', 'Dermatologie'), ('T3', 'Neurologie')");
		dao.database.execSQL("INSERT INTO Domaine (id_domaine, idDomaineParent, libelle_domaine, ordre) VALUES (4, 0, 'Médecine', 1), (5, 4, 'Peau', 1)");
		// Domain 5 has parent 4, so Médecine covers T1 and T3 directly and T2 through Peau.
		dao.database.execSQL("INSERT INTO DomaineHasTraites (id_domaine, id_traite, position) VALUES (4, 'T1', 1), (4, 'T3', 2), (5, 'T2', 1)");
		// A1 in T1 and B1 in T3 both match "arythmies", so the filters can be told apart by count:
		// 2 for all, 1 for one treatise, 0 for Peau.
		dao.database.execSQL("INSERT INTO Article (id_Article, codeProduit, titre, idChapitre, hasArchived, position) VALUES ('A1', 'T1', 'Arythmies', 'C1', 0, 1), ('B1', 'T3', 'Arythmies et épilepsie', 'C9', 0, 1)");
		// Indexed with the same ids and treatises as the rows, so search hits resolve to these
		// articles.
		new ArticleIndexer().indexArticles(new ArrayList<Article>(Arrays.asList(article("A1", "T1", "Arythmies"), article("B1", "T3", "Arythmies et épilepsie"))), app, dao.database);
		dao.close();
		// The reader's only subscription at first is T1; filtered searches and Mon espace's
		// treatise list depend on it.
		subscribe("T1");
		// The screens are opened from the home, as a user does
		open(EMCTabletActivity.class, new Intent(app, EMCTabletActivity.class));
	}

	/**
	 * The indexer needs every text field set; empty subtitle and summary keep search matching on
	 * the title alone.
	 */
	private static Article article(String id, String traite, String titre) {
		Article a = new Article();
		a.id = id;
		a.codeProduit = traite;
		a.titre = titre;
		a.sousTitre = "";
		a.resumeHTML = "";
		a.auteurs = "Dupont";
		return a;
	}

	/**
	 * Builds the screen through its full lifecycle, then runs its posted work so lists are filled
	 * before the test reads them.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Takes the oldest intent started on the app and removes it, so each call sees the next one;
	 * null when none was started.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * An empty treatise id searches all treatises; filtrage set to true keeps results to
	 * subscribed treatises once a reader is signed in.
	 */
	private RechercherActivity search(String text, String traite, boolean onlyMine) {
		return open(RechercherActivity.class, new Intent(app, RechercherActivity.class).putExtra("rechercherHome", text)
				.putExtra("rechercheDansTraiteID", traite).putExtra("rechercheDansTraiteLibelle", "").putExtra("filtrage", onlyMine));
	}

	private void subscribe(String traite) {
		TraiteDao subscriptions = new TraiteDao(app);
		subscriptions.open();
		Favorite subscription = new Favorite();
		subscription.id = traite;
		subscription.subtitle = "1700000000";
		// The hash is made from the same treatise id and the same string stored as subtitle.
		subscription.title = TraiteDao.generateHashKey(traite, "1700000000");
		subscription.url = "2999-01-01T00:00:00";
		subscriptions.save(subscription);
		subscriptions.close();
	}

	@Test
	public void aTouchOnTheLetterIndexOfAnEmptyFilterDoesNothing() {
		TraiteAZActivity az = open(TraiteAZActivity.class, new Intent(app, TraiteAZActivity.class));
		// The focus change builds the letter index; it has to run before the index is touched.
		az.onWindowFocusChanged(true);
		((EditText) az.findViewById(R.id.searchField)).setText("zzz");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = az.findViewById(R.id.listView);
		assertEquals(0, list.getAdapter().getCount());
		View index = az.findViewById(R.id.sectionLayout);
		// A touch on an index with no sections must leave it empty and not throw.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, az.sections.size());
	}

	@Test
	public void traitesAZListsIndexesFiltersAndOpens() {
		TraiteAZActivity az = open(TraiteAZActivity.class, new Intent(app, TraiteAZActivity.class));
		ListView list = az.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		az.onWindowFocusChanged(true);
		// Three sections, one per first letter: C, D and N.
		assertEquals(3, az.sections.size());
		// A touch at the foot of the letter index goes to the last letter's treatise
		View index = az.findViewById(R.id.sectionLayout);
		// At height - 1 the touch falls on the last of the three sections, N, which selects
		// Neurologie at position 2.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() - 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getSelectedItemPosition());

		((EditText) az.findViewById(R.id.searchField)).setText("neuro");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent sheet = nextStarted();
		assertEquals(FicheTraiteActivity.class.getName(), sheet.getComponent().getClassName());
		assertEquals("T3", sheet.getStringExtra("label"));
	}

	@Test
	public void domainesListTheTreatisesOfADomain() {
		DomainesActivity domaines = open(DomainesActivity.class, new Intent(app, DomainesActivity.class));
		// Opens domain 0, Médecine, whose list is expected to hold three treatises: T1 and T3
		// directly and T2 through Peau.
		domaines.getExpandableListView().performItemClick(domaines.getExpandableListView().getChildAt(0), 0, 0);
		ListView treatises = domaines.findViewById(R.id.domainesListView);
		assertEquals(3, treatises.getAdapter().getCount());
		treatises.performItemClick(null, 0, 0);
		assertEquals(FicheTraiteActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void searchFindsArticlesFiltersThemAndOpensOne() {
		RechercherActivity all = search("arythmies", "", false);
		ListView results = all.findViewById(R.id.searchList);
		assertEquals(2, results.getAdapter().getCount());
		// Limited to T3, only B1 remains.
		assertEquals(1, ((ListView) search("arythmies", "T3", false).findViewById(R.id.searchList)).getAdapter().getCount());
		// A signed-in reader's search keeps to the treatises they subscribe to
		AppUtils.updatePreferenceValueConnexion(app, "lecteur@example.org");
		// Signed in with filtrage true, only the subscribed T1's article A1 remains.
		assertEquals(1, ((ListView) search("arythmies", "", true).findViewById(R.id.searchList)).getAdapter().getCount());

		results.performItemClick(null, 0, 0);
		Intent article = nextStarted();
		assertEquals(FicheTraiteActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("fichearticle", article.getStringExtra("ecran"));
		// The order of the two hits is not fixed, so either id is accepted.
		assertEquals(Arrays.asList("A1", "B1").contains(article.getStringExtra("idArticle")), true);
	}

	private View lastPopup() {
		// The window manager keeps views in the order they were added, so the last one is the
		// popup that just opened.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return views.get(views.size() - 1);
	}

	@Test
	public void searchFiltersPickATreatiseAndADomain() {
		RechercherActivity search = search("arythmies", "", false);
		ListView results = search.findViewById(R.id.searchList);
		search.domaineFilterButton.performClick();
		((ListView) lastPopup().findViewById(R.id.listTraites)).performItemClick(null, 2, 2);
		assertEquals("Neurologie", search.domaineFilterButton.getText().toString());
		assertEquals(1, results.getAdapter().getCount());

		search.traiteFilterButton.performClick();
		ExpandableListView domains = lastPopup().findViewById(R.id.simpleExpandableListView);
		// Domain group 0, Médecine, spans T1 and T3, so both articles come back. Group 1 is Peau,
		// which holds only T2.
		domains.performItemClick(null, 0, 0);
		assertEquals(2, results.getAdapter().getCount());
		// Its sub-domain holds neither article
		domains.performItemClick(null, 1, 1);
		assertEquals("Peau", search.traiteFilterButton.getText().toString());
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void aSearchInMyTreatisesOpensTheArticleShown() {
		// The reader subscribes to Neurologie only
		TraiteDao subscriptions = new TraiteDao(app);
		subscriptions.open();
		// T1's subscription is removed first, so T3 is the only treatise counted as the reader's.
		subscriptions.deleteByTraite("T1");
		subscriptions.close();
		subscribe("T3");
		AppUtils.updatePreferenceValueConnexion(app, "lecteur@example.org");
		RechercherActivity search = search("arythmies", "", true);
		// Off then on runs the switch's listener, leaving the only-mine filter active.
		search.filterSwitch.setChecked(false);
		search.filterSwitch.setChecked(true);
		// The treatise filter's reset searches every treatise again, showing only mine
		search.domaineFilterButton.performClick();
		lastPopup().findViewById(R.id.reset).performClick();
		ListView results = search.findViewById(R.id.searchList);
		// With the filter reset, only the subscribed T3's article B1 remains, and it opens with T3
		// as its label.
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		Intent article = nextStarted();
		assertEquals("B1", article.getStringExtra("idArticle"));
		assertEquals("T3", article.getStringExtra("label"));
	}

	@Test
	public void monEmcListsMyTreatisesAndFavourites() {
		FavorisDao favoris = new FavorisDao(app);
		favoris.open();
		// The favourite points at A1 with flag 4.
		favoris.db.execSQL("INSERT INTO Favoris (created, article, flag) VALUES ('1700000000', 'A1', 4)");
		favoris.close();
		AppUtils.updatePreferenceValueConnexion(app, "lecteur@example.org");
		MonEmcActivity monEmc = open(MonEmcActivity.class, new Intent(app, MonEmcActivity.class).putExtra("fromApp", ""));
		ListView treatises = monEmc.findViewById(R.id.listTraitesMonEmc);
		// One row: the T1 subscription made in content.
		assertEquals(1, treatises.getAdapter().getCount());
		treatises.performItemClick(null, 0, 0);
		assertEquals("T1", nextStarted().getStringExtra("label"));

		ListView menu = monEmc.findViewById(R.id.listMenuMonEmc);
		// Menu row 1 shows the favourites page; the idle lets its list load.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView favourites = monEmc.findViewById(R.id.listFavorisMonEmc);
		assertEquals(1, favourites.getAdapter().getCount());
		favourites.performItemClick(null, 0, 0);
		assertEquals("A1", nextStarted().getStringExtra("idArticle"));
		// Its delete mode removes a favourite
		monEmc.favorisActionButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		favourites.getChildAt(0).findViewById(R.id.btDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, favourites.getAdapter().getCount());
		favoris.open();
		assertEquals(0, favoris.findAll().size());
		favoris.close();
	}

	private void assertHelpPages(Activity screen, int menuButton) {
		// The menu button opens a popup, its help item opens another, and the last popup must hold
		// a three-page pager.
		screen.findViewById(menuButton).performClick();
		lastPopup().findViewById(R.id.help).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pages(lastPopup()));
	}

	/** The number of pages of the help pager inside a view, 0 when there is none. */
	private static int pages(View view) {
		int count = 0;
		if (view instanceof RealViewSwitcher)
			return ((ViewGroup) view).getChildCount();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			count += pages(((ViewGroup) view).getChildAt(i));
		return count;
	}

	@Test
	public void eachScreenOpensTheHelpPagesFromItsMenu() {
		assertHelpPages(open(TraiteAZActivity.class, new Intent(app, TraiteAZActivity.class)), R.id.helpIcon);
		assertHelpPages(open(DomainesActivity.class, new Intent(app, DomainesActivity.class)), R.id.menuImage);
		assertHelpPages(search("", "", false), R.id.parameterrbarri);
		assertHelpPages(open(MonEmcActivity.class, new Intent(app, MonEmcActivity.class).putExtra("fromApp", "")), 2131296469);
	}

	@Test
	public void videoPlaysItsLocalFile() {
		// Only a file name is passed; the screen is expected to play intro.mp4 from the
		// VideoProdEMC folder under AppUtils.pathData().
		VideoActivity video = open(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("filename", "intro").putExtra("description", "Échographie"));
		VideoView player = video.findViewById(R.id.player);
		assertEquals(new File(AppUtils.pathData(), "VideoProdEMC/intro.mp4").getPath(), shadowOf(player).getVideoPath());
		assertEquals(View.VISIBLE, player.getVisibility());
	}
}
