/*
 * Fills the settings screen with list adapters for notifications, permissions, units and
 * application settings, plus an app version line. Whether location permission is held, read
 * through LocationHelper, is passed to both notification adapters. The permissions list is shown
 * only on Android 11 (API 30, VERSION_CODES.R) and later. It is rebuilt in onResume, so a
 * permission changed elsewhere shows up when the user returns.
 */
package app.weather.fragments;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.location.LocationHelper;
import app.util.ListViewUtils;
import app.weather.adapter.NotificationSettingsAdapter;
import app.weather.adapter.NotificationSettingsAdapter2;
import app.weather.adapter.SettingsAdapter;
import app.weather.adapter.UnitsSettingsAdapter;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class SettingsFragment extends Fragment {


    /**
     * Both fields are set in onViewCreated, and onResume checks them for null before use.
     */
    LocationHelper permissionHelper;
    ListView permissionsListView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        permissionHelper = new LocationHelper(getContext());

        ListView notListView = (ListView) view.findViewById(R.id.notifications_listview);

        NotificationSettingsAdapter adapter;

        // The permission state becomes the adapter's boolean flag.
        if(permissionHelper.hasLocationPermission())
            adapter = new NotificationSettingsAdapter(getContext(), true);
        else
            adapter = new NotificationSettingsAdapter(getContext(), false);

        notListView.setAdapter(adapter);

        LinearLayout permissionContainer = (LinearLayout) view.findViewById(R.id.permissions_container);

        // On older versions the whole permissions container is hidden and permissionsListView
        // stays null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            permissionContainer.setVisibility(View.VISIBLE);
            permissionsListView = (ListView) view.findViewById(R.id.permissions_listview);
            permissionsListView.setAdapter(new NotificationSettingsAdapter2(getContext(), permissionHelper.hasLocationPermission()));
        }
        else {
            permissionContainer.setVisibility(View.GONE);
        }

        ListView unitsListView = (ListView) view.findViewById(R.id.units_listview);
        unitsListView.setAdapter(new UnitsSettingsAdapter(getContext()));
        // Called after setAdapter, so the helper runs with the list's adapter already in place.
        ListViewUtils.setListViewHeightToContent(unitsListView);

        ListView appSettingsListView = (ListView) view.findViewById(R.id.applications_listview);
        appSettingsListView.setAdapter(new SettingsAdapter(getContext()));
        ListViewUtils.setListViewHeightToContent(appSettingsListView);

        TextView versionText = (TextView) view.findViewById(R.id.version_text);

        try {
            // The text becomes "Meteoroloji v" followed by the installed versionName. If the
            // package lookup fails, the text view keeps its layout text.
            versionText.setText("Meteoroloji v" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // Replaces the adapter rather than updating it, so the permission state is read again
            // each time the fragment resumes.
            if(permissionsListView != null && permissionHelper != null)
                permissionsListView.setAdapter(new NotificationSettingsAdapter2(getContext(), permissionHelper.hasLocationPermission()));
        }
    }
}
