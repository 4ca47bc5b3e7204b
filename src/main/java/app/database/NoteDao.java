/*
 * Persists Link notes in the Notes table, with one column each for created, modified, article and
 * note text, looked up by article name. insert and deleteByArticle set AppUtils.noteIsChanged to
 * true, and findAll lists every note with the newest id first. Each method closes its cursor
 * before returning, and db must be opened through BaseDao first.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.language.AppUtils;
import app.model.Link;

import java.util.ArrayList;
import java.util.List;

public class NoteDao extends BaseDao<Link> {

    private static final String NOTES = "Notes";

    private static final String BD_ID = "id";

    private static final String CREATED = "created";

    private static final String MODIFIED = "modified";

    private static final String ARTICLE = "article";

    private static final String NOTE = "note";


	public NoteDao(Context context) {
		super(context);
	}


    public Link findByArticle(String article) {
        // Returns only the first matching row, or null when the article has no note.
        Cursor c = db.query(NOTES, new String[]{BD_ID, CREATED, MODIFIED, ARTICLE, NOTE}, ARTICLE + "=?", new String[]{String.valueOf(article)}, null, null, null);
        if(c.getCount() == 0) {
            c.close();
            return null;
        } else {
            // First
            c.moveToFirst();

            Link note = readRow(c);
            c.close();
            return note;
        }
    }


    public void deleteByArticle(String article) {
        // Removes every note for the article. The flag is set even when no row matched.
        db.delete(NOTES, ARTICLE + "=?", new String[]{String.valueOf(article)});
		AppUtils.noteIsChanged = true;
	}


	
	public List<Link> findAll() {
		// No filter is applied and rows are ordered by id descending. An empty table gives an
		// empty list.
		Cursor c = db.query(NOTES, new String[]{BD_ID, CREATED, MODIFIED,ARTICLE,NOTE}, null, null, null, null, BD_ID + " DESC");
        List<Link> historics = new ArrayList<Link>();
		if(c.getCount() == 0) {
			c.close();
		} else {
			// First
			c.moveToFirst();
			
			do {
                Link historic = readRow(c);
				historics.add(historic);
			} while (c.moveToNext());
			
			c.close();
		}
		return historics;
	}


	
	public void insert(Link note) {
		ContentValues contentValues = new ContentValues();
        // The concatenation stores note.created as text, so a null one is saved as the string "null".
        contentValues.put(CREATED, "" + note.created);
        contentValues.put(ARTICLE, note.article);
        contentValues.put(NOTE, note.note);
        // Unlike created, modified is put as given, so a null here stays a SQL NULL.
        contentValues.put(MODIFIED, note.modified);

		db.insert(NOTES, null, contentValues);
		AppUtils.noteIsChanged = true;

	}


    /**
     * Lire une ligne
     *
     * @return
     * @param c
     */
    public Link readRow(Cursor c) {
        // Indexes follow the projection: 0 id, 1 created, 2 modified, 3 article, 4 note.
        Link note = new Link();
        // ID_BD
        c.getInt(0);
        note.created = c.getString(1);
        note.modified = c.getString(2);
        note.article = c.getString(3);
        note.note = c.getString(4);

        return note;
    }


}
