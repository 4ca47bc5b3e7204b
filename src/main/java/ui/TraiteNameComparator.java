package ui;

import com.emc.model.Traite;
import com.emc.smartphone.MonEMCActivity;

import java.util.Comparator;

/**
 * Comparator used for sorting a list of {@link Traite} objects alphabetically by label.
 */
public class TraiteNameComparator implements Comparator {

    public TraiteNameComparator(MonEMCActivity.DataLoadTask parent) {
        
    }

    /**
     * Case-insensitive order by libelle. Both elements must be Traite with non-null libelle. The
     * parent passed in is not kept.
     */
    @Override
    public int compare(Object o, Object t1) {
        Traite traite1 = (Traite) o;
        Traite traite2 = (Traite) t1;
        return traite1.libelle.compareToIgnoreCase(traite2.libelle);
    }
}
