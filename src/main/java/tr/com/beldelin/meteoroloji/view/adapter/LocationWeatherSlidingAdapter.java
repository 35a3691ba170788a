/*
 * Pages through saved locations with one WeatherLocationFragment per index, and the page count is
 * fixed at construction.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import tr.com.beldelin.meteoroloji.view.controller.WeatherLocationFragment;

public class LocationWeatherSlidingAdapter extends FragmentPagerAdapter {

    private FragmentManager manager;
    private int locationSize;
    private int pagerId;

    public LocationWeatherSlidingAdapter(FragmentManager fm, int locationSize, int pagerId) {
        super(fm);
        this.locationSize = locationSize;
        this.pagerId = pagerId;
        manager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        if (position < locationSize) {
            return WeatherLocationFragment.newInstance(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return locationSize;
    }

    public WeatherLocationFragment getFragment(int position) {
        // Looks up a page by the tag FragmentPagerAdapter gives its fragments, built from the
        // ViewPager's id and the item id, which is the position by default. pagerId must therefore
        // be that ViewPager's id, and the result is null for a page never created.
        return (WeatherLocationFragment) manager.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }
}
