/*
 * Handles taps on the purchases list owned by a data-load task. If the view with the given
 * resource id is shown, a tap toggles selection in the purchases adapter; otherwise it opens the
 * detail screen for the article at that row.
 */
package ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.emc.smartphone.FicheTraiteSmart;
import com.emc.smartphone.MonEMCActivity;

/**
 * Per-product item click handler for MonEMCActivity.
 */
public class ProductItemClickListener implements AdapterView.OnItemClickListener {
    public final MonEMCActivity.DataLoadTask owner;

    public ProductItemClickListener(MonEMCActivity.DataLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner.activity.findViewById(2131296498).isShown()) {
            owner.emcActivity.purchasesAdapter.toggleSelection(position);
        } else {
            Intent intent = new Intent(owner.activity, FicheTraiteSmart.class);
            // The purchase treatise and article lists are read at the same position, so they must
            // match the list rows one to one.
            intent.putExtra("label", "" + owner.emcActivity.purchaseTraites.get(position).id);
            intent.putExtra("ecran", "fichearticle");
            intent.putExtra("idArticle", owner.emcActivity.purchaseArticles.get(position).id);
            intent.putExtra("precedant", "MonEmcActivity");
            intent.putExtra("note", "note");
            owner.activity.startActivity(intent);
        }
    }
}
