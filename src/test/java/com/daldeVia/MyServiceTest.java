/*
 * Runs MyService from the intent MainActivity starts and sends battery-changed broadcasts to it.
 * The tests then check what JsInterface reports, the status notification under id 1, and the
 * on/off setting in noftStat.txt with its alarm and service. They also check the alarm receiver's
 * rule for starting MyService.
 */
package com.daldeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.webkit.WebView;

import com.androidlibproject.ApplicationData;
import com.androidlibproject.SettingsOnFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private MainActivity activity;
    private JsInterface js;
    private ServiceController<MyService> service;
    private NotificationManager notifications;

    @Before
    public void launchAndStartService() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        js = (JsInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
        // Only create() runs, and no start command is delivered anywhere in these tests.
        service = Robolectric.buildService(MyService.class, shadowOf(activity).getNextStartedService()).create();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void battery(int level, int plugged, int health) {
        // A plain, non-sticky broadcast. Idling the main looper then delivers it to the registered
        // receivers before the asserts run.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryBroadcastGivesLevelChargingAndHealth() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
        assertEquals("57", js.getBatteryLevel());
        // AC power reads as "true" and plugged 0 as "false", and health codes come back as words
        // such as "Good" and "Overheat".
        assertEquals("true", js.getIsChanrging());
        assertEquals("Good", js.getBatteryHealth());
        // The charge level is saved while plugged in and left alone after unplugging, so 57
        // survives the drop to 40.
        assertEquals("57", ApplicationData.Load_pref(activity, "LastChargedLevel"));

        battery(40, 0, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        assertEquals("40", js.getBatteryLevel());
        assertEquals("false", js.getIsChanrging());
        assertEquals("Overheat", js.getBatteryHealth());
        assertEquals("57", ApplicationData.Load_pref(activity, "LastChargedLevel"));
    }

    @Test
    public void notificationShowsLevelAndIconAndFollowsSetting() {
        // The service runs in the foreground with the special-use type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, service.get().getForegroundServiceType());
        battery(57, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_HEALTH_GOOD);
        Notification notification = shadowOf(notifications).getNotification(1);
        // While plugged in, the title adds ", Charging" and the icon switches to the charge
        // variant of the level's drawable, battery_circle_charge_57 instead of battery_circle_57.
        assertEquals("Battery: 57%, Charging", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.battery_circle_charge_57, notification.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        battery(57, 0, BatteryManager.BATTERY_HEALTH_GOOD);
        notification = shadowOf(notifications).getNotification(1);
        assertEquals("Battery: 57%", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.battery_circle_57, notification.getSmallIcon().getResId());

        // Writing "0" to the file alone is enough for the next broadcast to remove the
        // notification.
        new SettingsOnFile().WriteToFile("0", "noftStat.txt", activity);
        battery(56, 0, BatteryManager.BATTERY_HEALTH_GOOD);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void notificationOffStopsEverythingAndOnStartsAgain() {
        battery(80, 0, BatteryManager.BATTERY_HEALTH_GOOD);
        // Turning notifications off saves "0", cancels the repeating alarm and stops MyService.
        // The notification is gone once the service is destroyed.
        js.setNotfStat("0");
        assertEquals("0", new SettingsOnFile().ReadFromFile(activity, "noftStat.txt"));
        assertEquals(0, shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(1));

        // Turning them back on saves "1", schedules one alarm again and starts MyService.
        js.setNotfStat("1");
        assertEquals("1", new SettingsOnFile().ReadFromFile(activity, "noftStat.txt"));
        assertEquals(1, shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void alarmStartsServiceUnlessClosed() {
        // An empty intent is enough for the receiver to start MyService. Once the closeApp flag is
        // true, it starts nothing.
        new MyBroadcastReceiverBattery().onReceive(activity, new Intent());
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        activity.getSharedPreferences("closeApp", Context.MODE_PRIVATE).edit().putBoolean("closeApp", true).commit();
        new MyBroadcastReceiverBattery().onReceive(activity, new Intent());
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
