/*
 * Drives the app against LAN stubs that announce themselves on the loopback host. The tests cover
 * listing and withdrawal, the connect, back, disconnect and reconnect cycle, the "Connection
 * Error" and "Connection Refused" toasts for units that stay silent, close, drop, are busy or
 * cannot be reached, and each model's Remote page. Controls are checked on screen and in the
 * stubs' stored state. Every stub goes through up(), so the base class stops it after the test.
 */
package com.cyroza.nad_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cyroza.nad_remote.fragments.DiscoveryFragment;
import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.nad_unit.unit_models.C338;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.stubs.C338Unit;
import com.cyroza.nad_remote.stubs.D7050Unit;
import com.cyroza.nad_remote.stubs.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Finding, connecting, disconnecting and the Remote page against the LAN stand-ins. */
public class LanUnitsTest extends AppTestBase {

    @Test
    public void listsAnnouncedUnitsAndDropsWithdrawnOnes() throws Exception {
        C338Unit c338 = up(C338Unit.announced("Living Room"));
        up(D7050Unit.announced("Kitchen"));
        // This third stub runs on port 30002 but is announced under another service type, with
        // name fields in its TXT record. The null check below shows the app lists only its own
        // service type.
        C338Unit cast = up(new C338Unit("Lounge TV", 30002));
        cast.start();
        Map<String, String> txt = new HashMap<>();
        txt.put("md", "Chromecast");
        txt.put("fn", "Lounge TV");
        cast.announce("_googlecast._tcp.local.", txt);
        launch();

        waitListed("Living Room", "Kitchen");
        assertNull(listed("Lounge TV"));
        // The list must drop the unit once its announcement is withdrawn, without a Refresh.
        c338.withdraw();
        waitFor("the C338 to leave", () -> listed("Living Room") == null);
    }

    @Test
    public void connectsShowsRemotePageThenDisconnectsAndConnectsAgain() throws Exception {
        up(C338Unit.announced("Living Room"));
        launch();
        waitListed("Living Room");
        NADInterface unit = listed("Living Room");
        tapRow(app.findViewById(R.id.device_list), 0);
        // The flag lives in an array so the lambda can set it. It collects across polls because
        // the "Loading Current State..." name shows only while connecting, and a single check at
        // the end would miss it.
        boolean[] loading = {false};
        waitFor("the Remote page", () -> {
            loading[0] |= "Loading Current State...".equals(unit.getDisplayName());
            return "Remote".equals(MainActivity.curFragTag);
        });
        assertTrue(loading[0]);
        assertEquals(Arrays.asList("Devices", "Remote", "Sources", "Streaming", "BT/Wi-Fi", "TV", "Phono",
                "Coaxial 1", "Coaxial 2", "Optical 1", "Optical 2", "Settings", "Device Info"), drawer());
        // While connected, the unit is left out of the list; its name shows in the section label
        // instead, and the button reads Disconnect.
        back();
        assertNull(listed("Living Room"));
        assertEquals("Living Room", text(R.id.section_label));
        assertEquals("Disconnect", text(R.id.disconnect));

        // Disconnect clears curUnit at once, then the unit is listed again and the button turns
        // back into Refresh.
        click(R.id.disconnect);
        assertNull(NADUnit.curUnit);
        waitListed("Living Room");
        assertEquals("Refresh", text(R.id.disconnect));
        // The test waits until a single loopback listener thread remains, so the old scan has
        // closed before discovery is restarted below.
        waitFor("the earlier scan closed", () -> appScans() == 1);

        // Location granted while connecting: discovery restarts, emptying the list before Ready.
        tapRow(app.findViewById(R.id.device_list), 0);
        // Request code 1 arrives with a granted result while the tapped unit is still connecting.
        // The connect must survive the list being emptied.
        app.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the Remote page", () -> "Remote".equals(MainActivity.curFragTag));
    }

    /** The app's open JmDNS instances, each listening on the phone's address. */
    private static long appScans() {
        // Counts live threads in the whole JVM by name prefix. A closed instance drops out only
        // once its thread has ended, which is why the caller polls.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("SocketListener(127-0-0-1")).count();
    }

