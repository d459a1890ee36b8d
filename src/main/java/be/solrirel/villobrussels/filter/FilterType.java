/*
 * Defines the app's tab modes, each bundling a title, an analytics screen name, an icon and one
 * fragment instance. Each fragment is created once, when the enum class loads. toFragments walks
 * values() in declaration order, so the list follows PROXIMITY, ALL, FAVORITE, and every call
 * returns the same fragment objects.
 */
package be.solrirel.villobrussels.filter;

import android.support.v4.app.Fragment;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.fragment.FavoritesFragment;
import be.solrirel.villobrussels.fragment.NearbyFragment;
import be.solrirel.villobrussels.fragment.RecordListFragment;

import java.util.ArrayList;
import java.util.List;

public enum FilterType {

    PROXIMITY(R.string.label_proximity, R.string.analytics_screen_name_proximity,
              NearbyFragment.newInstance(), R.drawable.ic_near_me_24dp),
    ALL(R.string.label_all, R.string.analytics_screen_name_all, RecordListFragment.newInstance(),
        R.drawable.ic_all_24dp),
    FAVORITE(R.string.label_favorites, R.string.analytics_screen_name_favorite,
             FavoritesFragment.newInstance(), R.drawable.ic_favorite_24dp);
    /**
     * Held for the lifetime of the enum, so each call to toFragments hands out this same instance
     * rather than a fresh fragment.
     */
    private final Fragment fragment;
    private final int titleRes;
    private final int screenNameRes;
    private final int iconRes;

    FilterType(int titleRes, int screenNameRes, Fragment fragment, int iconRes) {
        this.titleRes = titleRes;
        this.fragment = fragment;
        this.screenNameRes = screenNameRes;
        this.iconRes = iconRes;
    }

    public static List<Fragment> toFragments() {
        List<Fragment> tabFragments = new ArrayList<>();
        // values() returns declaration order, which fixes each mode's tab index: proximity 0, all
        // 1, favorite 2.
        FilterType[] modes = FilterType.values();
        for (FilterType mode : modes) {
            tabFragments.add(mode.getFragment());
        }
        return tabFragments;
    }

    private Fragment getFragment() {
        return fragment;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getScreenNameRes() {
        return screenNameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

}
