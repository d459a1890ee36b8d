/*
 * Shows one bike-sharing station: its status, address, bonus and banking flags, live bike and
 * stand counts, a static map backdrop, and actions for favorites, routing, Street View, watch
 * jobs, sharing and home-screen shortcuts. The static start methods open it with a parcelled
 * Record under "ARG_VILLO"; a shortcut intent carries only "ARG_RECORD_ID". In both cases loader
 * 23 fetches the record for recordId and its callbacks rebind the views. The fields record and
 * recordId are shared by the loader, the click handlers, the receivers and the menu. The
 * fabVisible flag, driven by the app bar scroll offset, decides whether favoriteButton or the
 * toolbar favorite action is shown.
 */
package be.solrirel.villobrussels.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.VilloBrusselsApplication;
import be.solrirel.villobrussels.animation.Animations;
import be.solrirel.villobrussels.appwidget.FavoriteWidget;
import be.solrirel.villobrussels.fragment.PeriodSettingDialog;
import be.solrirel.villobrussels.fragment.TransportDialog;
import be.solrirel.villobrussels.job.JobsReceiver;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.Villo;
import be.solrirel.villobrussels.library.transform.MapImageTransform;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.DateUtils;
import be.solrirel.villobrussels.library.util.ExternalIntents;
import be.solrirel.villobrussels.library.util.FavoritesStore;
import be.solrirel.villobrussels.loader.RecordLoader;
import be.solrirel.villobrussels.ui.MessageHelper;
import be.solrirel.villobrussels.widget.FavoriteButtonView;

import com.squareup.picasso.NetworkPolicy;
import com.evernote.android.job.JobManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Locale;

