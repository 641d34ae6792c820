/*
 * Exercises navigation and the per-unit pages. Most tests connect a C3X8BtUnit stub with firmware
 * "1.60" and withBluOS(), open a page by tapping its drawer row, then act on the views the unit's
 * menu items hold. They check both the screen and the stub's state. Helpers find settings by their
 * title view and entries by their label, and read which drawable a bullet was created from. One
 * test runs the two LAN stubs one after the other, and the last walks Back until the activity
 * finishes.
 */
package com.cyroza.nad_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyroza.nad_remote.menu_items.MenuItemInterface;
import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.stubs.C338Unit;
import com.cyroza.nad_remote.stubs.C3X8BtUnit;
import com.cyroza.nad_remote.stubs.D7050Unit;
import com.cyroza.nad_remote.stubs.Host;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

/** The drawer and the pages: navigation, settings, source setup, device info, help and back, against the stand-ins. */
public class PagesTest extends AppTestBase {
    private C3X8BtUnit c368;

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Sets the c368 field so tests can read the stub's state, and returns the connected unit.
     */
    private NADInterface connectC368() throws InterruptedException {
        c368 = new C3X8BtUnit("NAD C368 Den", "00:11:22:33:44:55", "1.60").withBluOS().advertise();
        launch();
        return connect("NAD C368 Den");
    }

    /**
     * An entry missing from the drawer gives index -1 and makes tapRow fail. The 50 ms pause lets
     * the page change run.
     */
    private void openFromDrawer(String entry) throws InterruptedException {
        tapRow(app.mDrawerNavList, drawer().indexOf(entry));
        Host.runUntil(() -> false, 50);
    }

    /** Runs the drawer's slide to its end, as frames drawn over time would. */
    private static void settle(DrawerLayout layout) {
        // Forty steps of 20 ms give 800 ms of main-looper time, and computeScroll after each step
        // moves the drawer's scroller on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
    }

    /**
     * Matches on the text in each group view's listTitle. When nothing matches it throws an
     * AssertionError carrying the title, so a missing setting fails by name.
     */
    private MenuItemInterface settingsItem(String title) {
        for (MenuItemInterface item : NADUnit.curUnit.getSettingsList())
            if (((TextView) ((View) item.getGroup()).findViewById(R.id.listTitle)).getText().toString().equals(title))
                return item;
        throw new AssertionError(title);
    }

    private View child(MenuItemInterface item, String label) {
        for (Object entry : item.getEntries())
            if (((TextView) ((View) entry).findViewById(R.id.expandedListItem)).getText().toString().equals(label))
                return (View) entry;
        throw new AssertionError(label);
    }

