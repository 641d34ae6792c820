/*
 * Serves the remote-control calls by handing them to a SocketHandlerLAN task. connect starts a new
 * task with the unit, disconnect stops that task and clears the field, and sendCommand forwards to
 * whichever task is current. After disconnect the field is null, so sendCommand needs another
 * connect first.
 */
package com.cyroza.nad_remote.nad_unit.ip;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.nad_unit.remoteControl.RemoteInterface;

// Remote control implementation over a LAN socket

public class RemoteIP extends Application implements RemoteInterface {
    public static final String[] airplaySourceSubNamesArray = new String[]{"Airplay", "DLNA", "Spotify"};
    public SocketHandlerLAN myLANSocketHandler;
    public String airplaySourceSubName;
    public Context context;
    public Intent intent = new Intent("DataChangedNotification");
    private String TAG = "IP Remote";

    public RemoteIP() {
        myLANSocketHandler = new SocketHandlerLAN();
    }

// this might be done by getApplicationContext()
    public void setContext(Context aContext) {
        context = aContext;
    }


    @Override
    public void connect(NADInterface aUnit) {
        // The unit must implement IpInterface, or this cast throws ClassCastException.
        Log.d(TAG, String.format("Connect() called on unit %s ip %s", aUnit.getName(), ((IpInterface) aUnit).getIpAddress()));
        // An AsyncTask can run only once, so each connect needs a fresh handler. This also
        // replaces the one built in the constructor.
        myLANSocketHandler = new SocketHandlerLAN();
        // The thread pool keeps the blocking read loop off the serial executor that
        // SocketHandlerLAN uses for its writes, which would otherwise never run.
        myLANSocketHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aUnit);
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect Ip");

        try {
            // Null-checked so a second disconnect does nothing.
            if (myLANSocketHandler != null) {
                myLANSocketHandler.disconnect();
                myLANSocketHandler = null;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Throw:" + t.getMessage());
        }
    }


    @Override
    public void sendCommand(String bValue) {
        myLANSocketHandler.sendCommand(bValue);

    }
}
