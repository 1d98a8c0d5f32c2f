/*
 * Runs when the repeating alarm fires and starts MyService again, unless the user chose Close,
 * which stores closeApp as true. Any exception while starting is caught and logged in onReceive.
 */
package com.daldeVia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class MyBroadcastReceiverBattery extends BroadcastReceiver {

    /**
     * Static so MainActivity's Close handler can stop the service started here.
     */
    public static Intent startServiceIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            tryToStartService(context, intent);
        } catch (Exception ex) {
            Log.e("StartService", "Service didn't start, " + ex.getMessage());
        }
    }

    private void tryToStartService(Context context, Intent intent) {
        boolean closeApp = false;
        SharedPreferences pref = context.getSharedPreferences("closeApp", context.MODE_PRIVATE);

        try {
            // A missing key reads as false, so the service is started.
            closeApp = pref.getBoolean("closeApp", false);
        }
        catch (Exception ex) {

        }
        if (!closeApp) {
            startServiceIntent = new Intent(context, MyService.class);
            // From Android 8 a service started in the background must go through
            // startForegroundService, which requires the service to call startForeground soon
            // after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startServiceIntent);
            } else {

                // start your service
                context.startService(startServiceIntent);

            }
        }
    }
}
