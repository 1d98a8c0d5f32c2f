/*
 * Static helpers that read device state (Wi-Fi, GPS, Bluetooth, mobile data, airplane mode, screen
 * timeout and brightness) and open or change the matching settings for the page bridge in
 * JsInterface. Every helper except IsBluetoothOn goes through the static context, which
 * MainActivity.onCreate assigns before its page loads, so calling them before that throws a
 * NullPointerException. Both settings screens are started for a result with request code 100.
 */
package com.daldeVia;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ControlsUtil {
    /**
     * The hosting Activity, assigned once in MainActivity.onCreate and shared by the helpers here.
     */
    public static Activity context;

    /**
     * Only WIFI_STATE_ENABLED counts as on; the enabling, disabling and unknown states return
     * false just like the disabled state.
     */
    public static boolean IsWifiOn() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifi.getWifiState();

        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            return true;
        } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            return false;
        }
        return false;
    }

    public static void openGPSSettingsIntent() {
        //Open the GPS Settings and call the GPS
        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivityForResult(myIntent, 100);
    }

    /**
     * Checks only the GPS provider, so network-based location being on still returns false.
     */
    public static boolean IsGPSOn() {
        LocationManager lManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if(lManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false both when the device has no Bluetooth adapter (null) and while the adapter is
     * turning on or off.
     */
    public static boolean IsBluetoothOn() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only DATA_CONNECTED gives true; connecting and suspended data fall to the default branch and
     * read as off.
     */
    public static boolean IsDataNetworkOn() {
        TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int mobileDataState = telMgr.getDataState();
        switch (mobileDataState) {
            case TelephonyManager.DATA_CONNECTED:
                return true;
            case TelephonyManager.DATA_DISCONNECTED:
                return  false;
            default:
                return false;
        }
    }

    /**
     * Flips the mobile-data setting by reading the ConnectivityManager's private mService field
     * and calling its hidden getMobileDataEnabled and setMobileDataEnabled methods through
     * reflection. Any reflection exception is caught and not reported, so the setting is then left
     * as it was and the caller gets no signal.
     */
    public static void toggleDataNetwork() {

        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> conmanClass = Class.forName(cm.getClass().getName());
            Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(cm);
            Class<?> iConnectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            Method getMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);

            // Sets the opposite of the enabled setting, whether or not data is connected.
            setMobileDataEnabledMethod.invoke(iConnectivityManager, !(Boolean) getMobileDataEnabledMethod.invoke(iConnectivityManager));
        }
        catch (ClassNotFoundException | IllegalArgumentException | IllegalAccessException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException e) {
        }


    }
    /**
     * Gets state of airplane mode.
     *
     * @return true if enabled.
     */
    static public boolean isAirplaneModeOn() {

        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

    }

    /**
     * Opens the system airplane-mode screen for the user to switch it; nothing is written to the
     * setting here.
     */
    public static void toggleAirplaneMode() {
        //Open the Airplane Mode Settings
        Intent myIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        context.startActivityForResult(myIntent, 100);
    }

    /**
     * Screen-off timeout in milliseconds, or 0 when the setting is missing.
     */
    public static int  getScreenLockTimeout() {
        try {
            return  Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        }
        catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return  0;
        }

    }
    public static void setScreenLockTimeout(int timeout) {

        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    /**
     * Turns brightness 0 to 255 into a percent rounded down to a multiple of ten, never below 1.
     * For 128: 128 / 2.55 = 50.2, ceil 51, then 50; for 10: ceil 3.92 = 4, then 0, so 1 is
     * returned. A missing setting keeps the default level 1, which also ends as 1.
     */
    public static int GetScreenLevel() {
        int level = 1;
        try {
             level = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        int val = (int)Math.ceil(level / 2.55);
        val = (val / 10)*10;

        return  val >= 1 ? val : 1;
    }
}
