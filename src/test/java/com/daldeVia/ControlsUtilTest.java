/*
 * Checks ControlsUtil's static device controls under Robolectric. A screen-lock timeout written is
 * read back, airplane mode and Bluetooth state follow the shadows, and each toggle opens the
 * matching system settings screen. The activity is built first because the started screens are
 * read back from its shadow.
 */
package com.daldeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlsUtilTest {

    @Test
    public void deviceControls() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ControlsUtil.setScreenLockTimeout(60000);
        assertEquals(60000, ControlsUtil.getScreenLockTimeout());

        // Airplane mode starts off in a fresh Robolectric environment.
        assertFalse(ControlsUtil.isAirplaneModeOn());
        // Android forwards this System name to Global; Robolectric keeps it in System.
        Settings.System.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(ControlsUtil.isAirplaneModeOn());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        assertTrue(ControlsUtil.IsBluetoothOn());

        ControlsUtil.toggleAirplaneMode();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        ControlsUtil.openGPSSettingsIntent();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // No screen is asserted for data toggling, so the call only has to return without
        // throwing.
        ControlsUtil.toggleDataNetwork();
    }
}
