/*
 * Exercises the JsInterface object that MainActivity registers on its WebView as "JSInterface",
 * driving it through saved preferences, MyService's static battery fields and Robolectric shadows
 * of system services. The battery estimate keeps a running average in the preferences
 * TimePerBatLevel and TimePerBatCount, which the tests seed and read back.
 */
package com.daldeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.androidlibproject.ApplicationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {
    private MainActivity activity;
    private JsInterface js;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        js = (JsInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
        // These fields are static, so they keep their values across tests in one JVM. Resetting
        // them gives each test a not-charging state at level 50.
        MyService.isCharged = false;
        MyService.BatLevel = "50";
    }

    /**
     * Saves a charge moment the given number of milliseconds in the past, as an epoch-millis
     * string, together with the level it had, under the keys the battery code reads.
     */
    private void chargedAgo(long millis, String level) {
        ApplicationData.Save_pref(activity, "LastChargedTime", String.valueOf(new Date().getTime() - millis));
        ApplicationData.Save_pref(activity, "LastChargedLevel", level);
    }

    @Test
    public void lastChargedInHoursOrMinutes() {
        assertEquals("", js.getBatteryLastCharged());
        chargedAgo(5400000, "90");
        // 5,400,000 ms is 90 minutes, shown as "1 hours": from one hour on, whole hours are
        // truncated. 1,800,000 ms stays in minutes.
        assertEquals("1 hours", js.getBatteryLastCharged());
        chargedAgo(1800000, "90");
        assertEquals("30 minutes", js.getBatteryLastCharged());
    }

    @Test
    public void estimateWithoutDataOrWhileCharging() {
        assertEquals("Calculating Data", js.getBatteryEstimatedTimeToWork());
        // A rise from 40 to 50 gives no drop to measure, and with no stored average the answer
        // stays "Calculating Data".
        chargedAgo(3600000, "40");
        assertEquals("Calculating Data", js.getBatteryEstimatedTimeToWork());
        MyService.isCharged = true;
        assertEquals("Charging...", js.getBatteryEstimatedTimeToWork());
    }

    @Test
    public void estimateKeepsRunningAverage() {
        // A drop from 60 to 50 in 3,600 s gives 360 s per level, stored as the first average. 50
        // levels left × 360 s = 18,000 s = 5 hours.
        chargedAgo(3600000, "60");
        assertEquals("5+ hours", js.getBatteryEstimatedTimeToWork());
        assertEquals(360.0, Double.parseDouble(ApplicationData.Load_pref(activity, "TimePerBatLevel")), 0.001);

        // An average of 300 over 2 samples plus the new 360 gives (300 × 2 + 360) / 3 = 320, with
        // count 3. Then 50 × 320 = 16,000 s, about 4.4 hours, shown as "4+ hours".
        ApplicationData.Save_pref(activity, "TimePerBatLevel", "300");
        ApplicationData.Save_pref(activity, "TimePerBatCount", "2");
        assertEquals("4+ hours", js.getBatteryEstimatedTimeToWork());
        assertEquals(320.0, Double.parseDouble(ApplicationData.Load_pref(activity, "TimePerBatLevel")), 0.001);
        assertEquals("3", ApplicationData.Load_pref(activity, "TimePerBatCount"));

        // With no drop since charging, no sample is added, and the stored 30 s per level alone
        // gives 50 × 30 = 1,500 s = 25 minutes.
        ApplicationData.Save_pref(activity, "TimePerBatLevel", "30");
        chargedAgo(0, "50");
        assertEquals("25 minutes", js.getBatteryEstimatedTimeToWork());
    }

    @Test
    public void hardwareStatus() {
        activity.getApplicationContext().getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDataState(TelephonyManager.DATA_CONNECTED);
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Brightness is reported as a share of 255, truncated to a whole percent: 128 gives 50 and
        // 5 gives 1.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        assertTrue(js.getWifiStatus());
        assertTrue(js.getDataStatus());
        assertFalse(js.getGPSStatus());
        assertTrue(js.getBluetooth());
        assertEquals(50, js.getScreenLevel());
        assertEquals(30000, js.getLockTimeout());

        activity.getApplicationContext().getSystemService(WifiManager.class).setWifiEnabled(false);
        // A suspended data connection reads as off, just as a disconnected one would.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDataState(TelephonyManager.DATA_SUSPENDED);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 5);
        assertFalse(js.getWifiStatus());
        assertFalse(js.getDataStatus());
        assertEquals(1, js.getScreenLevel());
    }

    @Test
    public void memoryFiguresAndClearing() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000L * 1024 * 1024;
        info.availMem = 1000L * 1024 * 1024;
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        shadowOf(am).setMemoryInfo(info);
        // Of 4000 MB total with 1000 MB available, 3000 MB are in use: 3000 / 4000 = 75%, and
        // avMemory reports that used 3000.
        assertEquals(75, js.MemoryUsageP());
        assertEquals(3000, js.avMemory());
        assertEquals(4000, js.getTotalRAM());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[]{"com.example.other"};
        shadowOf(am).setProcesses(Collections.singletonList(process));
        js.ClearMemory();
        // The shadow records the last package passed to killBackgroundProcesses, here the one
        // package of the only running process.
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void powerUsageLanguageAndFirstOpen() {
        js.OpenPowerUsage();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());

        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr", js.getDeviceLanguage());

        // The first call returns "" and every later call returns "No", so the first open is
        // recorded by that call itself.
        assertEquals("", js.isAppOpenedFirstTime());
        assertEquals("No", js.isAppOpenedFirstTime());
    }

    @Test
    public void rateOpensStoreOrWebStore() {
        assertEquals("com.daldeVia", js.getPackName());
        js.openMarket(js.getPackName());
        assertEquals(Uri.parse("market://details?id=com.daldeVia"), shadowOf(activity).getNextStartedActivity().getData());

        // Before this line Robolectric starts any intent, so the store's own URI was used. With
        // activity checking on, that URI has no handler, so openMarket falls back to the web store
        // page, which the added browser resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.daldeVia"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = shadowOf(activity.getPackageManager())
                .addActivityIfNotPresent(new android.content.ComponentName("com.example.browser", "Browser"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        js.openMarket(js.getPackName());
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
