// Stand-in for the embedded messaging app's home-screen widget
// (com.android.messaging.widget.BugleWidgetProvider), which no registry serves: a plain widget
// receiver that the app enables by name; the stand-in draws no widget.
package com.android.messaging.widget;

import android.appwidget.AppWidgetProvider;

public class BugleWidgetProvider extends AppWidgetProvider {
}
