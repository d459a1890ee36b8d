/*
 * Hands the widget host a new FavoritesWidgetFactory for each list intent, built with the
 * application context.
 */
package be.solrirel.villobrussels.appwidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new FavoritesWidgetFactory(getApplicationContext(), intent);
    }
}
