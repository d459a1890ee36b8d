/*
 * Shows a per-station popup menu with a favorite toggle and a navigation action, with every icon
 * tinted in the theme's colorPrimary. The favorite item's icon and title are set from
 * FavoritesStore before showing. On click, an analytics event is sent first. Then either the
 * favorite is toggled and the item redrawn, or TransportDialog opens. The navigation action casts
 * the context to FragmentActivity, so other contexts fail there.
 */
package be.solrirel.villobrussels.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.fragment.TransportDialog;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.FavoritesStore;

import java.lang.reflect.Field;

public class OverflowMenuHelper {

    public static void showOverflowMenu(final Context context, final Record record, View anchor) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        // final so the anonymous listener can capture it and re-tint the favorite item after a
        // toggle.
        final int color = typedValue.data;
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_action_favorite:
                        Analytics.sendEvent(context, R.string.analytics_category_action,
                                                R.string.analytics_action_favorite,
                                                R.string.analytics_label_overflow);
                        // The item is redrawn from a fresh isFavorite query after the broadcast,
                        // rather than by flipping the state shown before.
                        FavoritesStore.broadcastFavoriteChange(context, record);
                        updateFavoriteItem(item, FavoritesStore.isFavorite(context, record), color);
                        return true;
                    case R.id.item_action_nav:
                        Analytics.sendEvent(context, R.string.analytics_category_action,
                                                R.string.analytics_action_route_dialog,
                                                R.string.analytics_label_overflow);
                        // Coordinates go as "lat,lng" text; for example, latitude 50.85 and
                        // longitude 4.35 give "50.85,4.35". A record without a location passes
                        // null. The cast throws ClassCastException if the context is not a
                        // FragmentActivity.
                        TransportDialog
                                .newInstance(record.getFields().getLocation() != null
                                                     ? record.getFields().getLocation().getLatitude()
                                                                                + ","
                                                                                + record.getFields()
                                                             .getLocation()
                                                             .getLongitude()
                                                     : null,
                                                                    record.getFields().getName()).show(((FragmentActivity) context).getSupportFragmentManager(),
                                                              TransportDialog.TAG);
                        return true;
                }
                // Unknown item ids return false, so the click is not consumed.
                return false;
            }
        });
        try {
            // Reads PopupMenu's private mPopup field by reflection to force icons to show. Any
            // exception is swallowed, and the menu then appears with its default icon display.
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper popup = (MenuPopupHelper) field.get(popupMenu);
            popup.setForceShowIcon(true);
        } catch (Exception e) {
        }

        // Inflation must come before the favorite update and the tint loop, which read the
        // inflated items; item 0 is assumed to be the favorite action.
        popupMenu.inflate(R.menu.menu_more);
        //Check if favorite
        updateFavoriteItem(popupMenu.getMenu().getItem(0),
                               FavoritesStore.isFavorite(context, record), color);
        //Change icon color
        for (int i = 0; i < popupMenu.getMenu().size(); i++) {
            // getIcon is dereferenced for every item, so every item in menu_more needs an icon.
            // mutate keeps the tint from reaching other uses of the drawable.
            popupMenu.getMenu().getItem(i).getIcon().mutate()
                    .setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        popupMenu.show();
    }

    /**
     * Picks the filled or outlined icon and the delete or add title from the state given.
     */
    private static void updateFavoriteItem(MenuItem item, boolean isFavorite, int color) {
        int title;
        if (isFavorite) {
            item.setIcon(R.drawable.ic_favorite_24dp);
            title = R.string.action_delete_favorite;
        } else {
            item.setIcon(R.drawable.ic_not_favorite_24dp);
            title = R.string.action_add_favorite;
        }
        item.setTitle(title);
        // setIcon loads a fresh drawable, so the tint must be reapplied after each change.
        item.getIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

}
