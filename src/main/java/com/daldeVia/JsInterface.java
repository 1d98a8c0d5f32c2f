/*
 * Methods that page script in the WebView calls under the name "JSInterface" to read device and
 * battery state and to trigger actions in MainActivity. Status calls delegate to ControlsUtil, to
 * static fields of MyService and to the ClearMemory helpers. Battery-time estimates keep their
 * state in the preference keys LastChargedTime, LastChargedLevel, TimePerBatLevel and
 * TimePerBatCount. Bridge methods run off the UI thread, so the two that load pages or show the
 * interstitial post their work with runOnUiThread.
 */
package com.daldeVia;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.androidlibproject.ApplicationData;
import com.androidlibproject.ClearMemory;
import com.androidlibproject.SettingsOnFile;

import java.util.Date;
import java.util.Locale;

public class JsInterface {
    /**
     * Typed as MainActivity rather than Context because several methods use its public fields and
     * its alarm and service methods.
     */
    private MainActivity context;
    private WebView webView;

    public JsInterface(MainActivity context, WebView webView) {
        this.webView = webView;
        this.context = context;
    }

    @JavascriptInterface
    public boolean getWifiStatus() {
        return  ControlsUtil.IsWifiOn();
    }
    @JavascriptInterface
    public boolean getDataStatus() {
        return  ControlsUtil.IsDataNetworkOn();
    }
    @JavascriptInterface
    public boolean getGPSStatus() {
        return  ControlsUtil.IsGPSOn();
    }
    /**
     * Reads the adapter directly; isEnabled is true only in the on state, and a device without an
     * adapter reports false.
     */
    @JavascriptInterface
    public boolean getBluetooth() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }
    @JavascriptInterface
    public int getScreenLevel() {
        return  ControlsUtil.GetScreenLevel();
    }
    @JavascriptInterface

    public int getLockTimeout() {

        return  ControlsUtil.getScreenLockTimeout();
    }
    @JavascriptInterface
    public String getBatteryLevel() {
        return MyService.BatLevel;
    }

    @JavascriptInterface
    public String getIsChanrging() {
        return String.valueOf( MyService.isCharged);
    }
    @JavascriptInterface
    public void OpenPowerUsage() {
        Intent myIntent = new Intent( Intent.ACTION_POWER_USAGE_SUMMARY);
        context.startActivity(myIntent);
    }
    @JavascriptInterface
    public String getDeviceLanguage( ) {
        return  Locale.getDefault().getLanguage();
    }
    @JavascriptInterface
    public String getPackName( ) {
        return  context.getPackageName();
    }
    @JavascriptInterface
    public void openMarket(String pack_name) {
        // The store app's market: scheme is tried first; if no activity handles it, the same
        // details page opens as a web address.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+pack_name)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+pack_name)));
        }
    }
    /**
     * Percent of RAM in use, using integer math that truncates: a total of 4000 with 1000
     * available gives 3000 * 100 / 4000 = 75.
     */
    @JavascriptInterface
    public int MemoryUsageP( ) {
        int av_memory = ClearMemory.avalableMemory(context);
        int total_memory = ClearMemory.getTotalRAM(context);

        int used_memory = (total_memory - av_memory);
        return ((used_memory * 100)/total_memory);
    }
    /**
     * Returns total minus available, the amount in use, in whatever unit ClearMemory reports.
     */
    @JavascriptInterface
    public int avMemory( ) {
        return ClearMemory.getTotalRAM(context)-ClearMemory.avalableMemory(context);
    }
    @JavascriptInterface
    public int getTotalRAM( ) {
        return ClearMemory.getTotalRAM(context);
    }
    @JavascriptInterface
    public void ClearMemory( ) {
        ClearMemory.clearMemory(context);
    }
    /**
     * Time since the stored LastChargedTime (milliseconds), as whole hours, or as whole minutes
     * under one hour: 5,400,000 ms gives "1 hours" and 2,700,000 ms gives "45 minutes". An empty
     * stored value yields an empty string.
     */
    @JavascriptInterface
    public String getBatteryLastCharged() {
        String last_batery_lev_charged_str = ApplicationData.Load_pref (context, "LastChargedTime");
        if (last_batery_lev_charged_str.length() > 0) {
            Date today = new Date();
            long elapsed = today.getTime() - Long.parseLong(last_batery_lev_charged_str);
            int hours = (int) (elapsed/(1000 * 60 * 60));

            if (hours == 0) {
                return (int) (elapsed/(1000 * 60)) +" minutes";

            }
            else {
                return hours +" hours";
            }
        }
        return "";
    }

    @JavascriptInterface
    public String getBatteryHealth() {
        return MyService.healthStr;
    }

    @JavascriptInterface
    public  void setNotfStat(String str) {

        // The flag is saved to noftStat.txt before acting on it. "1" schedules the alarm-driven
        // service on Android 6 and later, or starts the service thread on older versions. Any
        // other value cancels the alarm on Android 6 and later and stops the service MainActivity
        // started.
        new SettingsOnFile().WriteToFile(str, "noftStat.txt", context);

        if (str.equals("1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                context.startAlarmMngr();
            }else {

                context.startServiceThread();
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                context.CancelAlarmService();
            }
            context.stopService(context.serviceIntent);

        }

    }
    /**
     * Estimates remaining time as seconds per percent times the current level. While charging it
     * only reuses the stored average. Otherwise a drop since LastChargedLevel yields a new sample:
     * charged at 100, now 95, after 1,500,000 ms gives 1500 / 5 = 300 s per percent, which is
     * stored or folded into the average. With no drop the average is reused; with no average yet,
     * or a level above the stored one, the result is "Calculating Data".
     */
    @JavascriptInterface
    public String getBatteryEstimatedTimeToWork() {
        String TimePerBatLevel = ApplicationData.Load_pref(context, "TimePerBatLevel");

        if (MyService.isCharged) {
            if (TimePerBatLevel.length() != 0) {
                return getTimeToBattery(Double.parseDouble(TimePerBatLevel));
            }
            else {
                return "Charging...";
            }

        }
        String last_batery_lev_charged_str = ApplicationData.Load_pref (context, "LastChargedTime");

        String last_batery_lev_charged_level = ApplicationData.Load_pref (context, "LastChargedLevel");
        if (last_batery_lev_charged_str.length() > 0) {
            Date today = new Date();
            long elapsed = today.getTime() - Long.parseLong(last_batery_lev_charged_str);
            int diff = Integer.parseInt(last_batery_lev_charged_level) - Integer.parseInt(MyService.BatLevel);

            if (diff == 0) {

                if (TimePerBatLevel.length() != 0) {
                    return getTimeToBattery(Double.parseDouble(TimePerBatLevel));
                }
            }
            else if (diff > 0){
                // Elapsed time is cut to whole seconds before dividing, so the sample is in
                // seconds per percent.
                double timePerLevel = (int) (elapsed/(1000)) / (double) diff;

                if (TimePerBatLevel.length() == 0) {
                    ApplicationData.Save_pref(context, "TimePerBatLevel", String.valueOf(timePerLevel));
                    ApplicationData.Save_pref(context, "TimePerBatCount", "1");

                }
                else {
                    int count = 0;

                    try {
                        count = Integer.parseInt(ApplicationData.Load_pref(context, "TimePerBatCount"));
                    }
                    catch (Exception ex) {

                    }
                    double average = Double.parseDouble(TimePerBatLevel);

                    // Running average of seconds per percent. With average = 300, count = 2 and
                    // timePerLevel = 360: (600 + 360) / 3 = 320, and count becomes 3. A missing or
                    // unreadable count leaves 0, so the new sample replaces the old average.
                    average = (average*count+timePerLevel) / (1+count);
                    count++;
                    ApplicationData.Save_pref(context, "TimePerBatCount", String.valueOf(count));

                    ApplicationData.Save_pref(context, "TimePerBatLevel", String.valueOf(average));
                }

                return getTimeToBattery(Double.parseDouble(ApplicationData.Load_pref(context, "TimePerBatLevel")));
            }


        }
        return "Calculating Data";
    }

    /**
     * Multiplies seconds per percent by the current level: 30 s at 50 percent is 1500 s, under an
     * hour, so "25 minutes"; 300 s at 95 percent is 28,500 s, so "7+ hours".
     */
    private String getTimeToBattery(double time) {

        int sec = (int)(time * Integer.parseInt(MyService.BatLevel));

        int hours = (sec / (60*60));

        if (hours == 0) {
            int min = sec / 60;
            return   min+" minutes";
        }
        else {
            return   hours + "+ hours";
        }

    }
    @JavascriptInterface
    public void StartIntIfLoaded() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context.admobInterstital.CheckIfLoaded()) {
                    webView.loadUrl(context.waitingUrl);
                }
                else {
                    webView.loadUrl(context.curUrl);
                }

            }
        });
    }

    @JavascriptInterface
    public void startIntAfterWaiting() {
        try {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.admobInterstital.ShowAd(context);
                    webView.loadUrl(context.curUrl);

                }
            });
        }
        catch (Exception ex) {

        }

    }

    @JavascriptInterface
    public String isAppOpenedFirstTime() {
        String res = ApplicationData.Load_pref (context, "appOpenedFirstTime");
        ApplicationData.Save_pref (context, "appOpenedFirstTime", "No");

        if (res.length() == 0)
            return "";
        else
            return  "No";
    }
}
