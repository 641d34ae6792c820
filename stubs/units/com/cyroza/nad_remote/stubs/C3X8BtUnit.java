/*
 * On connection, it builds the GATT service and, on the next main-looper turn, swaps the app's
 * callback for a Relay before reporting the connection. From then on, each write the app makes is
 * read before being passed on, and descriptor writes switch notifying on or off. The constructor
 * seeds eight sources, with source 4 disabled.
 */
package com.cyroza.nad_remote.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in C368/C388 over Bluetooth LE, played through Robolectric's Bluetooth shadows. It is
 * found by LE scans (advertising service 0x5100 under its name), offers the GATT service
 * 97ad3e38-... with one characteristic that takes writes and notifies once its configuration
 * descriptor enables it, joins the 16-byte parts
 * the app writes ("flag CR text CR", later parts led by 0x03) and answers each command later, on
 * the main looper, with one notification "00 CR Key=value CR" per answer line.
 */
public class C3X8BtUnit
{
    public static final UUID SERVICE = UUID.fromString("97ad3e38-cec3-4d2f-a406-aa9ea2998c4a");
    private static final UUID CHARACTERISTIC = UUID.fromString("97ad3e39-cec3-4d2f-a406-aa9ea2998c4a");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final TextProtocolUnit state = new TextProtocolUnit();
    public final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private boolean notifying;

    public C3X8BtUnit(String name, String address, String version)
    {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        String[] inputs = {"Optical 1", "Optical 2", "Coaxial 1", "Coaxial 2", "Phono", "Line 1", "Line 2", "Bluetooth"};
        String[] choices = new String[inputs.length];
        for (int i = 1; i <= inputs.length; i++)
        {
            state.put("Source" + i + ".Name", inputs[i - 1]);
            state.put("Source" + i + ".Input", inputs[i - 1]);
            state.put("Source" + i + ".Enabled", i == 4 ? "No" : "Yes");
            state.put("Source" + i + ".VolumeControl", "Variable");
            state.put("Source" + i + ".VolumeFixed", "-20");
            choices[i - 1] = String.valueOf(i);
        }
        state.put("Main.Version", version);
        state.put("Main.Model", "NAD " + (name.contains("C388") ? "C388" : "C368"));
        state.put("Main.Power", "On");
        state.put("Main.Mute", "Off");
        state.put("Main.Volume", "-40.0");
        state.put("Main.Source", "1");
        state.put("Main.Sources", String.valueOf(inputs.length));
        state.put("Main.BT.Name", name);
        state.put("Main.BT.Version", "2.1");
        state.put("Main.VFD.Version", "1.3");
        state.put("Main.Bass", "0");
        state.put("Main.Treble", "0");
        state.put("Main.Balance", "0");
        state.put("Main.ToneDefeat", "Off");
        state.put("Main.Filters", "Full Range");
        state.put("Main.PreoutSub", "PreOut");
        state.put("Main.SpeakerA", "On");
        state.put("Main.SpeakerB", "Off");
        state.put("Main.Display", "On");
        state.put("Main.Brightness", "2");
        state.put("Main.ControlStandby", "Off");
        state.put("Main.AutoSense", "Off");
        state.put("Main.AutoStandby", "On");
        state.put("Main.IR.Channel", "0");
        state.choices("Main.Source", choices);
        state.range("Main.Volume", -80, 12);
    }

    /** Fits a BluOS module as source 9. */
    public C3X8BtUnit withBluOS()
    {
        state.put("Source9.Name", "BluOS");
        state.put("Source9.Input", "BluOS");
        state.put("Source9.Enabled", "Yes");
        state.put("Main.Sources", "9");
        state.choices("Main.Source", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        return this;
    }

    /** Lets LE scans see the unit: service 0x5100 and the unit's name in its advertisement. */
    public C3X8BtUnit advertise()
    {
        byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[9 + name.length];
        System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x00, 0x51, (byte) (name.length + 1), 0x09}, 0, adv, 0, 9);
        System.arraycopy(name, 0, adv, 9, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
        return this;
    }

    private void connected(BluetoothGatt newGatt)
    {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        handler.post(() -> {
            app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(new Relay());
            shadowOf(gatt).notifyConnection(device.getAddress());
        });
    }

    private synchronized void received(byte[] part)
    {
        // A leading 0x03 is dropped only when a frame is pending. For example, "01 CR
        // Main.Volume=-4" followed by "03 0.0 CR" joins to the command "Main.Volume=-40.0".
        // Anything after the second CR is lost by the reset.
        int from = frame.size() > 0 && part[0] == 0x03 ? 1 : 0;
        frame.write(part, from, part.length - from);
        String text = frame.toString(StandardCharsets.US_ASCII);
        int open = text.indexOf('\r');
        int close = text.indexOf('\r', open + 1);
        if (open < 0 || close < 0)
            return;
        frame.reset();
        for (String answer : state.answer(text.substring(open + 1, close)))
            handler.post(() -> notifyApp(answer));
    }

    private void notifyApp(String answer)
    {
        // Like any LE peripheral, the unit notifies only once the app has written the
        // characteristic's configuration descriptor.
        if (!notifying)
            return;
        characteristic.setValue(("\0\r" + answer + "\r").getBytes(StandardCharsets.US_ASCII));
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** Passes every GATT event on to the app, reading each written part on its way. */
    private class Relay extends BluetoothGattCallback
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
        {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status)
        {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status)
        {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
        {
            received(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }
    }
}
