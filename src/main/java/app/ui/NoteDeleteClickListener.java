/*
 * Made per row with the adapter and that row's position; a tap opens a confirm dialog whose
 * positive button wraps this object in a NoteConfirmDeleteListener, so the delete reads adapter
 * and position from here.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * Asks for confirmation before deleting the note at position. The deletion itself runs in
 * NoteConfirmDeleteListener.
 */
public class NoteDeleteClickListener implements View.OnClickListener {
    public final NoteListAdapter adapter;
    /**
     * Index into the adapter's notes, articles and traites lists, which NoteConfirmDeleteListener
     * removes together.
     */
    public final int position;

    public NoteDeleteClickListener(NoteListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.adapter.activity);
        alert.setTitle(this.adapter.activity.getString(R.string.title_delete_note));
        alert.setMessage(this.adapter.activity.getString(R.string.del_note));
        alert.setPositiveButton(this.adapter.activity.getString(R.string.confirm), new NoteConfirmDeleteListener(this));
        // The negative button has no listener and only closes the dialog.
        alert.setNegativeButton(this.adapter.activity.getString(R.string.cancel), null);
        alert.create();
        alert.show();
    }
}
