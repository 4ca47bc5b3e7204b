/*
 * Clears the current filter when its button is tapped. The button gets a fixed string and
 * domainFilterView is emptied, and the search reruns when the input has text. Every static
 * position in CategoryExpandableAdapter2 and TraiteSelectAdapter gets the same value, then
 * groupAdapter is reattached and the popup is dismissed.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.emc.activity.RechercherActivity;

import java.io.IOException;

import org.apache.lucene.search.Query;

public class ResetClickListener implements View.OnClickListener {
    public final ArticleActionPopup controller;
    public final Button button;
    public final RechercherActivity activity;
    public final Query query;

    public ResetClickListener(ArticleActionPopup controller, Button button,
                              RechercherActivity activity, Query query) {
        this.controller = controller;
        this.button = button;
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void onClick(View v) {
        button.setText(activity.getString(2131755567));
        controller.domainFilterView.setText("");
        // An IOException is printed and the reset still completes, so the popup closes either way.
        try {
            if (!controller.searchInput.getText().toString().equals(""))
                controller.runSearch(activity, query, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        CategoryExpandableAdapter2.posChild = 999999;
        CategoryExpandableAdapter2.posGroup = 999999;
        CategoryExpandableAdapter2.posGroupChild = 999999;
        controller.expandableList.setAdapter(controller.groupAdapter);
        TraiteSelectAdapter.pos = 999999;
        controller.dismiss();
    }
}
