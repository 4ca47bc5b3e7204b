/*
 * Stores the user's traite records as Favorite objects in the MesTraites table, keyed by the
 * traite column: id, subtitle, title, url and enabled map to traite, created, hashKey, dateFin and
 * allTimeAccess. It has the same shape as PromoDao without the finPromo column, so findActive
 * filters on the end date alone. synchronize keeps the favorites whose product is found by
 * TraiteDao2, rewrites non-promo downloads for those products through DownloadDao, and deletes
 * active rows that were not kept. db must be opened before use.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.language.AppUtils;
import app.model.Entry;
import app.model.Favorite;

import com.emc.model.Article;
import com.emc.model.Traite;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TraiteDao extends BaseDao<Favorite> {

    //Traite
    private static final String TRAITE = "MesTraites";

    private static final String BD_ID = "traite";

    private static final String CREATED = "created";

    private static final String HASH_KEY = "hashKey";

    private static final String DATE_FIN = "dateFin";

    private static final String ALL_TIME_ACCESS = "allTimeAccess";

    public Context context ;

    public TraiteDao(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Computes the MD5 of AppUtils.getPrKe() plus the -1-prName-id suffix as a hex string. Leading
     * zeros are dropped, so the result can be shorter than 32 characters.
     */
    public static String generateHashKey(String id , String prName){
        String c = "-1-" + prName + "-" + id;
        String input = AppUtils.getPrKe() + c;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(input.getBytes(),0,input.length());
        BigInteger i = new BigInteger(1,md.digest());
        String hash = i.toString(16);
        return hash;
    }

    public List<Favorite> findActive(Date currentDate) {
        // All rows are read ordered by created, then filtered in Java by isMonTraiteNoExpired; no
        // SQL condition is applied.
        Cursor c = db.query(TRAITE, new String[]{BD_ID, CREATED, HASH_KEY,DATE_FIN,ALL_TIME_ACCESS}, null, null, null, null, CREATED);
        List<Favorite> searches = new ArrayList<Favorite>();
        if(c.getCount() == 0) {
            c.close();
        } else {
            // First
            c.moveToFirst();

            do {
                Favorite favorite = readRow(c);
                if(isMonTraiteNoExpired(favorite.url,currentDate))
                searches.add(favorite);
            } while (c.moveToNext());
            c.close();
        }
        return searches;
    }



    public static boolean isMonTraiteNoExpired(String date,Date now) {
        // There is no zone in the pattern, so the parse uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date1 = null;
        try {
            date1 = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // A dateFin that fails to parse makes the row count as expired.
            return false;
        }
        // compareTo >= 0 keeps a row whose end equals now.
        if(date1.compareTo(now) >= 0) {
            return true;
        } else {
            return false;
        }
    }


    public Favorite findByTraite(String traite) {
        // Returns the first match only, or null when the id is absent.
        Cursor c = db.query(TRAITE, new String[]{BD_ID, CREATED, HASH_KEY,DATE_FIN,ALL_TIME_ACCESS}, "traite =? ", new String[]{String.valueOf(traite)}, null, null, null);
        if(c.getCount() == 0) {
            c.close();
            return null;
        } else {
            // First
            c.moveToFirst();

            Favorite traite1 = readRow(c);
            c.close();
            return traite1;
        }
    }



    public void deleteAll() {
     String sql = "DELETE FROM  " + TRAITE + ";";
        db.execSQL(sql);
    }


    public void save(Favorite traite) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BD_ID, traite.id);
        contentValues.put(CREATED, traite.subtitle);
        contentValues.put(HASH_KEY, traite.title);
        contentValues.put(DATE_FIN, traite.url);

        if(traite.enabled)
            contentValues.put(ALL_TIME_ACCESS, 1);
        else
            contentValues.put(ALL_TIME_ACCESS, 0);

        // Looks the id up first, then updates or inserts, so ids stay unique as long as writes go
        // through save.
        if (findByTraite(traite.id) != null) {
            db.update(TRAITE, contentValues, "traite =? ", new String[]{String.valueOf(traite.id)});
        } else {
            db.insert(TRAITE, null, contentValues);
        }
    }



    public void deleteByTraite(String traite) {
        String sql = "DELETE FROM  " + TRAITE + " where traite= ? ;";
        db.execSQL(sql, new Object[]{traite});
    }


    /**
     * Lire une ligne
     * @param c
     * @return
     */
    public Favorite readRow(Cursor c) {
        // Positions follow the five-column projection: 0 traite, 1 created, 2 hashKey, 3 dateFin,
        // 4 allTimeAccess.
        Favorite traite1 = new Favorite();
        traite1.title = c.getString(2);
        traite1.subtitle = c.getString(1);
        traite1.id = c.getString(0);
        traite1.url = c.getString(3);

        if(c.getInt(4) == 1)
            traite1.enabled = true;
        else
            traite1.enabled = false;

        return traite1;
    }

    public void synchronize(ArrayList<String> cd_products, List<Favorite> traites, List<Entry> Entrys) {
        try{
            // Collects the favorites that matched a product. Only these are saved and survive the
            // cleanup.
            List<Favorite> traiteInutils =new ArrayList<>();
            TraiteDao2 traiteDao = new TraiteDao2(context);
            traiteDao.open();
            List<Traite> traitesSelected = traiteDao.findByIds(cd_products);
            traiteDao.close();

            for (int i = 0; i < traitesSelected.size(); i++) {
                Traite traite = (Traite)traitesSelected.get(i);
                // The i-th found Traite is compared with the i-th favorite, so both lists must be
                // in the same order. A null or a different id skips that index.
                if (traite != null && ((Traite) traite).id.equals(traites.get(i).id))
                {

                    traiteInutils.add(traites.get(i));


                    //réenregistre les téléchargements hors promo de ce produit avec son accès
                    for (Entry d:Entrys
                         ) {
                        // Only downloads outside a promo are touched. Each one is looked up in
                        // ArticleDao to find its product code.
                        if(!d.selected) {
                            ArticleDao articleDao = new ArticleDao(context);
                            articleDao.open();
                            Article article = articleDao.findById(d.title);
                            articleDao.close();

                            if(article != null && article.codeProduit.equals(traites.get(i).id)) {
                                DownloadDao downloadDao = new DownloadDao(context);
                                downloadDao.open();
                                // The delete removes the article's rows for all emails before a
                                // single row is reinserted with d's email.
                                downloadDao.deleteByArticle(d.title);

                                d.selected = false;
                                // The download's access now follows the favorite's enabled flag.
                                d.enabled = traites.get(i).enabled;
                                downloadDao.insert(d);
                                downloadDao.close();
                            }

                        }
                    }
                }
            }

            for (Favorite traite:traiteInutils
                 ) {
                this.save(traite);
            }

            // Only unexpired rows come back from findActive, so this loop never removes expired
            // ones. Membership is checked with Favorite.equals.
            List<Favorite> traiteSaveds =this.findActive(new Date());
            for (Favorite traite:traiteSaveds
                 ) {
                if(!traiteInutils.contains(traite))  this.deleteByTraite(traite.id);
            }

        }catch (Exception e){
            // A failure ends the run midway and is only printed. Earlier deletes and inserts are
            // kept.
            e.printStackTrace();
        }

    }

}
