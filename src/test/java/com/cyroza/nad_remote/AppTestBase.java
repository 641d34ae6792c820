package com.cyroza.nad_remote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.nad_remote.fragments.DiscoveryFragment;
import com.cyroza.nad_remote.menu_items.NavDrawerItem;
import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.stubs.Host;
import com.cyroza.nad_remote.stubs.LanUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the launcher does and lets the tests tap through it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity app;
    protected final List<LanUnit> units = new ArrayList<>();

    @Before
    public void phone() throws Exception {
        Host.wifiOnLoopback();
        Host.changesForTargetSdk();
    }

    @After
    public void close() throws Exception {
        if (controller != null)
            controller.pause().stop().destroy();
        for (LanUnit unit : units)
            unit.stop();
        NADUnit.curUnit = null;
        MainActivity.curFragTag = "Discovery_Tag";
        // RemoteBT's 1.5 s reply timer outlives a disconnect; let it run out before the next test.
        Thread.sleep(1600);
    }

    protected <T extends LanUnit> T up(T unit) {
        units.add(unit);
        return unit;
    }

    protected MainActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        app = controller.get();
        return app;
    }

    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        if (!Host.runUntil(condition, 20000))
            throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Waits for LAN units to be listed. A unit whose details reach the app's JmDNS while it is still
     * starting is missed by that scan; as a user does, the test then presses Refresh once.
     */
    protected void waitListed(String... names) throws InterruptedException {
        BooleanSupplier all = () -> Arrays.stream(names).allMatch(name -> listed(name) != null);
        if (!Host.runUntil(all, 10000)) {
            click(R.id.disconnect);
            waitFor(String.join(" and ", names) + " listed", all);
        }
    }

    protected NADInterface listed(String name) {
        for (NADInterface unit : DiscoveryFragment.dUnitsList)
            if (unit.getName().equals(name))
                return unit;
        return null;
    }

    /** Taps the unit in the Devices list once it shows, and waits for its Remote page. */
    protected NADInterface connect(String name) throws InterruptedException {
        waitListed(name);
        // A user taps some time after the unit shows; RemoteBT writes nothing in its first 100 ms.
        Host.runUntil(() -> false, 200);
        NADInterface unit = listed(name);
        tapRow((ListView) app.findViewById(R.id.device_list), DiscoveryFragment.dUnitsList.indexOf(unit));
        waitFor("the Remote page", () -> "Remote".equals(MainActivity.curFragTag) && unit.isReady());
        return unit;
    }

    protected static void tapRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    protected void back() throws InterruptedException {
        app.onBackPressed();
        Host.runUntil(() -> false, 100);
    }

    protected void click(int id) {
        View view = app.findViewById(id);
        view.performClick();
    }

    protected String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    protected List<String> drawer() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < app.listAdapter.getCount(); i++)
            names.add(((NavDrawerItem) app.listAdapter.getItem(i)).getName());
        return names;
    }

    protected int drawable(int id) {
        return shadowOf(((android.widget.ImageView) app.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
