/*
 * Runs a foreground service that listens for battery-changed broadcasts, copies the latest level,
 * charging state and health into public static fields, and refreshes or removes a battery
 * notification. On API 26 and up, onCreate creates a notification channel and enters the
 * foreground; in every case it then registers the receiver. Each broadcast updates the statics,
 * may save the last-charged time and level through ApplicationData, and calls createNotifiation.
 * That method reads a settings file to decide whether to show the icon for the current level.
 * onDestroy removes the notification and unregisters the receiver.
 */
package com.daldeVia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.androidlibproject.ApplicationData;
import com.androidlibproject.NotificationUtil;
import com.androidlibproject.SettingsOnFile;

import java.util.Date;

public class MyService extends Service {
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // EXTRA_PLUGGED holds the plug source, not the charge status; 0 means the device is on
            // battery.
            int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            BatLevel = String.valueOf(level);
            // Seeds the last-charged record once, when no Date is held in memory and no time is
            // stored yet, as on a first run, using the current level.
            if (LastCharged == null && ApplicationData.Load_pref(context, "LastChargedTime").length() == 0) {
                LastCharged = new Date();
                ApplicationData.Save_pref(context, "LastChargedTime", String.valueOf(LastCharged.getTime()));
                ApplicationData.Save_pref(context, "LastChargedLevel", String.valueOf(level));
            }
            // Any nonzero plug source counts as charging. Each broadcast while plugged overwrites
            // the stored time and level, so after unplugging they hold the last values seen on the
            // charger.
            if (status != 0) {
                isCharged = true;
                LastCharged = new Date();
                ApplicationData.Save_pref(context, "LastChargedTime", String.valueOf(LastCharged.getTime()));
                ApplicationData.Save_pref(context, "LastChargedLevel", String.valueOf(level));
            } else {
                isCharged = false;
            }

            // For example, level 80 while plugged gives "Battery: 80%, Charging".
            myText = "Battery: " + level + "%";
            if (isCharged) {
                myText = myText + ", Charging";
            }
            // createNotifiation reads BatLevel and isCharged, so it must run after they are set
            // above.
            createNotifiation();
            GetBatteryHealth(health);
            // Resets closeApp to false on every broadcast; commit writes it synchronously.
            SharedPreferences.Editor closeSharedPref = getSharedPreferences("closeApp", MODE_PRIVATE).edit();
            closeSharedPref.putBoolean("closeApp", false);
            closeSharedPref.commit();
        }
    };

    /**
     * Maps a BatteryManager health code to a label; an unlisted code leaves healthStr unchanged.
     */
    public void GetBatteryHealth(int health) {
        if (health == BatteryManager.BATTERY_HEALTH_GOOD)
            healthStr = "Good";
        else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
            healthStr = "Overheat";
        else if (health == BatteryManager.BATTERY_HEALTH_COLD)
            healthStr = "Cold";
        else if (health == BatteryManager.BATTERY_HEALTH_DEAD)
            healthStr = "Dead";
        else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
            healthStr = "Over Voltage";
        else if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN)
            healthStr = "Unknown";
        else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
            healthStr = "Unspecified Failure";
    }

    String myText = "";
    @Override
    public void onCreate() {
        super.onCreate();

        // Below API 26 no channel is created and the service never enters the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Title", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("").build();
            // API 34 needs an explicit foreground type; special use has no time limit, as the
            // battery notification stays up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(1, notification);
            }

        }

        // The battery-changed broadcast is sticky, so the receiver gets the current state as soon
        // as it registers.
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // Called when the system reports that the foreground time limit has run out; stopping
        // leads to onDestroy.
        this.stopSelf();
    }
    /**
     * These statics are shared beyond this service; LastCharged stays null until it is seeded or a
     * charge is seen.
     */
    public static Date LastCharged;
    public static boolean isCharged;
    /**
     * Stays at "1" until the first broadcast, so a notification built before then uses that
     * level's icon.
     */
    public static String BatLevel = "1";
    public static String healthStr = "";
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void createNotifiation() {
        // The level picks the icon resource by name, for example BatLevel "45" while charging
        // gives "battery_circle_charge_45".
        int id = MainActivity.getResId("battery_circle_" + BatLevel);
        if (isCharged) {
            id = MainActivity.getResId("battery_circle_charge_" + BatLevel);
        }

        // The notification stays up only while the file reads "1"; otherwise the service leaves
        // the foreground and the notification is cancelled.
        if (new SettingsOnFile().ReadFromFile(this, "noftStat.txt").equals("1")) {
            NotificationUtil.setNotification(this, myText, "", id, MainActivity.class);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
            NotificationUtil.CancelNotification(this);
        }
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        NotificationUtil.CancelNotification(this);
        try {
            // Any exception, such as the receiver not being registered, is ignored so that
            // super.onDestroy still runs.
            unregisterReceiver(batteryInfoReceiver);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
}
