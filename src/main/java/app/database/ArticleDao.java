/*
 * Reads and writes rows of the Article table through the database field inherited from SqliteDao,
 * with the ArticleDatabase helper set in the constructor. Each finder builds a query and passes
 * the cursor to readAll, readFirst or readBasicArticles, which map the rows and close the cursor.
 * Full-row queries share one fixed 15-column projection that readArticle reads by index, so the
 * projection and those indexes must change together. Each write method runs in one transaction and
 * stores booleans as 1 or 0, the encoding readArticle decodes. Most lookups select archived or
 * non-archived rows through hasArchived.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.emc.model.Article;

import app.model.CategoryItem;
import app.model.Entry;
import app.model.Item;
import app.model.Link;
import app.model.NameValue;
import app.model.Record;

import common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleDao extends SqliteDao<Article>
{
	public ArticleDao(Context context)
	{
		// Only the helper is set here; every query goes through the inherited database field, not
		// the helper.
		this.helper = new ArticleDatabase(context, null);
	}

	/**
	 * Maps every row with readArticle, so the cursor must use the full 15-column projection. The
	 * cursor is closed on both the empty and the non-empty path, and no rows gives an empty list,
	 * not null.
	 */
	public List<Article> readAll(Cursor cursor)
	{
		List<Article> articles = new ArrayList<Article>();

		// The count check is needed because the do-while reads the first row before it calls
		// moveToNext; without it readArticle would run on an empty cursor.
		if (cursor.getCount() == 0)
		{
			cursor.close();
			return articles;
		}

		cursor.moveToFirst();

		do
		{
			Article article = readArticle(cursor);
			articles.add(article);
		}
		while (cursor.moveToNext());
		cursor.close();
		return articles;
	}

	public Article findById(String articleId)
	{
		// Returns null when no row matches; if several rows match, only the first is kept.
		Cursor cursor = database.query("Article", new String[] { "id_Article", "codeProduit", "titre", "sousTitre", "codeFascicule", "annee", "auteurs", "resumeHTML", "indexedResume", "hasIcono", "hasVideo", "hasComplement", "idChapitre", "hasArchived", "position" }, "id_Article=?", new String[] { String.valueOf(articleId) }, null, null, null);

		return readFirst(cursor);
	}

	/**
	 * Returns id, product code and title for each id found in the records' title fields. Ids with
	 * no row are left out, and the result follows database order, not input order.
	 */
	public List<Article> findByAchats(List<Record> entries)
	{
		// One bind argument per record, in the same order as the placeholders built below; three
		// records give "id_Article IN (?, ?, ?)" with three arguments.
		String[] args = new String[entries.size()];

		for (int i = 0; i < entries.size(); i++)
		{
			args[i] = String.valueOf(entries.get(i).title);
		}

		String whereClause = StringUtils.newBuilder("id_Article IN ").append(placeholders(entries.size())).toString();

		Cursor cursor = this.database.query("Article", new String[] { "id_Article", "codeProduit", "titre" }, whereClause, args, null, null, null);

		return readBasicArticles(cursor);
	}

	/**
	 * Same query as findByAchats, for Entry titles.
	 */
	public List<Article> findByTelechargements(List<Entry> entries)
	{
		String[] args = new String[entries.size()];

		for (int i = 0; i < entries.size(); i++)
		{
			args[i] = String.valueOf(entries.get(i).title);
		}

		String whereClause = StringUtils.newBuilder("id_Article IN ").append(placeholders(entries.size())).toString();

		Cursor cursor = this.database.query("Article", new String[] { "id_Article", "codeProduit", "titre" }, whereClause, args, null, null, null);

		return readBasicArticles(cursor);
	}

	/**
	 * Same query as findByAchats, for Item articles.
	 */
	public List<Article> findByFavoris(List<Item> entries)
	{
		String[] args = new String[entries.size()];

		for (int i = 0; i < entries.size(); i++)
		{
			// Ids come from the article field here, while findByAchats and findByTelechargements
			// use title.
			args[i] = String.valueOf(entries.get(i).article);
		}

		String whereClause = StringUtils.newBuilder("id_Article IN ").append(placeholders(entries.size())).toString();

		Cursor cursor = this.database.query("Article", new String[] { "id_Article", "codeProduit", "titre" }, whereClause, args, null, null, null);

		return readBasicArticles(cursor);
	}

	/**
	 * Same query as findByAchats, for Link articles.
	 */
	public List<Article> findByNotes(List<Link> entries)
	{
		String[] args = new String[entries.size()];

		for (int i = 0; i < entries.size(); i++)
		{
			args[i] = String.valueOf(entries.get(i).article);
		}

		String whereClause = StringUtils.newBuilder("id_Article IN ").append(placeholders(entries.size())).toString();

		Cursor cursor = this.database.query("Article", new String[] { "id_Article", "codeProduit", "titre" }, whereClause, args, null, null, null);

		return readBasicArticles(cursor);
	}

	/**
	 * Builds a parenthesised list of count placeholders separated by ", "; count 2 gives "(?, ?)"
	 * and count 0 gives "()".
	 */
	private static String placeholders(int count)
	{
		StringBuilder builder = new StringBuilder("(");
		for (int i = 0; i < count; i++)
		{
			if (i > 0)
			{
				builder.append(", ");
			}
			builder.append("?");
		}
		return builder.append(")").toString();
	}

	/**
	 * Counts the non-archived articles of a product; any exception is caught and reported as 0.
	 */
	public int countActiveByProduct(String codeProduit)
	{
		try
		{
			String sql = "  select count(*) from  Article  where codeProduit=? " + " AND hasArchived=0";
			Cursor cursor = this.database.rawQuery(sql, new String[] { String.valueOf(codeProduit) });

			// count(*) yields exactly one row, so moving to the first row is enough before reading
			// column 0.
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			return count;
		}
		catch (Exception e)
		{
			return 0;
		}

	}

	/**
	 * Unlike countActiveByProduct, this has no catch, so an exception from the query reaches the
	 * caller.
	 */
	public int countArchivedByProduct(String codeProduit)
	{
		String sql = "  select count(*) from  Article  where codeProduit=? AND hasArchived=1";
		Cursor cursor = this.database.rawQuery(sql, new String[] { String.valueOf(codeProduit) });

		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;

	}

	/**
	 * Runs one count query per chapter and returns the counts in input order, so index i of the
	 * result belongs to chapitres.get(i). An empty input gives an empty list and runs no query.
	 */
	public List<Integer> countActiveByChapitres(List<CategoryItem> chapitres)
	{
		List<Integer> list = new ArrayList<Integer>();

		for (int i = 0; i < chapitres.size(); i++)
		{
			String sql = "  select count(*) from  Article  where idChapitre=? " + "  AND hasArchived =0 ";

			Cursor cursor = this.database.rawQuery(sql, new String[] { String.valueOf(chapitres.get(i).id) });

			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			list.add(0 + count);
		}

		return list;
	}

	/**
	 * Applies the count from countActiveByChapitres to each group and returns a nested list of the
	 * same shape; groups of sizes 2 and 3 give lists of 2 and 3 counts.
	 */
	public List<List<Integer>> countActiveByChapitreGroups(List<List<CategoryItem>> chapitreGroups)
	{
		List<List<Integer>> onGroups = new ArrayList<List<Integer>>();

		for (int i = 0; i < chapitreGroups.size(); i++)
		{
			List<Integer> onChilds = new ArrayList<Integer>();

			for (int j = 0; j < chapitreGroups.get(i).size(); j++)
			{
				int count = 0;

				String sql = "  select count(*) from  Article  where idChapitre =?  " + "AND hasArchived =0 ";

				Cursor cursor = this.database.rawQuery(sql, new String[] { String.valueOf(chapitreGroups.get(i).get(j).id) });

				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
				onChilds.add(count);
			}

			onGroups.add(onChilds);
		}

		return onGroups;
	}

	/**
	 * Returns the non-archived articles of a product sorted by position. Any exception gives an
	 * empty list, so a caller cannot tell a failure from a product with no articles.
	 */
	public List<Article> findActiveByProduct(String codeProduit)
	{
		try
		{
			Cursor articles = this.database.query("Article", new String[] { "id_Article", "codeProduit", "titre", "sousTitre", "codeFascicule", "annee", "auteurs", "resumeHTML", "indexedResume", "hasIcono", "hasVideo", "hasComplement", "idChapitre", "hasArchived", "position" }, "codeProduit=? " + " AND hasArchived =0", new String[] { String.valueOf(codeProduit) }, null, null, "position");
			return readAll(articles);
		}
		catch (Exception e)
		{
			return new ArrayList<Article>();
		}
	}

	/**
	 * Archived articles are sorted by annee descending instead of by position; any exception gives
	 * an empty list.
	 */
	public List<Article> findArchivedByProduct(String codeProduit)
	{
		try
		{
			Cursor articles = this.database.query("Article", new String[] { "id_Article", "codeProduit", "titre", "sousTitre", "codeFascicule", "annee", "auteurs", "resumeHTML", "indexedResume", "hasIcono", "hasVideo", "hasComplement", "idChapitre", "hasArchived", "position" }, "codeProduit=? " + " AND hasArchived =1", new String[] { String.valueOf(codeProduit) }, null, null, "annee DESC");

			return readAll(articles);
		}
		catch (Exception e)
		{
			return new ArrayList<Article>();
		}

	}

	/**
	 * The position is bound as text. Returns null both when nothing matches and when the query
	 * throws, after printing the trace.
	 */
	public Article findActiveByProductAndPosition(String codeProduit, int position)
	{
		try
		{
			Cursor cursor = this.database.query("Article", new String[] { "id_Article", "codeProduit", "titre", "sousTitre", "codeFascicule", "annee", "auteurs", "resumeHTML", "indexedResume", "hasIcono", "hasVideo", "hasComplement", "idChapitre", "hasArchived", "position" }, "codeProduit=? AND position=? AND hasArchived =0", new String[] { String.valueOf(codeProduit), String.valueOf(position) }, null, null, null);

			return readFirst(cursor);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Writes each article's positon field into the position column of the row with the same id,
	 * all in one transaction. If an update throws, the trace is printed and endTransaction runs
	 * without setTransactionSuccessful, so the whole batch rolls back.
	 */
	public void updatePositions(List<Article> articles)
	{
		try
		{
			this.database.beginTransaction();

			for (int i = 0; i < articles.size(); i++)
			{
				ContentValues vals = new ContentValues();
				vals.put("position", articles.get(i).positon);

				this.database.update("Article", vals, "id_Article=?", new String[] { String.valueOf(articles.get(i).id) });
			}

			this.database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			this.database.endTransaction();
		}
	}

	/**
	 * Uses the same transaction pattern as updatePositions but rewrites only hasArchived, as 1 or
	 * 0.
	 */
	public void updateArchived(List<Article> articles)
	{
		try
		{
			this.database.beginTransaction();

			for (int i = 0; i < articles.size(); i++)
			{
				ContentValues vals = new ContentValues();
				if (articles.get(i).hasArchived)
				{
					vals.put("hasArchived", 1);
				}
				else
				{
					vals.put("hasArchived", 0);
				}

				this.database.update("Article", vals, "id_Article=?", new String[] { String.valueOf(articles.get(i).id) });
			}

			this.database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			this.database.endTransaction();
		}
	}

	/**
	 * Inserts every field of each article in one transaction; booleans are stored as 1 or 0 so
	 * that readArticle's test for 1 reads them back.
	 */
	public void insertAll(List<Article> articles)
	{
		try
		{
			this.database.beginTransaction();

			for (int i = 0; i < articles.size(); i++)
			{
				ContentValues vals = new ContentValues();

				vals.put("id_Article", articles.get(i).id);
				vals.put("codeProduit", articles.get(i).codeProduit);
				vals.put("titre", articles.get(i).titre);
				vals.put("sousTitre", articles.get(i).sousTitre);
				vals.put("codeFascicule", articles.get(i).codeFascicule);
				vals.put("annee", articles.get(i).annee);
				vals.put("auteurs", articles.get(i).auteurs);
				vals.put("resumeHTML", articles.get(i).resumeHTML);
				vals.put("indexedResume", articles.get(i).indexedResume);
				vals.put("idChapitre", articles.get(i).idChapitre);
				if (articles.get(i).hasIcono)
				{
					vals.put("hasIcono", 1);
				}
				else
				{
					vals.put("hasIcono", 0);
				}
				if (articles.get(i).hasComplement)
				{
					vals.put("hasComplement", 1);
				}
				else
				{
					vals.put("hasComplement", 0);
				}
				if (articles.get(i).hasVideo)
				{
					vals.put("hasVideo", 1);
				}
				else
				{
					vals.put("hasVideo", 0);
				}

				if (articles.get(i).hasArchived)
				{
					vals.put("hasArchived", 1);
				}
				else
				{
					vals.put("hasArchived", 0);
				}
				
				vals.put("position", articles.get(i).positon);

				// SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected, so
				// that row is skipped and the others still commit.
				this.database.insert("Article", null, vals);
			}

			this.database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			this.database.endTransaction();
		}
	}

	/**
	 * Same as findById, but it queries the database handle the caller passes in instead of this
	 * DAO's own field.
	 */
	public Article findByIdWith(String id, SQLiteDatabase db)
	{
		Cursor cursor = db.query("Article", new String[] { "id_Article", "codeProduit", "titre", "sousTitre", "codeFascicule", "annee", "auteurs", "resumeHTML", "indexedResume", "hasIcono", "hasVideo", "hasComplement", "idChapitre", "hasArchived", "position" }, "id_Article=?", new String[] { String.valueOf(id) }, null, null, null);

		return readFirst(cursor);
	}

	public Article findArchivedByProductAndPosition(String codeProduit, int position)
	{
		Cursor cursor = this.database.query("Article", new String[] { "id_Article", "codeProduit", "titre", "sousTitre", "codeFascicule", "annee", "auteurs", "resumeHTML", "indexedResume", "hasIcono", "hasVideo", "hasComplement", "idChapitre", "hasArchived", "position" }, "codeProduit=? AND position=? AND hasArchived =1", new String[] { String.valueOf(codeProduit), String.valueOf(position) }, null, null, null);

		return readFirst(cursor);
	}

	/**
	 * Returns null for an empty cursor, else the first row mapped by readArticle. The cursor is
	 * closed on both paths, so a caller must not reuse it.
	 */
	public Article readFirst(Cursor cursor)
	{
		if (cursor.getCount() == 0)
		{
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		Article article = readArticle(cursor);
		cursor.close();
		return article;
	}

	/**
	 * The indexes follow the shared projection: 0 to 8 are text columns, 9 hasIcono, 10 hasVideo,
	 * 11 hasComplement, 12 idChapitre, 13 hasArchived and 14 position.
	 */
	public Article readArticle(Cursor cursor)
	{
		Article article = new Article();
		article.id = cursor.getString(0);
		article.codeProduit = cursor.getString(1);
		article.titre = cursor.getString(2);
		article.sousTitre = cursor.getString(3);
		article.codeFascicule = cursor.getString(4);
		article.annee = cursor.getString(5);
		article.auteurs = cursor.getString(6);
		article.resumeHTML = cursor.getString(7);
		article.indexedResume = cursor.getString(8);
		article.idChapitre = cursor.getString(12);
		// Only the value 1 counts as true; 0 or any other integer gives false.
		if (cursor.getInt(9) == 1)
		{
			article.hasIcono = true;
		}
		else
		{
			article.hasIcono = false;
		}

		if (cursor.getInt(10) == 1)
		{
			article.hasVideo = true;
		}
		else
		{
			article.hasVideo = false;
		}

		if (cursor.getInt(11) == 1)
		{
			article.hasComplement = true;
		}
		else
		{
			article.hasComplement = false;
		}

		if (cursor.getInt(13) == 1)
		{
			article.hasArchived = true;
		}
		else
		{
			article.hasArchived = false;
		}
		
		article.positon=cursor.getInt(14);

		return article;
	}

	/**
	 * For queries that select only id_Article, codeProduit and titre; every other field of each
	 * Article keeps its default. With no rows it closes the cursor and returns an empty list.
	 */
	public List<Article> readBasicArticles(Cursor cursor)
	{
		List<Article> articles = new ArrayList<Article>();

		if (cursor.getCount() == 0)
		{
			cursor.close();
			return articles;
		}

		cursor.moveToFirst();

		do
		{
			Article article = new Article();
			article.id = cursor.getString(0);
			article.codeProduit = cursor.getString(1);
			article.titre = cursor.getString(2);
			articles.add(article);
		}
		while (cursor.moveToNext());
		cursor.close();
		return articles;
	}

	/**
	 * Finds the non-archived articles of one product whose ids are the name fields of toast,
	 * sorted by position.
	 */
	public List<Article> findByIdsAndProduct(List<NameValue> toast, String codeProduit)
	{
		// The first toast.size() arguments fill the IN list and the last one binds the placeholder
		// after codeProduit; two ids give {id1, id2, codeProduit}.
		String[] args = new String[toast.size() + 1];

		for (int i = 0; i < toast.size(); i++)
		{
			args[i] = String.valueOf(toast.get(i).name);
		}

		args[toast.size()] = String.valueOf(codeProduit);

		String whereClause = StringUtils.appendAndBuild(StringUtils.newBuilder("id_Article IN ").append(placeholders(toast.size())).append("  AND ").append("hasArchived").append(" =0 AND "), "codeProduit", " =?");

		Cursor cursor = this.database.query("Article", new String[] { "id_Article", "codeProduit", "titre", "sousTitre", "codeFascicule", "annee", "auteurs", "resumeHTML", "indexedResume", "hasIcono", "hasVideo", "hasComplement", "idChapitre", "hasArchived", "position" }, whereClause, args, null, null, "position");

		return readAll(cursor);
	}

	/**
	 * Returns the non-archived articles of one chapter sorted by position; any exception gives an
	 * empty list.
	 */
	public List<Article> findByChapitre(String chapitreId)
	{
		try
		{
			Cursor articles = this.database.query("Article", new String[] { "id_Article", "codeProduit", "titre", "sousTitre", "codeFascicule", "annee", "auteurs", "resumeHTML", "indexedResume", "hasIcono", "hasVideo", "hasComplement", "idChapitre", "hasArchived", "position" }, "idChapitre=? " + "  AND hasArchived =0", new String[] { String.valueOf(chapitreId) }, null, null, "position");

			return readAll(articles);
		}
		catch (Exception e)
		{
			return new ArrayList<Article>();
		}
	}
}
