/*
 * Hosts the app's single WebView, which shows bundled HTML pages whose script reaches native code
 * through JsInterface, alongside a banner and an interstitial ad. onCreate sets
 * ControlsUtil.context, loads both ads, wires the bridge and loads the battery page, then turns
 * the notification flag on and asks for the notification and battery-optimization exemptions.
 * MyService is kept running by an alarm that fires MyBroadcastReceiverBattery every two minutes.
 * The Close menu item stores the closeApp preference that the receiver checks, stops the service
 * and kills the process.
 */
package com.daldeVia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class MainActivity extends myTrackedActivity {

    private WebView webView;
    /**
     * Shared with JsInterface, which checks and shows the interstitial loaded in onCreate.
     */
    AdmobInterstital  admobInterstital = new AdmobInterstital();
    /**
     * The battery page loaded at start and after the interstitial; the banner is hidden only on
     * curIndUrl.
     */
    public String curUrl = "file:///android_asset/battery.html";
    private String curIndUrl = "file:///android_asset/index.html";
    public  String waitingUrl = "file:///android_asset/pleaseWait.html";
    public boolean closeApp = false;
    /**
     * Static, so the request count survives recreation of the activity within the same process;
     * allowNotifications holds it at 3 once reached.
     */
    public static int notifcationPrmDialogCounter = 0;
    public final Activity curActivity = this;
    /**
     * Assigned in tryToStartServiceIntent just before startService, so it is non-null after any
     * attempt, even one that threw; null before that.
     */
    Intent serviceIntent = null;

    /**
     * The current banner, replaced by AddAdMob; isBanner is private and never set to true, so that
     * rebuild always runs.
     */
    private AdView  adView = null;
    private boolean isBanner = false;

    /**
     * Request code that ties the scheduled alarm to the one CancelAlarmService removes.
     */
    int ALARM1_ID = 10000;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CookieManager.getInstance().setAcceptCookie(true);

        // The static context must be set before the page loads, because page script calls into
        // it through JsInterface.
        ControlsUtil.context = this;

        AddAdMob();
        // Loading is asynchronous; CheckIfLoaded stays false until the ad arrives.
        admobInterstital.LoadIntAd(this);

        webView = findViewById(R.id.webview);
        JsInterface JSObj = new JsInterface(this, webView);
        // Registered before the first loadUrl, since an added interface becomes visible to script
        // only from the next page load.
        webView.addJavascriptInterface(JSObj, "JSInterface");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());


        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         // Only the app's own pages load here, as they reach JSInterface;
                                         // other links open outside the app.
                                         if (!url.startsWith("file:///android_asset/")) {
                                             startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                         } else if (!isNetworkAvailable()) {
                                             view.loadUrl(url);
                                         } else {
                                             view.loadUrl(url);
                                         }
                                         return true;
                                     }
                                     // Runs at the start of every page load and shows the banner
                                     // row on each page except the index page.
                                     public void onPageStarted(WebView view, String url, Bitmap favicon){

                                         LinearLayout linearLayoutAdMob = findViewById(R.id.linearLayoutAdMob);

                                         if (url.contains(curIndUrl)) {
                                             linearLayoutAdMob.setVisibility(View.GONE);
                                         }
                                         else {
                                             linearLayoutAdMob.setVisibility(View.VISIBLE);
                                         }

                                     }
                                 }
        );


        if (!isNetworkAvailable()) {
            webView.loadUrl(curUrl);
        } else {
            webView.loadUrl(curUrl);
        }


        // Turns the notification flag on at every launch, which saves "1" and starts the service
        // by alarm or by thread depending on the Android version.
        JSObj.setNotfStat("1");



        // On Android 13 and later the notification permission is requested first; the
        // battery-optimization prompt follows from onRequestPermissionsResult, or at once when the
        // permission is already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            allowAppInBackground();
        else
            allowNotifications();



    }

    /**
     * From Android 6, opens the system dialog asking to exempt this package from battery
     * optimization, but only while it is not yet exempt.
     */
    @SuppressLint("BatteryLife")
    private void allowAppInBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }

    /**
     * On Android 13 and later, requests POST_NOTIFICATIONS with request code 101 while it is not
     * granted, counting each request; from the third request on a toast also appears. When the
     * permission is already granted it goes straight to the battery-optimization prompt.
     */
    private void allowNotifications() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            {
                // Permission is not granted
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    notifcationPrmDialogCounter++;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            101);
                    // After repeated requests, explain why the permission is needed
                    if (notifcationPrmDialogCounter > 2)
                    {

                        Toast.makeText(this, "App needs notification permission to create notifcations", Toast.LENGTH_LONG).show();
                        notifcationPrmDialogCounter = 3;
                    }

                }
                else {
                    allowAppInBackground();
                }

            }
        }


    }
    /**
     * Acts the same whatever the request code or the user's answer: it starts the alarm-driven
     * service and then asks for the battery exemption.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        startAlarmMngr();
        allowAppInBackground();
    }

    /**
     * Starts the service at once, then cancels and reschedules the alarm that restarts it.
     */
    public void startAlarmMngr() {
        tryToStartServiceIntent();
        setAlarmManagerForStartingServiceInBG();
    }
    private void tryToStartServiceIntent() {
        try {
            serviceIntent = new Intent(curActivity, MyService.class);
            // Any exception from startService is only logged, and startAlarmMngr still goes on to
            // schedule the alarm.
            startService(serviceIntent);

        } catch (Exception ex) {
            Log.e("StartServiceIntent", "Service didn't start, " + ex.getMessage());
        }
    }

    /**
     * The earlier alarm is cancelled before the new one is set. On Android 12 and later a
     * PendingIntent must declare its mutability, hence FLAG_MUTABLE; older versions use
     * FLAG_UPDATE_CURRENT.
     */
    public void setAlarmManagerForStartingServiceInBG() {

        CancelAlarmService();
        // create the intent for the battery broadcast receiver
        Intent intentToAlarmReceiver = new Intent(this, MyBroadcastReceiverBattery.class);
        PendingIntent alarmIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            alarmIntent = PendingIntent.getBroadcast(this, ALARM1_ID, intentToAlarmReceiver, PendingIntent.FLAG_MUTABLE);

        }
        else {

            alarmIntent = PendingIntent.getBroadcast(this, ALARM1_ID, intentToAlarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // schedule the alarm manager of first activity for starting service
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Times are wall-clock milliseconds; RTC_WAKEUP wakes the device if it is asleep when the
        // alarm is due.
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, alarmIntent);

        // Trigger repeating alarm to start service inside alarm receiver every 2 minutes
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 4*1000, 2*60*1000, alarmIntent);

    }

    public  void CancelAlarmService() {

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intentToAlarmReceiver = new Intent(this, MyBroadcastReceiverBattery.class);
        // same pending intent as the scheduled alarm, so cancelling it cancels that alarm
        PendingIntent alarmIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            alarmIntent = PendingIntent.getBroadcast(this, ALARM1_ID, intentToAlarmReceiver, PendingIntent.FLAG_MUTABLE);

        }
        else {

            alarmIntent = PendingIntent.getBroadcast(this, ALARM1_ID, intentToAlarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        try {
            // A cancel failure is logged, so the scheduling that follows in
            // setAlarmManagerForStartingServiceInBG still proceeds.
            manager.cancel(alarmIntent);
        }
        catch (Exception ex) {
            Log.e("AlarmMng", ex.toString());
        }
    }

    /**
     * Used before Android 6 in place of the alarm: a new thread starts the service once and then
     * sleeps in two-second steps without returning.
     */
    public void startServiceThread() {
        Thread thread = new Thread() {

            @Override
            public void run() {

                tryToStartServiceIntent();

                while(true) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        thread.start();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AddAdMob();
    }
    /**
     * The old banner is removed before a new one is added, so the row holds one ad; portrait gets
     * LARGE_BANNER, landscape gets BANNER.
     */
    private void AddAdMob() {
        if (isBanner)
            return;
        LinearLayout linearLayoutAdMob = findViewById(R.id.linearLayoutAdMob);//find layout


        if (adView != null) {
            linearLayoutAdMob.removeView(adView);
        }
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            adView.setAdSize(AdSize.LARGE_BANNER);
        }
        else {
            adView.setAdSize(AdSize.BANNER);
        }

        linearLayoutAdMob.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * Reads the asset as one string, since the \A delimiter makes next() return the whole stream.
     * It loads that string with the asset folder as base URL so relative links and scripts
     * resolve.
     */
    private void loadUrl(String url) {

        url= url.replace("file:///android_asset/", "");

        InputStream is = null;
        try {
            is = getApplicationContext().getAssets().open(url);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        String html =  new Scanner(is, "UTF-8").useDelimiter("\\A").next();
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

    }
    /**
     * True when the system reports any active network info.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Close");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches by the title "Close", the only item added in onCreateOptionsMenu.
        if (item.getTitle().toString().equals("Close")) {
            closeApp = true;

            SharedPreferences.Editor editor = this.getSharedPreferences("closeApp", MODE_PRIVATE).edit();
            editor.putBoolean("closeApp",closeApp);
            // commit writes synchronously, so the flag is stored before the process is killed
            // below, and from then on the receiver stops restarting the service.
            editor.commit();

            if (serviceIntent != null) {
                stopService(serviceIntent);
            }
            if (MyBroadcastReceiverBattery.startServiceIntent != null) {
                stopService(MyBroadcastReceiverBattery.startServiceIntent);
            }
            NotificationManager notifManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes notification id 1 before the process is killed.
            notifManager.cancel(1);

            android.os.Process.killProcess(android.os.Process.myPid());

        }
        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // Back from the battery page goes to the index page, back from the index page uses the
        // default handling, and any other page steps back in WebView history.
        if (webView.getUrl().contains(curUrl)) {
            webView.loadUrl(curIndUrl);
        }
        else if (webView.getUrl().contains(curIndUrl)){
            super.onBackPressed();
        }
        else
            webView.goBack();
    }

    //Looks up a drawable resource id by its name
    public static int getResId(String resName) {

        try {
            // Returns 0 when no drawable field has that name or it cannot be read.
            return R.drawable.class.getField(resName).getInt(null);
        }

        catch (Exception e) {
            Log.e("MyTag", "Failure to get drawable id.", e);
            return 0;
        }
    }


}
