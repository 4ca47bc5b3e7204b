/*
 * Opens the tapped note's article in the detail screen, reading the treatise and article from the
 * task's note lists at the same position.
 */
package ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.language.AppUtils;

import com.emc.smartphone.FicheTraiteSmart;
import com.emc.smartphone.MonEMCActivity;

/**
 * Listener pour la liste de notes.
 */
public class TraiteNoteClickListener implements AdapterView.OnItemClickListener {
	public final MonEMCActivity.DataLoadTask owner;

	public TraiteNoteClickListener(MonEMCActivity.DataLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(owner.activity, FicheTraiteSmart.class);
		intent.putExtra("label", "" + owner.emcActivity.noteTraites.get(position).id);
		intent.putExtra("ecran", "fichearticle");
		intent.putExtra("idArticle", owner.emcActivity.noteArticles.get(position).id);
		intent.putExtra("precedant", "MonEmcActivity");
		intent.putExtra("note", "note");
		// This static flag is set before startActivity is called, so it is already in place when
		// the new screen starts.
		AppUtils.NotesPopUp = "true";
		owner.activity.startActivity(intent);
	}
}
