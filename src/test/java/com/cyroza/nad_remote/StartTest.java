/*
 * Launches the app on a Robolectric phone and checks the Devices page it opens on. Then it turns
 * off Wi-Fi and Bluetooth and has an LE unit advertising, and checks three things: the three
 * prompts appear in that order, accepting them turns both radios on and asks for coarse location,
 * and once location is granted the advertised unit is listed.
 */
package com.cyroza.nad_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cyroza.nad_remote.stubs.C3X8BtUnit;
import com.cyroza.nad_remote.stubs.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The start, and the prompts it gives on a phone that is not ready. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheDevicesPage() {
        launch();
        assertEquals("Devices", text(R.id.title_text));
        assertEquals("v1.2.5-28", text(R.id.version));
        assertEquals("Refresh", text(R.id.disconnect));
        assertTrue(text(R.id.info_help_text).length() > 0);
        assertEquals(Collections.singletonList("Devices"), drawer());
        assertFalse(app.mRemoteButton.isEnabled());
        // A phone with nothing to fix gets no prompt; in the next test each missing piece adds one
        // dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /**
     * Reads the appcompat AlertDialog's title view; a dialog without that view gives a null view
     * here and a NullPointerException on getText().
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void promptsTurnOnWifiAndBluetoothAndAskForLocation() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // Declares LE support and turns the adapter off, so the start meets a disabled Wi-Fi and a
        // disabled Bluetooth together.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        new C3X8BtUnit("NAD C388 Hall", "00:11:22:33:44:77", "1.45").advertise();
        launch();

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are compared in the order they were shown: Wi-Fi, then Bluetooth, then location.
        assertEquals(Arrays.asList("Wifi is Disabled", "Bluetooth is Disabled", "Coarse Location."),
                Arrays.asList(title(dialogs.get(0)), title(dialogs.get(1)), title(dialogs.get(2))));
        for (Dialog dialog : dialogs)
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clicks take effect on later turns of the main looper, so it is run for 50 ms with a
        // condition that never holds.
        Host.runUntil(() -> false, 50);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Granting through the shadow only changes the permission state, so the result is handed
        // to the activity directly, with request code 1, before waiting for the restarted scan to
        // list the unit.
        app.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the C388 found by the restarted scan", () -> listed("NAD C388 Hall") != null);
    }
}