    @Test
    public void silentUnitGivesConnectionError() throws Exception {
        C338Unit c338 = up(C338Unit.announced("Living Room"));
        // With silent set, the connect must fail with the toast, return to Devices and leave no
        // current unit.
        c338.silent = true;
        launch();
        waitListed("Living Room");
        tapRow(app.findViewById(R.id.device_list), 0);
        waitFor("the error", () -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Devices", text(R.id.title_text));
        assertNull(NADUnit.curUnit);
    }

    @Test
    public void unitClosingItsConnectionGivesConnectionError() throws Exception {
        C338Unit c338 = up(C338Unit.announced("Living Room"));
        launch();
        connect("Living Room");
        // stop() ends the stub cleanly, while the next test uses reset() for an abrupt drop. Both
        // must lead to the same toast and a null curUnit.
        c338.stop();
        waitFor("the error", () -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Devices", text(R.id.title_text));
        assertNull(NADUnit.curUnit);
    }

    @Test
    public void unitDroppingItsConnectionGivesConnectionError() throws Exception {
        C338Unit c338 = up(C338Unit.announced("Living Room"));
        launch();
        connect("Living Room");
        c338.reset();
        waitFor("the error", () -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(NADUnit.curUnit);
    }

    @Test
    public void unitServingAnotherPhoneRefusesTheConnection() throws Exception {
        up(C338Unit.announced("Living Room"));
        launch();
        waitListed("Living Room");
        // A plain socket to the stub's port is opened first to act as another phone. The 200 ms
        // pause lets the stub accept it, and the try block keeps it open until the refusal toast
        // shows.
        try (Socket otherPhone = new Socket("127.0.0.1", 30001)) {
            Host.runUntil(() -> false, 200);
            tapRow(app.findViewById(R.id.device_list), 0);
            waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Connection Refused"));
        }
        assertNull(NADUnit.curUnit);
    }

    @Test
    public void unreachableUnitGivesConnectionErrorAtOnce() throws Exception {
        launch();
        // The unit is added straight to the list, with no announcement, so notifyChange is called
        // by hand. Its host is under .invalid, a domain reserved never to resolve, so the lookup
        // fails at once.
        DiscoveryFragment.addUnit(new C338("Attic", "attic.invalid", 30001));
        ((DiscoveryFragment) app.getFragmentManager().findFragmentByTag("Devices")).notifyChange();
        waitFor("the unit listed", () -> listed("Attic") != null);
        tapRow(app.findViewById(R.id.device_list), 0);
        // Well before the 15 s connect timeout.
        assertTrue(Host.runUntil(() -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(NADUnit.curUnit);
    }

    @Test
    public void c338RemotePageWorksTheUnit() throws Exception {
        C338Unit c338 = up(C338Unit.announced("Living Room"));
        launch();
        connect("Living Room");
        assertEquals("-40.0 dB", text(R.id.volumeTextView));
        assertEquals(R.mipmap.ic_power_button_blue, drawable(R.id.powerbutton));
        assertEquals("Streaming", text(R.id.sourceTextView));

        // The red icon is set on the click itself, before any reply. Amber comes only once the
        // stub reports power off.
        click(R.id.powerbutton);
        assertEquals(R.mipmap.ic_power_button_red, drawable(R.id.powerbutton));
        waitFor("power off", () -> drawable(R.id.powerbutton) == R.mipmap.ic_power_button_amber);
        assertEquals("Off", c338.state.get("Main.Power"));

        click(R.id.muteButton);
        waitFor("mute on", () -> drawable(R.id.muteButton) == R.mipmap.ic_mute_active);
        // On this model one press moves -40.0 to -39.0 dB, a 1 dB step.
        click(R.id.volumeUpButton);
        waitFor("volume up", () -> text(R.id.volumeTextView).equals("-39.0 dB"));
        click(R.id.sourceRightButton);
        waitFor("next source", () -> text(R.id.sourceTextView).equals("BT/Wi-Fi"));
        // The stub stores this source as "Wireless", while the page shows "BT/Wi-Fi".
        assertEquals("Wireless", c338.state.get("Main.Source"));

        SeekBar bar = app.findViewById(R.id.volumeBar);
        // setProgress alone reports fromUser false, so the listener is also called with true.
        // After 600 ms the bar must still read 100, so the unit's reply does not move the slider
        // back.
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        waitFor("slider volume", () -> text(R.id.volumeTextView).equals("-34.0 dB"));
        assertEquals("-34.0", c338.state.get("Main.Volume"));
        Host.runUntil(() -> false, 600);
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void d7050RemotePageWorksTheUnitAndListsSourcesOnceAfterReconnect() throws Exception {
        D7050Unit d7050 = up(D7050Unit.announced("Kitchen"));
        launch();
        NADInterface unit = connect("Kitchen");
        assertEquals("-40.0 dB", text(R.id.volumeTextView));
        // The version string is read from the D7050Unit stub while connecting.
        assertEquals("1.4.2", ((NADUnit) unit).getVersionString());

        // On this model one press moves -40.0 to -35.0 dB, a 5 dB step.
        click(R.id.volumeUpButton);
        waitFor("volume up", () -> text(R.id.volumeTextView).equals("-35.0 dB"));
        click(R.id.muteButton);
        waitFor("mute on", () -> drawable(R.id.muteButton) == R.mipmap.ic_mute_active);
        click(R.id.sourceLeftButton);
        waitFor("previous source", () -> text(R.id.sourceTextView).equals("Bluetooth"));
        click(R.id.powerbutton);
        waitFor("power off", () -> drawable(R.id.powerbutton) == R.mipmap.ic_power_button_amber);
        assertEquals(0, d7050.values[9]);
        assertEquals(7, d7050.values[3]);

        // After a reconnect the eight sources must not be added twice. Devices, Remote and Sources
        // plus eight sources fill drawer rows 0 to 10, so a second copy would show from row 11
        // onward.
        back();
        click(R.id.disconnect);
        connect("Kitchen");
        assertEquals(8, unit.getSources().size());
        assertEquals(8, ((LinearLayout) app.findViewById(R.id.source_dots)).getChildCount());
        assertFalse(drawer().subList(11, drawer().size()).contains("Coaxial 1"));
    }
}
