/*
 * Supplies the rows of the favourites widget list. The constructor loads stored favourites, the
 * last saved location and the theme's primary color. onDataSetChanged, which the system calls on
 * creation and after notifyAppWidgetViewDataChanged, fetches fresh station data for those
 * favourites, sorts it by name or distance per preference, saves it and replaces the list.
 * getViewAt then binds one record into a row with colored counts, tinted icons and a fill-in
 * intent carrying the record for FavoriteWidget's click handling.
 */
package be.solrirel.villobrussels.appwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.content.res.AppCompatResources;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.ResponseOpenData;
import be.solrirel.villobrussels.library.model.Villo;
import be.solrirel.villobrussels.library.util.DateUtils;
import be.solrirel.villobrussels.library.util.FavoritesStore;
import be.solrirel.villobrussels.library.util.Logger;
import be.solrirel.villobrussels.library.util.ApiFactory;
import be.solrirel.villobrussels.library.util.LocationStore;
import be.solrirel.villobrussels.library.util.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FavoritesWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private final SharedPreferences preferences;
    /**
     * Read once at construction; distances and distance sorting use this snapshot for the
     * factory's lifetime, and when it is null distances are hidden and sorting falls back to
     * names.
     */
    private final Location location;
    /**
     * Resolved with resolveRefs true, so value.data holds the final color rather than a reference.
     */
    private final int primaryColor;

    /**
     * Replaced in the constructor and on each data change; getCount and getViewAt both guard
     * against it being null.
     */
    private ArrayList<Record> records = new ArrayList<>();
    private Context context = null;

    public FavoritesWidgetFactory(Context context, Intent intent) {
        Logger.logError("TEST " + intent.toString());
        this.context = context;
        records = FavoritesStore.loadFavorites(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        location = LocationStore.loadLocation(context);
        final TypedValue value = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        primaryColor = value.data;

    }

    /**
     * Draws the drawable into a bitmap at its intrinsic size, then redraws that bitmap over itself
     * through a MULTIPLY color filter, which scales each channel by the color so opaque white
     * areas take the color and transparent areas stay clear. Returns null when the drawable cannot
     * be loaded.
     */
    private static Bitmap createTintedIcon(final Context context, final int drawableId,
                                           final int color) {

        final Drawable icon = AppCompatResources.getDrawable(context, drawableId);
        Bitmap bitmap = null;

        if (icon != null) {
            bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            // Drawables start with empty bounds, so without this nothing would be drawn.
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);

            final Paint paint = new Paint();
            paint.setFilterBitmap(false);

            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
        }

        return bitmap;
    }

    @Override
    public int getCount() {
        return records == null ? 0:records.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain list positions.
        return i;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public RemoteViews getViewAt(int i) {
        final RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_widget);

        // Rows without data stay as the bare inflated layout with no click intent.
        if (records != null && !records.isEmpty()&&  records.get(i) != null) {
            final Villo villo = records.get(i).getFields();

            // Name color follows station status as given by Villo.getStatusColor.
            row.setTextColor(R.id.name, villo.getStatusColor(context));
            row.setTextViewText(R.id.name, villo.getName());

            if (villo.getBonus()) {
                row.setViewVisibility(R.id.bonus, View.VISIBLE);
                row.setImageViewBitmap(R.id.bonus, createTintedIcon(context, R.drawable
                        .ic_bonus_24dp, primaryColor));
            } else {
                row.setViewVisibility(R.id.bonus, View.GONE);
            }

            row.setTextColor(R.id.villo_last_update, DateUtils.getTimeAgoColor(context,
                    villo.getLast_update()));

            row.setTextViewText(R.id.villo_last_update, String.format(context.getString(R.string
                            .label_last_update), DateUtils.getTimeAgo(context,
                    villo.getLast_update())));

            if (location != null) {
                row.setTextColor(R.id.distance, primaryColor);
                row.setViewVisibility(R.id.distance, View.VISIBLE);
                // distanceTo gives meters, which MapUtils.formatDistance turns into the label
                // text.
                final double distance = villo.getLocation().distanceTo(location);
                row.setTextViewText(R.id.distance, String.format(Locale.US, context.getString(R
                        .string.label_distance), MapUtils.formatDistance(distance)));
            } else {
                row.setViewVisibility(R.id.distance, View.GONE);
            }

            // The bike count is wrapped in a span colored by availability; the same color tints
            // the bike icon below, so both change together.
            final Spannable spannableAvailable = new Spannable.Factory()
                    .newSpannable(String.valueOf(villo.getAvailable_bikes()));
            spannableAvailable.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context, villo
                    .getAvailableBikeColor())), 0, spannableAvailable.length(), 0);

            row.setTextViewText(R.id.villo_available, spannableAvailable);
            row.setImageViewBitmap(R.id.ic_bike, createTintedIcon(context, R.drawable.ic_bike_36dp,
                    android.support.v4.content.ContextCompat.getColor(context, villo.getAvailableBikeColor())));
            final Spannable spannableParking = new Spannable.Factory()
                    .newSpannable(String.valueOf(villo.getAvailable_bike_stands()));
            spannableParking.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context, villo
                    .getAvailableParkingColor())), 0, spannableParking.length(), 0);

            row.setTextViewText(R.id.parking_available, spannableParking);
            row.setImageViewBitmap(R.id.ic_parking, createTintedIcon(context, R.drawable
                            .ic_parking_36dp,
                    android.support.v4.content.ContextCompat.getColor(context, villo.getAvailableParkingColor())));

            // The fill-in intent carries the whole Record as a Parcelable under EXTRA_VILLO; the
            // host merges it into FavoriteWidget's template, and onReceive reads it back.
            final Intent fillInIntent = new Intent();
            final Bundle extras = new Bundle();
            extras.putParcelable(FavoriteWidget.EXTRA_VILLO, records.get(i));
            fillInIntent.putExtras(extras);
            row.setOnClickFillInIntent(R.id.item_villo, fillInIntent);
        }

        return row;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses item_widget, so one view type suffices.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which point at other stations after a reload.
        return false;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Reloads from the store first so favourites added or removed since construction are
        // picked up; if the fetch below fails, these stored records are shown as they are.
        records = FavoritesStore.loadFavorites(context);
        Logger.logError("widget mItems is null : " + (records == null) + " isEmpty: " + (records != null ?
                records.isEmpty() : null));
        if (records != null && !records.isEmpty()) {
            try {
                // Synchronous network call through execute(); this callback runs off the main
                // thread, so blocking is allowed. The query is built from the stored records.
                final retrofit2.Response<ResponseOpenData> response = ApiFactory.createApi(context).searchStationsByQuery(50,
                        FavoritesStore.buildQuery(records)).execute();
                if (response.isSuccessful()) {
                    final ResponseOpenData data = response.body();
                    if (data != null) {
                        final ArrayList<Record> favorites = data.getRecords();
                        // The sort preference is read on each comparison; any value other than
                        // "2", or a null location, sorts by station name.
                        Collections.sort(favorites, new Comparator<Record>() {
                            @Override
                            public int compare(Record lhs, Record rhs) {
                                // "2" selects sorting by distance, when a location is known
                                if ("2".equals(preferences.getString
                                        ("KEY_FAVORITES_SORT", context.getString(R
                                                .string.pref_favorite_sort_default))) && location
                                        != null) {
                                    return Double.compare(lhs.getFields().getLocation()
                                            .distanceTo(location), rhs.getFields().getLocation()
                                            .distanceTo(location));
                                } else {
                                    // String.compareTo is case-sensitive, so uppercase names sort
                                    // before lowercase ones.
                                    return lhs.getFields().getName().compareTo(rhs.getFields()
                                            .getName());
                                }

                            }
                        });
                        // Saving the fetched, sorted list means the next load of favourites starts
                        // from this fresh data and order.
                        FavoritesStore.saveFavorites(context, favorites);
                        records = favorites;
                    }
                }
            } catch (Exception e) {
                // Any failure, network or parsing, is only printed; records keeps the stored
                // favourites loaded above.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
