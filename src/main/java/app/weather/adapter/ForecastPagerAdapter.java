/*
 * Pages one LocationFragment per position for a fixed count, and can look up the fragment already
 * attached for a position.
 */
package app.weather.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.weather.fragments.LocationFragment;

public class ForecastPagerAdapter extends FragmentPagerAdapter {
    private int count;
    private int pagerId;

    private FragmentManager fragmentManager;

    public ForecastPagerAdapter(FragmentManager fragmentManager, int count, int viewPagerId) {
        super(fragmentManager);
        this.count = count;
        this.pagerId = viewPagerId;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        return position < count ? LocationFragment.newInstance(position) : null;
    }

    public LocationFragment getCachedFragment(int pos) {

        // The tag follows the form FragmentPagerAdapter gives its fragments, built from the
        // pager's view id and the position, so the result is null until that page has been
        // created.
        return (LocationFragment) fragmentManager.findFragmentByTag(
                "android:switcher:" + pagerId + ":" + pos);
    }
}
