package app.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tr.gov.privaria.meteorolojihavadurumu.R;

@RunWith(RobolectricTestRunner.class)
public class WeatherMapFragmentTest {

    private static final String URL = "https://www.privaria.gov.tr/FTPDATA/analiz/harita/png/haritatahmingun%d.png";

    @After
    public void dropPicasso() throws Exception {
        setPicasso(null);
    }

    private static void setPicasso(Picasso picasso) throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
    }

    @Test
    public void showsFiveDaysOfForecastMapsStartingOnTheLast() throws Exception {
        // The adapter's fixed host is never contacted: Picasso is handed a downloader that notes
        // each URL and answers with a plain PNG 8 wide and as high as the URL's day number.
        List<String> asked = new ArrayList<>();
        setPicasso(new Picasso.Builder(ApplicationProvider.getApplicationContext())
                .downloader(new com.squareup.picasso.Downloader() {
                    @Override
                    public Response load(okhttp3.Request request) {
                        String url = request.url().toString();
                        synchronized (asked) {
                            asked.add(url);
                        }
                        Bitmap png = Bitmap.createBitmap(8, url.charAt(url.length() - 5) - '0', Bitmap.Config.ARGB_8888);
                        png.eraseColor(0xFF2E7D32);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK")
                                .body(ResponseBody.create(MediaType.parse("image/png"), bytes.toByteArray()))
                                .build();
                    }

                    @Override
                    public void shutdown() {
                    }
                }).build());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new WeatherMapFragment()).commitNow();
        View view = activity.getWindow().getDecorView();

        // Picasso loads on its own threads, batches on a delayed message and answers on the main
        // looper, so the clock is moved on while waiting.
        long end = System.currentTimeMillis() + 10000;
        while ((asked.size() < 5 || view.findViewById(R.id.content_layout).getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }

        ViewPager2 pager = view.findViewById(R.id.view_pager);
        TabLayout tabs = view.findViewById(R.id.tab_layout);
        assertEquals(5, pager.getAdapter().getItemCount());
        assertEquals(5, tabs.getTabCount());
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.VISIBLE, view.findViewById(R.id.content_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.description_layout).getVisibility());
        Collections.sort(asked);
        assertEquals(Arrays.asList(String.format(URL, 1), String.format(URL, 2), String.format(URL, 3),
                String.format(URL, 4), String.format(URL, 5)), asked);
        // The page shown (the last) holds day 1's 8x1 image turned a quarter: 1 wide, 8 high.
        ImageView shown = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(4)
                .itemView.findViewById(R.id.imageView);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(1, bitmap.getWidth());
        assertEquals(8, bitmap.getHeight());
    }
}