    /**
     * The blue bullet resource marks the value the unit currently reports.
     */
    private static int bullet(View child) {
        return shadowOf(((ImageView) child.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerOpensPagesSelectsSourcesAndStartsTheControllerApp() throws Exception {
        c368 = new C3X8BtUnit("NAD C368 Den", "00:11:22:33:44:55", "1.60").withBluOS().advertise();
        launch();
        // The Remote button stays disabled until a unit has been connected. After Back from its
        // Remote page the button is enabled.
        assertFalse(app.mRemoteButton.isEnabled());
        DrawerLayout layout = app.findViewById(R.id.drawer_layout);
        click(R.id.action_menu);
        settle(layout);
        assertTrue(layout.isDrawerOpen(app.mDrawer));
        click(R.id.action_menu);
        settle(layout);
        assertFalse(layout.isDrawerOpen(app.mDrawer));

        connect("NAD C368 Den");
        assertTrue(drawer().contains("BluOS Controller"));
        back();
        assertTrue(app.mRemoteButton.isEnabled());
        click(R.id.action_remote);
        assertEquals("Remote", MainActivity.curFragTag);

        openFromDrawer("Settings");
        assertEquals("Settings", text(R.id.title_text));
        // The row of the current page is drawn with the background_offset colour.
        View row = app.mDrawerNavList.getAdapter().getView(drawer().indexOf("Settings"), null, app.mDrawerNavList);
        assertEquals(ContextCompat.getColor(app, R.color.background_offset),
                ((ColorDrawable) row.findViewById(R.id.background).getBackground()).getColor());

        // The drawer skips the disabled fourth source. Tapping Phono therefore sends stub source
        // "5", which the app keeps as index 4, counting from 0.
        openFromDrawer("Phono");
        waitFor("source 5, past the disabled fourth", () -> "5".equals(c368.state.get("Main.Source"))
                && NADUnit.curUnit.getIntValue("Main.Source") == 4);
        View phono = app.mDrawerNavList.getAdapter().getView(drawer().indexOf("Phono"), null, app.mDrawerNavList);
        assertEquals(R.mipmap.ic_selection_bullet_blue, bullet(phono));

        // The first tap starts nothing while no controller app is installed. Once a launcher
        // activity is registered in the shadow package manager, the same tap starts it.
        openFromDrawer("BluOS Controller");
        assertNull(shadowOf(app).getNextStartedActivity());
        ComponentName controller = new ComponentName("com.lenbrook.sovi.bluesound", "com.lenbrook.sovi.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(controller);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(controller, launcher);
        openFromDrawer("BluOS Controller");
        assertEquals("com.lenbrook.sovi.bluesound", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void settingsSendOptionsSlidersAndMarkTheUnitsValue() throws Exception {
        connectC368();
        openFromDrawer("Settings");
        // Speaker B starts at Off. The On bullet turns blue only after the stub has stored "On".
        MenuItemInterface speakerB = settingsItem("Speaker B");
        assertEquals(R.mipmap.ic_selection_bullet_blue, bullet(child(speakerB, "Off")));
        child(speakerB, "On").performClick();
        waitFor("Speaker B on", () -> bullet(child(speakerB, "On")) == R.mipmap.ic_selection_bullet_blue);
        assertEquals("On", c368.state.get("Main.SpeakerB"));

        MenuItemInterface balance = settingsItem("Balance");
        SeekBar bar = (SeekBar) balance.getObject();
        // Only onStopTrackingTouch is fired, so a value is sent when the drag ends. Centre is
        // progress 7: progress 4 is three steps left, giving "L3" and "-3 dB", and progress 7
        // gives "0".
        bar.setProgress(4);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor("balance left", () -> "L3".equals(c368.state.get("Main.Balance")));
        View slider = (View) balance.getEntries().get(0);
        assertEquals("-3 dB", ((TextView) slider.findViewById(R.id.text_c)).getText().toString());
        bar.setProgress(7);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor("balance centred", () -> "0".equals(c368.state.get("Main.Balance")));
        // The 200 ms pause lets the reply reset the label to "0 dB".
        Host.runUntil(() -> false, 200);
        assertEquals("0 dB", ((TextView) slider.findViewById(R.id.text_c)).getText().toString());
    }

    @Test
    public void sourceSetupListsRenamesAndSwitchesSources() throws Exception {
        connectC368();
        openFromDrawer("Source Setup");
        ListView sources = app.findViewById(R.id.list_sources);
        // Source Setup lists all nine sources, including the disabled fourth (row 3), which is
        // drawn grey rather than hidden.
        assertEquals(9, sources.getAdapter().getCount());
        TextView disabled = sources.getAdapter().getView(3, null, sources).findViewById(R.id.text_item);
        assertEquals(ContextCompat.getColor(app, R.color.settings_grey), disabled.getCurrentTextColor());
        TextView enabled = sources.getAdapter().getView(1, null, sources).findViewById(R.id.text_item);
        assertEquals(ContextCompat.getColor(app, R.color.main_headings_font_color), enabled.getCurrentTextColor());

        // Row 1 opens the Optical 2 page. Its four options hold the name field at index 0, Enabled
        // at 1 and the fixed-volume stepper at 3.
        tapRow(sources, 1);
        Host.runUntil(() -> false, 100);
        assertEquals("Optical 2", text(R.id.title_text));
        List<MenuItemInterface> options = NADUnit.curUnit.getSourceOptionsList();
        assertEquals(4, options.size());
        EditText name = (EditText) options.get(0).getObject();
        name.setText("Hi-Fi");
        // IME_ACTION_DONE sends the name. The stub files it under Source2, numbering from 1, and
        // the drawer shows the new name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the new name in the drawer", () -> drawer().contains("Hi-Fi"));
        assertEquals("Hi-Fi", c368.state.get("Source2.Name"));

        View fixed = (View) options.get(3).getEntries().get(0);
        // Each tap moves the fixed volume one step: left turns -20 into -21 and right brings it
        // back. The 500 ms waits let the stub and the step label catch up.
        fingerTap(fixed.findViewById(R.id.leftButton));
        Host.runUntil(() -> false, 500);
        assertEquals("-21", c368.state.get("Source2.VolumeFixed"));
        assertEquals("-21", ((TextView) fixed.findViewById(R.id.stepValue)).getText().toString());
        fingerTap(fixed.findViewById(R.id.rightButton));
        Host.runUntil(() -> false, 500);
        assertEquals("-20", c368.state.get("Source2.VolumeFixed"));
        assertEquals("-20", ((TextView) fixed.findViewById(R.id.stepValue)).getText().toString());

        // Turning the source off sets enabled to 0 on app index 1 and stores "No" for Source2 on
        // the stub.
        child(options.get(1), "Off").performClick();
        waitFor("source 2 disabled", () -> NADUnit.curUnit.getSources().get(1).getEnabled() == 0);
        assertEquals("No", c368.state.get("Source2.Enabled"));
    }

    /** A finger's tap: a press, and its release a tenth of a second later. */
    private static void fingerTap(View button) throws InterruptedException {
        // The events carry down times of 0 and 100 ms, matching the real 100 ms pause between
        // press and release.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Host.runUntil(() -> false, 100);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void deviceInfoShowsVersionsAndRenamesTheUnit() throws Exception {
        NADInterface unit = connectC368();
        openFromDrawer("Device Info");
        // The Bluetooth model's info lists its main, Bluetooth and display firmware and its MAC
        // address.
        assertEquals("Main: 1.60\nBluetooth: 2.1\nVFD: 1.3\nMAC: 00:11:22:33:44:55", text(R.id.firmware_version));
        EditText name = app.findViewById(R.id.nameText);
        name.setText("Den Amp");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the new name", () -> "Den Amp".equals(unit.getName()) && text(R.id.navigation_title).equals("Den Amp"));
        // A name of spaces only must not be sent: after 200 ms the stub still holds "Den Amp".
        name.setText("   ");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.runUntil(() -> false, 200);
        assertEquals("Den Amp", c368.state.get("Main.BT.Name"));
    }

    @Test
    public void lanModelsOfferTheirSettings() throws Exception {
        // Both LAN stubs run at once. The C338Unit is used first, then disconnected from the
        // Devices page before the D7050Unit is connected.
        C338Unit c338 = up(C338Unit.announced("Living Room"));
        D7050Unit d7050 = up(D7050Unit.announced("Kitchen"));
        launch();
        connect("Living Room");
        openFromDrawer("Settings");
        MenuItemInterface dimmer = settingsItem("Dimmer");
        child(dimmer, "Bright").performClick();
        waitFor("dimmer bright", () -> bullet(child(dimmer, "Bright")) == R.mipmap.ic_selection_bullet_blue);
        assertEquals("3", c338.state.get("Main.Brightness"));
        openFromDrawer("Device Info");
        assertEquals("Main: 1.80\nIP: 127.0.0.1", text(R.id.firmware_version));
        // For a LAN unit the info shows an IP address in place of a MAC, and the name editor is
        // hidden.
        assertEquals(View.GONE, app.findViewById(R.id.editTextLayout).getVisibility());

        openFromDrawer("Devices");
        click(R.id.disconnect);
        connect("Kitchen");
        openFromDrawer("Settings");
        MenuItemInterface powerSave = settingsItem("Power Save");
        child(powerSave, "On").performClick();
        waitFor("power save on", () -> bullet(child(powerSave, "On")) == R.mipmap.ic_selection_bullet_blue);
        assertEquals(1, d7050.values[7]);
    }

    @Test
    public void helpPageAndBackWalkThroughOpenedPages() throws Exception {
        // Back goes from Settings to Remote and then to Devices. The help page opened from Devices
        // returns there, and three more presses are needed before the activity finishes.
        connectC368();
        openFromDrawer("Settings");
        back();
        assertEquals("Remote", MainActivity.curFragTag);
        back();
        assertEquals("Devices", text(R.id.title_text));
        click(R.id.info_help_text);
        Host.runUntil(() -> false, 50);
        assertEquals("Device Not Shown", text(R.id.title_text));
        back();
        assertEquals("Devices", text(R.id.title_text));
        back();
        back();
        back();
        assertTrue(app.isFinishing());
    }
}
