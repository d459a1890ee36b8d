/*
 * Supplies one page per FilterType value, each a fragment taken from FilterType.toFragments, and
 * titles each page with that type's screen name string. instantiateItem writes the fragment the
 * FragmentManager actually attached back into the list, so getItem hands out that instance.
 */
package be.solrirel.villobrussels.adapter;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import be.solrirel.villobrussels.filter.FilterType;

import java.util.List;

public class StationPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = FilterType.toFragments();
    private final Context context;

    public StationPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // After a restore the manager may return an existing fragment instead of calling getItem;
        // storing it keeps the list pointing at the attached fragment.
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Count comes from FilterType.values(), so fragments must hold at least that many entries
        // in the same order.
        return FilterType.values().length;
    }

    public String getPageTitle(int position) {
        FilterType filterType = FilterType.values()[position];
        return context.getString(filterType.getScreenNameRes());
    }
}
