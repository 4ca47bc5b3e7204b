/*
 * Reads and deletes rows of the Favoris table and maps each row to an Item. findByArticle returns
 * the first matching row or null. findAll returns every row, sorted by created in descending text
 * order. deleteByArticle removes all rows for an article and raises the AppUtils.favorisIsChanged
 * flag.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import app.language.AppUtils;
import app.model.Item;

import java.util.ArrayList;
import java.util.List;

public class FavorisDao extends BaseDao<Item> {

    public FavorisDao(Context ctx){
        super(ctx);
    }
    public Item findByArticle(String id){
        Cursor c = db.query("Favoris", new String[] { "id", "created", "article", "flag"},"article=?", new String[] { String.valueOf(id) }, null, null, null);
        Item item=null;
        if (c.getCount() == 0) {
            c.close();
        } else {
            c.moveToFirst();
            // Only the first row is mapped; if an article has more than one favourite row, the
            // others are ignored.
            item=fromCursor(c);
            c.close();
        }
        return item;
    }

    public void deleteByArticle(String articleID) {

        db.delete("Favoris", "article=?", new String[] { String.valueOf(articleID) });
        AppUtils.favorisIsChanged = true;

    }

    public List<Item> findAll(){
        // The projection order must stay id, created, article, flag, because fromCursor reads the
        // columns by position.
        Cursor c = db.query("Favoris", new String[]{"id", "created", "article", "flag"}, null, null, null, null, "created DESC");
        List<Item> result = new ArrayList<Item>();
        if (c.getCount() == 0) {
            c.close();
        } else {
            c.moveToFirst();
            do {
                Item item = fromCursor(c);
                result.add(item);
            } while (c.moveToNext());
            c.close();
        }
        return result;
    }

    public Item fromCursor(Cursor c){
        Item f=new Item();
        // The indexes follow the projection order id, created, article, flag (the rating).
        int i = 0;
        c.getInt(i++);//id, not kept
        f.created=c.getString(i++).toString();
        f.article=c.getString(i++);
        f.rating=c.getInt(i++);
        return f;
    }
}
