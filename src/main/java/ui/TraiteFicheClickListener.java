/*
 * Handles taps on the downloads fiche list for a data-load task. If the view with the given
 * resource id is shown, a tap toggles selection in the static downloads adapter; otherwise it
 * opens that row's article detail screen.
 */
package ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.emc.smartphone.FicheTraiteSmart;
import com.emc.smartphone.MonEMCActivity;

/**
 * Listener de clic sur les fiches de MonEMCActivity.
 */
public class TraiteFicheClickListener implements AdapterView.OnItemClickListener {
    public final MonEMCActivity.DataLoadTask owner;

    public TraiteFicheClickListener(MonEMCActivity.DataLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner.activity.findViewById(2131296499).isShown()) {
            MonEMCActivity.downloadsAdapter.toggleSelection(position);
        } else {
            Intent intent = new Intent(owner.activity, FicheTraiteSmart.class);
            // The label extra is the treatise id as text. The traites and articles lists are read
            // at the same index, so they must stay aligned with the rows.
            intent.putExtra("label", "" + MonEMCActivity.downloadsAdapter.traites.get(position).id);
            intent.putExtra("idArticle", MonEMCActivity.downloadsAdapter.articles.get(position).id);
            intent.putExtra("ecran", "fichearticle");
            intent.putExtra("precedant", "MonEmcActivity");
            intent.putExtra("note", "note");
            owner.activity.startActivity(intent);
        }
    }
}
