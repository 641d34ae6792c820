package com.cyroza.nad_remote.discovery;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;
import android.util.Log;

import com.cyroza.nad_remote.fragments.DiscoveryFragment;
import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.nad_unit.unit_models.C3X8;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Scans for units over Bluetooth LE and adds each C368 or C388 found to DiscoveryFragment.
 */
public class DiscoveryBTTask extends Application {
    private BluetoothLeScanner btLeScanner;
    private String TAG = "DiscoveryBTTask";
    private List<ScanFilter> scanFilterList;
    private ScanCallback sCallback = null;
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private DiscoveryFragment discoveryFragment;
    private ScanSettings settings;
    private Thread scan;

    public DiscoveryBTTask(DiscoveryFragment lFragment) {
        ParcelUuid UUID_a = new ParcelUuid(UUID.fromString("00005100-0000-1000-8000-00805f9b34fb"));
        ParcelUuid UUID_b = new ParcelUuid(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"));

        scanFilterList = new ArrayList<>();
        // A result passes if it matches either filter, so a device advertising either service UUID
        // is reported.
        scanFilterList.add(0, new ScanFilter.Builder().setServiceUuid(UUID_a).build());
        scanFilterList.add(1, new ScanFilter.Builder().setServiceUuid(UUID_b).build());

        // Low latency mode scans most often, trading battery for faster discovery.
        settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        discoveryFragment = lFragment;
        sCallback = mScanCallback();
        scan = new Thread(new Runnable() {
            @Override
            public void run() {
                // getBluetoothLeScanner() returns null while Bluetooth is off. In that case no
                // scan starts and nothing is reported.
                btLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();

                Log.e(TAG, "Start Bt Scan");
                if (btLeScanner != null)
                    btLeScanner.startScan(scanFilterList, settings, sCallback);

                Log.d(TAG, "End BT Discovery init");
            }
        });
    }

    /**
     * This method stops any instance of the Bluetooth scan, clears the list of found devices
     * and starts a new instance.
     */
    public void btScan() {
        stopScan();
        Log.e(TAG, "Starting BT Scan");
        // Clearing lets devices seen in an earlier scan be reported again.
        foundDevices.clear();
        scan.run();
    }

    /**
     * A call to this method stops the Bluetooth scan and then sets the scanner object to null.
     */
    public void stopScan() {
        scan.interrupt();
        Log.d(TAG, "Stop BT Discovery...");
        if (btLeScanner != null) {
            if (sCallback != null) {
                // Flushing first delivers any batched results to the callback before it is
                // detached. Setting the scanner to null makes the next scan fetch it again from
                // the adapter.
                btLeScanner.flushPendingScanResults(sCallback);
                btLeScanner.stopScan(sCallback);
                btLeScanner = null;
            }
        }
    }

    /**
     * This method acts as a callback from the scanner. It uses a check on the scan results,
     * such as the results match a device string, to determine if a device is present. If present
     * it is added to a list of discovered devices and the device specific method is called.
     *
     * @return Returns a specific ScanCallback Object type for the scanner for the specific
     * device
     */
    private ScanCallback mScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Devices are de-duplicated by BluetoothDevice equality. Every new device is
                // recorded, even when its name matches no model, so each device is checked only
                // once per scan.
                if (result.getDevice() != null && !foundDevices.contains(result.getDevice())) {
                    foundDevices.add(result.getDevice());
                    String deviceName = result.getDevice().getName();
                    // "C368" is tested before "C388", so a name containing both is reported as
                    // C368.
                    if (deviceName != null && deviceName.contains("C368")) {
                        playerFound(result.getDevice(), "C368");
                    }
                    else if (deviceName != null && deviceName.contains("C388")) {
                        playerFound(result.getDevice(), "C388");
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.e(TAG,"error code is:"+errorCode);
                btLeScanner.flushPendingScanResults(sCallback);
            }
        };
    }

    /**
     *
     * This method is used to create a new C3X8 unit and save it to a list in the
     * DiscoveryFragment
     *
     * @param btDevice This is a reference to the Bluetooth device in question
     * @param model This is the model number of the unit specified by the Broadcast discovery
     */
    private void playerFound(BluetoothDevice btDevice, String model) {
        // The unit goes into DiscoveryFragment's static list before this task's fragment is told
        // to refresh.
        NADInterface unit = new C3X8(btDevice.getName(), model, btDevice);
        Log.d(TAG, String.format("playerFound - BT name is = %s", btDevice.getName()));

        DiscoveryFragment.addUnit(unit);
        discoveryFragment.notifyChange();
    }

    public void destroy() {
        stopScan();
    }
}
