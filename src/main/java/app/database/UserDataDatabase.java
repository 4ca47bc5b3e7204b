/*
 * Holds the per-user tables Favoris, Notes, MesAchats, MesTraites, MesPromos and MesDownloads in
 * one file under the app data directory, apart from the catalogue file of ArticleDatabase. Each
 * column has a name constant and a NUM_ position for reading cursors by index. At schema version
 * 4, SQLiteOpenHelper runs onCreate for a new file and onUpgrade for an older one. onCreate builds
 * the six tables and then one index per table on its article or traite column. onUpgrade adds the
 * flag column to Favoris.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.language.AppUtils;

/**
 * Cette classe contient la définition des tables des données utilisateur
 * les classe Dao font acces à ces tables pour insérer ou lire les données
 */
public class UserDataDatabase extends SQLiteOpenHelper {

    // ====================================================
    public static final String MesAchats_TABLE_NAME = "MesAchats";
    /**
     * MesAchats names its _id column and declares it first, so these positions match the table
     * order directly.
     */
    public static final String COLUMN_id_mesAchats = "_id";
    public static final int NUM_COLUMN_id_mesAchats = 0;
    public static final String COLUMN_article_mesAchats = "article";
    public static final int NUM_COLUMN_article_mesAchats = 1;
    public static final String COLUMN_created_mesAchats = "created";
    public static final int NUM_COLUMN_created_mesAchats = 2;
    public static final String COLUMN_hashKey_mesAchats = "hashKey";
    public static final int NUM_COLUMN_hashKey_mesAchats = 3;
    public static final String COLUMN_signature_mesAchats = "signature";
    public static final int NUM_COLUMN_signature_mesAchats = 4;
    public static final String COLUMN_payload_mesAchats = "payload";
    public static final int NUM_COLUMN_payload_mesAchats = 5;

    // ====================================================
    public static final String MesTraites_TABLE_NAME = "MesTraites";
    /**
     * MesTraites puts an unnamed-constant _id first, so these positions fit a projection of the
     * listed columns; in a SELECT * cursor each column sits one place later.
     */
    public static final String COLUMN_traite_mesTraites = "traite";
    public static final int NUM_COLUMN_traite_mesTraites = 0;
    public static final String COLUMN_created_mesTraites = "created";
    public static final int NUM_COLUMN_created_mesTraites = 1;
    public static final String COLUMN_hashKey_mesTraites = "hashKey";
    public static final int NUM_COLUMN_hashKey_mesTraites = 2;
    public static final String COLUMN_allTimeAccess_mesTraites = "allTimeAccess";
    /**
     * Declared before dateFin here but numbered after it, matching the table, where dateFin comes
     * before allTimeAccess.
     */
    public static final int NUM_COLUMN_allTimeAccess_mesTraites = 4;
    public static final String COLUMN_fin_mesTraites = "dateFin";
    public static final int NUM_COLUMN_fin_mesTraites = 3;

    // ====================================================
    public static final String MesPromos_TABLE_NAME = "MesPromos";
    /**
     * MesPromos has the MesTraites columns plus finPromo, and it also numbers them without its
     * leading _id.
     */
    public static final String COLUMN_traite_mesPromos = "traite";
    public static final int NUM_COLUMN_traite_mesPromos = 0;
    public static final String COLUMN_created_mesPromos = "created";
    public static final int NUM_COLUMN_created_mesPromos = 1;
    public static final String COLUMN_hashKey_mesPromos = "hashKey";
    public static final int NUM_COLUMN_hashKey_mesPromos = 2;
    public static final String COLUMN_fin_mesPromos = "dateFin";
    public static final int NUM_COLUMN_fin_mesPromos = 3;
    public static final String COLUMN_allTimeAccess_mesPromos = "allTimeAccess";
    public static final int NUM_COLUMN_allTimeAccess_mesPromos = 4;
    /**
     * finPromo is an INTEGER column, while dateFin is TEXT.
     */
    public static final String COLUMN_finPromo_mesPromos = "finPromo";
    public static final int NUM_COLUMN_finPromo_mesPromos = 5;

