/*
 * Applies a group's concept as the current filter when that group is collapsed, using the same
 * button, id-view, hint and search steps as a group tap, chosen by filterType. It then stores the
 * group position in CategoryExpandableAdapter2.posGroup and writes the clearing value into
 * posGroupChild and TraiteSelectAdapter.pos. Last, it reattaches controller.groupAdapter.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.emc.activity.RechercherActivity;

import java.io.IOException;

import org.apache.lucene.search.Query;

public class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    public final ArticleActionPopup controller;
    public final String filterType;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final RechercherActivity activity;
    public final EditText searchText;
    public final Query query;

    public GroupCollapseListener(ArticleActionPopup controller, String filterType, Button primaryButton,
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
    public void onGroupCollapse(int groupPosition) {
        // The "domaine" type fills domainFilterView and empties selectedIdView. Any other type
        // does the reverse and puts its fixed string on primaryButton rather than secondaryButton.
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
        // With an empty searchInput no search runs, and only the buttons, id views and hint
        // change.
        try {
            if (!controller.searchInput.getText().toString().equals(""))
                controller.runSearch(activity, query, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        CategoryExpandableAdapter2.posGroup = groupPosition;
        TraiteSelectAdapter.pos = 999999;
        CategoryExpandableAdapter2.posGroupChild = 999999;
        // Reattaching groupAdapter makes the list rebuild its rows after all the changes above.
        controller.expandableList.setAdapter(controller.groupAdapter);
    }
}
