/*
 * Receives widget broadcasts and routes them. Platform and app update broadcasts start
 * UpdateService to redraw. Button broadcasts are dispatched by URI fragment, either toggling
 * firewall activation or opening the home screen on the change-rule view, and then request a
 * redraw. Delete broadcasts go to onDeleted, and anything else to the base class.
 */
package com.zalvazo.afirewall.inapp.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

public class aFirewallWidgetProvider extends AppWidgetProvider {
	  public static final String URI_SCHEME = "afirewall_widget";
	    public static final String ACTION_WIDGET_CONTROL = "com.zalvazo.afirewall.inapp.WIDGET_CONTROL";
	    /**
	     * This equals the platform's update action, so onReceive handles system updates itself and
	     * never passes them to the base class.
	     */
	    public static final String ACTION_WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
	    
	    @Override
	    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	            int[] appWidgetIds) {
	        Log.d("aFirewall", "onUpdate()");
	        // Refresh the widgets through the update service
	        context.startService(new Intent(context, UpdateService.class));
	    }
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
	            // The extras bundle is assumed present on delete broadcasts.
	            final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
	                    AppWidgetManager.INVALID_APPWIDGET_ID);
	            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
	                this.onDeleted(context, new int[] { appWidgetId });
	            }
	            
	        } else if (ACTION_WIDGET_UPDATE.equals(action)) { 
	            // Refresh the widgets through the update service
	            context.startService(new Intent(context, UpdateService.class));
	           
	        } else if (ACTION_WIDGET_CONTROL.equals(action)) {
	            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
	                    AppWidgetManager.INVALID_APPWIDGET_ID);
	            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
	                // The data was set when the pending intent was built; its fragment carries the
	                // command name.
	                String fragment = intent.getData().getFragment();
	                if (UpdateService.ACTION_ACTIVE.equals(fragment)) {
	                    // The new state is the inverse of whether monitoring services are
	                    // currently enabled, so each tap flips activation.
	                    boolean newState = !AFirewallSettingsUtils.isMonitoringServicesEnabled();
	                    AFirewallSettingsUtils.setAfirewallActivation(newState);
	                } else if (UpdateService.ACTION_UPDATE_RULE.equals(fragment)) {
	                	// FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no
	                	// activity task.
	                	context.startActivity(new Intent(AFirewallApp.mContext,
	            					HomeActivity.class).setFlags(
	            	                Intent.FLAG_ACTIVITY_NEW_TASK
	            	                        | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(
	            	                        HomeActivity.getArguments(HomeActivity.SubActivityType.CHANGE_RULE)));
	                } 
	                
	                // Update the widget for any intent sent
	                updateWidget(context);
	            }
	            
	        } else {
	            super.onReceive(context, intent);
	        }
	    }
	    
	    public static void updateWidget(Context context) {
	        Intent updateIntent = new Intent(context, aFirewallWidgetProvider.class);
	        updateIntent.setAction(aFirewallWidgetProvider.ACTION_WIDGET_UPDATE);
	        // The update path never reads this extra, since UpdateService looks up the widget ids
	        // itself.
	        final int[] appIds = { R.layout.widget_afirewall };
	        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appIds);
	        // The explicit component means only this provider receives the broadcast, which lands
	        // in its update branch.
	        context.sendBroadcast(updateIntent);
	    }
}