public class StationDetailActivity extends AppCompatActivity implements
        AppBarLayout.OnOffsetChangedListener {

    /**
     * Registered in onResume and unregistered in onPause, so it refreshes the watch button only
     * while the screen is in the foreground.
     */
    private final RefreshReceiver refreshReceiver = new RefreshReceiver();
    private FavoriteButtonView favoriteButton;
    private ImageView progressView;
    private ImageView backdropView;
    private TextView bonusView;
    private TextView statusView;
    private TextView bankingView;
    private TextView cityView;
    private TextView addressView;
    private TextView lastUpdateView;
    private TextView availableBikesView;
    private TextView availableStandsView;
    private TextView bonusExplanationView;
    private Button streetViewButton;
    private Button watchButton;
    private Button mapsButton;
    private TextView bonusLabelView;
    private TextView statusLabelView;
    private TextView bankingLabelView;
    private TextView cityLabelView;
    private TextView addressLabelView;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Loaded once in onCreate; startRefreshAnimation and stopRefreshAnimation toggle its repeat
     * count instead of creating a new one.
     */
    private Animation rotateAnimation;
    /**
     * Key of the station being shown; it is passed to RecordLoader and used as the JobManager tag
     * that tells whether a watch job exists.
     */
    private String recordId;
    /** Held here because the image loader keeps its target only weakly. */
    private Target shortcutTarget;
    /**
     * Stays null when the screen is opened by record id only, until the first loader result
     * arrives; onNewIntent resets it to null for the same reason.
     */
    private Record record;

    /**
     * Action view of favoriteItem; null until onCreateOptionsMenu runs, so every use checks it
     * first.
     */
    private ImageView favoriteActionView;
    private MenuItem refreshItem;
    private MenuItem favoriteItem;
    /**
     * True while the toolbar favorite action is shown and favoriteButton is gone; saved under
     * "ARG_FAB_VISIBILITY" across recreation.
     */
    private boolean fabVisible;

    /**
     * Total app bar scroll range in pixels; it is read on the first offset callback and cached
     * while it is non-zero.
     */
    private int scrollRange;

    /**
     * Builds the same intent as start(Activity, Record) but without transition options, so a
     * caller can start it or wrap it.
     */
    public static Intent createIntent(Context context, Record record) {
        Bundle extras = new Bundle();
        extras.putParcelable("ARG_VILLO", record);
        Intent intent = new Intent(context, StationDetailActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    public static void start(Activity activity, Record record) {
        Intent intent = new Intent(activity, StationDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("ARG_VILLO", record);
        intent.putExtras(extras);
        // On Lollipop and later the launch uses a scene transition with no shared elements; older
        // versions get basic options, which give a plain start.
        Bundle options = android.os.Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.LOLLIPOP ? ActivityOptions.makeSceneTransitionAnimation
                (activity).toBundle() : ActivityOptionsCompat.makeBasic().toBundle();
        ActivityCompat.startActivity(activity, intent, options);
    }

    public static void start(Activity activity, Record
            record, View root) {
        Intent intent = new Intent(activity, StationDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("ARG_VILLO", record);
        intent.putExtras(extras);
        Bundle options;
        if (android.os.Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.LOLLIPOP) {
            // The root view must contain views with ids villo_available and parking_available;
            // they become the shared elements that animate into this screen's count views.
            View receivingBikes = root.findViewById(R.id.villo_available);
            View receivingParkings = root.findViewById(R
                    .id.parking_available);

            receivingBikes.setTransitionName("BIKE");
            receivingParkings.setTransitionName("PARKING");
            Pair<View, String> p1 = Pair.create(receivingBikes, receivingBikes.getTransitionName());
            Pair<View, String> p2 = Pair.create(receivingParkings, receivingParkings.getTransitionName());

            options = ActivityOptions.makeSceneTransitionAnimation
                    (activity, p1, p2).toBundle();
        } else {
            options = ActivityOptionsCompat.makeBasic().toBundle();
        }
        ActivityCompat.startActivity(activity, intent, options);
    }

    public static void start(Context context, Record record, int tabIndex) {
        Bundle extras = new Bundle();
        extras.putParcelable("ARG_VILLO", record);
        // Builds a back stack with MainActivity, opened at tabIndex, under the detail screen, so
        // Back from the detail lands on that tab rather than leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent intent = new Intent(context, MainActivity.class).putExtra("EXTRA_TAB_INDEX", tabIndex);
        stackBuilder.addNextIntent(intent);
        intent = new Intent(context, StationDetailActivity.class).putExtras(extras);
        stackBuilder.addNextIntent(intent);
        stackBuilder.startActivities();
    }

    /**
     * Callbacks for loader 23; initLoader in onCreate and restartLoader in onNewIntent and on
     * refresh all use this object with the same id.
     */
    private final LoaderManager.LoaderCallbacks<Record> loaderCallbacks = new LoaderManager.LoaderCallbacks<Record>() {

        @Override
        public Loader<Record> onCreateLoader(int id, Bundle args) {
            // Reads recordId when the loader is created, so restartLoader picks up any id set just
            // before it by onNewIntent.
            return new RecordLoader(StationDetailActivity.this, recordId);
        }

        @Override
        public void onLoadFinished(Loader<Record> loader, Record data) {

            // The third argument tells MessageHelper whether usable data arrived; rebinding
            // happens only when updateView returns true.
            if (MessageHelper.updateView(findViewById(R.id.coordinator), loader, (data != null && data.getFields() != null), false)) {
                // First result for a screen opened by id alone: bindRecord does the full setup
                // (title, buttons, map). Later results only replace the record and refresh the
                // counts.
                if (record == null) {
                    record = data;
                    bindRecord();
                } else {
                    record = data;
                }
                if (data != null) {
                    bindAvailability(data.getFields());
                }
            }
            // Runs on every result, success or not, so a refresh started from the menu always lets
            // the spinner stop.
            stopRefreshAnimation();
        }

        @Override
        public void onLoaderReset(Loader<Record> loader) {
        }
    };

    /**
     * Receives the rendered map bitmap as the icon. The shortcut intent reopens this activity with
     * only the record id, which onCreate and the loader turn back into a full record.
     */
    private void createShortcut(Bitmap bitmap) {
        Intent shortcutIntent = new Intent(getApplicationContext(), StationDetailActivity.class);
        shortcutIntent.putExtra("ARG_RECORD_ID", record.getRecordid());
        // The record id is also set as the data, so intents for two stations' shortcuts never
        // compare equal under Intent.filterEquals even though they target the same activity.
        shortcutIntent.setData(Uri.parse(record.getRecordid()));

        shortcutIntent.setAction(Intent.ACTION_VIEW);

        // On Android O and later the shortcut is pinned through ShortcutManager, using the record
        // id as the shortcut id; when the launcher does not support pinning, nothing is requested.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                final ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(this, record.getRecordid()).
                                setIcon(Icon.createWithBitmap(bitmap)).
                                setShortLabel(record.getFields().getTitleName()).
                                setIntent(shortcutIntent).
                                build();

                shortcutManager.requestPinShortcut(pinShortcutInfo, null);
            }
        } else {
            // Before Android O the launcher's install-shortcut broadcast is used, with "duplicate"
            // set to false.
            Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra("duplicate", false);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, record.getFields().getTitleName());
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            sendBroadcast(addIntent);
        }
    }

    /**
     * Called by FavoritesStore after a toggle; it refreshes the home-screen widget and the icon.
     * The record checked is the one toggled, which for an undo is the one from the broadcast.
     */
    private FavoritesStore.FavoriteListener favoriteListener = new FavoritesStore.FavoriteListener() {
        @Override
        public void onFavoriteAdded(Record record) {
            FavoriteWidget.sendRefreshBroadcast(getApplicationContext());
            updateFavoriteIcon(FavoritesStore.isFavorite(StationDetailActivity.this, record));
        }

        @Override
        public void onFavoriteRemoved(Record record) {
            FavoriteWidget.sendRefreshBroadcast(getApplicationContext());
            updateFavoriteIcon(FavoritesStore.isFavorite(StationDetailActivity.this, record));
        }
    };

    /**
     * Handles "ACTION_REFRESH" broadcasts about a favorite change. It refreshes the widget and
     * icon for the shown record and offers an undo snackbar for the record in the "item" extra.
     */
    private final BroadcastReceiver detailReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getExtras() == null) {
                    return;
                }
                final Record favorite = intent.getExtras().getParcelable("item");

                //update favorite widget
                FavoriteWidget.sendRefreshBroadcast(getApplicationContext());
                // Uses the shown record, not the broadcast item, because the icons belong to the
                // station on this screen.
                updateFavoriteIcon(FavoritesStore.isFavorite(StationDetailActivity.this, record));

                if (favorite != null && favorite.getFields() != null) {
                    Snackbar snackBar = Snackbar.make(findViewById(R.id.coordinator), "", Snackbar.LENGTH_LONG)
                            .setAction(android.R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FavoritesStore.toggleFavorite(getApplicationContext(), favorite, favoriteListener);
                                }
                            });
                    // Bundle.getInt returns 0 when "EXTRA_ACTION_FAVORITE" is absent, so a
                    // broadcast without it is shown as "added". The value -1 means deleted; any
                    // other value shows no snackbar.
                    if (intent.getExtras().getInt("EXTRA_ACTION_FAVORITE") == 0) {
                        snackBar.setText(getString(R.string.label_favorite_added, favorite.getFields().getTitleName()));
                    } else if (-1 == intent.getExtras().getInt("EXTRA_ACTION_FAVORITE")) {
                        snackBar.setText(getString(R.string.label_favorite_deleted, favorite.getFields().getTitleName()));
                    } else {
                        return;
                    }
                    snackBar.show();
                }
            }
        }
    };

    /**
     * Binds the parts of the station that do not change between refreshes and wires every button
     * to the fields passed in. bindRecord calls it once per record.
     */
    private void populate(final Villo fields) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fields.getName());
            collapsingToolbar.setTitle(fields.getTitleName());
        }

        int status = R.string.status_close;

        int resId = R.drawable.ic_lock_24dp;
        // Any status other than exactly "OPEN" is shown as closed, with a lock icon and a red
        // expanded title.
        if (!fields.getStatus().equals("OPEN")) {
            collapsingToolbar.setExpandedTitleTextAppearance(R.style.ToolBarTitleLargeRed);
        } else {
            status = R.string.status_open;
            resId = R.drawable.ic_lock_open_24dp;
        }

        statusView.setText(getString(status));
        statusLabelView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // Resolves colorPrimary from the detail theme set in onCreate; typedValue.data holds the
        // resolved ARGB color.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        @ColorInt int color = typedValue.data;

        // Each label must have a left compound drawable, or the array slot is null. mutate() lets
        // the tint change this view's copy without altering other users of the same drawable
        // resource.
        bonusLabelView.getCompoundDrawables()[0].mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        bankingLabelView.getCompoundDrawables()[0].mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        statusLabelView.getCompoundDrawables()[0].mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        cityLabelView.getCompoundDrawables()[0].mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        addressLabelView.getCompoundDrawables()[0].mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        bankingView.setText((fields.getBanking() ? getString(R.string.yes) : getString(R.string.no)));

        cityView.setText(fields.getContract_name());
        // A fixed Locale.US lowercase gives the same result whatever the device language, avoiding
        // locale rules such as Turkish dotted and dotless i.
        addressView.setText(fields.getAddress().toLowerCase(Locale.US));

        bonusView.setText(fields.getBonus() ? getString(R.string.yes) : getString(R.string.no));

        // The explanation link appears only for bonus stations; its click opens the bonus_url
        // string in a browser.
        bonusExplanationView.setVisibility(fields.getBonus() ? View.VISIBLE : View.GONE);
        bonusExplanationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.sendEvent(StationDetailActivity.this, R.string.analytics_category_action, R.string
                        .analytics_action_launch_web, R.string.analytics_label_villo);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.bonus_url))));
            }
        });

        //maps button
        mapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(StationDetailActivity.this, R.string.analytics_category_action, R.string
                        .analytics_action_route_dialog, R.string.analytics_label_detail);
                // Latitude 50.8 and longitude 4.3 give "50.8,4.3" as the route destination.
                String destination = fields.getLocation().getLatitude() + "," + fields.getLocation().getLongitude();
                TransportDialog
                        .newInstance(destination, record.getFields().getName())
                        .show(getSupportFragmentManager(), "transport");
            }
        });

        //streetview button
        final String streetViewUrl = "google.streetview:cbll=" + fields.getLocation().getLatitude() + "," +
                fields.getLocation().getLongitude() +
                "&cbp=1,90,,0,1.0&mz=20";
        streetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(StationDetailActivity.this, R.string.analytics_category_action, R.string
                        .analytics_action_launch_gmaps, R.string.analytics_label_streetview);
                ExternalIntents.openStreetView(StationDetailActivity.this, streetViewUrl);
            }
        });

        favoriteButton.setOnFavoriteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(StationDetailActivity.this, R.string.analytics_category_action, R.string
                        .analytics_action_favorite, R.string.analytics_label_detail);
                FavoritesStore.broadcastFavoriteChange(StationDetailActivity.this, record);
            }
        });
        updateFavoriteIcon(FavoritesStore.isFavorite(StationDetailActivity.this, record));

        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a job tagged with this recordId, the period dialog offers to start
                // watching. Otherwise JobsReceiver gets the station key and name, and the button
                // state follows through refreshReceiver.
                if (JobManager.instance().getAllJobRequestsForTag(recordId).isEmpty()) {
                    PeriodSettingDialog.newInstance(record)
                            .show(getSupportFragmentManager(), PeriodSettingDialog.TAG);
                } else {
                    Intent intent = new Intent(getApplicationContext(), JobsReceiver.class);
                    intent.putExtra("ARG_DATA_KEY", record.getRecordid());
                    intent.putExtra("ARG_DATA_NAME", fields.getName());
                    sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Refreshes only the values that change between loads: the last-update age, and the bike and
     * stand counts, each with its color applied to text and icon.
     */
    private void bindAvailability(final Villo fields) {

        lastUpdateView.setTextColor(fields.getLastUpdateTextSelector(this));

        lastUpdateView.setText(String.format(getString(R.string.label_last_update), DateUtils.getTimeAgo(this, fields.getLast_update())));

        @ColorInt int color = ContextCompat.getColor(this, fields.getAvailableBikeColor());
        availableBikesView.setText(String.valueOf(fields.getAvailable_bikes()));
        availableBikesView.setTextColor(color);
        // The left drawable is mutated before tinting so the color does not spread to other views
        // sharing that icon.
        availableBikesView.getCompoundDrawables()[0].mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        @ColorInt int standsColor = ContextCompat.getColor(this, fields.getAvailableParkingColor());
        availableStandsView.setText(String.valueOf(fields.getAvailable_bike_stands()));
        availableStandsView.setTextColor(standsColor);
        availableStandsView.getCompoundDrawables()[0].mutate().setColorFilter(standsColor, PorterDuff.Mode.SRC_IN);

    }

    /**
     * Always sets favoriteButton; the toolbar action view is updated only once the menu exists,
     * and onCreateOptionsMenu calls this again to catch up.
     */
    private void updateFavoriteIcon(boolean isFavorite) {
        if (isFavorite) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_24dp);
            if (favoriteActionView == null) return;
            favoriteActionView.setImageResource(R.drawable.ic_favorite_24dp);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_not_favorite_24dp);
            if (favoriteActionView == null) return;
            favoriteActionView.setImageResource(R.drawable.ic_not_favorite_24dp);
        }
    }

    /**
     * Requires record to be non-null. It binds static and live data, sets the watch button state,
     * and loads the map backdrop fitted to the view.
     */
    private void bindRecord() {
        final Villo fields = record.getFields();

        populate(fields);
        bindAvailability(fields);

        updateWatchButton();

        // fit() scales the image to backdropView's measured size, deferring the request until the
        // view has been laid out.
        Picasso.with(this).load(fields.getStaticMapUrl(this)).fit().into(backdropView);
    }

    private void shareStation() {
        if (record == null) return;
        // getQuantityString picks the plural form from the count and also formats that count in,
        // so 1 bike and 3 bikes read correctly; the four arguments are age, name, bikes phrase and
        // stands phrase.
        String text = String.format(Locale.US, getString(R.string.label_share_detail),
                DateUtils.getTimeAgo(this, record.getFields().getLast_update()),
                record.getFields().getName(),
                getResources().getQuantityString(R.plurals.villo_available, record.getFields().getAvailable_bikes(),
                        record.getFields().getAvailable_bikes()),
                getResources().getQuantityString(R.plurals.stand_available, record.getFields()
                        .getAvailable_bike_stands(), record.getFields().getAvailable_bike_stands()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (text != null) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // A chooser lets the user choose the app that receives the text.
            startActivity(Intent.createChooser(intent, getString(R.string.share_detail_title)));
        }
    }

    /**
     * Despite its name, this shrinks the toolbar favorite action to zero and then hides its menu
     * item, while growing favoriteButton back to full size. It does nothing unless fabVisible is
     * true.
     */
    private void hideFab() {
        if (fabVisible) {
            fabVisible = false;
            if (favoriteActionView != null) {
                ViewCompat.animate(favoriteActionView).scaleY(0f).scaleX(0f)
                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                                super.onAnimationEnd(view);
                                // The item is hidden on cancel as well as on end, so an
                                // interrupted animation never leaves an invisible but clickable
                                // action.
                                favoriteItem.setVisible(false);
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                                super.onAnimationCancel(view);
                                favoriteItem.setVisible(false);
                            }
                        })
                        .start();
            }
            ViewCompat.animate(favoriteButton).scaleY(1f).scaleX(1f)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(View view) {
                            super.onAnimationStart(view);
                            // Made visible at animation start so the growth from scale zero is
                            // seen.
                            favoriteButton.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Grows the toolbar favorite action, showing its menu item at animation start, and shrinks
     * favoriteButton to zero before setting it GONE. It runs only when fabVisible is false.
     */
    private void showFab() {
        if (!fabVisible) {
            fabVisible = true;
            if (favoriteActionView != null) {
                ViewCompat.animate(favoriteActionView)
                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(View view) {
                                super.onAnimationStart(view);
                                favoriteItem.setVisible(true);
                            }
                        })
                        .scaleY(1f).scaleX(1f)
                        .start();
            }
            ViewCompat.animate(favoriteButton).scaleY(0f).scaleX(0f)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            super.onAnimationEnd(view);
                            favoriteButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            super.onAnimationCancel(view);
                            favoriteButton.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Shows "stop" with the visibility-off icon while any job is tagged with recordId, and "start"
     * otherwise; receivers call it again when jobs change.
     */
    private void updateWatchButton() {
        int textRes;
        if (!JobManager.instance().getAllJobRequestsForTag(recordId).isEmpty()) {
            watchButton.setCompoundDrawablesWithIntrinsicBounds(0, be.solrirel.villobrussels.R.drawable.ic_visibility_off_24dp, 0, 0);
            textRes = be.solrirel.villobrussels.R.string.action_stop_watch_service;
        } else {
            watchButton.setCompoundDrawablesWithIntrinsicBounds(0, be.solrirel.villobrussels.R.drawable.ic_visibility_24dp, 0, 0);
            textRes = be.solrirel.villobrussels.R.string.action_start_watch_service;
        }
        watchButton.setText(getString(textRes));
    }

    /**
     * Turns the collapse amount into a percentage and switches the favorite control at 20%.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (scrollRange == 0) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }
        // Example: with scrollRange 400, an offset of -100 gives 100 * 100 / 400 = 25, so showFab
        // runs; -60 gives 15, so hideFab runs. Each method ignores calls that would not change
        // fabVisible.
        int percentage = (Math.abs(verticalOffset)) * 100 / scrollRange;
        if (percentage >= 20) {
            showFab();
        }
        if (percentage < 20) {
            hideFab();
        }
    }

    /**
     * Triggered by "INTENT_FILTER_JOB_UPDATE" broadcasts with the default category, so the watch
     * button follows jobs started or stopped elsewhere.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateWatchButton();
        }
    }

    /**
     * Replaces the refresh icon with the spinning progressView. It is skipped when an action view
     * is already set, so repeated taps do not restart it, and while the menu is not yet created.
     */
    public void startRefreshAnimation() {
        if (refreshItem != null) {
            if (refreshItem.getActionView() == null) {
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                progressView.startAnimation(rotateAnimation);
                refreshItem.setActionView(progressView);
            }
        }
    }

    /**
     * Rather than cutting the spin short, it lets the current turn finish. The end listener then
     * restores the normal refresh icon and detaches itself so later runs start clean.
     */
    public void stopRefreshAnimation() {
        if (refreshItem != null && refreshItem.getActionView() != null) {
            if (rotateAnimation != null) {
                //let it finish it's loop
                rotateAnimation.setRepeatCount(0);
                rotateAnimation.setAnimationListener(new Animations.EmptyAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);

                        refreshItem.setActionView(null);
                        animation.setAnimationListener(null);
                    }
                });
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, since views inflated
        // afterwards take their styles from it.
        setTheme(VilloBrusselsApplication.getDetailThemeRes());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_station);


        // When the preference, or its resource default, is on, the window turns the screen on and
        // shows over the lock screen.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("KEY_DETAIL_ABOVE_LOCK_SCREEN",
                getResources().getBoolean(R.bool.pref_detail_above_lock_screen_default))) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        backdropView = (ImageView) findViewById(R.id.backdrop);

        bonusView = (TextView) findViewById(R.id.villo_bonus);
        statusView = (TextView) findViewById(R.id.villo_status);
        bankingView = (TextView) findViewById(R.id.villo_banking);
        cityView = (TextView) findViewById(R.id.villo_city);
        addressView = (TextView) findViewById(R.id.villo_address);

        bonusLabelView = (TextView) findViewById(R.id.villo_bonus_label);
        statusLabelView = (TextView) findViewById(R.id.villo_status_label);
        bankingLabelView = (TextView) findViewById(R.id.villo_banking_label);
        cityLabelView = (TextView) findViewById(R.id.villo_city_label);
        addressLabelView = (TextView) findViewById(R.id.villo_address_label);

        lastUpdateView = (TextView) findViewById(R.id.villo_last_update);
        availableBikesView = (TextView) findViewById(R.id.villo_available);
        availableStandsView = (TextView) findViewById(R.id.parking_available);

        streetViewButton = (Button) findViewById(R.id.villo_streetview);
        watchButton = (Button) findViewById(R.id.villo_watch);
        mapsButton = (Button) findViewById(R.id.villo_maps);

        favoriteButton = (FavoriteButtonView) findViewById(R.id.fab);
        bonusExplanationView = (TextView) findViewById(R.id.villo_bonus_explaination);
        collapsingToolbar = (CollapsingToolbarLayout)
                findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // These names must equal the "BIKE" and "PARKING" names set in start(Activity, Record, View) for the
        // shared-element transition to pair the views.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            availableBikesView.setTransitionName("BIKE");
            availableStandsView.setTransitionName("PARKING");
        }
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
        }

        // The spinner view is inflated without a parent because it is attached later as the
        // refresh item's action view.
        progressView = (ImageView) View.inflate(this, R.layout.action_progress, null);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // An "ARG_VILLO" record binds at once. "ARG_RECORD_ID" alone leaves record null until the
        // loader returns. If both are present, recordId ends up as the "ARG_RECORD_ID" value.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("ARG_VILLO")) {
                    record = getIntent().getExtras().getParcelable("ARG_VILLO");
                    if (record != null) {
                        recordId = record.getRecordid();
                        bindRecord();
                    }
                }
            }
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("ARG_RECORD_ID")) {
                    recordId = getIntent().getExtras().getString("ARG_RECORD_ID");
                }
            }
        }

        if (savedInstanceState != null) {
            // Restores the flag only; onCreateOptionsMenu then reconciles the views with it.
            fabVisible = savedInstanceState.getBoolean("ARG_FAB_VISIBILITY");
        }

        // initLoader reuses an existing loader with id 23 across configuration changes instead of
        // loading again.
        getSupportLoaderManager().initLoader(23, null, loaderCallbacks);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail, menu);
        refreshItem = menu.findItem(be.solrirel.villobrussels.R.id.action_refresh);
        favoriteItem = menu.findItem(be.solrirel.villobrussels.R.id.action_favorite);

        // The favorite item uses a custom action view so it can be scale-animated by showFab and
        // hideFab.
        favoriteItem.setActionView(R.layout.action_favorite);
        favoriteActionView = (ImageView) favoriteItem.getActionView();
        if (favoriteActionView != null) {
            favoriteActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendEvent(StationDetailActivity.this, R.string.analytics_category_action, R.string
                            .analytics_action_favorite, R.string.analytics_label_detail);
                    // The analytics event is sent even when no record has loaded yet; only the
                    // favorite change needs one.
                    if (record == null) return;
                    FavoritesStore.broadcastFavoriteChange(StationDetailActivity.this, record);
                }
            });
        }
        if (record != null) {
            updateFavoriteIcon(FavoritesStore.isFavorite(this, record));
        }

        // A restored true flag is passed through hideFab, which resets it to false and shows
        // favoriteButton; the next offset of at least 20% brings the toolbar action back through
        // showFab.
        if (fabVisible) hideFab();

        return true;
    }

    /**
     * A new shortcut intent reaching this instance switches station: record is cleared so the next
     * loader result does a full bind, and restartLoader fetches the new id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("ARG_RECORD_ID")) {
                record = null;
                recordId = getIntent().getExtras().getString("ARG_RECORD_ID");
            }
        }
        getSupportLoaderManager().restartLoader(23, null, loaderCallbacks);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When this activity is the task root, for example after opening from a shortcut,
                // the main screen is started first so leaving the detail does not exit the app.
                if (isTaskRoot()) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                ActivityCompat.finishAfterTransition(this);
                break;
            case be.solrirel.villobrussels.R.id.action_refresh:
                Analytics.sendEvent(this, R.string.analytics_category_action, R.string
                        .analytics_action_refresh, R.string.analytics_label_detail);
                // The spinner is stopped by onLoadFinished when the restarted loader delivers its
                // result.
                startRefreshAnimation();
                //restart the loader
                getSupportLoaderManager().restartLoader(23, null, loaderCallbacks);
                break;
            case be.solrirel.villobrussels.R.id.action_shortcut:
                if (record == null) break;
                int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
                // Renders the station's static map into a square of the launcher icon size;
                // NO_CACHE and NO_STORE make Picasso skip reading and writing its disk cache for
                // this image.
                MapImageTransform transform = new MapImageTransform(90, 5);
                Picasso.with(this)
                        .load(record.getFields().getStaticMapUrl(getApplicationContext(), 144))
                        .resize(iconSize, iconSize)
                        .transform(transform)
                        .priority(Picasso.Priority.HIGH)
                        .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE)
                        .into(shortcutTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                createShortcut(bitmap);
                                Toast.makeText(getApplicationContext(), R.string.action_shortcut_created, Toast
                                        .LENGTH_LONG).show();
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // A failed download only shows a generic error; no shortcut is
                                // requested.
                                Toast.makeText(getApplicationContext(), R.string.error_generic, Toast.LENGTH_LONG)
                                        .show();
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
                break;
            case be.solrirel.villobrussels.R.id.action_share:
                Analytics.sendEvent(this, R.string.analytics_category_action, R.string
                        .analytics_action_share, R.string.analytics_label_detail);
                shareStation();
                break;
            default:
                break;
        }
        // Every branch falls through to the superclass, which returns false for items it does not
        // handle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pairs with the registrations in onResume; both receivers are registered on each resume,
        // so each pause has one to remove.
        unregisterReceiver(detailReceiver);
        unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("INTENT_FILTER_JOB_UPDATE");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(refreshReceiver, intentFilter);
        // Unlike the job filter, this one has no category, so it matches "ACTION_REFRESH" intents
        // whether or not they carry categories.
        registerReceiver(detailReceiver, new IntentFilter("ACTION_REFRESH"));
        // Screen and detail analytics are sent only when a record is already known; a screen
        // opened by id alone skips them until a later resume.
        if (record != null) {
            Analytics.sendScreen(StationDetailActivity.this, getString(R.string.analytics_screen_name_detail));
            Analytics.sendEvent(this, R.string.analytics_category_action, R.string.analytics_action_show_detail,
                    record.getFields()
                            .getOriginalName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so the favorite control state survives rotation.
        outState.putBoolean("ARG_FAB_VISIBILITY", fabVisible);
    }
}
