package com.pelvolor.apps.mediaguide.WatchedShowWidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * This is the service that provides the factory to be bound to the collection service.
 */
public class ShowsWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        // The intent carries the appWidgetId extra and data URI set in updateAppWidget.
        return new WatchedShowRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
