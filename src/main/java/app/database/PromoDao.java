/*
 * Keeps promotion records as Bookmark objects in the MesPromos table, keyed by the traite column:
 * id goes to traite, subtitle to created, title to hashKey, url to the dateFin text, enabled to
 * allTimeAccess and selected to finPromo. findActive and findByTraite read rows back through
 * readRow, and save inserts or updates by id. synchronize reconciles the table with a product list
 * and rewrites promo downloads through DownloadDao. db must be opened before use.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.language.AppUtils;
import app.model.Bookmark;
import app.model.Entry;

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

public class PromoDao extends BaseDao<Bookmark> {

    private static final String TRAITE = "MesPromos";

    private static final String BD_ID = "traite";

    private static final String CREATED = "created";

    private static final String HASH_KEY = "hashKey";

    private static final String DATE_FIN = "dateFin";

    private static final String ALL_TIME_ACCESS = "allTimeAccess";

    private static final String FIN_PROMO = "finPromo";

    public Context context ;

    public PromoDao(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Same construction as DownloadDao.generateHashKey: MD5 over AppUtils.getPrKe() plus -1-,
     * prName, - and id, printed in hex without leading zeros.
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

    public List<Bookmark> findActive(Date currentDate) {
        // Loads every row ordered by created and filters in Java. A row stays only when its
        // dateFin is not before currentDate and its finPromo is 0, so a future promo flagged as
        // ended is dropped.
        Cursor c = db.query(TRAITE, new String[]{BD_ID, CREATED, HASH_KEY,DATE_FIN,ALL_TIME_ACCESS,FIN_PROMO}, null, null, null, null, CREATED);
        List<Bookmark> searches = new ArrayList<Bookmark>();
        if(c.getCount() == 0) {
            c.close();
        } else {
            // First
            c.moveToFirst();

            do {
                Bookmark favorite = readRow(c);
                if(isMonPromosNoExpired(favorite.url,currentDate) && !favorite.selected)
                searches.add(favorite);
            } while (c.moveToNext());
            c.close();
        }
        return searches;
    }


    public static boolean isMonPromosNoExpired(String date,Date now) {
        // The pattern carries no time zone, so the text is read in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date1 = null;
        try {
            date1 = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that cannot be parsed counts as expired.
            return false;
        }
        // A date equal to now still counts as active.
        if(date1.compareTo(now) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public Bookmark findByTraite(String traite) {
        Cursor c = db.query(TRAITE, new String[]{BD_ID, CREATED, HASH_KEY,DATE_FIN,ALL_TIME_ACCESS,FIN_PROMO}, "traite =? ", new String[]{String.valueOf(traite)}, null, null, null);
        if(c.getCount() == 0) {
            c.close();
            return null;
        } else {
            // First
            c.moveToFirst();

            Bookmark traite1 = readRow(c);
            c.close();
            return traite1;
        }
    }



    public void deleteAll() {
     String sql = "DELETE FROM  " + TRAITE + ";";
        db.execSQL(sql);
    }


    public void save(Bookmark traite) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BD_ID, traite.id);
        contentValues.put(CREATED, traite.subtitle);
        contentValues.put(HASH_KEY, traite.title);
        contentValues.put(DATE_FIN, traite.url);

        if(traite.enabled)
            contentValues.put(ALL_TIME_ACCESS, 1);
        else
            contentValues.put(ALL_TIME_ACCESS, 0);

        if(traite.selected)
            contentValues.put(FIN_PROMO, 1);
        else
            contentValues.put(FIN_PROMO, 0);

        // Upserts by traite id: one query, then an update or an insert. The two steps share no
        // transaction.
        if (findByTraite(traite.id) != null) {
            db.update(TRAITE, contentValues, "traite =? ", new String[]{String.valueOf(traite.id)});
        } else {
            db.insert(TRAITE, null, contentValues);
        }
    }

    public void updateAllFinPromo(boolean fin){

        // Sets finPromo on every row at once, 1 for true and 0 for false.
        String sql = "UPDATE "+TRAITE+" SET "+ FIN_PROMO+" = " + (fin? 1 : 0) + "   ;";
        db.execSQL(sql);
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
    public Bookmark readRow(Cursor c) {
        // Indexes follow the projection order: 0 traite, 1 created, 2 hashKey, 3 dateFin, 4
        // allTimeAccess, 5 finPromo.
        Bookmark traite1 = new Bookmark();
        traite1.title = c.getString(2);
        traite1.subtitle = c.getString(1);
        traite1.id = c.getString(0);
        traite1.url = c.getString(3);

        if(c.getInt(4) == 1)
            traite1.enabled = true;
        else
            traite1.enabled = false;


        if(c.getInt(5) == 1)
            traite1.selected = true;
        else
            traite1.selected = false;

        return traite1;
    }

    public void synchronize(ArrayList<String> cd_products, List<Bookmark> traites, List<Entry> Entrys) {
        try{
            List<Bookmark> traiteInutils =new ArrayList<>();
            // A separate TraiteDao2 is opened and closed just to fetch the Traite rows for
            // cd_products.
            TraiteDao2 traiteDao = new TraiteDao2(context);
            traiteDao.open();
            List<Traite> traitesSelected = traiteDao.findByIds(cd_products);
            traiteDao.close();

            for (int i = 0; i < traitesSelected.size(); i++) {
                Traite traite = (Traite)traitesSelected.get(i);
                // Pairs the i-th Traite found with the i-th bookmark, so traites must line up by
                // position with the result of findByIds. A null or an id mismatch skips that pair.
                if (traite != null && ((Traite) traite).id.equals(traites.get(i).id))
                {

                    traiteInutils.add(traites.get(i));


                    //réenregistre les téléchargements en promo de ce produit avec son accès
                    for (Entry d:Entrys
                            ) {
                        // Only promo downloads are rewritten here; TraiteDao.synchronize handles
                        // the others.
                        if(d.selected) {
                            ArticleDao articleDao = new ArticleDao(context);
                            articleDao.open();
                            Article article = articleDao.findById(d.title);
                            articleDao.close();

                            if(article != null && article.codeProduit.equals(traites.get(i).id)) {
                                DownloadDao downloadDao = new DownloadDao(context);
                                downloadDao.open();
                                // Deletes the article's rows for every email, then reinserts one
                                // row with d's email and the bookmark's access flag.
                                downloadDao.deleteByArticle(d.title);

                                d.selected = true;
                                d.enabled = traites.get(i).enabled;
                                downloadDao.insert(d);
                                downloadDao.close();
                            }

                        }
                    }
                }
            }

            for (Bookmark traite:traiteInutils
                 ) {
                this.save(traite);
            }

            // findActive returns only unexpired rows with finPromo 0, so expired or ended promos
            // are never deleted here. contains compares through Bookmark.equals.
            List<Bookmark> traiteSaveds =this.findActive(new Date());
            for (Bookmark traite:traiteSaveds
                 ) {
                if(!traiteInutils.contains(traite))  this.deleteByTraite(traite.id);
            }

        }catch (Exception e){
            // Any failure stops the remaining steps and is only printed. Writes already made stay,
            // since no transaction wraps them.
            e.printStackTrace();
        }

    }



}
