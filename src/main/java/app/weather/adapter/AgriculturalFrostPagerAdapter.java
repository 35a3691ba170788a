/*
 * Supplies a fixed five-page pager in which each page loads one day's agricultural frost image.
 * instantiateItem gives pages consecutive calendar days and formats each day as yyyyMMdd into a
 * URL template from AppPreferences. Picasso loads the image rotated 90 degrees, and the adapter
 * broadcasts a boolean extra telling whether the load succeeded. The dates list is shared by all
 * calls, so a page keeps the day first computed for it.
 */
package app.weather.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.config.AppPreferences;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class AgriculturalFrostPagerAdapter extends PagerAdapter {
    /**
     * Each instance keeps its own list. The first date stored decides the start day, following
     * this adapter's startsToday.
     */
    private ArrayList<Date> dates = new ArrayList<>();

    LayoutInflater inflater;
    Context context;
    boolean startsToday;

    public AgriculturalFrostPagerAdapter(Context context, boolean startsToday) {
        this.context = context;
        this.startsToday = startsToday;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is cast to FrameLayout here and in isViewFromObject, so the root of the item
        // layout must be a FrameLayout.
        container.removeView((FrameLayout) object);
    }

    @Override
    public int getCount() {
        // The count is fixed at five whatever the dates list holds, and instantiateItem grows that
        // list on demand.
        return 5;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.inflater.inflate(R.layout.agricultural_frost_item, container, false);
        ImageView imageView = view.findViewById(R.id.imageView);
        Calendar calendar;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        // Each call stores the start date if none is stored, then keeps appending the day after
        // the last one stored until the requested position is covered.
        if (dates.size() == 0) {
            if (startsToday) {
                dates.add(Calendar.getInstance().getTime());
            } else {
                calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                dates.add(calendar.getTime());
            }
        }
        // Example: with startsToday false and the first call at position 3, the list becomes
        // tomorrow followed by the three next days, and position 3 reads the fourth entry, three
        // days after tomorrow.
        while (dates.size() <= position) {
            calendar = Calendar.getInstance();
            // Each new day is derived from the last stored date rather than from now, so the run
            // stays consecutive even when calls happen on different days.
            calendar.setTime(dates.get(dates.size() - 1));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dates.add(calendar.getTime());
        }
        String dateText = simpleDateFormat.format(dates.get(position));
        // String.format puts the yyyyMMdd text into the preference's URL template, so the template
        // is expected to hold one format specifier.
        Picasso.get().load(String.format(new AppPreferences(context).getAgriculturalFrostUrl(), dateText)).rotate(90.0f).into(imageView, new Callback() {
            @Override
            public void onError(Exception e) {
                // Both callbacks send the same action, and receivers tell the outcome from the
                // boolean extra, which is false here on a failed load.
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_AGRICULTURAL_FROST");
                intent.putExtra("tr.com.beldelin.meteoroloji.INTENT_EXTRA_AGRICULTURAL_FROST", false);
                context.sendBroadcast(intent);
            }

            @Override
            public void onSuccess() {
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_AGRICULTURAL_FROST");
                intent.putExtra("tr.com.beldelin.meteoroloji.INTENT_EXTRA_AGRICULTURAL_FROST", true);
                context.sendBroadcast(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((FrameLayout) object);
    }
}