    // ====================================================
    public static final String MesDownloads_TABLE_NAME = "MesDownloads";
    /**
     * MesDownloads, like MesAchats, names its _id column, so these positions match the table
     * order.
     */
    public static final String COLUMN_id_mesDownloads = "_id";
    public static final int NUM_COLUMN_id_mesDownloads = 0;
    public static final String COLUMN_article_mesDownloads = "article";
    public static final int NUM_COLUMN_article_mesDownloads = 1;
    public static final String COLUMN_created_mesDownloads = "created";
    public static final int NUM_COLUMN_created_mesDownloads = 2;
    public static final String COLUMN_hashKey_mesDownloads = "hashKey";
    public static final int NUM_COLUMN_hashKey_mesDownloads = 3;
    public static final String COLUMN_allTimeAccess_mesDownloads = "allTimeAccess";
    public static final int NUM_COLUMN_allTimeAccess_mesDownloads = 4;
    public static final String COLUMN_isPromo_mesDownloads = "isPromo";
    public static final int NUM_COLUMN_isPromo_mesDownloads = 5;
    public static final String COLUMN_email_mesDownloads = "email";
    public static final int NUM_COLUMN_email_mesDownloads = 6;

    // ====================================================
    public static final String Favoris_TABLE_NAME = "Favoris";
    /**
     * The Favoris positions 0 to 3 are in the same order as the projection FavorisDao uses: id,
     * created, article, flag.
     */
    public static final String COLUMN_id_favoris = "id";
    public static final int NUM_COLUMN_id_favoris = 0;
    public static final String COLUMN_created_favoris = "created";
    public static final int NUM_COLUMN_created_favoris = 1;
    public static final String COLUMN_article_favoris = "article";
    public static final int NUM_COLUMN_article_favoris = 2;
    /**
     * A new file gets flag from onCreate; onUpgrade adds it to older files with a default of 1.
     */
    public static final String COLUMN_flag_favoris = "flag";
    public static final int NUM_COLUMN_flag_favoris = 3;

    // ====================================================
    public static final String Notes_TABLE_NAME = "Notes";
    public static final String COLUMN_id_notes = "id";
    public static final int NUM_COLUMN_id_notes = 0;
    public static final String COLUMN_created_notes = "created";
    public static final int NUM_COLUMN_created_notes = 1;
    public static final String COLUMN_modified_notes = "modified";
    public static final int NUM_COLUMN_modified_notes = 2;
    public static final String COLUMN_article_notes = "article";
    public static final int NUM_COLUMN_article_notes = 3;
    public static final String COLUMN_txt_notes = "note";
    public static final int NUM_COLUMN_txt_notes = 4;

