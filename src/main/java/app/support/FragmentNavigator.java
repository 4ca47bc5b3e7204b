/*
 * Lazily created shared navigator whose addFragment replaces the contents of a container view with
 * the given fragment and commits the transaction.
 */
package app.support;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.InputStream;

public class FragmentNavigator {


    public static FragmentNavigator               instance;
    public InputStream stream;


    static public FragmentNavigator getInstance() {
        if (instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }

    /**
     * A null or empty tag falls back to the fragment's simple class name. A zero container id
     * throws IllegalArgumentException before anything is committed.
     */
    public void addFragment(FragmentManager fgm, int id, Fragment ab, String tag) {
        if (tag == null || tag.isEmpty()) {
            tag = ab.getClass().getSimpleName();
        }
        FragmentTransaction transaction = fgm.beginTransaction();
        if (0 == id) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }

        transaction.replace(id, ab, tag);
        transaction.commit();
    }
}
