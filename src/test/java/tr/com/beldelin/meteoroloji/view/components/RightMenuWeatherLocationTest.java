package tr.com.beldelin.meteoroloji.view.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.config.AppPreferences;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.gov.privaria.meteorolojihavadurumu.R;

@RunWith(RobolectricTestRunner.class)
public class RightMenuWeatherLocationTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static WeatherLocation location(int merkezId, String il, String ilce) {
        WeatherLocation location = new WeatherLocation();
        location.merkezId = merkezId;
        location.il = il;
        location.ilce = ilce;
        return location;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (WeatherLocation l : new AppPreferences(app).getLocations()) {
            names.add(l.ilce.isEmpty() ? l.il : l.ilce);
        }
        return names;
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the server answer and the main looper run what the answer posted. */
    private static void waitFor(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 200 && view.getVisibility() != visibility; i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
    }

    private static void touch(DragListView target, int action, View at) {
        Rect r = new Rect();
        at.getDrawingRect(r);
        target.offsetDescendantRectToMyCoords(at, r);
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, r.centerX(), r.centerY(), 0));
    }

    @Test
    public void locationsAreSearchedAddedSelectedReorderedAndDeleted() throws Exception {
        AppPreferences prefs = new AppPreferences(app);
        WeatherLocationList saved = new WeatherLocationList();
        saved.add(location(90601, "Ankara", "Çankaya"));
        saved.add(location(93501, "İzmir", "Konak"));
        saved.add(location(92501, "Erzurum", "Yakutiye"));
        prefs.setLocations(saved);

        // As MainActivity builds the weather screen's right menu.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DrawerLayout drawerLayout = new DrawerLayout(activity);
        activity.setContentView(drawerLayout);
        RightMenuWeatherLocation rightMenu = (RightMenuWeatherLocation) activity.getLayoutInflater().inflate(R.layout.right_menu, drawerLayout, false);
        drawerLayout.addView(rightMenu);
        rightMenu.setupWithDrawer(drawerLayout);
        rightMenu.loadLocations();
        View progressBar = rightMenu.findViewById(R.id.progress_bar);
        waitFor(progressBar, View.GONE);

        // Search the server and add the first result (the province centre) at the end.
        ((ClearableAutoCompleteTextView) rightMenu.findViewById(R.id.city_search)).setText("Trabzon");
        ListView searchList = rightMenu.findViewById(R.id.search_locations);
        waitFor(searchList, View.VISIBLE);
        assertEquals(2, searchList.getCount());
        searchList.performItemClick(searchList.getChildAt(0), 0, 0);
        assertEquals(List.of("Çankaya", "Konak", "Yakutiye", "Ortahisar"), names());
        assertEquals(Integer.valueOf(3), prefs.getCurrentLocation());
        assertEquals("tr.com.beldelin.meteoroloji.SAVE_LOCATION", lastBroadcast());
        waitFor(progressBar, View.GONE);

        ListView savedList = rightMenu.findViewById(R.id.saved_locations);
        assertEquals(View.VISIBLE, savedList.getVisibility());
        savedList.performItemClick(savedList.getChildAt(2), 2, 2);
        assertEquals(Integer.valueOf(2), prefs.getCurrentLocation());
        assertEquals("tr.com.beldelin.meteoroloji.SELECT_LOCATION", lastBroadcast());

        // Edit mode: drag Çankaya by its handle from the first row onto the third.
        rightMenu.findViewById(R.id.edit_saved_locations_button).performClick();
        idle();
        DragListView dragList = rightMenu.findViewById(R.id.edit_saved_locations_list_view);
        RecyclerView rows = dragList.getRecyclerView();
        View handle = rows.getChildAt(0).findViewById(R.id.reorder_image);
        touch(dragList, MotionEvent.ACTION_DOWN, handle);
        touch(dragList, MotionEvent.ACTION_MOVE, handle);
        touch(dragList, MotionEvent.ACTION_MOVE, rows.getChildAt(2));
        touch(dragList, MotionEvent.ACTION_UP, rows.getChildAt(2));
        idle();
        assertEquals(List.of("Konak", "Yakutiye", "Çankaya", "Ortahisar"), names());
        assertEquals("tr.com.beldelin.meteoroloji.REPOSITION_LOCATION", lastBroadcast());

        // Tick Konak (now first) and delete it; the current index moves down with it.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_checkbox).performClick();
        rightMenu.findViewById(R.id.delete_saved_locations_button).performClick();
        idle();
        assertEquals(List.of("Yakutiye", "Çankaya", "Ortahisar"), names());
        assertEquals(Integer.valueOf(1), prefs.getCurrentLocation());
        assertEquals("tr.com.beldelin.meteoroloji.DELETE_LOCATION", lastBroadcast());
    }
}
