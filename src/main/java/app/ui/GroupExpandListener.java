/*
 * Applies a group's concept as the current filter when the group is expanded, but only for groups
 * with no child concepts; expanding a group that has children does nothing here. The steps match
 * GroupClickListener: filterType picks which button and id view take the label and id, the hint is
 * updated, and the search reruns when the input has text. The static positions are then set before
 * groupAdapter is reattached.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.emc.activity.RechercherActivity;

import java.io.IOException;

import org.apache.lucene.search.Query;

public class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final ArticleActionPopup controller;
    public final String filterType;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final RechercherActivity activity;
    public final EditText searchText;
    public final Query query;

    public GroupExpandListener(ArticleActionPopup controller, String filterType, Button primaryButton,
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
    public void onGroupExpand(int groupPosition) {
        // groupedConcepts and concepts share the group index; when a group's inner list in
        // groupedConcepts is empty, expanding it counts as selecting the group itself.
        if (controller.groupedConcepts.get(groupPosition).size() == 0) {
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
                if (!controller.searchInput.getText().toString().equals("")) {
                    controller.runSearch(activity, query, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Unlike GroupClickListener and GroupCollapseListener, this also overwrites posChild
            // with the same value written to posGroupChild.
            CategoryExpandableAdapter2.posGroup = groupPosition;
            CategoryExpandableAdapter2.posChild = 999999;
            CategoryExpandableAdapter2.posGroupChild = 999999;
            TraiteSelectAdapter.pos = 999999;
            // Reattaching groupAdapter makes the list rebuild right after the expand event.
            controller.expandableList.setAdapter(controller.groupAdapter);
        }
    }
}
