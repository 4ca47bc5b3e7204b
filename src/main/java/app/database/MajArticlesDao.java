/*
 * Looks up the MajArticles rows for one mk value through its own ArticleDatabase helper and
 * returns them as NameValue pairs.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import app.model.NameValue;

import java.util.ArrayList;
import java.util.List;

public class MajArticlesDao extends SqliteDao<NameValue> {
    /**
     * The helper only decides which file and schema are opened; the database field that findByMk
     * queries is inherited from SqliteDao.
     */
    public MajArticlesDao(Context ctx) {
        ArticleDatabase dbh = new ArticleDatabase(ctx, null);
        this.helper = dbh;
    }
    /**
     * This returns an empty list when the mk has no rows. name holds the article id and value
     * the mk, as UpdateChecker writes them.
     */
    public List<NameValue> findByMk(String idMaj) {

        // String.valueOf turns a null idMaj into the text null, which matches no mk, so the call
        // returns an empty list.
        Cursor c = database.query(

                ArticleDatabase.MAJ_ARTICLE_TABLE_NAME,

                new String[] {
                        ArticleDatabase.COLUMN_mk_maj_art,
                        ArticleDatabase.COLUMN_article_maj_art,
                },
                ArticleDatabase.COLUMN_mk_maj_art + "=?", new String[] {String.valueOf(idMaj) }, null, null, null

        );
        List<NameValue> result = new ArrayList<NameValue>();
        // The count is checked first because the do/while reads a row before it tests moveToNext,
        // which would fail on an empty cursor.
        if (c.getCount() == 0) {
            c.close();
        } else {

            c.moveToFirst();
            NameValue maj = null;
            do {
                maj = new NameValue();
                maj.name = c.getString(1);
                maj.value = c.getString(0);
                result.add(maj);

            } while (c.moveToNext());
            c.close();

        }

        return result;
    }
}
