/*
 * Reads the Domaine hierarchy, where parent code 0 marks a top-level domain, and maps each row to
 * a Category that keeps only the id and the label.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import app.model.Category;

import java.util.ArrayList;
import java.util.List;

public class DomaineDao extends SqliteDao<Category>
{
	public DomaineDao(Context context)
	{
		this.helper = new ArticleDatabase(context, null);
	}

	/**
	 * Returns the children of one domain sorted by libelle_domaine, while findRoots sorts by the
	 * ordre column.
	 */
	public List<Category> findByParent(int parentCode)
	{
		Cursor cursor = database.query("Domaine", new String[] { "id_domaine", "idDomaineParent", "libelle_domaine", "ordre" }, "idDomaineParent=?", new String[] { String.valueOf(parentCode) }, null, null, "libelle_domaine");

		return readAll(cursor);
	}

	public List<Category> findRoots()
	{
		// Unlike findByParent, any exception here is caught and gives an empty list.
		try
		{
			Cursor cursor = database.query("Domaine", new String[] { "id_domaine", "idDomaineParent", "libelle_domaine", "ordre" }, "idDomaineParent=?", new String[] { String.valueOf(0) }, null, null, "ordre");

			return readAll(cursor);
		}
		catch (Exception e)
		{
			return new ArrayList<Category>();
		}

	}

	/**
	 * Takes the id from column 0 and the label from column 2. With no rows it closes the cursor
	 * and returns an empty list.
	 */
	public List<Category> readAll(Cursor cursor)
	{
		List<Category> domaines = new ArrayList<Category>();
		if (cursor.getCount() == 0)
		{
			cursor.close();
			return domaines;
		}

		cursor.moveToFirst();

		do
		{
			Category domaine = new Category();
			cursor.getInt(1);
			domaine.id = cursor.getInt(0);
			domaine.label = cursor.getString(2);
			cursor.getInt(3);
			domaines.add(domaine);
		}
		while (cursor.moveToNext());

		cursor.close();
		return domaines;
	}
}
