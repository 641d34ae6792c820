/*
 * Runs one LAN connection to a unit as an AsyncTask. The background thread opens the socket, then
 * loops reading 256-byte chunks and hands each to the current unit to decode. Once connected, the
 * UI thread has the unit set its commands and sends the first one. Each reply then sends the next,
 * until a "Done" entry marks the unit ready. A timeout restarted on each send and stopped on each
 * reply disconnects and reports "Network Error" if the unit goes silent. Status is broadcast
 * locally as a "message" extra.
 */
package com.cyroza.nad_remote.nad_unit.ip;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cyroza.nad_remote.CustomTimer;
import com.cyroza.nad_remote.MyApp;
import com.cyroza.nad_remote.MyHandlerInterface;
import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.nad_unit.NADUnit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

// Socket handling for the LAN connection; data conversion is left to the current unit.

public class SocketHandlerLAN extends AsyncTask<NADInterface, String, String> {
    /**
     * Replaced after every read so each chunk starts zeroed. The whole array is decoded, so bytes
     * from a longer earlier read would otherwise linger.
     */
    private byte[] buffer = new byte[256];
    private String TAG = "Socket Handler LAN";
    /**
     * Cleared by disconnect, a read error or end of stream. onPostExecute uses it to decide
     * whether to tear down.
     */
    private boolean bKeepOnTrucking;
    private Socket mySocket;
    private BufferedOutputStream outStream;
    private BufferedInputStream socketReader;
    private CustomTimer mySendTimeout;
    public Intent intent = new Intent("DataChangedNotification");

    public SocketHandlerLAN() {
        super();
        mySendTimeout = new CustomTimer(100);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "TunnelSocketHandler onPreExecute()");
        // Runs on the UI thread before doInBackground sets the flag to true.
        bKeepOnTrucking = false;

