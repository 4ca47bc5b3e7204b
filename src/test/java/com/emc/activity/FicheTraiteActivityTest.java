/*
 * Drives the tablet treatise sheet over a catalogue written straight into the database and an
 * article folder written to disk. content() runs async tasks inline and builds the app's cipher.
 * It inserts treatise T1 with chapters C1 and C2 (C3 nested under C2) and articles A1–A3. It then
 * writes A1's encrypted text, its figure list, two red PNGs, a table page and a PDF stub into A1's
 * folder. open() starts the sheet on T1, either on its contents or on A1, and idles the main
 * looper; tests act on the sheet's views and statics and read the next started activity, and
 * lastPopup() reaches popups through the window manager shadow.
 */
package com.emc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.database.ArticleDao;
import app.database.FavorisDao;
import app.database.NoteDao;
import app.database.TraiteDao;
import app.language.AesCipher;
import app.language.AppUtils;
import app.model.Favorite;
import app.model.lang.Language;
import app.support.LanguageManager;
import com.emc.util.PDFViewerActivity;

/**
 * The tablet treatise sheet on a treatise of two chapters whose first article is stored encrypted
 * with a figure that has a sub-image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class FicheTraiteActivityTest {

	private Application app;
	private String folder;

	@Before
	public void content() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Async tasks run on the calling thread, so loads started by the sheet have finished
		// before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LanguageManager.getInstance().setLanguage(app, Language.FRENCH);
		// The reader decrypts article files with this static cipher; A1 is encrypted below under
		// the same key.
		AppData.bouncyCastleProvider_aes_cbc = new AesCipher(AppUtils.getKC5(app));
		AppData.bouncyCastleProvider_aes_cbc.initCiphers();
		ArticleDao dao = new ArticleDao(app);
		dao.open();
		dao.database.execSQL("INSERT INTO Traite (id_traite, libelle, description) VALUES ('T1', 'Cardiologie', '')");
		// C3's second column names C2, so C3 sits inside C2 and the sheet shows only C1 and C2 as
		// groups.
		dao.database.execSQL("INSERT INTO Chapitre VALUES ('C1', '', 'T1', 'Rythme'), ('C2', '', 'T1', 'Valves'), ('C3', 'C2', 'T1', 'Mitrale')");
		String columns = "(id_Article, codeProduit, titre, sousTitre, codeFascicule, annee, auteurs, resumeHTML, indexedResume, hasIcono, hasVideo, hasComplement, idChapitre, hasArchived, position)";
		// Positions 1 to 3 give the reading order A1, A2, A3, which crosses from C1 into C3; only
		// A1 has hasIcono = 1.
		dao.database.execSQL("INSERT INTO Article " + columns + " VALUES ('A1', 'T1', 'Arythmies', '', '11-A-10', '2020', 'Dupont', '<p>Résumé</p>', '', 1, 0, 0, 'C1', 0, 1),"
				+ " ('A2', 'T1', 'Tachycardies', '', '11-A-20', '2021', 'Martin', '', '', 0, 0, 0, 'C1', 0, 2), ('A3', 'T1', 'Prolapsus', '', '11-B-10', '2021', '', '', '', 0, 0, 0, 'C3', 0, 3)");
		// A1's one outline entry links to #sec1, which the section test expects the reader to
		// scroll to.
		dao.database.execSQL("INSERT INTO PlanArticle (id_plan, id_planParent, id_article, codeLien, titre) VALUES (1, 0, 'A1', '#sec1', 'Introduction')");
		dao.close();

		folder = AppUtils.pathData() + "/EMCArticleGratuit_fr/A1/";
		new File(folder).mkdirs();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AppUtils.getKC5(app), "AES"), new IvParameterSpec(new byte[16]));
		// The stored text links to #figure/figF1, the code of the figure described in MMC.plist.
		write("article.html.Crypt.sec", cipher.doFinal("<p>Le rythme du c\u0153ur</p><a href=\"#figure/figF1\">Figure 1</a>".getBytes("UTF-8")));
		// One figure, figF1, with two image files; the second is the sub-image picked from the
		// strip.
		write("MMC.plist", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array><dict>"
				+ "<key>code</key><string>figF1</string><key>typeMMC</key><integer>1</integer><key>titre</key><string>Figure 1</string>"
				+ "<key>description</key><string>&lt;p&gt;ECG&lt;/p&gt;</string><key>isDownloaded</key><true/><key>MMCFiles</key><array>"
				+ "<dict><key>id</key><string>1</string><key>url</key><string>f1.png</string></dict>"
				+ "<dict><key>id</key><string>2</string><key>url</key><string>f1b.png</string></dict></array></dict></array></plist>").getBytes("UTF-8"));
		// Plain red images let a thumbnail be checked by the colour of one pixel.
		for (String image : new String[] { "f1.png", "f1b.png" }) {
			FileOutputStream out = new FileOutputStream(folder + image);
			Bitmap figure = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			figure.eraseColor(Color.RED);
			figure.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// Targets of the #tbl1 and doc.pdf links; the PDF holds only a header line.
		write("tbl1.html", "<table><tr><td>Doses</td></tr></table>".getBytes("UTF-8"));
		write("doc.pdf", "%PDF-1.4".getBytes("UTF-8"));
	}

	private void write(String name, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(folder + name);
		out.write(data);
		out.close();
	}

	private FicheTraiteActivity open(String ecran) {
		// precedant names the screen the sheet was opened from.
		Intent intent = new Intent(app, FicheTraiteActivity.class).putExtra("label", "T1").putExtra("ecran", ecran).putExtra("precedant", "EMCTabletActivity");
		if (ecran.equals("fichearticle"))
			intent.putExtra("idArticle", "A1");
		// setup brings the activity to resumed, and idling then completes what it posted.
		FicheTraiteActivity fiche = Robolectric.buildActivity(FicheTraiteActivity.class, intent).setup().get();
		idle();
		return fiche;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void tableOfContentsOpensADecryptedArticleAndItsNeighbours() {
		FicheTraiteActivity fiche = open("fichetraite");
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.homePanel).getVisibility());
		ExpandableListView chapters = fiche.findViewById(R.id.chapterList);
		// Two groups, because C3 is nested in C2.
		assertEquals(2, chapters.getExpandableListAdapter().getGroupCount());
		// Tapping chapter 0 (C1) lists its two articles.
		chapters.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.articlesPanel).getVisibility());
		assertEquals(2, fiche.articleListView.getAdapter().getCount());

		fiche.articleListView.performItemClick(null, 0, 0);
		idle();
		// LoadedArticle is static, so the open article is read without going through a view.
		assertEquals("A1", FicheTraiteActivity.LoadedArticle.id);
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.readerPanel).getVisibility());
		// The webview received the decrypted text, so decryption under the key above worked.
		assertTrue(shadowOf(fiche.contentWebView).getLastLoadDataWithBaseURL().data.contains("Le rythme du c\u0153ur"));
		// One outline entry comes from PlanArticle, and previous is disabled on the first article.
		assertEquals(1, fiche.outlineList.getAdapter().getCount());
		assertFalse(fiche.previousButton.isEnabled());

		fiche.nextButton.performClick();
		idle();
		assertEquals("A2", FicheTraiteActivity.LoadedArticle.id);
		assertTrue(fiche.previousButton.isEnabled());
		// Neighbours follow the treatise's order, across chapters
		fiche.nextButton.performClick();
		idle();
		assertEquals("A3", FicheTraiteActivity.LoadedArticle.id);
		// A3 is last in position order, so next is disabled.
		assertFalse(fiche.nextButton.isEnabled());
	}

	@Test
	public void articleFromAnotherScreenOpensOnItsNote() {
		Intent intent = new Intent(app, FicheTraiteActivity.class).putExtra("label", "T1").putExtra("ecran", "fichearticle")
				.putExtra("idArticle", "A1").putExtra("precedant", "MonEmcActivity").putExtra("note", "note");
		FicheTraiteActivity fiche = Robolectric.buildActivity(FicheTraiteActivity.class, intent).setup().get();
		idle();
		assertEquals("A1", FicheTraiteActivity.LoadedArticle.id);
		// The note button shows its on state.
		assertEquals(R.drawable.menu_note_on, shadowOf(fiche.noteButton.getBackground()).getCreatedFromResId());
		// What the reader writes there is kept with the article
		View editor = lastPopup();
		((EditText) editor.findViewById(R.id.notesEditText)).setText("Revoir la figure");
		editor.findViewById(R.id.fermer_fiche).performClick();
		NoteDao notes = new NoteDao(app);
		notes.open();
		// Closing the editor stores the typed text with A1.
		assertEquals("Revoir la figure", notes.findByArticle("A1").note);
		notes.close();
	}

	@Test
	public void figureLinkOpensThatFigureAndItsZoom() {
		FicheTraiteActivity fiche = open("fichearticle");
		WebView web = fiche.contentWebView;
		// Calling the client directly stands in for a tap on the figure link, which reaches it
		// with the emc: prefix.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "emc:#figure/figF1");
		idle();
		assertTrue(FicheTraiteActivity.popup_icono.isShowing());
		// figF1 is the first and only figure, index 0.
		assertEquals(0, FicheTraiteActivity.selectedFigure);

		fiche.iconoImage.performClick();
		Intent zoom = nextStarted();
		assertEquals(IconoActivity.class.getName(), zoom.getComponent().getClassName());
		// The zoom receives the full path of the selected image file and the figure title.
		assertEquals(folder + "f1.png", zoom.getStringExtra("urlimg"));
		assertEquals("Figure 1", zoom.getStringExtra("label"));

		// A sub-image chosen in the strip is the one the zoom opens
		((RelativeLayout) FicheTraiteActivity.subFigureList.getChildAt(1)).getChildAt(0).performClick();
		// After child 1 of the strip is chosen, the zoom opens f1b.png instead.
		fiche.iconoImage.performClick();
		assertEquals(folder + "f1b.png", nextStarted().getStringExtra("urlimg"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void figuresTabShowsThumbnailsAndTheTappedFigure() {
		FicheTraiteActivity fiche = open("fichearticle");
		fiche.findViewById(R.id.tabFigures).performClick();
		idle();
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.figuresPanel).getVisibility());
		// One grid cell for A1's one figure.
		assertEquals(1, fiche.figuresGrid.getAdapter().getCount());
		// The thumbnail shows the figure, not a black box
		assertEquals(Color.RED, ((Bitmap) fiche.figuresGrid.getAdapter().getItem(0)).getPixel(1, 1));
		fiche.figuresGrid.performItemClick(null, 0, 0);
		idle();
		assertTrue(FicheTraiteActivity.popup_icono.isShowing());
		// The popup draws the figure and its thumbnails
		View popup = FicheTraiteActivity.layouticono;
		// Measuring, laying out and drawing at 800 by 600 puts the figure and its thumbnails
		// through a full drawing pass before imageView1 is tapped.
		popup.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		popup.layout(0, 0, 800, 600);
		popup.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
		FicheTraiteActivity.layouticono.findViewById(R.id.imageView1).performClick();
		assertEquals(folder + "f1.png", nextStarted().getStringExtra("urlimg"));
	}

	@Test
	public void linksOpenWebPagesTablesMailAndPdf() {
		FicheTraiteActivity fiche = open("fichearticle");
		WebView web = fiche.contentWebView;
		// A web link opens the in-app browser with the URL that follows the emc: prefix.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "emc:http://www.publisher.example/page");
		Intent page = nextStarted();
		assertEquals(NavigateurWebEMC.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.publisher.example/page", page.getStringExtra("URL"));

		// A table anchor loads tbl1.html from the article folder and passes its HTML as URL2,
		// flagged with isTable.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "emc:#tbl1");
		Intent table = nextStarted();
		assertTrue(table.getStringExtra("URL2").contains("Doses"));
		assertEquals("yes", table.getStringExtra("isTable"));

		// mailto starts a send intent, and doc.pdf opens the PDF viewer.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "emc:mailto:auteur@example.org");
		assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "emc:doc.pdf");
		assertEquals(PDFViewerActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void fullScreenAndSearchInTheTreatise() {
		FicheTraiteActivity fiche = open("fichearticle");
		fiche.findViewById(R.id.fullScreenButton).performClick();
		Intent full = nextStarted();
		assertEquals(FullScreenArticleActivity.class.getName(), full.getComponent().getClassName());
		// The full-screen activity is built from the intent the sheet started, so it sees the same
		// extras.
		Robolectric.buildActivity(FullScreenArticleActivity.class, full).setup();
		// Its webview and title are statics and are read directly.
		assertTrue(shadowOf(FullScreenArticleActivity.webView_article_onFullScreen).getLastLoadDataWithBaseURL().data.contains("Le rythme du c\u0153ur"));
		assertEquals("Arythmies", FullScreenArticleActivity.txt_name_article.getText().toString());
		WebView fullWeb = FullScreenArticleActivity.webView_article_onFullScreen;
		shadowOf(fullWeb).getWebViewClient().shouldOverrideUrlLoading(fullWeb, "emc:#figure/figF1");
		idle();
		assertTrue(FullScreenArticleActivity.popup_icono.isShowing());

		EditText search = fiche.findViewById(R.id.searchTraite);
		search.setText("rythme");
		// The search action starts a search scoped to T1 with the typed query.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent scoped = nextStarted();
		assertEquals(RechercherActivity.class.getName(), scoped.getComponent().getClassName());
		assertEquals("T1", scoped.getStringExtra("rechercheDansTraiteID"));
		assertEquals("rythme", scoped.getStringExtra("rechercherHome"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fullScreenFigureWithAZoomNotYetDownloadedIsTappedTwice() throws Exception {
		// The rewritten list adds a third image, f1c.png, which is never written to the folder.
		write("MMC.plist", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array><dict>"
				+ "<key>code</key><string>figF1</string><key>typeMMC</key><integer>1</integer><key>titre</key><string>Figure 1</string>"
				+ "<key>description</key><string>&lt;p&gt;ECG&lt;/p&gt;</string><key>isDownloaded</key><true/><key>MMCFiles</key><array>"
				+ "<dict><key>id</key><string>1</string><key>url</key><string>f1.png</string></dict>"
				+ "<dict><key>id</key><string>2</string><key>url</key><string>f1b.png</string></dict>"
				+ "<dict><key>id</key><string>3</string><key>url</key><string>f1c.png</string></dict></array></dict></array></plist>").getBytes("UTF-8"));
		FicheTraiteActivity fiche = open("fichearticle");
		fiche.findViewById(R.id.fullScreenButton).performClick();
		Robolectric.buildActivity(FullScreenArticleActivity.class, nextStarted()).setup();
		WebView fullWeb = FullScreenArticleActivity.webView_article_onFullScreen;
		shadowOf(fullWeb).getWebViewClient().shouldOverrideUrlLoading(fullWeb, "emc:#figure/figF1");
		idle();
		// Thumbnail strip of the figure popup; its first child holds the figure view.
		ViewGroup figures = FullScreenArticleActivity.popup_icono.getContentView().findViewById(R.id.llthumbnailImage);
		View figure = ((ViewGroup) figures.getChildAt(0)).getChildAt(0);
		// Two taps on the figure open its detail with one thumbnail per image file, three here
		// with f1c.png included.
		figure.performClick();
		figure.performClick();
		idle();
		assertEquals(3, ((ViewGroup) FullScreenArticleActivity.popup_icono.getContentView().findViewById(R.id.llthumbnailScroll)).getChildCount());
	}

	private View lastPopup() {
		// Each popup is a window added through the window manager, so the last view is the popup
		// opened most recently; get throws if no window has been added.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return views.get(views.size() - 1);
	}

	@Test
	public void readerSetsTheFontSizeRatesAndJumpsToASection() {
		FicheTraiteActivity fiche = open("fichearticle");
		fiche.findViewById(R.id.fontButton).performClick();
		((ViewGroup) lastPopup().findViewById(R.id.scroller)).getChildAt(2).performClick();
		// The third option of the font popup (index 2) gives TextSize.LARGEST and a stored
		// fontSize of 3.
		assertEquals(WebSettings.TextSize.LARGEST, fiche.contentWebView.getSettings().getTextSize());
		assertEquals(3, AppUtils.fontSize);

		fiche.findViewById(R.id.favorisButton).performClick();
		RatingBar rating = lastPopup().findViewById(R.id.ratingbar);
		// Calling the listener directly stands in for a touch; a rating of 4 is saved with A1.
		rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
		FavorisDao favoris = new FavorisDao(app);
		favoris.open();
		assertEquals(4, favoris.findByArticle("A1").rating);
		favoris.close();

		fiche.findViewById(R.id.planButton).performClick();
		// The outline list of the plan popup, looked up by its raw view id.
		ListView sections = lastPopup().findViewById(2131296906);
		sections.performItemClick(null, 0, 0);
		// The entry's codeLien #sec1 loses its # and becomes the argument of goToByScroll.
		assertEquals("javascript:goToByScroll('sec1')", shadowOf(fiche.contentWebView).getLastLoadedUrl());
	}

	@Test
	public void downloadNeedsAnActiveUntamperedSubscription() {
		// With no subscription to T1, the download button is hidden.
		assertEquals(View.GONE, open("fichetraite").downloadButton.getVisibility());

		TraiteDao subscriptions = new TraiteDao(app);
		subscriptions.open();
		Favorite subscription = new Favorite();
		subscription.id = "T1";
		subscription.subtitle = "1700000000";
		// A leading 0 makes the title differ from the generated hash, so this subscription is not
		// honoured and the button stays hidden.
		subscription.title = "0" + TraiteDao.generateHashKey("T1", "1700000000");
		subscription.url = "2999-01-01T00:00:00";
		subscriptions.save(subscription);
		assertEquals(View.GONE, open("fichetraite").downloadButton.getVisibility());

		// The rejected row is deleted before the valid one is saved, leaving a single T1
		// subscription.
		subscriptions.deleteByTraite("T1");
		subscription.title = TraiteDao.generateHashKey("T1", "1700000000");
		subscriptions.save(subscription);
		subscriptions.close();
		FicheTraiteActivity fiche = open("fichetraite");
		assertEquals(View.VISIBLE, fiche.downloadButton.getVisibility());
		fiche.downloadButton.performClick();
		assertEquals(DownloadServiceTraite.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The download is queued with one path per article of T1, three here.
		assertEquals(3, AppUtils.path.length);
	}
}
