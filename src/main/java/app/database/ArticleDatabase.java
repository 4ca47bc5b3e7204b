/*
 * Defines the SQLite schema of the catalogue: the tables Traite, Domaine, DomaineHasTraites,
 * Article, Chapitre, PlanArticle, Maj and MajArticles. Each table has a name constant, and each
 * column has a name constant and a NUM_ position used to read cursors by index. SQLiteOpenHelper
 * calls onCreate the first time the file for the current language is opened; it creates the eight
 * tables and then their indexes. onUpgrade drops everything and runs onCreate again. MajDao and
 * MajArticlesDao each build their own instance and query these tables through the name constants.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.support.LanguageManager;

// ====================================================

public class ArticleDatabase extends SQLiteOpenHelper
{
    /**
     * The NUM_ values follow the column order of the Traite CREATE TABLE in onCreate, so a cursor
     * over every Traite column can be read by these positions; price comes first, before the
     * id_traite key at 1.
     */
    public static final String TRAITE_TABLE_NAME = "Traite";
    public static final String COLUMN_price_traite = "price";
    public static final int NUM_COLUMN_price_traite = 0;
    public static final String COLUMN_id_traite = "id_traite";
    public static final int NUM_COLUMN_id_traite = 1;
    public static final String COLUMN_libelle = "libelle";
    public static final int NUM_COLUMN_libelle = 2;
    public static final String COLUMN_issn = "issn";
    public static final int NUM_COLUMN_issn = 3;
    public static final String COLUMN_langue = "langue";
    public static final int NUM_COLUMN_langue = 4;
    public static final String COLUMN_description = "description";
    public static final int NUM_COLUMN_description = 5;
    public static final String COLUMN_texte_marketing = "texte_marketing";
    public static final int NUM_COLUMN_texte_marketing = 6;

    // ====================================================
    public static final String DOMAINE_TABLE_NAME = "Domaine";
    /**
     * Domaine columns are numbered in the order onCreate declares them; id_domaine is an INTEGER
     * PRIMARY KEY, so SQLite stores it as the rowid.
     */
    public static final String COLUMN_id_domaine = "id_domaine";
    public static final int NUM_COLUMN_id_domaine = 0;
    public static final String COLUMN_idDomaineParent = "idDomaineParent";
    public static final int NUM_COLUMN_idDomaineParent = 1;
    public static final String COLUMN_libelle_domaine = "libelle_domaine";
    public static final int NUM_COLUMN_libelle_domaine = 2;
    public static final String COLUMN_order_domaine = "ordre";
    public static final int NUM_COLUMN_order_domaine = 3;
    
    // ====================================================
    public static final String DomaineHasTraites_TABLE_NAME = "DomaineHasTraites";
    /**
     * onCreate puts an autoincrement _id column first in DomaineHasTraites, yet these NUM_ indexes
     * start at 0 with id_domaine, so they fit a projection that lists only these three columns in
     * this order, not a SELECT *.
     */
    public static final String COLUMN_id_domaine_DHT = "id_domaine";
    public static final int NUM_COLUMN_id_domaine_DHT = 0;
    
    public static final String COLUMN_id_traite_DHT = "id_traite";
    public static final int NUM_COLUMN_id_traite_DHT = 1;
    /**
     * COLUMN_order_DHT is stored under the column name position, the same string COLUMN_position
     * uses in Article.
     */
    public static final String COLUMN_order_DHT = "position";
    public static final int NUM_COLUMN_order_DHT = 2;

    // ====================================================
    public static final String ARTICLE_TABLE_NAME = "Article";
    /**
     * NUM_COLUMN_id_Article is 0 while onCreate puts _id first, so in a SELECT * cursor each
     * Article column sits one place later: _id 0, id_Article 1, codeProduit 2, titre 3 rather than
     * NUM_COLUMN_titre 2.
     */
    public static final String COLUMN_id_Article = "id_Article";
    public static final int NUM_COLUMN_id_Article = 0;
    public static final String COLUMN_codeProduit = "codeProduit";
    public static final int NUM_COLUMN_codeProduit = 1;
    public static final String COLUMN_titre = "titre";
    public static final int NUM_COLUMN_titre = 2;
    public static final String COLUMN_sousTitre = "sousTitre";
    public static final int NUM_COLUMN_sousTitre = 3;
    public static final String COLUMN_codeFascicule = "codeFascicule";
    public static final int NUM_COLUMN_codeFascicule = 4;
    
    /**
     * COLUMN_texte_annee names the column annee; Maj has its own annee column under
     * COLUMN_annee_maj.
     */
    public static final String COLUMN_texte_annee = "annee";
    public static final int NUM_COLUMN_texte_annee = 5;
    public static final String COLUMN_auteurs = "auteurs";
    public static final int NUM_COLUMN_auteurs = 6;
    public static final String COLUMN_resumeHTML = "resumeHTML";
    public static final int NUM_COLUMN_resumeHTML = 7;
    public static final String COLUMN_indexedResume = "indexedResume";
    public static final int NUM_COLUMN_indexedResume = 8;
    /**
     * hasIcono, hasVideo, hasComplement and hasArchived are INTEGER columns; hasArchived is also
     * the second column of both Article indexes built in onCreate.
     */
    public static final String COLUMN_hasIcono = "hasIcono";
    public static final int NUM_COLUMN_hasIcono = 9;
    public static final String COLUMN_hasVideo = "hasVideo";
    public static final int NUM_COLUMN_hasVideo = 10;
    
    public static final String COLUMN_hasComplement = "hasComplement";
    public static final int NUM_COLUMN_hasComplement = 11;
    
    /**
     * idChapitre is TEXT, the same type as the id_chapitre key of Chapitre, and it leads the
     * idx_art index.
     */
    public static final String COLUMN_idChapitre = "idChapitre";
    public static final int NUM_COLUMN_idChapitre = 12;
    public static final String COLUMN_hasArchived = "hasArchived";
    public static final int NUM_COLUMN_hasArchived = 13;
    public static final String COLUMN_position = "position";
    public static final int NUM_COLUMN_position = 14;
    
    // ====================================================
    public static final String CHAPITRE_TABLE_NAME = "Chapitre";
    /**
     * The Chapitre key is TEXT, and COLUMN_id_traite_chapitre reuses the column name id_traite, as
     * Traite and DomaineHasTraites do.
     */
    public static final String COLUMN_id_Chapitre = "id_chapitre";
    public static final int NUM_COLUMN_id_Chapitre = 0;
    public static final String COLUMN_idChapitreParent = "idChapitreParent";
    public static final int NUM_COLUMN_idChapitreParent = 1;
    public static final String COLUMN_id_traite_chapitre = "id_traite";
    public static final int NUM_COLUMN_id_traite_chapitre = 2;
    public static final String COLUMN_libelle_Chapitre = "libelle_Chapitre";
    public static final int NUM_COLUMN_libelle_Chapitre = 3;


    // ====================================================
    public static final String PLAN_TABLE_NAME = "PlanArticle";
    /**
     * PlanArticle also starts with an autoincrement _id, so these NUM_ indexes fit a projection of
     * the listed columns rather than SELECT *; id_plan is a plain INTEGER with no unique
     * constraint and may repeat.
     */
    public static final String COLUMN_id_plan = "id_plan";
    public static final int NUM_COLUMN_id_plan = 0;
    public static final String COLUMN_id_planParent = "id_planParent";
    public static final int NUM_COLUMN_id_planParent = 1;
    public static final String COLUMN_plan_idArticle = "id_article";
    public static final int NUM_COLUMN_plan_idArticle = 2;
    public static final String COLUMN_codeLien = "codeLien";
    public static final int NUM_COLUMN_codeLien = 3;
    public static final String COLUMN_plan_titre = "titre";
    public static final int NUM_COLUMN_plan_titre = 4;
    
    // ====================================================
    public static final String MAJ_TABLE_NAME = "Maj";
    /**
     * Maj columns are numbered in table order; id is an INTEGER PRIMARY KEY, and MajDao sorts on
     * it to find the last row.
     */
    public static final String COLUMN_id_maj = "id";
    public static final int NUM_COLUMN_id_maj = 0;
    public static final String COLUMN_mk_maj = "mk";
    public static final int NUM_COLUMN_mk_maj = 1;
    public static final String COLUMN_num_maj = "numero";
    public static final int NUM_COLUMN_num_maj = 2;
    public static final String COLUMN_annee_maj = "annee";
    public static final int NUM_COLUMN_annee_maj = 3;
    public static final String COLUMN_traite_maj = "traite";
    public static final int NUM_COLUMN_traite_maj  = 4;
    
    // ====================================================
    public static final String MAJ_ARTICLE_TABLE_NAME = "MajArticles";
    /**
     * MajArticles starts with an autoincrement _id, so these indexes fit a projection of mk then
     * article, which is the order MajArticlesDao asks for.
     */
    public static final String COLUMN_mk_maj_art = "mk";
    public static final int NUM_COLUMN_mk_maj_art = 0;
    public static final String COLUMN_article_maj_art= "article";
    public static final int NUM_COLUMN_article_maj_art = 1;

    // ====================================================
    public ArticleDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
        // The file name joins EMC_, the current language and 3.4.6: with a language of fr the file
        // is EMC_fr3.4.6.db. Each language, and each change to that suffix, therefore gets its own
        // file that onCreate fills from scratch. The schema version passed is 1.
        super(context, "EMC_" + LanguageManager.getInstance().currentLanguage + "3.4.6" + ".db", factory, 1);
        String language = LanguageManager.getInstance().currentLanguage;
    }

    /**
     * Runs once, when the helper opens a file that has no schema yet. It creates every table
     * before any index, because CREATE INDEX needs its table to exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        /**
         * Traites	Contient les informations des Traites
         * Domaine         	Contient les informations des Domaines (index , libelle domaine .."
         *
         * Articles	Contient les informations sur les articles
         * DomaineHasTraites	Associe les traités à leurs domaines
         * Maj	Contient les MAJ disponibles
         * MajArticles	Contient les articles à mettre à jour
         */
        db.execSQL("CREATE TABLE " + TRAITE_TABLE_NAME + " ( "
                + COLUMN_price_traite + "  TEXT , " + COLUMN_id_traite + " TEXT PRIMARY KEY , " + COLUMN_libelle + " TEXT"+ " , "
                + COLUMN_issn + " TEXT  , "
                + COLUMN_langue + " TEXT"+ " , "
                + COLUMN_description + " TEXT"+ " , "
                + COLUMN_texte_marketing + " TEXT"
                + " );");
                
        db.execSQL("CREATE TABLE " + DOMAINE_TABLE_NAME + " ( "
                + COLUMN_id_domaine + " INTEGER PRIMARY KEY ,  "
                + COLUMN_idDomaineParent + " INTEGER , " + COLUMN_libelle_domaine + " TEXT" + " , " + COLUMN_order_domaine + " INTEGER);");
                
        // _id autoincrement is the only key here; id_Article has no constraint, so the same
        // article id can be inserted twice and will be returned twice.
        db.execSQL("CREATE TABLE " + ARTICLE_TABLE_NAME + " ( "
                + "_id INTEGER PRIMARY KEY autoincrement ,"+ COLUMN_id_Article+" TEXT  , " + COLUMN_codeProduit
                +" TEXT , " + COLUMN_titre+" TEXT  , "
                + COLUMN_sousTitre +" TEXT , "
                + COLUMN_codeFascicule+" TEXT" + " , " 
                + COLUMN_texte_annee + " TEXT , "
                + COLUMN_auteurs + " TEXT , "
                + COLUMN_resumeHTML + " TEXT , "
                + COLUMN_indexedResume + " TEXT , "
                + COLUMN_hasIcono + " INTEGER , "
                + COLUMN_hasVideo + " INTEGER , "
                + COLUMN_hasComplement + " INTEGER , "
                + COLUMN_idChapitre + " TEXT ,"
                + COLUMN_hasArchived + " INTEGER ,  "
                + COLUMN_position + "   INTEGER" + " );" );

        // id_chapitre is the TEXT primary key, so a second row with the same id_chapitre is
        // rejected.
        db.execSQL("CREATE TABLE " + CHAPITRE_TABLE_NAME + " ("
                + COLUMN_id_Chapitre + " TEXT PRIMARY KEY , " 
                + COLUMN_idChapitreParent + " TEXT , "
                + COLUMN_id_traite_chapitre + " TEXT, "  
                + COLUMN_libelle_Chapitre + " TEXT "
                + " );");
                
        // PlanArticle rows are keyed by _id alone; idx_plan, created below, covers lookups by
        // id_article and then id_planParent.
        db.execSQL("CREATE TABLE " + PLAN_TABLE_NAME + " ( "
                + "_id INTEGER PRIMARY KEY autoincrement "
                + " ,    " + COLUMN_id_plan + " INTEGER "
                + " , " + COLUMN_id_planParent+" INTEGER"
                + " , " + COLUMN_plan_idArticle + " TEXT  "
                + ", " + COLUMN_codeLien +" TEXT   "
                + ",  " + COLUMN_plan_titre + "   TEXT "
                + " );");

        // Unlike in Domaine, id_domaine here carries no key constraint, so one domain can be
        // linked to many traites; idx_dom_trait indexes it for lookups by domain id.
        db.execSQL("CREATE TABLE " + DomaineHasTraites_TABLE_NAME + " ( "
                + "_id INTEGER PRIMARY KEY autoincrement"
                + " ,    " + COLUMN_id_domaine_DHT + " INTEGER"
                + " , " + COLUMN_id_traite_DHT + "  TEXT ,  "
                + COLUMN_order_DHT + "  INTEGER"
                + " );");

        // id is an INTEGER PRIMARY KEY, so an insert that leaves it null gets the next rowid;
        // MajDao orders by it to pick the latest entry.
        db.execSQL("CREATE TABLE " + MAJ_TABLE_NAME + " ( "
                + COLUMN_id_maj + "  INTEGER PRIMARY KEY   , " 
                + COLUMN_mk_maj + " TEXT , "
                + COLUMN_num_maj+" TEXT , "
                + COLUMN_annee_maj +" TEXT , "
                + COLUMN_traite_maj +" TEXT "
                + " );");

        // MajArticles has no key besides _id, so the same mk and article pair can be stored twice,
        // and findByMk would then return it twice.
        db.execSQL("CREATE TABLE " + MAJ_ARTICLE_TABLE_NAME + " ( "
                + " _id INTEGER PRIMARY KEY autoincrement "
                + " , "
                + COLUMN_mk_maj_art +" TEXT , "
                + COLUMN_article_maj_art + " TEXT "
                + " );");

        // idx_art serves filters that start from idChapitre, optionally narrowed by hasArchived
        // and then codeProduit, since a composite index is matched from its leftmost column.
        db.execSQL("CREATE INDEX idx_art ON " + ARTICLE_TABLE_NAME + " (  "
                + COLUMN_idChapitre+" ,"
                + COLUMN_hasArchived + " , "
                + COLUMN_codeProduit + "  );");
        // idx_chap lets chapters be found by idChapitreParent, alone or together with id_traite.
        db.execSQL("CREATE INDEX idx_chap ON " + CHAPITRE_TABLE_NAME + " ("
                + COLUMN_idChapitreParent + " , " 
                + COLUMN_id_traite_chapitre + " );");
        db.execSQL("CREATE INDEX idx_dom_trait ON " + DomaineHasTraites_TABLE_NAME + " ("
                + COLUMN_id_domaine_DHT + " );");
        // idx_maj backs the traite=? filter in MajDao.findLastByTraite.
        db.execSQL("CREATE INDEX idx_maj ON " + MAJ_TABLE_NAME + " ("
                + COLUMN_traite_maj  + " );");
        // idx_maj_art backs the mk=? filter in MajArticlesDao.findByMk.
        db.execSQL("CREATE INDEX idx_maj_art ON " + MAJ_ARTICLE_TABLE_NAME + " ("
                + COLUMN_mk_maj_art + " );");
        db.execSQL("CREATE INDEX idx_plan ON " + PLAN_TABLE_NAME + " ("
                + COLUMN_plan_idArticle + " , " 
                + COLUMN_id_planParent + "  );");

        // idx_art_pre ends with the same two columns as idx_art but leads with position, so it
        // serves filters or ordering on position.
        db.execSQL("CREATE INDEX idx_art_pre ON " + ARTICLE_TABLE_NAME + " (  "
                + COLUMN_position + " ,"
                + COLUMN_hasArchived + " , "
                + COLUMN_codeProduit + "  );");
    }

    /**
     * Rebuilds rather than migrates: every table is dropped, which discards all catalogue rows,
     * and onCreate then recreates the empty schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only newVersion is tested, so any upgrade to a version above 1 takes this path, whatever
        // oldVersion is.
        if(newVersion>1) {

            // These DROP TABLE statements have no IF EXISTS, so each table must exist, or execSQL
            // throws and the rebuild stops partway.
            db.execSQL("DROP TABLE " + TRAITE_TABLE_NAME + ";");
            db.execSQL("DROP TABLE " + DOMAINE_TABLE_NAME + ";");
            db.execSQL("DROP TABLE " + ARTICLE_TABLE_NAME + ";");
            db.execSQL("DROP TABLE " + CHAPITRE_TABLE_NAME + ";");
            db.execSQL("DROP TABLE " + PLAN_TABLE_NAME + ";");
            db.execSQL("DROP TABLE " + DomaineHasTraites_TABLE_NAME + ";");
            db.execSQL("DROP TABLE " + MAJ_TABLE_NAME + ";");
            db.execSQL("DROP TABLE " + MAJ_ARTICLE_TABLE_NAME + ";");

            // SQLite drops a table's indexes together with the table, and IF EXISTS keeps these
            // statements from failing when the index is already gone.
            db.execSQL("DROP INDEX IF EXISTS idx_art" + ";");
            db.execSQL("DROP INDEX IF EXISTS idx_chap" + " ;");
            db.execSQL("DROP INDEX IF EXISTS idx_dom_trait" + " ;");
            db.execSQL("DROP INDEX IF EXISTS idx_maj_art" + ";");
            db.execSQL("DROP INDEX IF EXISTS idx_maj" + " ;");
            db.execSQL("DROP INDEX IF EXISTS idx_plan" + " ;");
            db.execSQL("DROP INDEX IF EXISTS idx_art_pre" + " ;");

            // onCreate runs on the same db handle, recreating the tables before the indexes, as on
            // first open.
            onCreate(db);
        }
    }
}
