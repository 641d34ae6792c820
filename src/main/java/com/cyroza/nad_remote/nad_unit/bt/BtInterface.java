/*
 * Marks a unit reachable over Bluetooth by exposing the BluetoothDevice that RemoteBT.connect
 * uses.
 */
package com.cyroza.nad_remote.nad_unit.bt;

import android.bluetooth.BluetoothDevice;

import com.cyroza.nad_remote.nad_unit.NADInterface;

public interface BtInterface extends NADInterface {
    BluetoothDevice getBtDevice();
}
