package app.weather.fragments;

import static app.weather.fragments.AlertListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import tr.gov.privaria.meteorolojihavadurumu.R;

/** Screen 14 (meteo-alarm map), put into view_container as MainActivity.showScreen does. */
@RunWith(RobolectricTestRunner.class)
public class AlertsMapFragment2Test {

    private static final LatLng YAKUTIYE = new LatLng(39.9055, 41.2658);
    private static final LatLng OLTU = new LatLng(40.5453, 41.9946);
    private static final LatLng CANKAYA = new LatLng(39.9208, 32.8541);

    @BeforeClass
    public static void startServer() throws Exception {
        AlertListFragmentTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Fill colour of the map polygon whose box holds the point. */
    private static int fillAt(GoogleMap map, LatLng point) {
        for (Polygon polygon : map.getPolygons()) {
            double s = 90, n = -90, w = 180, e = -180;
            for (LatLng p : polygon.getPoints()) {
                s = Math.min(s, p.latitude); n = Math.max(n, p.latitude);
                w = Math.min(w, p.longitude); e = Math.max(e, p.longitude);
            }
            if (point.latitude > s && point.latitude < n && point.longitude > w && point.longitude < e) {
                return polygon.getFillColor();
            }
        }
        throw new AssertionError("no polygon at " + point.latitude + "," + point.longitude);
    }

    private static int listed(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void provinceTapShowsItsDistrictsAndADistrictTapItsWarning() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Context context = activity;
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.view_container);
        activity.setContentView(container);
        AlertsMapFragment2 fragment = new AlertsMapFragment2();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_container, fragment).commitAllowingStateLoss();
        waitFor(() -> fragment.cityLayer != null);

        // Today: orange snow or rain in Erzurum, yellow wind in İzmir and Muğla, nothing in Ankara.
        GoogleMap map = fragment.googleMap;
        int orange = context.getColor(R.color.alert_map_orange);
        assertEquals(orange, fillAt(map, YAKUTIYE));
        assertEquals(context.getColor(R.color.alert_map_green), fillAt(map, CANKAYA));
        ListView places = activity.findViewById(R.id.alerts_map_list);
        assertEquals(3, listed(places));

        map.click(YAKUTIYE);
        TextView infoWindow = activity.findViewById(R.id.info_window_text_view);
        assertEquals("Erzurum", infoWindow.getText().toString());
        map.clickInfoWindow();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());
        assertEquals(orange, fillAt(map, OLTU));
        assertEquals(3, listed(places));

        map.click(OLTU);
        assertEquals("Oltu", ((TextView) activity.findViewById(R.id.info_window_text_view)).getText().toString());
        map.clickInfoWindow();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = fragment.getChildFragmentManager().findFragmentByTag("AlertsMapDetailsFragment").getView();
        RecyclerView warnings = dialog.findViewById(R.id.alerts_map_detail_list2);
        assertEquals(1, warnings.getAdapter().getItemCount());
        View warning = warnings.getLayoutManager().findViewByPosition(0);
        assertEquals("Oltu - Erzurum", ((TextView) warning.findViewById(R.id.alert_map_details_title)).getText().toString());
        assertNotEquals(context.getString(R.string.no_alert_for_district),
                ((TextView) warning.findViewById(R.id.alert_map_details_description)).getText().toString());
        assertEquals(1, ((LinearLayout) warning.findViewById(R.id.alert_details_icon_parent)).getChildCount());
    }
}
