package com.daldeVia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric as Android would (not a test; run by name, see README):
 * launches MainActivity, starts the service it asked for, sends the battery state given by
 * -Dlevel and -Dplugged, then prints the page in the WebView and the notification posted.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);

        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 57))
                .putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged", 0))
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        ShadowLooper.idleMainLooper();

        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("Page: " + shadowOf(webView).getLastLoadedUrl());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " (icon " + activity.getResources().getResourceEntryName(n.getSmallIcon().getResId()) + ")");
        }
    }
}
