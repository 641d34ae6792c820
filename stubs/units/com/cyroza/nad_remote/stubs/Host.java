package com.cyroza.nad_remote.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppCompatCallbacks;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.nad_remote.MainActivity;
import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.nad_unit.NADInterface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/**
 * The phone as Robolectric plays it for the app: its Wi-Fi address on loopback, the app's
 * compatibility changes, a main looper that keeps turning while the units' threads work, and a
 * reading of the Devices page.
 */
public final class Host
{
    private Host()
    {
    }

    public static void wifiOnLoopback() throws Exception
    {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * As a phone does for an app, keeps off the compatibility changes that came after the app's
     * target SDK; Robolectric has them all on. The app meets one: since target 34,
     * BluetoothDevice.toString() masks the address.
     */
    public static void changesForTargetSdk()
    {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 34)
            AppCompatCallbacks.install(new long[] {265103382L}, new long[0]);
    }

    /** Turns the main looper until the condition holds or the time is up; says which. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Title, selected unit, listed units and the button, as the Devices page shows them. */
    public static String devicesPage(MainActivity activity)
    {
        StringBuilder page = new StringBuilder();
        page.append("Title:  ").append(text(activity, R.id.title_text)).append('\n');
        page.append("Unit:   ").append(text(activity, R.id.section_label)).append('\n');
        ListView list = activity.findViewById(R.id.device_list);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
        {
            Object unit = list.getAdapter().getItem(i);
            page.append("List:   ").append(((NADInterface) unit).getDisplayName())
                    .append(" (").append(((NADInterface) unit).getConnectionType()).append(")\n");
        }
        Button button = activity.findViewById(R.id.disconnect);
        page.append("Button: ").append(button == null ? "" : button.getText()).append('\n');
        page.append("Help:   ").append(text(activity, R.id.info_help_text)).append('\n');
        page.append("Version: ").append(text(activity, R.id.version));
        return page.toString();
    }

    private static CharSequence text(MainActivity activity, int id)
    {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText();
    }
}
