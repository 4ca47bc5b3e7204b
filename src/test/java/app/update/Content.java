/*
 * Seeds one treatise, one chapter and one article into the content database. It also gives tests
 * helpers that run SQL on the content or user database and read query results back as one
 * comma-joined string. install must run first in a test: it selects French, writes the rows,
 * creates the article and tmp folders, and registers the storage sizes. After that, space can
 * shrink the free blocks.
 */
package app.update;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.database.TraiteDao2;
import app.database.UserDataDatabase;
import app.language.AppUtils;
import app.model.lang.Language;
import app.support.LanguageManager;
import com.emc.model.Article;
import com.emc.model.Traite;

/** A small installed content (one treatise with one chapter and one article) and the user's rows, for the jobs' tests. */
public final class Content {

	/** The account of the tests. */
	public static final String USER = "lea@example.fr";

	/** Treatise 10 "Cardiologie", chapter 100, article 1000, last update 41; 1 GB free on both storages. */
	public static void install(Context ctx) {
		LanguageManager.getInstance().setLanguage(ctx, Language.FRENCH);
		sql(ctx, "INSERT INTO Traite (id_traite, libelle) VALUES ('10', 'Cardiologie')",
				"INSERT INTO Chapitre (id_chapitre, idChapitreParent, id_traite, libelle_Chapitre) VALUES ('100', '', '10', 'Bases')",
				"INSERT INTO Article (id_Article, codeProduit, titre, idChapitre, hasArchived, position) VALUES ('1000', '10', 'Insuffisance cardiaque', '100', 0, 1)",
				"INSERT INTO Maj (id, mk, traite) VALUES (41, 'MK41', '10')");
		new File(AppUtils.pathData() + "/EMCArticleGratuit_fr").mkdirs();
		new File(AppUtils.pathData() + "/tmp").mkdirs();
		// 262144 blocks of 4 kB make the 1 GB of free space the comment above states.
		space(262144);
	}

	public static Article article(String id) {
		Article a = new Article();
		a.id = id;
		a.codeProduit = "10";
		return a;
	}

	public static Traite traite() {
		Traite t = new Traite();
		t.id = "10";
		t.libelle = "Cardiologie";
		return t;
	}

	/** Sets the free space of both storages, in 4 kB blocks. */
	public static void space(int blocks) {
		// The total stays fixed at 262144 blocks and only the free and available counts follow the
		// argument, so space(0) keeps a 1 GB storage with nothing free.
		ShadowStatFs.registerStats(AppUtils.pathData(), 262144, blocks, blocks);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, blocks, blocks);
	}

	/** Runs statements on the content database. */
	public static void sql(Context ctx, String... statements) {
		// The DAO is opened and closed around the statements, which run one by one as given, with
		// no transaction.
		TraiteDao2 dao = new TraiteDao2(ctx);
		dao.open();
		for (String s : statements) {
			dao.database.execSQL(s);
		}
		dao.close();
	}

	/** Runs statements on the user database. */
	public static void userSql(Context ctx, String... statements) {
		SQLiteDatabase db = new UserDataDatabase(ctx, null).getWritableDatabase();
		for (String s : statements) {
			db.execSQL(s);
		}
		db.close();
	}

	/** The first column of each row of a query on the content database, or on the user database. */
	public static String rows(Context ctx, boolean user, String query) {
		// The user branch opens a fresh UserDataDatabase helper, and the content branch goes
		// through TraiteDao2; both databases are closed the same way below.
		SQLiteDatabase db = user ? new UserDataDatabase(ctx, null).getReadableDatabase() : contentDb(ctx);
		StringBuilder b = new StringBuilder();
		try (Cursor c = db.rawQuery(query, null)) {
			while (c.moveToNext()) {
				// Values are joined with commas and no leading comma, so no rows gives "" and rows
				// 41 and 42 give "41,42"; a null value appends the text null.
				b.append(b.length() == 0 ? "" : ",").append(c.getString(0));
			}
		}
		db.close();
		return b.toString();
	}

	/**
	 * Returns the DAO's open database without closing the DAO, so the caller owns it and must
	 * close it, as rows does.
	 */
	static SQLiteDatabase contentDb(Context ctx) {
		TraiteDao2 dao = new TraiteDao2(ctx);
		dao.open();
		return dao.database;
	}
}
