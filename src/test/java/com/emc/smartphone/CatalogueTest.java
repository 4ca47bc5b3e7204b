/*
 * Installs phone content and opens the main screen, then switches MainSmartphone's tabs and reads
 * the lists through their adapters. labels joins each Traite's libelle with commas in adapter
 * order. opened checks that a row click started FicheTraiteSmart and returns its intent, whose
 * label extra names the treatise.
 */
package com.emc.smartphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.emc.model.Traite;

import app.update.Servers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone's Traités A–Z tab with its filter and its Domaines tab. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Before
	public void setUp() throws Exception {
		Phone.install();
		Phone.main();
	}

	/**
	 * An empty adapter yields an empty string; the comma goes only before the second and later
	 * items.
	 */
	static String labels(ListAdapter adapter) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			b.append(i == 0 ? "" : ",").append(((Traite) adapter.getItem(i)).libelle);
		}
		return b.toString();
	}

	/**
	 * Asserts the started activity's class, then returns its intent so a test can read the label
	 * extra.
	 */
	static Intent opened() {
		Intent intent = shadowOf(Phone.app).getNextStartedActivity();
		assertEquals(FicheTraiteSmart.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void treatisesAToZFilterAndOpenATreatise() throws Exception {
		MainSmartphone.changeSelectedTab(1);
		TraiteActivity traites = Phone.tab();
		assertEquals("Cardiologie,Neurologie", labels(traites.listView.getAdapter()));
		traites.searchField.setText("neu");
		// The filter applies asynchronously, so the test waits until one row remains. "neu" leaves
		// Neurologie, whose label is "11".
		Servers.waitFor(() -> traites.listView.getAdapter().getCount() == 1);
		assertEquals("Neurologie", labels(traites.listView.getAdapter()));
		Phone.click(traites.listView, 0);
		// Cardiologie opens as "10" below, so the two labels tell the treatises apart.
		assertEquals("11", opened().getStringExtra("label"));
	}

	@Test
	public void domainsShowTheirTreatises() {
		MainSmartphone.changeSelectedTab(2);
		DomainesActivitySmart domaines = Phone.tab();
		ExpandableListView list = domaines.expandableListView;
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		Phone.click(list, 0);
		// Choosing a domain flips to child 1, the list of its treatises.
		assertEquals(1, domaines.viewFlipper.getDisplayedChild());
		assertEquals("Neurologie", labels(domaines.traitesList.getAdapter()));

		// Back returns to the domain list before the next one is opened.
		domaines.backButton.performClick();
		Phone.click(list, 1);
		assertEquals("Cardio-vasculaire", domaines.titleView.getText().toString());
		assertEquals("Cardiologie", labels(domaines.traitesList.getAdapter()));
		Phone.click(domaines.traitesList, 0);
		assertEquals("10", opened().getStringExtra("label"));
	}
}
