/*
 * Tracks purchases in the MesAchats table as Record objects: title maps to article, subtitle to
 * created, code to hashKey, url to signature and imagePath to payload. No method here inserts, so
 * update only changes rows that already exist and otherwise touches none. findAll and
 * findByArticle build Records through readRow and close their cursors. db must be opened via
 * BaseDao first.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.language.AppUtils;
import app.model.Record;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PurchaseDao extends BaseDao<Record> {

    //Suivi des achats
    private static final String PURCHASES = "MesAchats";

    private static final String BD_ID = "_id";

    private static final String ARTICLE = "article";

    private static final String CREATED = "created";

    private static final String HASH_KEY = "hashKey";

    private static final String SIGNATURE = "signature";

    private static final String PAYLOAD = "payload";



    public PurchaseDao(Context context) {
        super(context);
    }


    /**
     * Identical to the other DAOs' generateHashKey: an MD5 hex string of AppUtils.getPrKe()
     * followed by -1-, prName, - and id.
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

    public void update(Record record) {
        // Without a title there is no article to match, so nothing is written.
        if (record.title != null && !record.title.equals("")) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ARTICLE, record.title);
            contentValues.put(CREATED, record.subtitle);
            contentValues.put(HASH_KEY, record.code);
            contentValues.put(SIGNATURE, record.url);
            contentValues.put(PAYLOAD, record.imagePath);

            // Every row with the same article name receives these values.
            db.update(PURCHASES, contentValues, ARTICLE + "=?", new String[]{String.valueOf(record.title)});
        }
    }



    public List<Record> findAll() {
        // Purchases come newest first by _id. An empty table gives an empty list.
        Cursor c = db.query(PURCHASES, new String[]{BD_ID, ARTICLE, CREATED, HASH_KEY, SIGNATURE, PAYLOAD}, null, null, null, null, BD_ID + " DESC");
        List<Record> articles = new ArrayList<Record>();
        if(c.getCount() == 0) {
            c.close();
        } else {
            // First
            c.moveToFirst();

            do {
                Record article = readRow(c);
                articles.add(article);
            } while (c.moveToNext());

            c.close();
        }
        return articles;
    }


    public Record findByArticle(String article) {
        Cursor c = db.query(PURCHASES, new String[]{BD_ID, ARTICLE, CREATED, HASH_KEY,SIGNATURE,PAYLOAD}, ARTICLE + "=?", new String[]{String.valueOf(article)}, null, null, null);
        // Only the first matching row is returned, or null when there is none.
        if(c.getCount() == 0) {
            c.close();
            return null;
        } else {
            // First
            c.moveToFirst();

            Record Record = readRow(c);
            c.close();
            return Record;
        }
    }



    /**
     * Lire une ligne
     * @param c
     */
    public Record readRow(Cursor c) {
        Record article = new Record();
        // ID_BD
        c.getInt(0);
        // Columns are read by index in projection order, so both queries must keep the same column
        // list.
        article.code = c.getString(3);
        article.subtitle = c.getString(2);
        article.title = c.getString(1);

        article.url = c.getString(4);

        article.imagePath = c.getString(5);

        return article;
    }


}
