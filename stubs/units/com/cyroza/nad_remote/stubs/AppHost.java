package com.cyroza.nad_remote.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.cyroza.nad_remote.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start in its host: brings up the stand-in units (a C338 and a D7050 on the LAN, a C368
 * over Bluetooth LE), gives the phone a Wi-Fi address on loopback and Bluetooth on, launches
 * MainActivity as the launcher does, and prints the Devices page each time it changes, for
 * app.seconds seconds (20 unless set).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost
{
    @Test
    public void start() throws Exception
    {
        C338Unit c338 = C338Unit.announced("Living Room");
        D7050Unit d7050 = D7050Unit.announced("Kitchen");
        new C3X8BtUnit("NAD C368 Den", "00:11:22:33:44:55", "1.45").advertise();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Host.wifiOnLoopback();
        Host.changesForTargetSdk();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, launch).setup();
        String[] shown = {""};
        Host.runUntil(() -> {
            String page = Host.devicesPage(app.get());
            if (!page.equals(shown[0]))
                System.out.println("---- Devices page\n" + (shown[0] = page));
            return false;
        }, Long.getLong("app.seconds", 20) * 1000);
        app.pause().stop().destroy();
        c338.stop();
        d7050.stop();
    }
}
