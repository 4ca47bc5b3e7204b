/*
 * Reads and writes Score rows in the PlanArticle table, in the database built by ArticleDatabase
 * rather than the user-data one. findByArticle maps each row's five columns by position into a
 * Score, and saveAll inserts a whole list inside one transaction. It works through the database
 * field and helper inherited from SqliteDao.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.Score;

import java.util.ArrayList;
import java.util.List;

public class PlanArticleDao extends SqliteDao<Score> {

    private static final String PLAN_ARTICLES = "PlanArticle";

    private static final String D_PLAN = "id_plan";

    private static final String D_PLAN_PARENT = "id_planParent";

    private static final String D_ARTICLE = "id_article";

    private static final String CODE_LIEN = "codeLien";

    private static final String TITRE = "titre";


	public PlanArticleDao(Context context) {
		super();
        // Sets the inherited helper to an ArticleDatabase after super() returns.
        helper = new ArticleDatabase(context, null);

	}


    public List<Score> findByArticle(String article) {
        // Returns all plan rows for the article in no set order. If there are none, the list is
        // empty.
        Cursor c = database.query(PLAN_ARTICLES, new String[]{D_PLAN, D_PLAN_PARENT, D_ARTICLE, CODE_LIEN, TITRE}, D_ARTICLE + "=?", new String[]{String.valueOf(article)}, null, null, null);
        List<Score> plans = new ArrayList<Score>();
        if (c.getCount() == 0) {
            c.close();
        } else {
            // First
            c.moveToFirst();

            do {
                Score article1 = new Score();
                // saveAll writes the same mapping, so keep both in step.
                article1.idPlan = c.getInt(0);
                article1.idPlanParent = c.getInt(1);
                article1.idArticle = c.getString(2);
                article1.codeLien = c.getString(3);
                article1.titre = c.getString(4);
                plans.add(article1);
            } while (c.moveToNext());

            c.close();
        }
        return plans;
    }


    /**
     * Enregistre tous les plans dans une transaction
     * @param plans
     */
	public void saveAll(List<Score> plans) {
		try {
			// If an insert throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back the whole batch. An insert that hits a constraint error returns -1 without
			// throwing, so that row is simply missing while the rest commit.
			database.beginTransaction();
			for(int i = 0; i < plans.size(); i++) {
				ContentValues contentValues = new ContentValues();
                contentValues.put(D_PLAN, plans.get(i).idPlan);
                contentValues.put(D_PLAN_PARENT, plans.get(i).idPlanParent);
                contentValues.put(D_ARTICLE, plans.get(i).idArticle);
                contentValues.put(CODE_LIEN, plans.get(i).codeLien);
                contentValues.put(TITRE, plans.get(i).titre);

				
				database.insert(PLAN_ARTICLES, null, contentValues);
			}
			database.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}


}
