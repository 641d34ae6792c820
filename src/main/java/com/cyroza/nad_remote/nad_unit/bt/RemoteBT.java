/*
 * Drives a unit over Bluetooth Low Energy. It connects through connectGatt, discovers services,
 * turns on notifications for the NAD service's characteristics, then sends the current unit's
 * queued commands one at a time. Each command is framed by the unit, cut into parts of at most 16
 * bytes and written one part per write callback. Notifications go to the unit's decodeResponse,
 * and a result of 1 lets the next command go until a "Done" entry marks the unit ready. A 1500
 * timeout after each accepted write sends the new queue head if no reply arrives. All unit state
 * comes through the static NADUnit.curUnit, and progress is reported as local
 * "DataChangedNotification" broadcasts.
 */
package com.cyroza.nad_remote.nad_unit.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cyroza.nad_remote.CustomTimer;
import com.cyroza.nad_remote.MyApp;
import com.cyroza.nad_remote.MyHandlerInterface;
import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.remoteControl.RemoteInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class RemoteBT extends AppCompatActivity implements RemoteInterface {
    public String TAG = "BT Remote";
    private BluetoothGatt mBluetoothGatt;
    /**
     * The service whose characteristics carry commands and replies.
     */
    private static final String NAD_UUID = "97ad3e38-cec3-4d2f-a406-aa9ea2998c4a";
    private static final UUID nad_uuid = UUID.fromString(NAD_UUID);
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it turns on notifications from the unit.
     */
    private static final UUID config_uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private CustomTimer mySendLimitTimer = new CustomTimer(100);
    private CustomTimer myDelayTimer = new CustomTimer(100);
    private BluetoothGattCharacteristic mChar;
    /**
     * Armed with 1500 after each accepted write and stopped when a complete reply arrives; while
     * it runs, sendCommand writes nothing.
     */
    private CustomTimer myTimeoutTimer = new CustomTimer(100);
    /**
     * Parts of the command being written. arrayIter is the part most recently handed to
     * writeCharacteristic, and onCharacteristicWrite advances it.
     */
    private byte[][] arrayParts = null;
    private int arrayIter=0;

    /**
     * Template that sendMessage copies for each broadcast.
     */
    Intent intent = new Intent("DataChangedNotification");

    /**
     * Sends the queue head without removing it; sendCommand removes it once the write is accepted.
     * Does nothing without a current unit or with an empty queue.
     */
    public void delayCommands() {
        if(NADUnit.curUnit!=null) {
            if (NADUnit.curUnit.getCommandList().size() > 0) {
                this.sendCommand(NADUnit.curUnit.getCommandList().get(0));
            }
        }


    }

    /**
     * Wires the timer listeners: the send-limit timer calls delayCommands, and the timeout timer
     * stops the delay timer and sends the queue head. A head is removed when its write is
     * accepted, so a timeout moves on to the next command rather than repeating the unanswered
     * one.
     */
    public RemoteBT(){
        this.arrayParts = null;
        MyHandlerInterface timerListener = new MyHandlerInterface() {
            @Override
            public void onHandle(Object obj) {
                delayCommands();
            }
        };
        this.mySendLimitTimer.setHandlerListener(timerListener);

        MyHandlerInterface timerTimeoutListener = new MyHandlerInterface() {
            @Override
            public void onHandle(Object obj) {
                if(NADUnit.curUnit!=null) {
                    Log.e(TAG, "Timeout BT--------------");
                    if (NADUnit.curUnit.getCommandList().size() > 0) {
                        Log.e(TAG, "--------------Move on");
                        myDelayTimer.stopTimer();
                        sendCommand(NADUnit.curUnit.getCommandList().get(0));
                    }
                }
            }
        };
        this.myTimeoutTimer.setHandlerListener(timerTimeoutListener);
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e(TAG, "BT - onConnectionStateChange:" + status + "state:" + newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "GATT_SUCCESS.");
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // successfully connected to the GATT Server
                    Log.e(TAG, "Connected to GATT server:" + mBluetoothGatt.discoverServices());
                    sendMessage("Connected");

                }
            } else {
                if (newState == BluetoothProfile.STATE_CONNECTING) {
                    // connecting to the GATT Server
                    Log.i(TAG, "STATE_CONNECTING from GATT server.");
                    sendMessage("Connecting");
                }
            }


            // Checked whatever the status, so a failed connection that ends disconnected is also
            // retried or reported.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "STATE_DISCONNECTED");
                gatt.disconnect();
                gatt.close();
                if (NADUnit.curUnit != null && !NADUnit.curUnit.isReady()) {
                    // retry while the unit has not finished connecting
                    connect(NADUnit.curUnit);
                } else {
                    // disconnected from the GATT Server
                    sendMessage("Network Error");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.e(TAG, "BT - onServicesDiscovered:");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // services are discovered
                Log.w(TAG, " GATT_SUCCESS onServicesDiscovered received: " + status);
                displayGattServices(gatt);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status)
        {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Status 0x11 is handled as a link failure: the connection is closed and no further
            // part is written.
            if(status==0x11){
                Log.e(TAG, "\nERROR\n\n\n\n\nERROR: "+status);
                disconnect();
                Log.e(TAG, "STATE_DISCONNECTED");
                sendMessage("Network Error");
                return;
            }
            // write the next part of the message
            arrayIter++;
            // Write callbacks pace the parts: each accepted write triggers the next, so every part
            // waits for the one before it. For a 20-byte command, sendCommand writes part 0, this
            // callback writes part 1, and the callback after that finds no part left.
            if(arrayIter < arrayParts.length) {
                mChar.setValue(arrayParts[arrayIter]);
                if(!mBluetoothGatt.writeCharacteristic(mChar)) {
                    Log.e(TAG, " writeCharacteristic fail p2");
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Notifications are on once the unit has the descriptor: send the queue head.
            sendCommand(NADUnit.curUnit.getCommandList().get(0));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic)
        {
            super.onCharacteristicChanged(gatt, characteristic);
            final byte[] chg = characteristic.getValue();
            // Any result other than 1 is ignored, which leaves the timeout running until more
            // notifications complete the reply.
            if(NADUnit.curUnit.decodeResponse(chg)==1){
                // Stopped first so that the sendCommand reached through delayCommands below is
                // allowed to write.
                myTimeoutTimer.stopTimer();
                //Continue Sending Commands
                Log.e(TAG,"size="+NADUnit.curUnit.getCommandList().size());
                if(NADUnit.curUnit.getCommandList().size() > 0) {
                    // The "Done" marker is removed without being sent; setup is over, so this
                    // returns before the "Message Received" broadcast.
                    if (NADUnit.curUnit.getCommandList().get(0).equals("Done")) {
                        NADUnit.curUnit.getCommandList().remove(0);
                        sendMessage("Ready");
                        NADUnit.curUnit.setReady(true);
                        return;
                    } else {
                        delayCommands();
                    }
                } else {
                    myDelayTimer.resetTimer(100);
                }
                sendMessage("Message Received");
            }
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

    };

    /**
     * Looks up a public no-argument refresh method by reflection and returns its Boolean result.
     * Any exception, including a missing method or a null GATT, is logged and gives false.
     */
    private boolean refreshDeviceCache(BluetoothGatt device){
        try {
            Method refresh = device.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(device);
            }
            Log.e(TAG, "Unable to wipe the GATT Cache");
        }
        catch (Exception e) {
            Log.e(TAG, "An exception occurred while refreshing device");
        }
        return false;
    }

    public void connect(NADInterface aUnit){
        Log.e(TAG, "Start BT CONNECT LOGIC-----------");
        // NADUnit.connect sets curUnit to the unit before calling here, so the queue cleared here
        // and refilled by setCommands belongs to aUnit. aUnit must implement BtInterface or the
        // cast below throws.
        NADUnit.curUnit.getCommandList().clear();
        NADUnit.curUnit.setCommands();
        final BluetoothDevice mUnit = ((BtInterface) aUnit).getBtDevice();

        try {
            Runtime.getRuntime().exec("/system/bin/rm -r /data/misc/bluetoothd/*");
            Runtime.getRuntime().exec("/system/bin/rm -r /data/misc/hcid/*");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Class<? extends BluetoothDevice> cls = mUnit.getClass();
        // Parameter types of connectGatt(Context, boolean autoConnect, BluetoothGattCallback, int
        // transport).
        Class<?>[] paramTypes = new Class<?>[] {
                Context.class,
                boolean.class,
                BluetoothGattCallback.class,
                int.class
        };

        Method connectGattMethod;
        try {
            connectGattMethod = cls.getMethod("connectGatt", paramTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }

        try {
            // Called by reflection with the LE transport. If the method is missing, connect
            // returns without creating a GATT.
            this.mBluetoothGatt = (BluetoothGatt) connectGattMethod.invoke(mUnit, MyApp.get(), false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            // Runs on the GATT just returned; a null GATT makes it return false.
            refreshDeviceCache(this.mBluetoothGatt);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Finish BT CONNECT LOGIC--------------");
    }

    /**
     * Closes the GATT and empties the current unit's queue, so a pending timeout finds nothing to
     * resend; close() then disconnects and closes again.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect Bt");
        if (this.mBluetoothGatt != null) {
            this.mBluetoothGatt.close();
        }
        if(NADUnit.curUnit!=null) {
            NADUnit.curUnit.getCommandList().clear();
        }
        this.close();
    }

    private void close() {
        if (this.mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    /**
     * Does nothing without a current unit. The framed bytes are split into parts, part 0 is loaded
     * into mChar, and the write starts only when no reply timeout is running.
     */
    public void sendCommand(String sCommand) {
        if(NADUnit.curUnit!=null) {
            Log.e(TAG, "Send: " + sCommand);
            byte[] byteStream = NADUnit.curUnit.sendableData(sCommand);
            int i, msgLength = byteStream.length;
            int k = 0;

            // split the message into parts of at most 16 bytes: the first carries 16 bytes of
            // the message, each later part the 0x03 marker and up to 15 more
            this.arrayParts = new byte[msgLength <= 16 ? 1 : (msgLength - 16 + 14) / 15 + 1][];
            for (k = 0; k < this.arrayParts.length; k++) {
                // Each part after the first holds the 0x03 marker plus up to 15 bytes; for k = 1
                // that is the msgLength - 16 remaining bytes.
                this.arrayParts[k] = new byte[k == 0 ? Math.min(16, msgLength) : 1 + Math.min(15, msgLength - 1 - 15 * k)];
            }
            int partIndex, partOffset;
            i = 0;
            // i counts positions across all parts, 16 per part. A byte that lands at offset 0 of a
            // later part is shifted one place behind the 0x03 marker, and i skips ahead by 2. In a
            // 20-byte message, byte 16 goes to part 1 offset 1, and bytes 17 to 19 go to offsets 2
            // to 4.
            for (byte b : byteStream) {
                partIndex = i / 16;
                partOffset = i - (partIndex * 16);
                if (partIndex != 0 && partOffset == 0) {
                    // each following part starts with 0x03
                    this.arrayParts[partIndex][partOffset] = 0x03;
                    this.arrayParts[partIndex][partOffset + 1] = b;
                    i += 2;

                } else {
                    this.arrayParts[partIndex][partOffset] = b;
                    i++;
                }
            }
            // Restarted at 0 so that onCharacteristicWrite continues with part 1.
            this.arrayIter = 0;

            this.mChar.setValue(this.arrayParts[this.arrayIter]);

            if (!myTimeoutTimer.isRunning()) {
                if (!mBluetoothGatt.writeCharacteristic(this.mChar)) {
                    Log.e(TAG, " writeCharacteristic fail p1");
                } else {
                    // The head is removed only when the write is accepted, so a rejected write
                    // leaves it queued for the next attempt.
                    myTimeoutTimer.resetTimer(1500);
                    if (NADUnit.curUnit.getCommandList().size() > 0) {
                        NADUnit.curUnit.getCommandList().remove(0);
                    }
                }
            }
        }
    }

    private void sendMessage(String msg) {
        // Each broadcast gets its own copy, so a message still queued for delivery keeps its text.
        Intent intent = new Intent(this.intent).putExtra("message", msg);
        LocalBroadcastManager.getInstance(MyApp.get()).sendBroadcast(intent);
    }

    private void displayGattServices(BluetoothGatt gatt) {
        // A null GATT only broadcasts "Network Error".
        if (gatt == null) {
            Log.e(TAG, "Gatt is null");
            sendMessage("Network Error");
        }else {
            // Every characteristic of the NAD service gets notifications, turned on at the unit by
            // writing its configuration descriptor; that write's callback sends the queue head.
            // The last one stays in mChar.
            for (BluetoothGattService tmpGattServ : gatt.getServices()) {
                if (tmpGattServ.getUuid().equals(nad_uuid)) {
                    for (BluetoothGattCharacteristic bChar : tmpGattServ.getCharacteristics()) {
                        mChar = bChar;
                        this.mChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        this.mBluetoothGatt.setCharacteristicNotification(mChar, true);
                        BluetoothGattDescriptor config = mChar.getDescriptor(config_uuid);
                        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        this.mBluetoothGatt.writeDescriptor(config);
                    }
                }

            }

        }

    }
}