        MyHandlerInterface timerListener = new MyHandlerInterface() {
            @Override
            public void onHandle(Object args) {
                // Fires when no reply has stopped the timer since the last send.
                disconnect();
                sendMessage("Network Error");
            }
        };
        mySendTimeout.setHandlerListener(timerListener);
    }

    @Override
    protected String doInBackground(NADInterface... units) {
        Log.d(TAG, "Tunnel doInBackground()");
        bKeepOnTrucking = true;
        if (initializeSocket(units[0])) {
            // disconnect may have cleared the flag while the socket was connecting.
            if (bKeepOnTrucking) {
                publishProgress("Socket Initialized");
            }

            while (bKeepOnTrucking) {

                try {
                    // Blocks until data arrives. The whole buffer, including unused zero bytes, is
                    // passed to messageReceived. At end of stream the unit has closed its end.
                    if (socketReader.read(buffer, 0, 256) < 0) {
                        bKeepOnTrucking = false;
                        break;
                    }
                    messageReceived();
                    buffer = new byte[256];
                } catch (IOException e) {
                    // A reset or dropped connection ends the loop as end of stream does.
                    Log.d(TAG, "error:" + e);
                    bKeepOnTrucking = false;
                }
            }
            Log.d(TAG, "Tunnel doInBackground finished");
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.d(TAG, "Tunnel onPostExecute");
        // The flag stays true after a refused connection or an unconnected socket, so those cases
        // end without a "Network Error" here. A cancelled task gets onCancelled instead of this
        // method.
        if (!bKeepOnTrucking) {
            try {
                outStream.close();
                socketReader.close();
                mySocket.close();

            } catch (NullPointerException n) {
                Log.e(TAG, "Socket Close Error Null");
            } catch (IOException i) {
                Log.e(TAG, "Socket Close Error");
            }

            disconnect();
            sendMessage("Network Error");
        }
        super.onPostExecute(s);

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // if Unit is Null the app has be closed
        // and maybe not stopped
        if (values[0].contains("Socket Initialized") && NADUnit.curUnit!=null) {
            Log.e(TAG, "Start LAN init!");
            NADUnit.curUnit.setCommands();
            // The head leaves the queue before it is sent: its reply, read on the background
            // thread, sends the next head.
            sendCommand(NADUnit.curUnit.getCommandList().remove(0));
            sendMessage("Connected");
        } else {
            sendMessage("Network Error");
        }
    }

    private void sendMessage(String data) {
        // Each broadcast gets its own copy, so a message still queued for delivery keeps its text.
        Intent intent = new Intent(this.intent).putExtra("message", data);
        LocalBroadcastManager.getInstance(MyApp.get()).sendBroadcast(intent);
    }

    public void sendCommand(String bValue) {
        // Once disconnect has cancelled the task, commands are dropped.
        if (isCancelled()) {
            Log.e(TAG, "Socket Cancelled return");
        } else {
            Log.e(TAG, "Value to send:" + bValue);
            final byte[] str = NADUnit.curUnit.sendableData(bValue);
            // Restarted on each send and stopped in messageReceived.
            mySendTimeout.resetTimer(1000);
            // Written off the calling thread, which may be the main thread, in the order sent.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        outStream.write(str);
                        outStream.flush();
                    } catch (IOException e) {
                        Log.e(TAG, "Error Sending Command");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs on the background thread. With a list ["B", "Done"] left after "A" was sent, the reply
     * to A sends B and leaves ["Done"]. The reply to B broadcasts "Ready" and leaves []. Later
     * replies are only decoded and broadcast.
     */
    private void messageReceived() {
        if (NADUnit.curUnit != null) {
            NADUnit.curUnit.decodeResponse(buffer);
            sendMessage("Message Received");
            // Stopped before the next send restarts it.
            mySendTimeout.stopTimer();
            if (NADUnit.curUnit.getCommandList().size() > 0) {

                if (NADUnit.curUnit.getCommandList().get(0).equals("Done")) {
                    sendMessage("Ready");
                    NADUnit.curUnit.setReady(true);
                } else {
                    sendCommand(NADUnit.curUnit.getCommandList().get(0));
                }
                NADUnit.curUnit.getCommandList().remove(0);
            }
        }
    }

    private boolean initializeSocket(NADInterface aUnit) {
        try {
            // The port comes from NADUnit.curUnit, so it must be an IpInterface as well as aUnit.
            Log.d(TAG, "Connecting Tunnel socket" + ((IpInterface)aUnit).getIpAddress() + ":" + ((IpInterface) NADUnit.curUnit).getPort());
            // Blocks until connected or failed. An unknown host also lands in the IOException
            // branch.
            this.mySocket = new Socket(((IpInterface)aUnit).getIpAddress(), ((IpInterface) NADUnit.curUnit).getPort());
            this.socketReader = new BufferedInputStream(this.mySocket.getInputStream());
            this.outStream = new BufferedOutputStream(this.mySocket.getOutputStream());
        } catch (IOException e) {
            Log.e(TAG, "ERROR 3");
            e.printStackTrace();
            // A unit that already serves another phone refuses the connection. Any other failure
            // ends the task with "Network Error".
            if (e instanceof ConnectException)
                sendMessage("Connection Refused");
            else
                bKeepOnTrucking = false;
            return false;
        }
        boolean bRet;

        if (mySocket.isConnected()) {
            bRet = true;
            Log.d(TAG, "Socket Tunnel seems to be connected");
        } else {
            // A false result leaves the flag set, so the task ends with no broadcast.
            bRet = false;
            Log.d(TAG, "Socket doesn't seem to be connected");
        }
        return bRet;
    }


    /**
     * Called from the UI thread, the timeout and onPostExecute. Closing the socket makes a blocked
     * read throw and end the loop.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect()");

        try {
            bKeepOnTrucking = false;
            // cancel(true) interrupts the worker and makes later sendCommand calls return early.
            cancel(true);
            buffer = null;

            try {
                Log.d(TAG, "Closing outstream");

                // A NullPointerException here, if the socket never opened, skips the remaining
                // closes and lands in the outer catch.
                outStream.close();

                Log.d(TAG, "Closing reader");

                socketReader.close();

                Log.d(TAG, "Closing socket");

                mySocket.close();
            } catch (IOException e) {
                Log.e(TAG, "ERROR 5");
                e.printStackTrace();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Throw:" + t.getMessage());
        }
    }

}
