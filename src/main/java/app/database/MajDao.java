/*
 * Reads the Maj table through its own ArticleDatabase helper and returns the latest entry as an
 * AppConfig, either for one traite or overall. Both queries sort by id ascending and read the last
 * row, so the latest entry is the one with the highest id.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import app.model.AppConfig;

public class MajDao extends SqliteDao<AppConfig> {

    public MajDao(Context ctx) {
        ArticleDatabase dbh = new ArticleDatabase(ctx, null);
        this.helper = dbh;
    }

    /**
     * If no row matches, moveToLast fails and getInt throws; the catch turns that, and any other
     * failure, into a blank AppConfig.
     */
    public AppConfig findLastByTraite(String idTraite) {
        try {

            Cursor c = database.query(
                    ArticleDatabase.MAJ_TABLE_NAME,
                    new String[]{
                            ArticleDatabase.COLUMN_id_maj,
                            ArticleDatabase.COLUMN_mk_maj,
                            ArticleDatabase.COLUMN_num_maj,
                            ArticleDatabase.COLUMN_annee_maj,
                            ArticleDatabase.COLUMN_traite_maj,
                    },
                    ArticleDatabase.COLUMN_traite_maj + "=?",
                    new String[]{String.valueOf(idTraite)}, null, null,
                    ArticleDatabase.COLUMN_id_maj);
            AppConfig maj = new AppConfig();
            c.moveToLast();
            // The traite column is fetched but not read.
            maj.id = c.getInt(0);
            maj.mk = c.getString(1);
            maj.numero = c.getString(2);
            maj.annee = c.getString(3);
            return maj;
        } catch (Exception ex) {
            return new AppConfig();
        }
    }
    public AppConfig findLast()  {
        Cursor c = database.query(
                ArticleDatabase.MAJ_TABLE_NAME,
                new String[] { ArticleDatabase.COLUMN_id_maj,
                        ArticleDatabase.COLUMN_mk_maj,
                        ArticleDatabase.COLUMN_num_maj,
                        ArticleDatabase.COLUMN_annee_maj,
                        ArticleDatabase.COLUMN_traite_maj,

                },

                null, null, null, null, ArticleDatabase.COLUMN_id_maj

        );
        AppConfig maj = new AppConfig();
        // The first moveToNext succeeds only if there is a row. moveToLast then jumps to the final
        // row, so the next moveToNext returns false and the body runs once. With no rows, the
        // blank AppConfig is returned.
        while (c.moveToNext()) {
            c.moveToLast();
            maj.id = c.getInt(0);
            maj.mk = c.getString(1);
            maj.numero = c.getString(2);
            maj.annee = c.getString(3);

        }
        return maj;
    }
}
