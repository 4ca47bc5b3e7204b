/*
 * Reads the DomaineHasTraites link table, which pairs a domaine id with a traite id. Each row
 * becomes a Domain whose id holds the domaine id and whose code holds the traite id, and both
 * finders sort by position.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Domain;

import java.util.ArrayList;
import java.util.List;

public class DomaineHasTraitesDao extends SqliteDao<Domain>
{
	public DomaineHasTraitesDao(Context context)
	{
		this.helper = new ArticleDatabase(context, null);
	}

	/**
	 * Any exception gives an empty list, so a failure looks the same as a domaine with no traites.
	 */
	public List<Domain> findByDomaine(int domaineId)
	{
		try
		{
			Cursor cursor = this.database.query("DomaineHasTraites", new String[] { "id_domaine", "id_traite", "position" }, "id_domaine=?", new String[] { String.valueOf(domaineId) }, null, null, "position");

			return readAll(cursor);
		}
		catch (Exception e)
		{
			return new ArrayList<Domain>();
		}

	}

	/**
	 * Queries the database handle the caller passes in instead of this DAO's own, and catches no
	 * exceptions.
	 */
	public List<Domain> findByTraite(String id, SQLiteDatabase db)
	{
		Cursor cursor = db.query("DomaineHasTraites", new String[] { "id_domaine", "id_traite", "position" }, "id_traite=?", new String[] { String.valueOf(id) }, null, null, "position");
		return readAll(cursor);
	}

	/**
	 * Column 0 becomes id and column 1 becomes code; the cursor is closed on both the empty and
	 * the non-empty path.
	 */
	public List<Domain> readAll(Cursor cursor)
	{
		List<Domain> domaines = new ArrayList<Domain>();

		if (cursor.getCount() == 0)
		{
			cursor.close();
			return domaines;
		}

		cursor.moveToFirst();

		do
		{
			Domain category = new Domain();
			category.id = cursor.getInt(0);
			category.code = cursor.getString(1);
			cursor.getInt(2);
			domaines.add(category);
		}
		while (cursor.moveToNext());
		
		cursor.close();
		return domaines;
	}
}
