/*
 * Opens the treatise screen for the tapped row of the data-load task's treatise list.
 */
package ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.emc.smartphone.FicheTraiteSmart;
import com.emc.smartphone.MonEMCActivity;

/**
 * Listener for the list of treatises; opens the selected treatise.
 */
public class TraiteItemClickListener implements AdapterView.OnItemClickListener {

    public final MonEMCActivity.DataLoadTask owner;

    public TraiteItemClickListener(MonEMCActivity.DataLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(owner.activity.getApplicationContext(), FicheTraiteSmart.class);
        intent.putExtra("label", "" + owner.emcActivity.traites.get(i).id);
        // Sends ecran as fichetraite with no idArticle or note extra, unlike the article
        // listeners, which send fichearticle.
        intent.putExtra("ecran", "fichetraite");
        intent.putExtra("precedant", "MonEmcActivity");
        owner.activity.startActivity(intent);
    }
}
