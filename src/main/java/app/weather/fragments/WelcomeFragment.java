/*
 * Shows the welcome screen. It inflates fragment_welcome, fills its list with SettingsAdapter
 * rows, sizes the list to its content and scrolls the root view back to the top.
 */
package app.weather.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.util.ListViewUtils;
import app.weather.adapter.SettingsAdapter;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class WelcomeFragment extends Fragment {

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        ListView apps = (ListView) v.findViewById(R.id.applications_listview);
        apps.setAdapter(new SettingsAdapter(getContext()));
        // The list's height is set from its rows before the scroll to the top. That scroll casts
        // the root view, so the layout's root must be a ScrollView.
        ListViewUtils.setListViewHeightToContent(apps);
        ((ScrollView) v).smoothScrollTo(0,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }
}
