/*
 * Checks that asking for a treatise's archived articles from the stub server adds them to the
 * local database and flags them. setUp starts the server, installs the bundled content and serves
 * an altered update sheet. The test then runs the loader and waits on its handler before reading
 * the database. The handler only records each message's what value, which is how the test learns
 * the loader has reached the message it waits for.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.download.AutoUpdatePopup;
import app.language.AppUtils;
import stubserver.StubServer;

/** The archived articles of a treatise, fetched on demand from its sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TraiteArchiveLoaderTest {

	private StubServer server;
	private Activity activity;
	private final List<Integer> messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Content.install(activity);
		// The served sheet is the shared update sample with article 1001, marked not archived,
		// swapped for article 1005, marked archived, so 1005 is content the loader must insert.
		Servers.data(server, "updates/42.plist", ContentUpdateTest.MAJ.replace("<key>id</key><string>1001</string><key>isArchived</key><string>false</string>",
				"<key>id</key><string>1005</string><key>isArchived</key><string>true</string>"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void archivedArticlesAreAddedAndFlagged() throws Exception {
		AutoUpdatePopup popup = new AutoUpdatePopup(new View(activity), 10, 10, true);
		new TraiteArchiveLoader(activity, new AlertDialog.Builder(activity).create(), popup, activity, new Handler(msg -> messages.add(msg.what))).startDownload("10");
		// The queries below run only once the loader has posted message 12 to the handler.
		Servers.waitFor(() -> messages.contains(12));
		// Both 1000 and the inserted 1005 must carry hasArchived = 1, and ORDER BY fixes the order
		// of the comma-joined result.
		assertEquals("1000,1005", Content.rows(activity, false, "SELECT id_Article FROM Article WHERE hasArchived = 1 ORDER BY id_Article"));
		assertEquals("Endocardite infectieuse", Content.rows(activity, false, "SELECT titre FROM Article WHERE id_Article = '1005'"));
		// The article's outline entry is stored too, not only its row in Article.
		assertEquals("Introduction", Content.rows(activity, false, "SELECT titre FROM PlanArticle WHERE id_article = '1005'"));
		// The treatise "10" itself is also marked as having archives.
		assertTrue(AppUtils.getArchivedState(activity, "10"));
	}
}