    /**
     * The database name is a path under the app's data directory, built from MONPRODEMC and
     * AppUtils.getBDDNameSD(), so each distinct result of that call opens a separate file. Version
     * 4 is what SQLiteOpenHelper compares with the version stored in the file when it chooses
     * onCreate or onUpgrade.
     */
    public UserDataDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, context.getApplicationInfo().dataDir + "/MONPRODEMC"
        + AppUtils.getBDDNameSD() + ".db", factory, 4);

    }

    /**
     * Only a file with no schema reaches this method. It builds the current layout, flag included,
     * and the file is then stamped version 4, so onUpgrade is not run for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, the ids of deleted favourites are never handed out again.
        db.execSQL("CREATE TABLE " + Favoris_TABLE_NAME + " ("
                + COLUMN_id_favoris + " INTEGER PRIMARY KEY autoincrement , "
                + COLUMN_created_favoris + " TEXT , "
                + COLUMN_article_favoris + " TEXT  ,"
                + COLUMN_flag_favoris + " INTEGER "
                + " );");

        db.execSQL("CREATE TABLE " + Notes_TABLE_NAME + " (" + COLUMN_id_notes + " INTEGER PRIMARY KEY autoincrement , "
                + COLUMN_created_notes + "   TEXT   ,   "
                + COLUMN_modified_notes + "    TEXT    ,  "
                + COLUMN_article_notes + " TEXT , "
                + COLUMN_txt_notes + " TEXT" + " );");

        // MesAchats stores hashKey, signature and payload as TEXT beside the article id; nothing
        // enforces one row per article.
        db.execSQL("CREATE TABLE " + MesAchats_TABLE_NAME + " ( "
                + COLUMN_id_mesAchats + "  INTEGER PRIMARY KEY autoincrement   , "
                + COLUMN_article_mesAchats + " TEXT , "
                + COLUMN_created_mesAchats + " TEXT , "
                + COLUMN_hashKey_mesAchats + " TEXT , "
                + COLUMN_signature_mesAchats + " TEXT , "
                + COLUMN_payload_mesAchats + " TEXT"
                + " );");

        // dateFin is preceded by a tab in this SQL, which SQLite treats as whitespace, like the
        // spaces around it.
        db.execSQL("CREATE TABLE " + MesTraites_TABLE_NAME + " ( "
                + "_id INTEGER PRIMARY KEY autoincrement   , "
                + COLUMN_traite_mesTraites + " TEXT , "
                + COLUMN_created_mesTraites + " TEXT, "
                + COLUMN_hashKey_mesTraites + " TEXT   , "
                + COLUMN_fin_mesTraites + "\t TEXT  , "
                + COLUMN_allTimeAccess_mesTraites + " INTEGER"
                + " );");

        db.execSQL("CREATE TABLE " + MesPromos_TABLE_NAME + " ( "
                + "_id INTEGER PRIMARY KEY autoincrement   , "
                + COLUMN_traite_mesPromos + " TEXT , "
                + COLUMN_created_mesPromos + " TEXT, "
                + COLUMN_hashKey_mesPromos + " TEXT   , "
                + COLUMN_fin_mesPromos + "\t TEXT  , "
                + COLUMN_allTimeAccess_mesPromos + " INTEGER ,"
                + COLUMN_finPromo_mesPromos + " INTEGER"
                + " );");

        // In MesDownloads, allTimeAccess and isPromo are INTEGER, while email is TEXT.
        db.execSQL("CREATE TABLE " + MesDownloads_TABLE_NAME + " ( "
                + COLUMN_id_mesDownloads + " INTEGER PRIMARY KEY autoincrement   , "
                + COLUMN_article_mesDownloads + " TEXT , "
                + COLUMN_created_mesDownloads + " TEXT , "
                + COLUMN_hashKey_mesDownloads + " TEXT , "
                + COLUMN_allTimeAccess_mesDownloads + " INTEGER, "
                + COLUMN_isPromo_mesDownloads + " INTEGER, "
                + COLUMN_email_mesDownloads + "  TEXT "
                + " );");
        //index
        db.execSQL("CREATE INDEX idx_favoris ON " + Favoris_TABLE_NAME + " (  "
                + COLUMN_article_favoris + " );");
        // Each index covers the column its table is looked up by, article or traite. None of them
        // is unique, so several rows for one article or traite are allowed.
        db.execSQL("CREATE INDEX idx_notes ON " + Notes_TABLE_NAME + " ("
                + COLUMN_article_notes + " );");
        db.execSQL("CREATE INDEX idx_mes_achats ON " + MesAchats_TABLE_NAME + " ("
                + COLUMN_article_mesAchats + " );");
        db.execSQL("CREATE INDEX idx_mes_traites ON " + MesTraites_TABLE_NAME + " ("
                + COLUMN_traite_mesTraites + " );");
        db.execSQL("CREATE INDEX idx_mes_Promos ON " + MesPromos_TABLE_NAME + " ("
                + COLUMN_traite_mesPromos + " );");
        db.execSQL("CREATE INDEX idx_mes_Downloads ON " + MesDownloads_TABLE_NAME + " ("
                + COLUMN_article_mesDownloads + " );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
           // newVersion is 4 in this class. The test therefore always passes,
           // and every upgrade runs the ALTER, including one from version 3.
           if ( newVersion > 2) {
                   try {

                           // setTransactionSuccessful is reached only if the ALTER succeeds, so
                           // endTransaction in finally commits on success and rolls back on
                           // failure.
                           db.beginTransaction();
                           // DEFAULT 1 fills the new column with 1 for every existing favourite,
                           // so FavorisDao reads those rows with rating 1. If the column already
                           // exists, the ALTER throws and the transaction rolls back, leaving the
                           // table unchanged.
                           db.execSQL("ALTER TABLE " + Favoris_TABLE_NAME + " ADD COLUMN " + COLUMN_flag_favoris + " INTEGER DEFAULT 1 ;");

                           db.setTransactionSuccessful();

                   } catch (Exception e) {

                           // The error is only printed. onUpgrade still returns normally, so
                           // SQLiteOpenHelper records version 4 and does not try the upgrade
                           // again.
                           e.printStackTrace();

                   } finally {

                           db.endTransaction();

                   }

           }

    }

}
