/*
 * Loading screen fragment that shows the content-loading title and, unless it was created with
 * new_obb true, starts a background thread that runs ObbSetupTask with the shared ObbFileCopier
 * and the host activity. newInstance passes the flag through the argument bundle, which the
 * framework keeps across re-creation, and onCreate reads it back with false as the default. The
 * view is inflated once and cached, and onViewCreated relies on titleView having been set there.
 */
package app.language;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.support.ObbFileCopier;
import app.support.ObbSetupTask;

import com.emc.customViews.TextViewCustomFont;

public class ObbLoadingFragment extends Fragment {
    public View view;
    public TextViewCustomFont titleView;
    public Boolean obbFlag = false;

    public static ObbLoadingFragment newInstance(Boolean obbFlag) {
        ObbLoadingFragment fragment = new ObbLoadingFragment();
        Bundle args = new Bundle();
        args.putBoolean("new_obb", obbFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            obbFlag = getArguments().getBoolean("new_obb", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.obb_loading, container, false);
            titleView = view.findViewById(R.id.title);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getActivity().getApplication().getResources().getString(R.string.app_content_loading);
        titleView.setText(title);

        // This runs each time onViewCreated is called, so every call with the flag false starts
        // another setup thread.
        if (!obbFlag) {
            ObbFileCopier obbFileCopier = ObbFileCopier.getInstance();
            FragmentActivity activity = getActivity();
            Thread initThread = new Thread(new ObbSetupTask(obbFileCopier, activity));
            initThread.start();
        }
    }

}
