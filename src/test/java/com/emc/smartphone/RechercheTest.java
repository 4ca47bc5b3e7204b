/*
 * Drives the search tab of the running app through its UI under Robolectric and checks which
 * titles a query lists. setUp installs the content, starts the local server and launches the main
 * screen before each test, and tearDown stops that server, so every test starts from the same
 * index. Two helpers are shared: search switches to the search tab, types the text and fires the
 * keyboard search action, and titles flattens the result adapter into one comma-joined string that
 * the tests compare with expected values. The last two tests start from other screens (home, a
 * treatise sheet) that hand their query over to the search tab.
 */
package com.emc.smartphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone's search tab over the Lucene index of the content. */
@RunWith(RobolectricTestRunner.class)
public class RechercheTest {

	@Before
	public void setUp() throws Exception {
		Phone.install();
		Phone.startServer();
		Phone.main();
	}

	@After
	public void tearDown() {
		Phone.server.stop();
	}

	/**
	 * Joins each adapter item's toString with commas and no spaces, so two items give "A,B" and an
	 * empty adapter gives the empty string.
	 */
	static String titles(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			b.append(i == 0 ? "" : ",").append(adapter.getItem(i));
		}
		return b.toString();
	}

	/**
	 * Tab index 3 is the search tab, as searchFromATreatise asserts on the tab host. Setting the
	 * text alone does not search; only firing IME_ACTION_SEARCH runs the query, so the returned
	 * activity already holds the results.
	 */
	static RechercheActivity search(String text) {
		MainSmartphone.changeSelectedTab(3);
		RechercheActivity search = Phone.tab();
		search.searchField.setText(text);
		search.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return search;
	}

	@Test
	public void resultsFilteredByTreatiseOrDomainOpenTheArticle() {
		RechercheActivity search = search("cardiaque");
		assertEquals("Insuffisance cardiaque,\u00c9pilepsie cardiaque", titles(search.resultList));

		// Picking item 1 of the domain popup narrows the two hits to one; OK then closes the panel
		// before the treatise filter is opened.
		search.domainButton.performClick();
		Phone.click((ListView) Phone.shown(R.id.search_select_domain_selector_popup_libres_list), 1);
		assertEquals("\u00c9pilepsie cardiaque", titles(search.resultList));
		Phone.<android.view.View>shown(R.id.search_domain_panel_ok).performClick();

		search.traiteButton.performClick();
		ExpandableListView domains = Phone.shown(R.id.search_domain_popup_exp_list);
		// Clicking group 0 and then group 1 of the treatise list leaves only the other hit, so the
		// treatise choice replaces the earlier domain filter rather than adding to it.
		Phone.click(domains, 0);
		Phone.click(domains, 1);
		assertEquals("Insuffisance cardiaque", titles(search.resultList));

		// Opening a result starts an activity whose extras carry the label, the article id and the
		// target screen; the application shadow records it so it can be read back.
		Phone.click(search.resultList, 0);
		Intent intent = shadowOf(Phone.app).getNextStartedActivity();
		assertEquals("10", intent.getStringExtra("label"));
		assertEquals("1000", intent.getStringExtra("idArticle"));
		assertEquals("fichearticle", intent.getStringExtra("ecran"));
	}

	@Test
	public void aTextLuceneCannotReadWithADomainShowsNoResult() {
		MainSmartphone.changeSelectedTab(3);
		RechercheActivity search = Phone.tab();
		// The trailing AND makes a query the parser cannot read. Choosing a treatise runs the
		// search anyway, and the test expects an empty list with the generic no-result message
		// rather than an exception.
		search.searchField.setText("cardiaque AND");
		search.traiteButton.performClick();
		Phone.click((ExpandableListView) Phone.shown(R.id.search_domain_popup_exp_list), 0);
		assertEquals(0, search.resultList.getAdapter().getCount());
		assertEquals(search.getString(R.string.recherche_no_result), search.emptyMessage.getText().toString());
	}

	@Test
	public void onlyMyTreatisesFromTheHomeText() throws Exception {
		// Signing in gives the "mine only" switch a set of subscribed treatises to filter on.
		Phone.signIn();
		MainSmartphone.changeSelectedTab(0);
		HomeActivity home = Phone.tab();
		home.modeSwitch.setChecked(true);
		home.searchField.setText("cardiaque");
		home.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RechercheActivity search = Phone.tab();
		assertEquals(true, search.modeSwitch.isChecked());
		assertEquals("Insuffisance cardiaque", titles(search.resultList));
		Phone.click(search.resultList, 0);
		assertEquals("1000", shadowOf(Phone.app).getNextStartedActivity().getStringExtra("idArticle"));

		// Turning the switch off does not re-run the search by itself, so the editor action is
		// fired again to refresh the list.
		search.modeSwitch.setChecked(false);
		search.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Insuffisance cardiaque,\u00c9pilepsie cardiaque", titles(search.resultList));

		// A hit only in a treatise not subscribed: none of mine
		search.modeSwitch.setChecked(true);
		search.searchField.setText("\u00e9pilepsie");
		search.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// This message differs from the generic no-result one: the query has hits, but none of
		// them is in a subscribed treatise.
		assertEquals(search.getString(R.string.recherche_no_result_article), search.emptyMessage.getText().toString());
	}

	@Test
	public void searchFromATreatise() {
		// Tab 1 lists the treatises; opening the first one gives the sheet whose bottom search
		// field passes both the query and the treatise's domain to the search tab.
		MainSmartphone.changeSelectedTab(1);
		Phone.click(((TraiteActivity) Phone.tab()).listView, 0);
		FicheTraiteSmart fiche = Phone.next(FicheTraiteSmart.class);
		fiche.searchFieldBottom.setText("cardiaque");
		fiche.searchFieldBottom.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(3, MainSmartphone.tabHost.getCurrentTab());
		RechercheActivity search = Phone.tab();
		assertEquals("cardiaque", search.searchField.getText().toString());
		assertEquals("Cardiologie", search.domainButton.getText().toString());
		assertEquals("Insuffisance cardiaque", titles(search.resultList));
	}
}
