/*
 * Serves as the confirm button of the dialog opened by NoteDeleteClickListener, reaching the
 * adapter and row position through that listener. The note is deleted from the database, then the
 * row at that position is removed from the adapter's notes, articles and traites lists and the
 * list is redrawn. The shortened lists then go to removeNotes on one of two activity classes,
 * picked by screen size. All work runs on the UI thread inside the click.
 */
package app.ui;

import android.content.DialogInterface;

import app.database.NoteDao;
import app.util.ScreenUtils;

import com.emc.activity.MonEmcActivity;
import com.emc.smartphone.MonEMCActivity;

/**
 * Deletes a note in three steps: first the database, then the three parallel lists, then a
 * refresh.
 */
public class NoteConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final NoteDeleteClickListener listener;

    public NoteConfirmDeleteListener(NoteDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new DAO per click; open must precede the delete and close follow it, since the DAO is
        // used only here.
        NoteDao dao = new NoteDao(this.listener.adapter.activity.getApplicationContext());
        dao.open();
        // The delete is by article id, so every stored note of that article goes. The article is
        // read before it is removed from the list.
        dao.deleteByArticle(this.listener.adapter.articles.get(this.listener.position).id);
        dao.close();
        // The same index is removed from all three lists to keep them aligned.
        this.listener.adapter.notes.remove(this.listener.position);
        this.listener.adapter.articles.remove(this.listener.position);
        this.listener.adapter.traites.remove(this.listener.position);
        // Redraws the list now that all three lists have lost the row.
        this.listener.adapter.notifyDataSetChanged();
        // The screen size decides which activity class handles the removal.
        if (ScreenUtils.isXLargeScreen(this.listener.adapter.activity)) {
            // A fresh activity instance is created only to call removeNotes, handing it the
            // adapter's real activity and the already shortened lists.
            new MonEmcActivity().removeNotes(this.listener.adapter.activity, this.listener.adapter.notes, this.listener.adapter.articles, this.listener.adapter.traites);
        } else {
            new MonEMCActivity().removeNotes(this.listener.adapter.activity, this.listener.adapter.notes, this.listener.adapter.articles, this.listener.adapter.traites);
        }
    }
}
