/*
 * Stores downloaded entries in the MesDownloads table, mapping Entry fields to columns: title to
 * article, subtitle to created, id to hashKey, enabled to allTimeAccess, selected to isPromo and
 * url to email. Queries match the given user email or rows tagged noaccount. readRow reads columns
 * by position, so every projection must keep the same seven-column order. readAll and
 * findByArticle close the cursor they use, and insert sets AppUtils.telechargementIsChanged. Every
 * method uses db, so BaseDao.open() must run first.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.language.AppUtils;
import app.model.Entry;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class DownloadDao extends BaseDao<Entry> {

    private static final String DOWNLOADS = "MesDownloads";

    private static final String BD_ID = "_id";

    private static final String ARTICLE = "article";

    private static final String CREATED = "created";

    private static final String HASH_KEY = "hashKey";

    private static final String ALL_TIME_ACCESS = "allTimeAccess";

    private static final String IS_PROMO = "isPromo";

    private static final String EMAIL = "email";

    public Context context ;

    public DownloadDao(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Hashes AppUtils.getPrKe() followed by -1-, prName, - and id with MD5; for id 7 and prName p
     * the suffix is -1-p-7. BigInteger.toString(16) drops leading zeros, so a digest whose first
     * byte is below 0x10 gives fewer than 32 hex digits.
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


    public List<Entry> findAllByEmail(String email) {
          // Rows come newest first by _id. A null email becomes the text null through
          // String.valueOf, so only noaccount rows would match.
          Cursor c = db.query(DOWNLOADS, new String[]{BD_ID, ARTICLE, CREATED, HASH_KEY,ALL_TIME_ACCESS,IS_PROMO,EMAIL}, EMAIL + " in ( ? , 'noaccount')", new String[]{String.valueOf(email)}, null, null, BD_ID + " DESC");
        return readAll(c);
    }

    public Entry findByArticle(String article) {
        // The email comes from AppUtils.getLastUserConnexion, not from a parameter. If several
        // rows match, only the first one returned is read.
        Cursor c = db.query(DOWNLOADS, new String[]{BD_ID, ARTICLE, CREATED, HASH_KEY,ALL_TIME_ACCESS,IS_PROMO,EMAIL}, ARTICLE + "= ? and " + EMAIL + " in ( ? , 'noaccount')", new String[]{String.valueOf(article),String.valueOf(AppUtils.getLastUserConnexion(context))}, null, null, null);
        if(c.getCount() == 0) {
            c.close();
            return null;
        } else {
            // First
            c.moveToFirst();

            Entry article1 = readRow(c);
            c.close();
            return article1;
        }
    }

    public void deleteByArticle(String article) {
        // Deletes the article's rows for every email, not only the current user's.
        db.delete(DOWNLOADS, ARTICLE + "=?", new String[]{String.valueOf(article)});
    }

    public void insert(Entry download) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ARTICLE, download.title);
        contentValues.put(CREATED, download.subtitle);
        contentValues.put(HASH_KEY, download.id);

        // Booleans are stored as 1 or 0, and readRow treats only 1 as true.
        if(download.enabled)
            contentValues.put(ALL_TIME_ACCESS, 1);
        else
            contentValues.put(ALL_TIME_ACCESS, 0);

        if(download.selected)
            contentValues.put(IS_PROMO, 1);
        else
            contentValues.put(IS_PROMO, 0);


            contentValues.put(EMAIL,download.url);

        db.insert(DOWNLOADS, null, contentValues);
        AppUtils.telechargementIsChanged = true;

    }

    /**
     * Lire une ligne
     *
     * @return
     * @param c
     */
    public Entry readRow(Cursor c) {
        Entry article1 = new Entry();
        // ID_BD
        c.getInt(0);
        article1.title = c.getString(1);

        article1.subtitle = c.getString(2);
        article1.id = c.getString(3);

        if(c.getInt(4) == 1)
        article1.enabled = true;
        else
            article1.enabled = false;

        if(c.getInt(5) == 1)
        article1.selected = true;
        else
            article1.selected = false;

        article1.url = c.getString(6);

        return article1;
    }


    /**
     * Lire toutes les donnees
     *
     * @return
     * @param c
     */
    public List<Entry> readAll(Cursor c) {
        List<Entry> articles = new ArrayList<Entry>();
        // The cursor is closed on both paths, so callers must not use it afterwards. No rows
        // yields an empty list, never null.
        if (c.getCount() == 0) {
            c.close();
        } else {
            // First
            c.moveToFirst();
            do {
                Entry article = readRow(c);
                articles.add(article);
            } while (c.moveToNext());
            c.close();
        }
        return articles;
    }

    public void updateAccess(int i,String email) {


        // Sets allTimeAccess to i on every row with exactly this email. The value i is
        // concatenated into the SQL while the email is bound, and rows tagged noaccount stay
        // untouched.
        String sql = "UPDATE "+DOWNLOADS+" SET "+ ALL_TIME_ACCESS+" = " + i + "  WHERE "+ EMAIL + " = ?  ;";
        db.execSQL(sql, new Object[]{email});
    }

}
