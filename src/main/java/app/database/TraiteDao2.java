/*
 * Reads rows of the Traite table into Traite objects. Each finder selects the same seven columns
 * in one fixed order and passes the cursor to readFirst or readAll, which call mapRow for each row
 * and close the cursor. mapRow reads columns by position, so every column list must match its
 * order. findById, findByLibelle and findAll use database directly and need open() first; only
 * findByIds opens it when it is null.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import com.emc.model.Traite;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TraiteDao2 extends SqliteDao {

	public TraiteDao2(Context context) {
		this.helper = new ArticleDatabase(context, null);
	}

	/**
	 * Returns null when no row has this id, but an empty Traite when the query throws, for
	 * instance when open() was never called.
	 */
	public Traite findById(final String id) {
		try {
			Cursor cursor = database.query("Traite",
					new String[]{"price", "id_traite", "libelle", "issn", "langue", "description", "texte_marketing"},
					"id_traite=? ", new String[]{String.valueOf(id)}, null, null, null);
			return readFirst(cursor);
		} catch (Exception e) {
			return new Traite();
		}

	}

	/**
	 * Runs one query per id and keeps input order. An unknown id adds a null entry, and an
	 * exception ends the loop, returning only the Traites read so far.
	 */
	public List<Traite> findByIds(List<String> ids) {
		ArrayList<Traite> traites = new ArrayList<>();
		try {
			// Opens the database lazily if it has not been opened yet
			if(database==null){
				try {
					database = helper.getWritableDatabase();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for(int i = 0;i<ids.size();i++) {
				Cursor cursor = database.query("Traite",
						new String[]{"price", "id_traite", "libelle", "issn", "langue", "description", "texte_marketing"},
						"id_traite=? ", new String[]{ids.get(i)}, null, null, null);
				traites.add(readFirst(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return traites;
	}
	/**
	 * LIKE uses the argument as given, so without % or _ it matches only whole labels. When
	 * several rows match, only the first is returned.
	 */
	public Traite findByLibelle(String libelle) {
		try {
			Cursor cursor = database.query("Traite",
					new String[]{"price", "id_traite", "libelle", "issn", "langue", "description", "texte_marketing"},
					"libelle  LIKE ? ", new String[]{libelle}, null, null, null);
			return readFirst(cursor);
		} catch (Exception e) {
			return new Traite();
		}

	}
	
	public Traite readFirst(Cursor cursor) {
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} 
		cursor.moveToFirst();
		Traite traite = mapRow(cursor);
		cursor.close();
		return traite;

	}
	
	public List<Traite> findAll() {
		// The locale is set on the connection first so that COLLATE LOCALIZED in the ORDER BY
		// sorts labels with it.
		Locale l = new Locale("e_\u00e9");
		database.setLocale(l);
		// Sorted with the database's localized collation
		Cursor cursor = database.query("Traite",
				new String[]{"price", "id_traite", "libelle", "issn", "langue", "description", "texte_marketing"}, null,
				null, null, null, "libelle COLLATE LOCALIZED;");
		return readAll(cursor);

	}
	public List<Traite> readAll(Cursor cursor) {
		List<Traite> traites = new ArrayList<Traite>();
		if (cursor.getCount() == 0) {
			cursor.close();
			return traites;
		}
		cursor.moveToFirst();
		do {
			Traite traite = mapRow(cursor);
			traites.add(traite);
		} while (cursor.moveToNext());
		cursor.close();


		return traites;

	}

	public Traite mapRow(Cursor cursor) {
		Traite traite = new Traite();
		int i = 0;
		traite.price =(cursor.getString(i++));
		traite.id = (cursor.getString(i++));
		traite.libelle = cursor.getString(i++);
		traite.issn = cursor.getString(i++);
		traite.langue = cursor.getString(i++);
		traite.description=cursor.getString(i++);
		traite.texte_marketing=cursor.getString(i++);

		return traite;
	}

}
