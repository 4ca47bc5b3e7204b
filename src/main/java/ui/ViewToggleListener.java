/*
 * Switches the notes list between two modes by comparing the edit button's text with one string
 * resource. If they match, it swaps the label, builds a fresh note adapter from the task's links,
 * articles and treatises, sets supp to false, and installs that adapter. Otherwise it restores the
 * first label, sets supp to true, and installs the stored adapter again.
 */
package ui;

import android.view.View;

import app.model.Link;
import app.ui.NoteListAdapter;

import com.emc.smartphone.MonEMCActivity;

import java.util.ArrayList;

/**
 * Listener pour le basculement du mode suppression de la liste de notes.
 */
public class ViewToggleListener implements View.OnClickListener {
	public final MonEMCActivity.DataLoadTask owner;

	public ViewToggleListener(MonEMCActivity.DataLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		if (owner.emcActivity.notesEditButton.getText().equals(owner.activity.getString(2131755544)))
		{
			owner.emcActivity.notesEditButton.setText(owner.activity.getString(2131755530));

			MonEMCActivity.notadap = new NoteListAdapter((ArrayList<Link>) owner.emcActivity.noteLinks, owner.emcActivity.noteArticles, owner.emcActivity.noteTraites, owner.activity);
			// supp is a static field of NoteListAdapter, so the new value applies to every
			// instance of that adapter.
			NoteListAdapter.supp = false;
			MonEMCActivity.notesListView.setAdapter(MonEMCActivity.notadap);
		}
		else
		{
			owner.emcActivity.notesEditButton.setText(owner.activity.getString(2131755544));
			NoteListAdapter.supp = true;
			MonEMCActivity.notesListView.setAdapter(MonEMCActivity.notadap);
		}
	}
}
