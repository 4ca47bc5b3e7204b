/*
 * Writes rows into the user database, some through a DAO's raw db handle and some through its
 * insert methods, and reads them back through its finders. The tests cover favourites with the
 * flag column read as a rating, notes per article, downloads filtered by the signed-in user with
 * "noaccount" rows kept, and purchases whose hashKey must match a hash of article and creation
 * time.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.language.AppUtils;
import app.model.Entry;
import app.model.Item;
import app.model.Link;
import app.model.Record;

/** The user database: favourites, notes, downloads and purchases, written as the screens write them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserDataDaoTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void keepsAFavouriteWithItsRating() {
		FavorisDao favoris = new FavorisDao(ctx);
		favoris.open();
		ContentValues values = new ContentValues();
		values.put("created", "1700000000000");
		values.put("article", "A1");
		// The flag column holds the rating, so 4 comes back as favourite.rating.
		values.put("flag", 4);
		favoris.db.insert("Favoris", null, values);
		// Opening the DAO creates the database file in the app's data directory, named from a
		// fixed prefix and AppUtils.getBDDNameSD().
		assertTrue(new File(ctx.getApplicationInfo().dataDir, "MONPRODEMC" + AppUtils.getBDDNameSD() + ".db").exists());

		Item favourite = favoris.findByArticle("A1");
		assertEquals("A1", favourite.article);
		assertEquals(4, favourite.rating);
		assertEquals("1700000000000", favoris.findAll().get(0).created);
		// After deleteByArticle the finder returns null rather than an empty item.
		favoris.deleteByArticle("A1");
		assertNull(favoris.findByArticle("A1"));
	}

	@Test
	public void keepsANotePerArticle() {
		NoteDao notes = new NoteDao(ctx);
		notes.open();
		Link note = new Link();
		note.article = "A1";
		note.note = "À revoir";
		// Non-ASCII text such as "À revoir" must survive the round trip unchanged.
		notes.insert(note);
		assertEquals("À revoir", notes.findByArticle("A1").note);
		assertEquals(1, notes.findAll().size());
	}

	@Test
	public void listsDownloadsOfTheUserAndThoseWithoutAccount() {
		DownloadDao downloads = new DownloadDao(ctx);
		downloads.open();
		AppUtils.setLastUserConnexion(ctx, "user@example.org");
		String user = AppUtils.getLastUserConnexion(ctx);
		// Three downloads are inserted: one for the signed-in user, one for another account and
		// one marked "noaccount".
		downloads.insert(download("A1", user));
		downloads.insert(download("A2", "other@example.org"));
		downloads.insert(download("A3", "noaccount"));

		// The result is the user's row plus the "noaccount" row, two in all, with A3 first.
		List<Entry> mine = downloads.findAllByEmail(user);
		assertEquals(2, mine.size());
		assertEquals("A3", mine.get(0).title);
		// A2 was inserted for the other account, and findByArticle returns null for it.
		assertNull(downloads.findByArticle("A2"));
		// updateAccess(0, user) clears enabled on the user's rows, so A1 reads back disabled.
		downloads.updateAccess(0, user);
		assertFalse(downloads.findByArticle("A1").enabled);
	}

	private static Entry download(String article, String email) {
		Entry entry = new Entry();
		entry.title = article;
		entry.subtitle = "1700000000000";
		// The id is the hash of article and subtitle, made by the DAO's own generateHashKey.
		entry.id = DownloadDao.generateHashKey(article, entry.subtitle);
		entry.enabled = true;
		entry.url = email;
		return entry;
	}

	@Test
	public void keepsAPurchaseWhoseHashChecks() {
		PurchaseDao purchases = new PurchaseDao(ctx);
		purchases.open();
		ContentValues values = new ContentValues();
		values.put("article", "A1");
		values.put("created", "1700000000000");
		values.put("hashKey", PurchaseDao.generateHashKey("A1", "1700000000000"));
		purchases.db.insert("MesAchats", null, values);

		Record record = purchases.findByArticle("A1");
		// The record's title, subtitle and code hold the article, created and hashKey columns, so
		// the stored hash matches on read.
		assertEquals(PurchaseDao.generateHashKey(record.title, record.subtitle), record.code);
		record.subtitle = "1700000000001";
		// Only subtitle changes while code stays the same, so the saved row no longer matches its
		// hash.
		purchases.update(record);
		Record changed = purchases.findAll().get(0);
		assertFalse(PurchaseDao.generateHashKey(changed.title, changed.subtitle).equals(changed.code));
	}
}
