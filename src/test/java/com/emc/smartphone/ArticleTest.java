/*
 * Opens FicheTraiteSmart for treatise "10" on article "1000" as a search hit would, after the
 * Phone helpers install content and start the main screen. Tests then drive the article's tabs,
 * its toolbar dialogs, the links handled by its WebView client, and a rotation. State is read
 * through Robolectric shadows: the HTML passed to loadDataWithBaseURL, the next started activity,
 * and the PDF bytes left in FragmentNavigator's stream. Only the video part starts a StubServer,
 * so tearDown stops one only when it is set.
 */
package com.emc.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.database.FavorisDao;
import app.database.NoteDao;
import app.language.AppUtils;
import app.support.FragmentNavigator;
import app.update.Servers;
import com.emc.activity.ServiceDownloaderVideo;
import com.emc.customViews.ZommingImageView;
import com.emc.util.PDFViewerActivity;
import stubserver.StubServer;

/** The phone's article display (ShowFicheArticle on the treatise sheet) of article 1000. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/**
	 * The controller is kept so that a test can send a configuration change to the same activity.
	 */
	private ActivityController<FicheTraiteSmart> controller;
	private FicheTraiteSmart fiche;
	private StubServer server;

	/** The sheet as a search hit opens it. */
	@Before
	public void open() throws Exception {
		Phone.install();
		Phone.main();
		// These extras match the ones a launch from RechercherActivity carries.
		Intent intent = new Intent(Phone.app, FicheTraiteSmart.class).putExtra("label", "10").putExtra("ecran", "fichearticle")
				.putExtra("precedant", "RechercherActivity").putExtra("idArticle", "1000");
		controller = Robolectric.buildActivity(FicheTraiteSmart.class, intent).setup();
		fiche = controller.get();
		// Runs pending work so the article has loaded before any test reads it.
		Phone.idle();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Pointer i gets id i. Pointer 0 sits at x0 and every other pointer at x1, all at y 500, so
	 * calls with pointers 1 or 2 model a one- or two-finger touch.
	 */
	static MotionEvent pinch(long time, int action, int pointers, float x0, float x1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 500;
		}
		// Trailing arguments: no meta or button state, precision 1 on both axes, device 0, and no
		// edge flags, source or flags.
		return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static String html(WebView view) {
		// The HTML of the last loadDataWithBaseURL call on the view.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	static Intent started(Class<?> type) {
		Intent intent = shadowOf(Phone.app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String pdf() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// transferTo reads the stream to its end, so each opened PDF can be read only once.
		FragmentNavigator.getInstance().stream.transferTo(out);
		return out.toString("UTF-8");
	}

	@Test
	public void decryptedArticleAndItsTabs() throws Exception {
		// Child 2 of the flipper is the article view, which the search hit opens directly.
		assertEquals(2, fiche.viewFlipper.getDisplayedChild());
		// The escapes spell œ and é, which keeps the source ASCII.
		assertTrue(html(fiche.webView).contains("Le c\u0153ur d\u00e9faillant"));

		fiche.findViewById(R.id.tabFigures).performClick();
		Phone.idle();
		GridView grid = fiche.findViewById(R.id.imagegridActivity);
		assertEquals(1, grid.getAdapter().getCount());
		Phone.click(grid, 0);
		IconoActivity icono = Phone.next(IconoActivity.class);
		assertEquals("Figure 1", icono.getIntent().getStringExtra("title"));
		// A tap on the figure turns to its full view, which zooms on a pinch
		icono.mainImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The tap switches the flipper to child 1, the zoomable full view.
		Phone.idle();
		assertEquals(1, icono.imageFlipper.getDisplayedChild());
		ZommingImageView full = (ZommingImageView) icono.fullImageView;
		float[] values = new float[9];
		full.getImageMatrix().getValues(values);
		// The scale the image is fitted at, before the pinch.
		float fitted = values[Matrix.MSCALE_X];
		long t = SystemClock.uptimeMillis();
		full.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 1, 300, 700));
		// ACTION_POINTER_DOWN with index 1 shifted in marks the second finger landing.
		full.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300, 700));
		for (int step = 1; step <= 4; step++) {
			// Each move spreads the fingers 50 outward on each side. They start 400 apart (300 and
			// 700) and end 800 apart (100 and 900) after four steps, doubling the span.
			full.dispatchTouchEvent(pinch(t + step * 20, MotionEvent.ACTION_MOVE, 2, 300 - 50 * step, 700 + 50 * step));
		}
		full.getImageMatrix().getValues(values);
		assertTrue(full.zoom > 1.5f);
		// The matrix scale must equal the fitted scale times zoom, within 0.01.
		assertEquals(fitted * full.zoom, values[Matrix.MSCALE_X], 0.01f);

		// A video not yet on the device comes from the server with its progress popup, then plays
		File mp4 = new File(AppUtils.pathData() + "/VideoProdEMC/v1.mp4");
		// Deleting the file forces the play button to download the video first.
		mp4.delete();
		server = Phone.startServer();
		// The server answers videos/v1.mp4 with the text "mp4 data", which is checked on disk
		// below.
		Servers.data(server, "videos/v1.mp4", "mp4 data");
		fiche.findViewById(R.id.tabVideos).performClick();
		ListView videos = fiche.findViewById(R.id.videoList);
		Phone.click(videos, 0);
		Button play = videos.getChildAt(0).findViewById(R.id.item_list_art_mag_read);
		play.performClick();
		assertTrue(ShowFicheArticle.getInstance().videoPopup.isShowing());
		// Runs the download service the click started, until its progress popup closes.
		Servers.runStartedService(ServiceDownloaderVideo.class, () -> !ShowFicheArticle.getInstance().videoPopup.isShowing());
		assertEquals("mp4 data", new String(Files.readAllBytes(mp4.toPath()), "UTF-8"));
		// Now that the file is on the device, the same play button opens VideoActivity instead.
		Phone.click(videos, 0);
		play.performClick();
		VideoActivity video = Phone.next(VideoActivity.class);
		assertEquals(AppUtils.pathData() + "/VideoProdEMC/v1.mp4", shadowOf(video.videoView).getVideoPath());

		fiche.findViewById(R.id.tabComplements).performClick();
		Phone.click((ListView) fiche.findViewById(R.id.complementList), 0);
		ListView complements = fiche.findViewById(R.id.complementList);
		complements.getChildAt(0).findViewById(R.id.item_list_art_mag_read).performClick();
		Phone.idle();
		started(PDFViewerActivity.class);
		// The complement's whole content is the text "%PDF-1.4".
		assertEquals("%PDF-1.4", pdf());

		fiche.findViewById(R.id.tabOutline).performClick();
		Phone.click((ListView) fiche.findViewById(R.id.outlineList), 0);
		// An outline entry scrolls the WebView through a JavaScript call with the section id.
		assertEquals("javascript:goToByScroll('sec1')", shadowOf(fiche.webView).getLastLoadedUrl());
	}

	@Test
	public void fontSizeFavouriteAndNote() {
		fiche.findViewById(R.id.fontSizeButton).performClick();
		ViewGroup sizes = Phone.shown(R.id.scroller);
		// The third size sets fontSize 3, and the WebView text zoom follows at 300.
		sizes.getChildAt(2).performClick();
		assertEquals(3, AppUtils.fontSize);
		assertEquals(300, fiche.webView.getSettings().getTextZoom());

		fiche.findViewById(R.id.favorisButton_article).performClick();
		RatingBar stars = Phone.shown(R.id.ratingbar);
		for (int i = 0; i < 3; i++) {
			// Three key presses take the stars from 0 to 3, and the rating is stored for article
			// 1000 straight away.
			stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		FavorisDao favoris = new FavorisDao(Phone.app);
		favoris.open();
		assertEquals(3, favoris.findByArticle("1000").rating);

		fiche.findViewById(R.id.noteButton).performClick();
		EditText note = Phone.shown(R.id.notesEditText);
		note.setText("À revoir");
		// Closing the note dialog saves its text under the article.
		Phone.<View>shown(R.id.fermer_fiche).performClick();
		NoteDao notes = new NoteDao(Phone.app);
		notes.open();
		assertEquals("À revoir", notes.findByArticle("1000").note);
	}

	@Test
	public void linksOpenTheirScreens() throws Exception {
		WebViewClient client = shadowOf(fiche.webView).getWebViewClient();
		// Links use the "emc:" prefix; a web address after it opens WebViewSmart on that address.
		client.shouldOverrideUrlLoading(fiche.webView, "emc:http://www.example.org/");
		WebViewSmart web = Phone.next(WebViewSmart.class);
		assertEquals("http://www.example.org/", shadowOf(web.webView).getLastLoadedUrl());

		// An in-article table anchor shows the table's HTML with the back button hidden.
		client.shouldOverrideUrlLoading(fiche.webView, "emc:#tbl1");
		web = Phone.next(WebViewSmart.class);
		assertTrue(html(web.webView).contains("Doses"));
		assertEquals(View.GONE, web.backButton.getVisibility());

		// A figure link opens IconoActivity positioned on that figure's code.
		client.shouldOverrideUrlLoading(fiche.webView, "emc:#figure/figF1");
		IconoActivity icono = Phone.next(IconoActivity.class);
		assertEquals("Figure 1", icono.titleView.getText().toString());
		assertEquals("figF1", icono.imageArticles.get(IconoActivity.iconoIndex).code);

		// Offline, a web link only says so
		shadowOf(Phone.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		client.shouldOverrideUrlLoading(fiche.webView, "emc:http://www.example.org/");
		// Offline, no activity starts; only the no-internet dialog appears.
		assertEquals(null, shadowOf(Phone.app).getNextStartedActivity());
		assertEquals(fiche.getString(R.string.noInternetBody), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A PDF link opens the viewer the same way as a complement does.
		client.shouldOverrideUrlLoading(fiche.webView, "emc:doc.pdf");
		Phone.idle();
		started(PDFViewerActivity.class);
		assertEquals("%PDF-1.4", pdf());
	}

	@Test
	public void turnedSidewaysTheArticleFillsTheScreen() {
		// The flag is already true before the configuration change.
		assertTrue(AppUtils.isLandscape);
		WebView portrait = fiche.webView;
		Configuration land = new Configuration(fiche.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The change goes to the same activity instance that fiche holds.
		controller.configurationChange(land);
		Phone.idle();
		// fiche still refers to the first activity, so a new webView shows the article view was
		// rebuilt in that activity, with the HTML loaded again.
		assertNotSame(portrait, fiche.webView);
		assertTrue(html(fiche.webView).contains("Le c\u0153ur d\u00e9faillant"));
	}
}
