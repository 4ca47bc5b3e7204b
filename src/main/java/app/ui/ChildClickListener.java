/*
 * Handles a tap on a child category in the popup's expandable list. It writes the chosen label and
 * id into the popup's buttons and domainFilterView, and it sets the search field's hint. It reruns
 * the search when the popup's search input has text, then records the tapped positions in static
 * fields of CategoryExpandableAdapter2 and TraiteSelectAdapter. The filterType string decides
 * which button gets the child label. Finally the adapter is reattached and the tapped group is
 * expanded again.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.emc.activity.RechercherActivity;

import java.io.IOException;

import org.apache.lucene.search.Query;

public class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final ArticleActionPopup controller;
    public final String filterType;
    public final Button primaryButton;
    public final RechercherActivity activity;
    public final Button secondaryButton;
    public final EditText searchText;
    public final Query query;

    public ChildClickListener(ArticleActionPopup controller, String filterType, Button primaryButton,
                              RechercherActivity activity, Button secondaryButton, EditText searchText,
                              Query query) {
        this.controller = controller;
        this.filterType = filterType;
        this.primaryButton = primaryButton;
        this.activity = activity;
        this.secondaryButton = secondaryButton;
        this.searchText = searchText;
        this.query = query;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // For "domaine", the child label goes on secondaryButton, primaryButton gets a fixed
        // string and domainFilterView keeps the child id. For any other type the label goes on
        // primaryButton, and domainFilterView is set to the id and then emptied, so it ends up
        // blank.
        if (filterType.equals("domaine")) {
            this.primaryButton.setText(activity.getString(2131755568));
            this.secondaryButton.setText(controller.groupedConcepts.get(groupPosition).get(childPosition).label);
            controller.domainFilterView.setText("" + controller.groupedConcepts.get(groupPosition).get(childPosition).id);
            controller.dismiss();
        } else {
            this.primaryButton.setText(controller.groupedConcepts.get(groupPosition).get(childPosition).label);
            controller.domainFilterView.setText("" + controller.groupedConcepts.get(groupPosition).get(childPosition).id);
            this.secondaryButton.setText(activity.getString(2131755567));
            controller.domainFilterView.setText("");
            TraiteSelectAdapter.pos = 999999;
            controller.dismiss();
        }
        searchText.setHint(activity.getString(2131755193) + " "
                + controller.groupedConcepts.get(groupPosition).get(childPosition).label);
        String filter = controller.domainFilterView.getText().toString();
        try {
            // The search reruns only when searchInput has text. An IOException from it is printed,
            // and the listener carries on with the position updates.
            if (!controller.searchInput.getText().toString().equals("")) {
                controller.runSearch(activity, query, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // posChild and posGroupChild record the tapped child and its group, while posGroup gets
        // the value that ResetClickListener writes into all three fields.
        CategoryExpandableAdapter2.posChild = childPosition;
        CategoryExpandableAdapter2.posGroup = 999999;
        CategoryExpandableAdapter2.posGroupChild = groupPosition;
        // Reattaching groupAdapter rebuilds the list, so the tapped group is expanded again right
        // after.
        controller.expandableList.setAdapter(controller.groupAdapter);
        controller.expandableList.expandGroup(groupPosition);
        TraiteSelectAdapter.pos = 999999;
        // Returning false leaves the click unconsumed, so the list view's own child-click handling
        // still runs.
        return false;
    }
}
