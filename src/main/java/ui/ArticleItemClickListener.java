/*
 * Handles taps on the downloads list. While the downloads start button is shown, a tap toggles
 * that row's selection in the shared static adapter; otherwise it opens the detail screen for the
 * tapped article. Both paths index the adapter's lists by the tapped position, so the traites and
 * articles lists must line up with the rows.
 */
package ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.emc.smartphone.FicheTraiteSmart;
import com.emc.smartphone.MonEMCActivity;

/**
 * Per-article item click handler for MonEMCActivity.
 */
public class ArticleItemClickListener implements AdapterView.OnItemClickListener {
    public final MonEMCActivity activity;

    public ArticleItemClickListener(MonEMCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (activity.downloadsStartButton.isShown()) {
            MonEMCActivity.downloadsAdapter.toggleSelection(i);
        } else {
            Intent intent = new Intent(activity.getApplicationContext(), FicheTraiteSmart.class);
            // The label extra is the treatise id as text, and idArticle is the article id at the
            // same position.
            intent.putExtra("label", "" + MonEMCActivity.downloadsAdapter.traites.get(i).id);
            intent.putExtra("ecran", "fichearticle");
            intent.putExtra("idArticle", MonEMCActivity.downloadsAdapter.articles.get(i).id);
            intent.putExtra("precedant", "MonEmcActivity");
            intent.putExtra("note", "note");
            activity.startActivity(intent);
        }
    }
}
