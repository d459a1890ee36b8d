/*
 * Settings screen that hosts a preference fragment. The fragment shows current values as summaries
 * and reacts to each change with an analytics event and, for four keys, local broadcasts and a
 * refresh of the favorite widgets. It listens for changes only between onResume and onPause and
 * refreshes all summaries on each resume. A theme change reapplies the theme and recreates this
 * screen.
 */
package be.solrirel.villobrussels.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.VilloBrusselsApplication;
import be.solrirel.villobrussels.appwidget.FavoriteWidget;
import be.solrirel.villobrussels.library.util.Analytics;

public class SettingsActivity extends AppCompatActivity {

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private String preferenceValue(Preference preference) {
            String value = "unknown";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (preference instanceof ListPreference) {
                    value = ((ListPreference) preference).getValue();
                } else if (preference instanceof SwitchPreference) {
                    value = Boolean.toString(((SwitchPreference) preference).isChecked());
                }
            }

            return value;
        }

        /**
         * Sends ACTION_APPWIDGET_UPDATE with the ids of all FavoriteWidget instances so they
         * redraw; the id array is empty if none exist.
         */
        public static void notifyWidgets(Context context) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, FavoriteWidget.class));
            Intent myIntent = new Intent();
            myIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(myIntent);
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void updateSummary(Preference preference) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    preference.setSummary(listPreference.getEntry());
                }

                if (preference instanceof SwitchPreference) {
                    SwitchPreference switchPreference = (SwitchPreference) preference;
                    preference.setSummary(switchPreference.isChecked() ? switchPreference.getSummaryOn() : switchPreference.getSummaryOff());
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Unregistering here pairs with the registration in onResume, so changes are ignored
            // while the fragment is paused.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

            // For better support with set summary
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                Preference preference = getPreferenceScreen().getPreference(i);
                if (preference instanceof PreferenceGroup) {
                    PreferenceGroup group = (PreferenceGroup) preference;
                    for (int z = 0; z < group.getPreferenceCount(); z++) {
                        updateSummary(group.getPreference(z));
                    }
                } else {
                    updateSummary(preference);
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            updateSummary(findPreference(key));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Below API 14 the event is sent without a value.
                Analytics.sendEvent(getActivity(), R.string.analytics_category_settings, Analytics.getSettingActionResId(key), preferenceValue(findPreference(key)));
            } else {
                Analytics.sendEvent(getActivity(), R.string.analytics_category_settings, Analytics.getSettingActionResId(key));
            }

            LocalBroadcastManager localBroadcast;
            Intent intent;
            switch (key) {
                // Sort change: favorite lists re-sort through a local broadcast, and widgets are
                // redrawn.
                case "KEY_FAVORITES_SORT":
                    localBroadcast = LocalBroadcastManager.getInstance(getActivity());
                    intent = new Intent("ACTION_REFRESH_FAVORITE_SORT");
                    localBroadcast.sendBroadcast(intent);
                    notifyWidgets(getActivity());
                    break;
                case "KEY_THEME":
                    // The theme is applied app-wide and this screen is recreated to pick it up.
                    // Then other screens and widgets are told.
                    VilloBrusselsApplication app = (VilloBrusselsApplication) getActivity().getApplication();
                    app.applyTheme();
                    getActivity().recreate();
                    localBroadcast = LocalBroadcastManager.getInstance(getActivity());
                    intent = new Intent("ACTION_CHANGE_THEME");
                    localBroadcast.sendBroadcast(intent);
                    notifyWidgets(getActivity());
                    break;
                case "KEY_ANIMATION":
                    localBroadcast = LocalBroadcastManager.getInstance(getActivity());
                    intent = new Intent("ACTION_CHANGE_ANIMATION");
                    localBroadcast.sendBroadcast(intent);
                    break;
                // A distance change asks every list to refresh.
                case "KEY_DISTANCE_VALUE":
                    localBroadcast = LocalBroadcastManager.getInstance(getActivity());
                    intent = new Intent("ACTION_REFRESH_ALL_LIST");
                    localBroadcast.sendBroadcast(intent);
                    break;
            }
        }
    }

    /**
     * Both branches build the same intent; only the options differ, with a scene transition from
     * Lollipop on and basic options below it.
     */
    public static void start(Activity activity) {
        Intent intent;
        Bundle options;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(activity, SettingsActivity.class);
            options = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
        } else {
            intent = new Intent(activity, SettingsActivity.class);
            options = ActivityOptionsCompat.makeBasic().toBundle();
        }
        ActivityCompat.startActivity(activity, intent, options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views created afterwards use it.
        setTheme(VilloBrusselsApplication.getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation, because the framework restores the existing fragment on
        // recreation and adding another would duplicate it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing after the transition reverses the scene transition started in start where
            // it is supported.
            ActivityCompat.finishAfterTransition(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.sendScreen(this, R.string.analytics_screen_name_settings);
    }
}
