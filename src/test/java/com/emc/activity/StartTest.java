/*
 * Runs the app's start from its launcher intent on a tablet and on a phone, against a local
 * server. prepareDevice first mounts storage with room, grants the permissions and writes an OBB
 * zip built with the app's own schema and indexer. start then follows each activity the app starts
 * and picks the first language on the language screen. It saves a screenshot of each screen, and
 * stops at a home screen or when no next activity comes. assertContentInstalled checks that the
 * database, the search index and the free article were copied out of the OBB. The server and the
 * system property are set once for the class; newProcess resets the splash's static flags before
 * each test.
 */
package com.emc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import app.database.ArticleDatabase;
import app.language.AppUtils;
import app.model.lang.Language;
import app.search.ArticleIndexer;
import app.support.LanguageManager;
import app.support.ObbFileCopier;

import com.emc.model.Article;
import com.emc.smartphone.HomeActivity;
import com.emc.smartphone.MainSmartphone;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/**
 * The app's start as a device runs it, on a tablet and on a phone: storage mounted, the permissions
 * granted at install, the OBB the store downloads in place and the stand-in server up. It launches
 * the launcher entry, follows each screen the app opens, picks French on the language screen, and
 * prints each screen and draws it to target/start-&lt;device&gt;-&lt;n&gt;-&lt;screen&gt;.png.
 * Run alone: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * One server for the whole class, started before the first test and stopped after the last.
	 */
	static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Set before the server starts and before any activity is built, so code reading
		// emc.server.url sees the local https address on port 8766.
		System.setProperty("emc.server.url", "https://127.0.0.1:8766/");
		// Serves from an empty temporary folder.
		server = new StubServer(Files.createTempDirectory("stub").toFile()).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A new process: the splash's static findings start over. */
	@Before
	public void newProcess() {
		// These statics outlive one test in the JVM; without the reset the second test would start
		// as if content had already been found.
		SplashScreen.firstRun = true;
		SplashScreen.existBdd = SplashScreen.existIndex = SplashScreen.exist_article = false;
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletPicksLanguageInstallsContentAndReachesItsHome() throws Exception {
		prepareDevice();
		// A first launch passes through the language screen before the tablet home.
		assertEquals(Arrays.asList("SplashScreen", "LangugeActivity", "EMCTabletActivity"), start("tablet"));
		assertContentInstalled();
		// The next launch finds the content and goes straight home.
		assertEquals(Arrays.asList("SplashScreen", "EMCTabletActivity"), start("tablet-again"));
	}

	@Test
	public void phonePicksLanguageInstallsContentAndReachesItsHome() throws Exception {
		prepareDevice();
		// On the phone, the tab screen MainSmartphone hands over to its first tab, HomeActivity.
		assertEquals(Arrays.asList("SplashScreen", "LangugeActivity", "MainSmartphone", "HomeActivity"), start("phone"));
		assertContentInstalled();
	}

	static void assertContentInstalled() {
		Application app = RuntimeEnvironment.getApplication();
		// Each check is something makeObb built and then deleted from the app's folders, so only a
		// copy out of the OBB can make it pass.
		assertTrue(AppUtils.isOBBMounted(app));
		assertTrue(app.getDatabasePath("EMC_fr3.4.6.db").length() > 0);
		assertTrue(new File(app.getApplicationInfo().dataDir, "indexProdEMC_fr/segments.gen").exists());
		assertTrue(new File(AppUtils.pathData(), "EMCArticleGratuit_fr/1000/article.html.Crypt.sec").exists());
	}

	/** Launches the app and returns the screens it shows, up to its home screen. */
	static List<String> start(String device) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<String> screens = new ArrayList<>();
		// The same intent a launcher would send, so the first screen is whichever the manifest
		// declares.
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (next != null) {
			// Builds the class the intent names and passes the intent through, so each screen gets
			// the extras the previous one sent.
			Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			String name = activity.getClass().getSimpleName();
			screens.add(name);
			// Runs the screen's posted startup work before it is named and drawn.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("StartTest " + device + ": " + name);
			shoot(activity, "target/start-" + device + "-" + screens.size() + "-" + name + ".png");
			// Either home screen ends the run, so a launch always stops there rather than waiting
			// on nextScreen.
			if (activity instanceof EMCTabletActivity || activity instanceof HomeActivity) {
				break;
			}
			if (activity instanceof MainSmartphone) {
				// Robolectric's tab host keeps the tabs without running them: the current tab's
				// screen is started here, as the tab host would.
				TabHost tabs = activity.findViewById(R.id.tabhost);
				next = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
				continue;
			}
			if (activity instanceof LangugeActivity) {
				RecyclerView languages = activity.findViewById(R.id.recycler_view);
				// The first row is picked and btn_language confirms it; the class's run relies on
				// that row being French.
				languages.getChildAt(0).performClick();
				activity.findViewById(R.id.btn_language).performClick();
			}
			// null ends the loop, and the list returned then ends at the last screen that opened.
			next = nextScreen(app);
		}
		return screens;
	}

	/**
	 * Polls up to 600 times. Each round moves the main looper clock 100 ms and also sleeps 100 ms,
	 * so background threads get about a minute of real time. null means nothing started in that
	 * time.
	 */
	static Intent nextScreen(Application app) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		return null;
	}

	static void shoot(Activity activity, String file) throws Exception {
		// The decor view must already be laid out: a zero width or height makes
		// Bitmap.createBitmap throw. The target folder must exist, or FileOutputStream fails.
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Storage mounted with room, the permissions granted, and the store's OBB file. */
	static void prepareDevice() throws Exception {
		mountStorage();
		// The OBB goes under external storage's Android/obb folder for this package, where the app
		// looks for it; makeObb needs the storage mounted first.
		makeObb(RuntimeEnvironment.getApplication(), new File(Environment.getExternalStorageDirectory(), "Android/obb/com.emc.activity/main.125.com.emc.activity.obb"));
	}

	/** Storage mounted with room and the permissions granted. */
	public static void mountStorage() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 << 20 = 1048576 blocks, all free and available, on both the data folder and the
		// external files folder, so space checks pass.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
		ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20);
		// Covers both the media permissions of newer Android versions and the older storage ones,
		// so the start asks for none whatever the SDK level.
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
				Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.DISABLE_KEYGUARD);
	}

	/**
	 * The OBB as the store delivers it: a zip whose data/ folder holds the content database of each
	 * language, its search index (each file name behind an extra "a") and its free article. The
	 * content is made with the app's own schema and indexer, then removed from the app's folders.
	 */
	static void makeObb(Application app, File obb) throws Exception {
		// French makes the database and index built below the fr ones, which are read back as
		// EMC_fr3.4.6.db and indexProdEMC_fr.
		LanguageManager.getInstance().setLanguage(app, Language.FRENCH);
		ArticleDatabase content = new ArticleDatabase(app, null);
		SQLiteDatabase db = content.getWritableDatabase();
		db.execSQL("INSERT INTO Traite (id_traite, libelle) VALUES ('T1', 'Cardiologie')");
		db.execSQL("INSERT INTO Domaine (id_domaine, idDomaineParent, libelle_domaine, ordre) VALUES (4, 0, 'Médecine', 1)");
		db.execSQL("INSERT INTO DomaineHasTraites (id_domaine, id_traite, position) VALUES (4, 'T1', 1)");
		db.execSQL("INSERT INTO Chapitre (id_chapitre, idChapitreParent, id_traite, libelle_Chapitre) VALUES ('C1', '', 'T1', 'Cœur')");
		db.execSQL("INSERT INTO Article (id_Article, codeProduit, titre, sousTitre, resumeHTML, idChapitre, hasArchived, position) VALUES ('1000', 'T1', 'Insuffisance cardiaque', 'Mise au point', '<p>Résumé</p>', 'C1', 0, 1)");
		Article article = new Article();
		article.id = AppUtils.getIDArticleGratuit();
		article.codeProduit = "T1";
		article.titre = "Insuffisance cardiaque";
		article.sousTitre = "Mise au point";
		article.resumeHTML = "<p>Résumé</p>";
		article.auteurs = "Dupont";
		new ArticleIndexer().indexArticles(new ArrayList<>(Arrays.asList(article)), app, db);
		// Closed before its file is read, so the rows above are in the bytes zipped below.
		content.close();

		File dbFile = app.getDatabasePath("EMC_fr3.4.6.db");
		File index = new File(app.getApplicationInfo().dataDir, "indexProdEMC_fr");
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			// All three languages get copies of the same French bytes.
			for (String lang : new String[] {"fr", "es", "it"}) {
				put(zip, "data/databases/EMC_" + lang + ".db", Files.readAllBytes(dbFile.toPath()));
				// listFiles returns null if the indexer wrote no folder, and this loop would then
				// throw.
				for (File f : index.listFiles()) {
					put(zip, "data/indexProdEMC_" + lang + "/a" + f.getName(), Files.readAllBytes(f.toPath()));
				}
				// Only the file's presence is checked after install, so three bytes are enough.
				put(zip, "data/EMCArticleGratuit_" + lang + "/1000/article.html.Crypt.sec", new byte[] {1, 2, 3});
			}
		}
		// Removing the built content makes an install from the OBB the only way
		// assertContentInstalled can pass.
		ObbFileCopier.delete(dbFile.getParentFile());
		ObbFileCopier.delete(index);
	}

	/**
	 * One zip entry per call. Names use "/" so folders are implied without separate entries.
	 */
	static void put(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(bytes);
		zip.closeEntry();
	}
}
