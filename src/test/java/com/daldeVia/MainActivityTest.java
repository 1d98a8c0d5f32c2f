/*
 * Drives MainActivity under Robolectric through launch, the close menu, back navigation between
 * its asset pages, the ad banner's visibility and size, the interstitial flow and drawable lookup
 * by name. Each test starts from a freshly set-up activity and its WebView, and the page shown is
 * read from the WebView shadow's last loaded URL.
 */
package com.daldeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.androidlibproject.SettingsOnFile;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The battery page is the start page, the index page is where back from it goes, and the wait
     * page comes before an interstitial.
     */
    private static final String BATTERY = "file:///android_asset/battery.html";
    private static final String INDEX = "file:///android_asset/index.html";
    private static final String WAIT = "file:///android_asset/pleaseWait.html";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    @Test
    public void launchLoadsBatteryPageAndStartsBackgroundWork() {
        assertEquals(BATTERY, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("JSInterface") instanceof JsInterface);
        LinearLayout banner = activity.findViewById(R.id.linearLayoutAdMob);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(activity.admobInterstital.CheckIfLoaded());
        // After launch the notification setting file holds "1".
        assertEquals("1", new SettingsOnFile().ReadFromFile(activity, "noftStat.txt"));
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The single repeating alarm fires every 2 × 60 × 1000 = 120,000 ms.
        assertEquals(2 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().interval);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Setup also starts one activity. It is skipped here, and no other follows it.
        shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Request code 101 with -1, PackageManager.PERMISSION_DENIED, still leads on to the
        // battery-optimization request for this package.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{-1});
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, prompt.getAction());
        assertEquals("package:com.daldeVia", prompt.getDataString());

        // Asset URLs stay in the WebView. Any other URL is handed to an outside activity, and the
        // WebView keeps its page.
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, INDEX);
        assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/");
        assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        // With the permission already granted, a new instance asks for the battery exemption
        // straight from creation, without any permission result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.recreate();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void closeMenuSavesFlagStopsServicesAndEndsProcess() {
        // The alarm receiver starts MyService first, so a start is on record before Close stops
        // it.
        new MyBroadcastReceiverBattery().onReceive(activity, new Intent());
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Close", menu.getItem(0).getTitle().toString());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under id 1 so that its removal by Close can be checked.
        notifications.notify(1, new android.app.Notification());

        activity.onOptionsItemSelected(menu.getItem(0));

        // This flag is what keeps the alarm receiver from starting MyService again.
        assertTrue(activity.getSharedPreferences("closeApp", Context.MODE_PRIVATE).getBoolean("closeApp", false));
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // A second stopped service must also be on record after MyService.
        assertNotNull(shadowOf(activity).getNextStoppedService());
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backGoesFromBatteryToIndexThenLeaves() {
        // Back from the battery page loads the index page, and back from the index page finishes
        // the activity.
        activity.onBackPressed();
        assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnOtherPageStepsBackInHistory() {
        // Two history entries let goBack act. On the wait page, which is neither battery nor
        // index, back steps back once and the activity stays.
        shadowOf(webView).pushEntryToHistory(BATTERY);
        shadowOf(webView).pushEntryToHistory(WAIT);
        webView.loadUrl(WAIT);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bannerHiddenOnIndexAndSizedByOrientation() {
        // Makes loadUrl run the WebViewClient's page callbacks, which set the banner's visibility.
        // Idling the main looper then runs whatever they post.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        View banner = activity.findViewById(R.id.linearLayoutAdMob);
        webView.loadUrl(INDEX);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
        webView.loadUrl(BATTERY);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());

        LinearLayout layout = (LinearLayout) banner;
        float density = activity.getResources().getDisplayMetrics().density;
        // Portrait uses a 100 dp banner and landscape a 50 dp one. A single child after the change
        // shows the banner view is replaced, not added.
        assertEquals((int) (100 * density), layout.getChildAt(0).getMinimumHeight());
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = activity.getResources().getConfiguration();
        controller.configurationChange(landscape);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, landscape.orientation);
        assertEquals(1, layout.getChildCount());
        assertEquals((int) (50 * density), layout.getChildAt(0).getMinimumHeight());
    }

    @Test
    public void interstitialWaitsOnlyWhenLoadedThenShowsAndReturns() {
        JsInterface js = (JsInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
        // With an interstitial loaded, the battery page first moves to the wait page. The
        // follow-up call shows the ad, which is then no longer loaded, and returns to the battery
        // page.
        js.StartIntIfLoaded();
        assertEquals(WAIT, shadowOf(webView).getLastLoadedUrl());
        js.startIntAfterWaiting();
        assertFalse(activity.admobInterstital.CheckIfLoaded());
        assertEquals(BATTERY, shadowOf(webView).getLastLoadedUrl());

        webView.loadUrl(INDEX);
        // Once the ad is used up, the call skips the wait page and goes straight to the battery
        // page, here even from the index page.
        js.StartIntIfLoaded();
        assertEquals(BATTERY, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void getResIdFindsDrawableByName() {
        assertEquals(R.drawable.battery_circle_57, MainActivity.getResId("battery_circle_57"));
        assertEquals(R.drawable.battery_circle_charge_100, MainActivity.getResId("battery_circle_charge_100"));
        // A name with no matching drawable gives 0, as battery_circle_101 does.
        assertEquals(0, MainActivity.getResId("battery_circle_101"));
    }
}
