/*
 * Reads the Chapitre table, whose rows form a tree through idChapitreParent within a traite, and
 * maps each row to a CategoryItem through readChapitre. The three finders share one four-column
 * projection that readChapitre reads by index, and readAll closes the cursor after mapping.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import app.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class ChapitreDao extends SqliteDao<CategoryItem>
{
	public ChapitreDao(Context context)
	{
		this.helper = new ArticleDatabase(context, null);
	}

	/**
	 * Returns an empty list, not null, when no row matches. The count check guards the do-while,
	 * which reads the first row before testing for more.
	 */
	public List<CategoryItem> readAll(Cursor cursor)
	{
		List<CategoryItem> articles = new ArrayList<CategoryItem>();

		if (cursor.getCount() == 0)
		{
			cursor.close();
			return articles;
		}

		cursor.moveToFirst();

		do
		{
			CategoryItem article = readChapitre(cursor);
			articles.add(article);
		}
		while (cursor.moveToNext());
		cursor.close();
		return articles;
	}

	public CategoryItem findById(String articleId)
	{
		Cursor cursor = database.query("Chapitre", new String[] { "id_chapitre", "idChapitreParent", "id_traite", "libelle_Chapitre" }, "id_chapitre=?", new String[] { String.valueOf(articleId) }, null, null, null);

		if (cursor.getCount() == 0)
		{
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		CategoryItem chapitre = readChapitre(cursor);
		cursor.close();
		return chapitre;
	}

	/**
	 * Indexes follow the shared projection: 0 id_chapitre, 1 idChapitreParent, 2 id_traite, 3
	 * libelle_Chapitre.
	 */
	public CategoryItem readChapitre(Cursor cursor)
	{
		CategoryItem chapitre = new CategoryItem();
		chapitre.parentId = cursor.getString(1);
		chapitre.id = cursor.getString(0);
		chapitre.traiteId = cursor.getString(2);
		chapitre.label = cursor.getString(3);
		return chapitre;
	}

	public List<CategoryItem> findByParent(String chapitreId)
	{
		Cursor cursor = database.query("Chapitre", new String[] { "id_chapitre", "idChapitreParent", "id_traite", "libelle_Chapitre" }, "idChapitreParent=?", new String[] { String.valueOf(chapitreId) }, null, null, null);

		return readAll(cursor);
	}

	public List<CategoryItem> findRootsByTraite(String traiteId)
	{
		// A root is a row whose idChapitreParent equals the empty string; a NULL parent does not
		// pass this test.
		Cursor cursor = database.query("Chapitre", new String[] { "id_chapitre", "idChapitreParent", "id_traite", "libelle_Chapitre" }, "idChapitreParent='' AND id_traite=?", new String[] { String.valueOf(traiteId) }, null, null, null);

		return readAll(cursor);
	}
}
