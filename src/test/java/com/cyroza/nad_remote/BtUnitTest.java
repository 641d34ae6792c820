/*
 * Drives the app against C3X8BtUnit stubs on the shadowed Bluetooth adapter. Each test advertises
 * a unit and a second stub named "Speaker", then launches the app. The tests check the device list
 * row, the Remote page controls against the stub's state map, and the notice shown for old
 * firmware. The firmware version is a helper argument, so one setup serves both the current case
 * ("1.45") and the old one ("1.42").
 */
package com.cyroza.nad_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.stubs.C3X8BtUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Bluetooth LE: finding, connecting, the Remote page and the old-firmware notice, against the C368 stand-in. */
public class BtUnitTest extends AppTestBase {
    private C3X8BtUnit unit;

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Both stubs advertise before launch, so they are present when the app starts. The "Speaker"
     * stub is the negative case: the first test asserts that it never appears in the list.
     */
    private void c368(String version) {
        unit = new C3X8BtUnit("NAD C368 Den", "00:11:22:33:44:55", version).advertise();
        new C3X8BtUnit("Speaker", "00:11:22:33:44:66", version).advertise();
        launch();
    }

    @Test
    public void listsTheUnitWithItsIconAndBluetoothMark() throws Exception {
        c368("1.45");
        waitFor("the C368", () -> listed("NAD C368 Den") != null);
        assertNull(listed("Speaker"));
        ListView list = app.findViewById(R.id.device_list);
        // Row 0 is this unit, since it is the only stub the list accepts. Its two icons are read
        // back through the resource id each drawable was created from.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.mipmap.ic_c368, shadowOf(((ImageView) row.findViewById(R.id.imageUnit)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_bt, shadowOf(((ImageView) row.findViewById(R.id.imageInter)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void connectsAndTheRemotePageWorksTheUnit() throws Exception {
        c368("1.45");
        NADInterface c368 = connect("NAD C368 Den");
        // Three fixed pages come first, then the unit's seven sources, then three more pages.
        assertEquals(Arrays.asList("Devices", "Remote", "Sources", "Optical 1", "Optical 2", "Coaxial 1", "Phono",
                "Line 1", "Line 2", "Bluetooth", "Source Setup", "Settings", "Device Info"), drawer());
        assertEquals("-40.0 dB", text(R.id.volumeTextView));
        assertEquals("Optical 1", text(R.id.sourceTextView));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Each click only sends a command, so the test waits for the screen to follow the stub's
        // reply. Volume down moves -40.0 to -41.0 dB, a 1 dB step on this model.
        click(R.id.powerbutton);
        waitFor("power off", () -> drawable(R.id.powerbutton) == R.mipmap.ic_power_button_amber);
        click(R.id.muteButton);
        waitFor("mute on", () -> drawable(R.id.muteButton) == R.mipmap.ic_mute_active);
        click(R.id.volumeDownButton);
        waitFor("volume down", () -> text(R.id.volumeTextView).equals("-41.0 dB"));
        click(R.id.sourceRightButton);
        waitFor("next source", () -> text(R.id.sourceTextView).equals("Optical 2"));
        SeekBar bar = app.findViewById(R.id.volumeBar);
        // Calling the listener directly with fromUser true stands for a drag to progress 100,
        // which reads back as -34.0 dB.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        waitFor("slider volume", () -> text(R.id.volumeTextView).equals("-34.0 dB"));
        // The stub keeps raw protocol values: "Off", "On", and the source as its number, "2" for
        // the second source, Optical 2.
        assertEquals("Off", unit.state.get("Main.Power"));
        assertEquals("On", unit.state.get("Main.Mute"));
        assertEquals("2", unit.state.get("Main.Source"));
        assertTrue(c368.isConnected());

        // The names have 3, 16 and 33 characters. Each must arrive whole in the stub's state
        // before the next one is sent.
        for (String name : new String[]{"Den", "Den Amplifier 01", "The Den Amplifier, second floor 1"}) {
            c368.sendCommand("Main.BT.Name", name);
            waitFor("the name in parts", () -> name.equals(unit.state.get("Main.BT.Name")));
        }
    }

    @Test
    public void oldFirmwareGetsTheUpdateNotice() throws Exception {
        // With firmware "1.42" the popup must start with "PLEASE UPDATE!" and name both the model
        // and the version.
        c368("1.42");
        connect("NAD C368 Den");
        waitFor("the popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String message = ((TextView) popup.getContentView().findViewById(R.id.popupText)).getText().toString();
        assertTrue(message, message.startsWith("PLEASE UPDATE!") && message.contains("C368") && message.contains("1.42"));

        // The View button is pressed after Close has hidden the popup and must still start an
        // ACTION_VIEW intent for the download page.
        popup.getContentView().findViewById(R.id.CloseButton).performClick();
        assertFalse(popup.isShowing());
        popup.getContentView().findViewById(R.id.ViewButton).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://vendor.example/product/c-368/#downloads", view.getDataString());
    }
}
