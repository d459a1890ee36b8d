/*
 * Home-screen widget provider that lists favourite stations. onUpdate builds each widget's
 * RemoteViews: a layout matching the app theme, a list fed by WidgetService, a refresh button,
 * header clicks that open MainActivity, and a template for row clicks. Refresh and row clicks both
 * come back as broadcasts to this class; onReceive handles them, then passes every intent to the
 * base class. sendRefreshBroadcast lets other code trigger the same refresh for every placed
 * widget.
 */
package be.solrirel.villobrussels.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.VilloBrusselsApplication;
import be.solrirel.villobrussels.activity.MainActivity;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.library.model.Record;

public class FavoriteWidget extends AppWidgetProvider {

    public static final String ACTION_FAVORITE_SELECTED = "ACTION_FAVORITE_SELECTED";
    public static final String ACTION_REFRESH_WIDGET = "ACTION_REFRESH_WIDGET";
    public static final String EXTRA_VILLO = "be.solrirel.villobrussels.appwidget.VILLO";

    /**
     * Sends ACTION_REFRESH_WIDGET explicitly to this receiver with the ids of all placed
     * instances, which onReceive uses to make each list reload.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_WIDGET);
        intent.setClassName(context.getPackageName(), FavoriteWidget.class.getName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(context).getAppWidgetIds(
                        new ComponentName(context, FavoriteWidget.class)));
        context.sendBroadcast(intent);
    }

    private static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId) {

        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Encodes the intent, extras included, into its data URI so intents that differ only by
        // widget id do not compare equal and each widget gets its own list adapter.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews views;
        // Construct the RemoteViews object
        if (VilloBrusselsApplication.getThemeRes() == R.style.Theme_GreyRed) {
            views = new RemoteViews(context.getPackageName(), R.layout.favorite_widget_grey_red);
        } else if (VilloBrusselsApplication.getThemeRes() == R.style.Theme_BlueYellow) {
            views = new RemoteViews(context.getPackageName(), R.layout.favorite_widget_blue_yellow);
        } else if (VilloBrusselsApplication.getThemeRes() == R.style.Theme_GreenBlue) {
            views = new RemoteViews(context.getPackageName(), R.layout.favorite_widget_green_blue);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.favorite_widget_base);
        }
        views.setRemoteAdapter(R.id.appwidget_listview, intent);
        // appwidget_empty is shown in place of the list when the factory reports zero rows.
        views.setEmptyView(R.id.appwidget_listview, R.id.appwidget_empty);

        Intent refreshIntent = new Intent(context, FavoriteWidget.class);
        refreshIntent.setAction(ACTION_REFRESH_WIDGET);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); // toUri leaves arrays out
        // The per-widget data URI keeps each widget's refresh PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT with request code 0 does not overwrite another widget's ids.
        refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setOnClickPendingIntent(R.id.appwidget_refresh, PendingIntent.getBroadcast(context,
                0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent clickIntent = new Intent(context, MainActivity.class);
        // Passes 2 under EXTRA_TAB_INDEX, the same number onReceive hands to
        // StationDetailActivity.start.
        clickIntent.putExtra("EXTRA_TAB_INDEX", 2);
        final PendingIntent clickPendingIntentTemplate = PendingIntent.getActivity(context, 0,
                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.appwidget_icon, clickPendingIntentTemplate);
        views.setOnClickPendingIntent(R.id.appwidget_label, clickPendingIntentTemplate);
        views.setOnClickPendingIntent(R.id.appwidget_empty, clickPendingIntentTemplate);

        final Intent onItemClick = new Intent(context, FavoriteWidget.class);
        onItemClick.setAction(ACTION_FAVORITE_SELECTED);

        final PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0,
                onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
        // Row clicks merge this template with each row's fill-in intent, which adds EXTRA_VILLO in
        // FavoritesWidgetFactory.getViewAt.
        views.setPendingIntentTemplate(R.id.appwidget_listview, onClickPendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the refresh branch uses these ids; for row clicks the merged intent carries no ids,
        // so this is null.
        final int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        final String action = intent.getAction();

        if (ACTION_REFRESH_WIDGET.equals(action)) {
            // A Broadcast sent by the refresh button in the widget
            final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // Makes the list of each given widget call onDataSetChanged on its factory, which
            // refetches favourites, and then rebind its rows.
            mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.appwidget_listview);
        } else if (ACTION_FAVORITE_SELECTED.equals(action)) {
            // A Broadcast sent by a favorite selection in the widget
            final Record villo = intent.getParcelableExtra(EXTRA_VILLO);
            StationDetailActivity.start(context, villo, 2);
        }

        // Runs for every action so the standard widget broadcasts still reach onUpdate and the
        // other base callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id gets its own RemoteViews and its own list service intent.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
