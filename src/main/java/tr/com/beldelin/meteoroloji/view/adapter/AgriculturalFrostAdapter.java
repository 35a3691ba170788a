/*
 * Shows five pages of frost-forecast images, one per consecutive day, starting today when
 * imageExistsForToday is true and tomorrow otherwise. Each page inflates an item view and takes
 * its date from the shared static list. It formats that date as yyyyMMdd into the URL pattern from
 * DataManager and has Picasso load it rotated 90 degrees. Every load, good or failed, sends one
 * broadcast on the same action, and its boolean extra tells which outcome it was.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AgriculturalFrostAdapter extends PagerAdapter {
    /**
     * Static, so the list is shared by all instances and lives as long as the process. Each new
     * instance resets it, so the start day is fixed by the latest instance.
     */
    private static ArrayList<Date> dates = new ArrayList<>();

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Picks the first page's day: true starts at today, false at tomorrow.
     */
    boolean imageExistsForToday;

    public AgriculturalFrostAdapter(Context context, boolean imageExistsForToday) {
        mContext = context;
        this.imageExistsForToday = imageExistsForToday;
        dates.clear();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast needs the object returned by instantiateItem to be a FrameLayout, so the item
        // layout's root view must be one.
        return (view == (FrameLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.agricultural_frost_item, container, false);
        final ImageView imageView = itemView.findViewById(R.id.imageView);

        // Add date corresponding to the position forecast
        if (dates.size() == 0) {
            if (imageExistsForToday) {
                dates.add(Calendar.getInstance().getTime());
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 1);
                dates.add(calendar.getTime());
            }
        }
        while (dates.size() <= position) { // Consecutive loads
            // Appends one day after the last stored date until the position is covered.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dates.get(dates.size() - 1));
            calendar.add(Calendar.DATE, 1);
            dates.add(calendar.getTime());
        }

        // Load image corresponding to date
        String strDate = new SimpleDateFormat("yyyyMMdd").format(dates.get(position));
        DataManager dataManager = new DataManager(mContext);
        String urlFormat = dataManager.agriculturalFrostUrlFormat();
        Picasso.get()
                .load(String.format(urlFormat, strDate))
                .rotate(90f)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_AGRICULTURAL_FROST");
                        intent.putExtra("tr.com.beldelin.meteoroloji.INTENT_EXTRA_AGRICULTURAL_FROST", true);
                        mContext.sendBroadcast(intent);
                    }

                    @Override
                    public void onError(Exception e) {
                        Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_AGRICULTURAL_FROST");
                        intent.putExtra("tr.com.beldelin.meteoroloji.INTENT_EXTRA_AGRICULTURAL_FROST", false);
                        mContext.sendBroadcast(intent);
                    }
                });

        // The page has to be added to the container here, because the pager only receives the
        // returned view as its key object.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FrameLayout) object);
    }

    @Override
    public int getCount() {
        // Fixed at five, so positions run 0 to 4 and at most five dates are stored for one
        // instance.
        return 5;
    }

}
