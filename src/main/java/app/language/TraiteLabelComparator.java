/*
 * Orders Traite objects by libelle ignoring case, so "abc" comes before "Abd". Other types throw
 * ClassCastException, and a null libelle throws NullPointerException.
 */
package app.language;

import com.emc.activity.MonEmcActivity;
import com.emc.model.Traite;

import java.util.Comparator;

public class TraiteLabelComparator implements Comparator {
	public TraiteLabelComparator( MonEmcActivity.LoadTelechargementsTask refreshDataTask ) {
	}

	@Override
	public int compare( Object a, Object b ) {
		Traite tot1 = (Traite) a;
		Traite tot2 = (Traite) b;
		return tot1.libelle.compareToIgnoreCase( tot2.libelle );
	}
}
