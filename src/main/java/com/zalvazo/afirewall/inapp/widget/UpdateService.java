/*
 * Renders the firewall home-screen widget from the app's static firewall state. When started, the
 * service looks up every widget instance of the provider class and builds a RemoteViews for each.
 * Building reads AFirewallApp's enabled flag and current applied rule, fills the title, detail and
 * time texts, and attaches click PendingIntents that broadcast a control action back to the
 * provider. The command travels as the URI fragment, so the provider can tell the two buttons
 * apart.
 */
package com.zalvazo.afirewall.inapp.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.Utils;

import java.util.Calendar;

public class UpdateService extends Service {
	   public static final String ACTION_ACTIVE = "active";
	    public static final String ACTION_UPDATE_RULE = "update_rule";
	    
	    @Override
	    public void onStart(Intent intent, int startId) {
	        // Build an update for each widget
	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
	        // The ids only drive the loop count and the id baked into the click intents. Each push
	        // targets the provider component, so every instance ends up showing the views built
	        // for the last id.
	        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, aFirewallWidgetProvider.class));

	        //  Loop through new updates and update the views
	        int N = appWidgetIds.length;
	        for (int i=0;i<N;i++) {
	            RemoteViews updateViews = buildUpdate(this, appWidgetIds[i]);
	            ComponentName thisWidget = new ComponentName(this, aFirewallWidgetProvider.class);

	            AppWidgetManager manager = AppWidgetManager.getInstance(this);
	            manager.updateAppWidget(thisWidget, updateViews);
	        }
	    }
	    
	    @Override
	    public IBinder onBind(Intent intent) {
	        // Binding is not supported; the service is only ever started.
	        return null;
	    }
	    
	    public RemoteViews buildUpdate(Context context, int appWidgetId) {
	        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_afirewall);
	        int iconResourceId;
	        String timeString = "";
	        String title = "";
	        // The current applied rule is only dereferenced while the firewall is enabled, so it
	        // must be non-null whenever that flag is set.
	        if (AFirewallApp.mAFirewallEnable) {  
	        	if (AFirewallApp.sCurrentAppliedRule.mIsRegularList) {
	        		title = context.getResources().getString(R.string.scheduled_rule_started);
	        	}else {
	        		title = context.getResources().getString(R.string.manual_rule_started);
	        	    Calendar cTimeStarted = Calendar.getInstance();
	                cTimeStarted.setTimeInMillis(AFirewallApp.sCurrentAppliedRule.mManualRuleStartedTime);
	        		
	                Calendar cTimeFinish = Calendar.getInstance();
	                // The duration is in minutes, scaled to milliseconds. For example, a start at
	                // 2:00 PM with a duration of 90 gives "2:00 PM~3:30 PM ".
	                cTimeFinish.setTimeInMillis(AFirewallApp.sCurrentAppliedRule.mManualRuleStartedTime + AFirewallApp.sCurrentAppliedRule.mSceneDuration*60*1000);
	        		
	                 timeString = String.valueOf(DateFormat.format("h:mm aa", cTimeStarted));
	                 timeString = timeString + "~";
	                 // The trailing space separates the time range from the mode text appended
	                 // below.
	                 timeString = timeString+ String.valueOf(DateFormat.format("h:mm aa", cTimeFinish) + " ");
	        	}
	        	iconResourceId = R.drawable.ic_appwidget_music_pause;
	        	 views.setImageViewResource(R.id.afirewall_switch, iconResourceId);
	        	 views.setTextViewText(R.id.text, title);
	        	 views.setTextViewText(R.id.detail, AFirewallApp.sCurrentAppliedRule.mSceneLabel + "");
	        	 // For scheduled rules timeString is still empty, so only the mode text derived
	        	 // from the hang-up and call-block modes shows.
	        	 views.setTextViewText(R.id.time, timeString + Utils.getString(AFirewallApp.sCurrentAppliedRule.mHangupMode, AFirewallApp.sCurrentAppliedRule.mCallBlockMode, true));
	        }else {
	        	iconResourceId = R.drawable.ic_appwidget_music_play;
	        	views.setImageViewResource(R.id.afirewall_switch, iconResourceId);
		        views.setTextViewText(R.id.text, context.getResources().getString(R.string.afirewall_stopped));
		        views.setTextViewText(R.id.detail, context.getResources().getString(R.string.summary_for_stopping));
		        // timeString is still empty here, which clears any time text left from an enabled
		        // state.
		        views.setTextViewText(R.id.time, timeString);
	        }

	        // Register controller intents
	        views.setOnClickPendingIntent(R.id.afirewall_switch, 
	                makeControlPendingIntent(context, UpdateService.ACTION_ACTIVE, appWidgetId));
	        // This button's broadcast makes the provider open the change-rule screen.
	        views.setOnClickPendingIntent(R.id.update_rule, 
	                makeControlPendingIntent(context, UpdateService.ACTION_UPDATE_RULE, appWidgetId)); 
	        // Update the widget
	        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
	        ComponentName afWidget = new ComponentName(context, aFirewallWidgetProvider.class);
	        // Pushes the views to all instances right away; onStart pushes the same views again.
	        widgetManager.updateAppWidget(afWidget, views);
	        return views;
	    }   
	    
	    private PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId) {
	        Intent active = new Intent();
	        active.setAction(aFirewallWidgetProvider.ACTION_WIDGET_CONTROL);
	        active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

	        Uri data = Uri.withAppendedPath(Uri.parse(aFirewallWidgetProvider.URI_SCHEME + "://widget/id/#" + command),
	                String.valueOf(appWidgetId));
	        active.setData(data);

	        // A one-shot intent fires once. It is renewed because each control broadcast triggers
	        // a redraw that rebuilds it.
	        return (PendingIntent.getBroadcast(context, appWidgetId, active, PendingIntent.FLAG_ONE_SHOT));
	    }
}
