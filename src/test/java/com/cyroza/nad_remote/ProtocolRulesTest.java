package com.cyroza.nad_remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.cyroza.nad_remote.fragments.DiscoveryFragment;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.bt.BtDataHandler;
import com.cyroza.nad_remote.nad_unit.ip.IpDataHandler;
import com.cyroza.nad_remote.nad_unit.remoteControl.RemoteInterface;
import com.cyroza.nad_remote.nad_unit.unit_models.C338;
import com.cyroza.nad_remote.nad_unit.unit_models.C3X8;
import com.cyroza.nad_remote.nad_unit.unit_models.D7050;
import com.cyroza.nad_remote.nad_unit.NADInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on: each model's decoding and sending, the framing, the unit list. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
    private final List<String> sent = new ArrayList<>();

    private final RemoteInterface recorder = new RemoteInterface() {
        public void sendCommand(String command) { sent.add(command); }
        public void connect(NADInterface unit) { }
        public void disconnect() { }
    };

    private <T extends NADUnit> T connected(T unit) {
        unit.remote = recorder;
        unit.setConnectionState(true);
        NADUnit.curUnit = (NADInterface) unit;
        return unit;
    }

    private static byte[] lines(String... lines) {
        return (String.join("\n", lines) + "\n").getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] bt(String line) {
        return ("\0\r" + line + "\r").getBytes(StandardCharsets.US_ASCII);
    }

    @After
    public void noUnit() {
        NADUnit.curUnit = null;
    }

    @Test
    public void ipLinesAndBtFramesDecodeAndEncode() {
        IpDataHandler ip = new IpDataHandler();
        assertArrayEquals(new String[]{"Main.Power", "On\n"}, ip.decodeResponse(lines("Main.Power=On")));
        assertArrayEquals(new String[]{"Main.Mute", "Off\n"}, ip.decodeResponse(lines("garbage", "Main.Mute=Off")));
        assertNull(ip.decodeResponse("Main.Power=On".getBytes(StandardCharsets.US_ASCII)));
        assertArrayEquals("Main.Power?\r".getBytes(StandardCharsets.US_ASCII), ip.sendData("Main.Power?"));

        BtDataHandler handler = new BtDataHandler();
        assertArrayEquals(bt("Main.Power?"), handler.sendData("Main.Power?"));
        assertEquals(1, handler.sendData("Main.Volume=-40.0")[0]);
        assertNull(handler.decodeResponse("\0\rMain.Po".getBytes(StandardCharsets.US_ASCII)));
        String[] joined = handler.decodeResponse("\u0003wer=On\r".getBytes(StandardCharsets.US_ASCII));
        assertEquals("Main.Power", joined[0].trim());
        assertEquals("On", joined[1]);
    }

    @Test
    public void c338DecodesDbNamedAndNumberedSourcesAndSendsItsForms() {
        C338 unit = connected(new C338("Living Room", "127.0.0.1", 30001));
        unit.setCommands();
        unit.decodeResponse(lines("Main.Volume=-34.0", "Main.Source=TV", "Main.Model=NAD C338", "Main.Version=1.25a"));
        assertEquals(100, unit.getVolume());
        assertEquals(-34f, unit.getDisplayVolume(), 0);
        assertEquals(2, unit.getIntValue("Main.Source"));
        assertEquals(" C338", unit.getModel());
        assertEquals(1.25f, unit.getVersion(), 0);
        unit.decodeResponse(lines("Main.Source=4"));
        assertEquals(3, unit.getIntValue("Main.Source"));
        // A reply split across two reads of the zero-filled buffer.
        unit.decodeResponse(Arrays.copyOf("Main.Volume=-3".getBytes(StandardCharsets.US_ASCII), 256));
        unit.decodeResponse(Arrays.copyOf("0.0\n".getBytes(StandardCharsets.US_ASCII), 256));
        assertEquals(-30f, unit.getDisplayVolume(), 0);

        unit.sendCommand("Main.Volume", "100");
        unit.sendCommand("Main.Source", "6");
        unit.sendCommand("Main.Volume", "+");
        unit.sendCommand("Main.Power", "Off");
        assertEquals(Arrays.asList("Main.Volume=-34.0", "Main.Source=Opt1", "Main.Volume+", "Main.Power=Off"), sent);
        unit.setConnectionState(false);
        unit.sendCommand("Main.Power", "On");
        assertEquals(4, sent.size());
    }

    @Test
    public void d7050FramesDecodeAndSendsClampWrapAndRequery() {
        D7050 unit = connected(new D7050("Kitchen", "127.0.0.1", 50001));
        assertArrayEquals(new byte[]{0, 1, 2, 9, 1}, unit.sendableData("9-1"));
        unit.decodeResponse(new byte[]{0, 1, 4, 11, 1, 2, 3, 0, 1, 2, 4, (byte) 195, 0, 1, 2, 3, 0, 0, 1, 2, 10, 1});
        assertEquals(1.23f, unit.getVersion(), 0);
        assertEquals("1.2.3", unit.getVersionString());
        assertEquals(7.5f, unit.getDisplayVolume(), 0);
        assertEquals("On", unit.getStringValue("Main.Mute"));
        unit.setCommands();
        unit.setCommands();
        assertEquals(8, unit.getSources().size());

        unit.sendCommand("Main.Power", "On");
        unit.sendCommand("Main.Volume", "+");
        unit.sendCommand("Main.Source", "-");
        unit.sendCommand("7", "1");
        assertEquals(Arrays.asList("9-1", "4-200", "3-7", "7-1", "2-7"), sent);
    }

    @Test
    public void c3x8VersionGatesItsStartAndDecodesOffsetsAndVolumes() {
        C3X8 bt = new C3X8("NAD C368 Den", "C368", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        bt.setCommands();
        bt.getCommandList().remove(0);
        bt.decodeResponse(bt("Main.Version=1.40"));
        assertEquals(Arrays.asList("Main.Model?", "Main.Power?", "Main.Sources?", "Main.Source?", "Main.Volume?", "Done"), bt.getCommandList());

        C3X8 unit = new C3X8("NAD C368 Den", "C368", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        unit.setCommands();
        unit.getCommandList().clear();
        unit.decodeResponse(bt("Main.Version=1.42"));
        assertEquals(Arrays.asList("Main.Sources?", "Main.VFD.Version?", "Main.BT.Version?"), unit.getCommandList());
        unit.getCommandList().clear();
        assertEquals(1, unit.decodeResponse(bt("Main.Sources=9")));
        assertEquals(9, unit.getSources().size());
        assertEquals("Source1.Enabled?", unit.getCommandList().get(0));
        assertEquals(Arrays.asList("Source9.Name?", "Main?", "Done"), unit.getCommandList().subList(17, 20));
        unit.decodeResponse(bt("Main.Version=1.43"));
        unit.getCommandList().clear();
        unit.addPartTwo = false;
        unit.decodeResponse(bt("Main.Sources=9"));
        assertTrue(unit.getCommandList().contains("Source9.Input?"));

        unit.decodeResponse(bt("Main.Balance=L3"));
        assertEquals(4, unit.getIntValue("Main.Balance"));
        unit.decodeResponse(bt("Main.Balance=R2"));
        assertEquals(9, unit.getIntValue("Main.Balance"));
        unit.decodeResponse(bt("Main.Bass=-2"));
        assertEquals(5, unit.getIntValue("Main.Bass"));
        unit.decodeResponse(bt("Main.Treble=3"));
        assertEquals(10, unit.getIntValue("Main.Treble"));
        unit.decodeResponse(bt("Main.V=-34"));
        assertEquals(100, unit.getVolume());
        assertEquals(false, unit.getUseOldVol());
        unit.decodeResponse(bt("Main.Volume=-34"));
        assertEquals(100, unit.getVolume());
        assertEquals(true, unit.getUseOldVol());
        unit.decodeResponse(bt("Main.Source=3"));
        assertEquals(2, unit.getIntValue("Main.Source"));
    }

    @Test
    public void c3x8SendsOffsetsOneBasedSourcesAndTheVolumeFormInUse() {
        C3X8 unit = connected(new C3X8("NAD C368 Den", "C368", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        unit.sendCommand("Main.Volume", "100");
        unit.useOldVol = true;
        unit.sendCommand("Main.V", "200");
        unit.sendCommand("Main.Balance", "10");
        unit.sendCommand("Main.Balance", "4");
        unit.sendCommand("Main.Balance", "7");
        unit.sendCommand("Main.Bass", "5");
        unit.sendCommand("Main.Source", "2");
        unit.sendCommand("Main.Mute", "On");
        assertEquals(Arrays.asList("Main.V=-34.0", "Main.Volume=12.0", "Main.Balance=R3", "Main.Balance=L3",
                "Main.Balance=0", "Main.Bass=-2", "Main.Source=3", "Main.Mute=On"), sent);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unitListRefusesRepeatsAndTheCurrentUnitAndRemovesByName() throws Exception {
        java.lang.reflect.Field field = DiscoveryFragment.class.getDeclaredField("tmpUnitsList");
        field.setAccessible(true);
        List<NADInterface> listed = (List<NADInterface>) field.get(null);
        listed.clear();
        DiscoveryFragment.addUnit(null);
        DiscoveryFragment.addUnit(new C338("Living Room 2", "127.0.0.1", 30001));
        DiscoveryFragment.addUnit(new C338("Living Room", "127.0.0.1", 30001));
        connected(new C338("Kitchen", "127.0.0.1", 30001));
        DiscoveryFragment.addUnit(new D7050("Kitchen", "127.0.0.1", 50001));
        DiscoveryFragment.addUnit(new D7050("Den", "127.0.0.1", 50001));
        assertEquals("[Living Room 2, Den]", listed.toString());
        DiscoveryFragment.removeUnit("Room");
        DiscoveryFragment.removeUnit("Garage");
        assertEquals("[Den]", listed.toString());
        listed.clear();
    }
}
