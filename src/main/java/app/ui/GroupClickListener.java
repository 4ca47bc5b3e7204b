/*
 * Handles a tap on a group header in the popup's category list by applying that group's concept as
 * the filter. The label goes on one button and the id goes into domainFilterView or
 * selectedIdView, depending on filterType, while the other button and id view are reset. The
 * search hint is updated and the search is rerun if the input has text. Then the group position is
 * stored in CategoryExpandableAdapter2.posGroup, and posGroupChild and TraiteSelectAdapter.pos get
 * the value that ResetClickListener writes.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.emc.activity.RechercherActivity;

import java.io.IOException;

import org.apache.lucene.search.Query;

public class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    public final ArticleActionPopup controller;
    public final String filterType;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final RechercherActivity activity;
    public final EditText searchText;
    public final Query query;

    public GroupClickListener(ArticleActionPopup controller, String filterType, Button primaryButton,
                              Button secondaryButton, RechercherActivity activity,
                              EditText searchText, Query query) {
        this.controller = controller;
        this.filterType = filterType;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.activity = activity;
        this.searchText = searchText;
        this.query = query;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // For "domaine", the id goes to domainFilterView and selectedIdView is emptied; any other
        // type swaps these roles, so only one of the two id views holds a value after the tap.
        if (filterType.equals("domaine")) {
            this.primaryButton.setText(controller.concepts.get(groupPosition).label);
            controller.domainFilterView.setText("" + controller.concepts.get(groupPosition).id);
            this.secondaryButton.setText(activity.getString(2131755568));
            controller.selectedIdView.setText("");
            TraiteSelectAdapter.pos = 999999;
        } else {
            this.secondaryButton.setText(controller.concepts.get(groupPosition).label);
            controller.selectedIdView.setText("" + controller.concepts.get(groupPosition).id);
            this.primaryButton.setText(activity.getString(2131755567));
            controller.domainFilterView.setText("");
            TraiteSelectAdapter.pos = 999999;
        }
        searchText.setHint(activity.getString(2131755193) + " "
                + controller.concepts.get(groupPosition).label);
        String filter = controller.domainFilterView.getText().toString();
        try {
            // An IOException from runSearch is printed and ignored, so the static positions below
            // are still updated when the search fails.
            if (!controller.searchInput.getText().toString().equals(""))
                controller.runSearch(activity, query, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        CategoryExpandableAdapter2.posGroup = groupPosition;
        TraiteSelectAdapter.pos = 999999;
        CategoryExpandableAdapter2.posGroupChild = 999999;

        // Returning false lets the list view go on to expand or collapse the tapped group, which
        // can also fire GroupExpandListener or GroupCollapseListener.
        return false;
    }
}
