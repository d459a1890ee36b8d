/*
 * Shows an information screen. A static start helper launches the activity with a transition
 * bundle that suits the platform version. The activity applies the app theme, makes its toolbar
 * the action bar with an Up arrow, and adds a single InfoFragment on first creation. The fragment
 * inflates the info layout and wires its buttons. Each button logs an analytics event and then
 * opens the licenses dialog, views a URL read from string resources, or hands off to
 * ExternalIntents to open the store page or a social profile.
 */
package be.solrirel.villobrussels.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.VilloBrusselsApplication;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.ExternalIntents;
import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

public class InfoActivity extends AppCompatActivity {

    /**
     * Builds the same explicit intent on every version; only the options bundle differs, so the
     * call to ActivityCompat.startActivity below can stay the same for all versions.
     */
    public static void start(Activity activity) {
        Intent intent;
        Bundle bundle;

        // ActivityOptions.makeSceneTransitionAnimation exists only from API 21, so older devices
        // must take the compat branch with a plain makeBasic bundle that requests no transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(activity, InfoActivity.class);
            bundle = ActivityOptions.makeSceneTransitionAnimation(
                    activity).toBundle();
        } else {
            intent = new Intent(activity, InfoActivity.class);
            bundle = ActivityOptionsCompat.makeBasic().toBundle();
        }

        ActivityCompat.startActivity(activity, intent, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView. Otherwise the inflated
        // layout and window would already be styled with the manifest theme.
        setTheme(VilloBrusselsApplication.getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);
        // The toolbar from activity_generic becomes the support action bar; the null check below
        // still guards against getSupportActionBar returning none.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // A restored instance already has its fragment re-created by the fragment manager. Adding
        // another here on rotation would stack a second InfoFragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new InfoFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Home is equivalent to Back button in InfoActivity
        if (item.getItemId() == android.R.id.home) {
            // On API 21 and later this reverses the scene transition used by start; on older
            // versions it just finishes the activity.
            ActivityCompat.finishAfterTransition(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume rather than once in onCreate. A screen view is therefore counted
        // again after rotation or after returning from an app opened by one of the buttons.
        Analytics.sendScreen(this, R.string.analytics_screen_name_info);
    }

    public static class InfoFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            return inflater.inflate(R.layout.fragment_info, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Rebuilt on each view creation and captured by the licenses click listener, which is
            // why it is final. Every entry uses the Apache 2.0 license model.
            final Notices builder = new Notices();
            builder.addNotice(new Notice("Retrofit",
                    "http://square.github.io/retrofit/",
                    "Copyright 2013 Square, Inc.",
                    new ApacheSoftwareLicense20()));

            builder.addNotice(new Notice("Picasso",
                    "https://github.com/square/picasso",
                    "Copyright 2013 Square, Inc.",
                    new ApacheSoftwareLicense20()));

            builder.addNotice(new Notice("Android-Job",
                    "https://github.com/evernote/android-job",
                    "Evernote Corporation",
                    new ApacheSoftwareLicense20()));

            builder.addNotice(new Notice("LicensesDialog",
                    "https://github.com/PSDev/LicensesDialog",
                    "Copyright 2013 Alex Sample",
                    new ApacheSoftwareLicense20()));

            // Looked up now but filled only at the end, after all listeners are attached.
            TextView textViewVersion = (TextView) view.findViewById(R.id.label_version);

            view.findViewById(R.id.button_licences).setOnClickListener(new View.OnClickListener
                    () {
                @Override
                public void onClick(View v) {
                    // Each handler logs its event before launching anything, so the click is
                    // recorded even if the launch that follows throws.
                    Analytics.sendEvent(getActivity(), R.string.analytics_category_action,
                            R.string
                            .analytics_action_licenses);
                    // A new dialog is built from the captured notices on every click, using the
                    // host activity as context.
                    new LicensesDialog.Builder(getActivity())
                            .setNotices(builder)
                            .build()
                            .show();
                }
            });

            view.findViewById(R.id.button_gplus_beta).setOnClickListener(new View
                                                                                 .OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendEvent(getActivity(), R.string.analytics_category_action,
                            R.string.analytics_action_launch_gplus,
                            R.string.analytics_label_beta_community);
                    // A plain ACTION_VIEW intent on a URL taken from resources lets the system
                    // choose the browser or app that handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string
                            .gplus_beta_url))));
                }
            });

            view.findViewById(R.id.button_beta_testing).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendEvent(getActivity(), R.string.analytics_category_action,
                            R.string.analytics_action_launch_web,
                            R.string.analytics_label_beta_testing);
                    // Same pattern as the previous button, with a different action, label and URL
                    // resource.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string
                            .beta_testing_url))));
                }
            });

            view.findViewById(R.id.button_rate_app).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendEvent(getActivity(), R.string.analytics_category_action,
                            R.string.analytics_action_launch_playstore,
                            R.string.analytics_label_villo_brussels);
                    // The store page opened is the listing for this app itself; ExternalIntents
                    // decides how to reach it.
                    ExternalIntents.openOwnPlayStore(getActivity());
                }
            });

            view.findViewById(R.id.button_follow_dev_twitter).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendEvent(getActivity(), R.string.analytics_category_action,
                            R.string.analytics_action_launch_twitter,
                            R.string.analytics_label_dev);
                    // The Twitter and LinkedIn buttons differ only in the handle passed to
                    // ExternalIntents and in their analytics action and label.
                    ExternalIntents.openTwitterProfile(getActivity(), "dev_example");
                }
            });

            view.findViewById(R.id.button_follow_dev_linkedin).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendEvent(getActivity(), R.string.analytics_category_action,
                            R.string.analytics_action_launch_linkedin,
                            R.string.analytics_label_dev);
                    ExternalIntents.openLinkedInProfile(getActivity(), "devexample");
                }
            });

            view.findViewById(R.id.button_follow_dev_2_linkedin).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendEvent(getActivity(), R.string.analytics_category_action,
                            R.string.analytics_action_launch_linkedin,
                            R.string.analytics_label_dev2);
                    // Uses the same action as the other LinkedIn buttons; only
                    // analytics_label_dev2 tells this click apart in the analytics data.
                    ExternalIntents.openLinkedInProfile(getActivity(), "second-dev-example");
                }
            });

            view.findViewById(R.id.button_follow_market_twitter).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendEvent(getActivity(), R.string.analytics_category_action,
                            R.string.analytics_action_launch_twitter,
                            R.string.analytics_label_market);
                    // analytics_label_market is shared with the LinkedIn button below; the action
                    // resource is what separates the two clicks.
                    ExternalIntents.openTwitterProfile(getActivity(), "MarketExample");
                }
            });

            view.findViewById(R.id.button_follow_market_linkedin).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendEvent(getActivity(), R.string.analytics_category_action,
                            R.string.analytics_action_launch_linkedin,
                            R.string.analytics_label_market);
                    ExternalIntents.openLinkedInProfile(getActivity(), "marketexample");
                }
            });

            // label_version is a format string taking one argument. The version text is passed in
            // as a literal, not read from the package info.
            textViewVersion.setText(getString(R.string.label_version, "2.3.1"));
        }
    }
}
