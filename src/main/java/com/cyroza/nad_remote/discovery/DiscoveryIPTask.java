package com.cyroza.nad_remote.discovery;

import android.net.wifi.WifiInfo;
import android.util.Log;

import com.cyroza.nad_remote.MainActivity;
import com.cyroza.nad_remote.fragments.DiscoveryFragment;
import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.nad_unit.unit_models.AVR;
import com.cyroza.nad_remote.nad_unit.unit_models.C338;
import com.cyroza.nad_remote.nad_unit.unit_models.C3X8;
import com.cyroza.nad_remote.nad_unit.unit_models.D7050;
import com.cyroza.nad_remote.nad_unit.unit_models.M32;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Finds units on the local network with JmDNS by listening for Google Cast and "_JB2XiOSApp"
 * services, and adds matching units to DiscoveryFragment.
 */
public class DiscoveryIPTask {
    private JmDNS jmdns;
    private String TAG = "DiscoveryIPTask";
    private ServiceListener listener_cast;
    private ServiceListener listener_jb;
    /**
     * JmDNS service types use the full form ending in ".local.".
     */
    private String SERVICE_TYPE_GOOGLE_CAST = "_googlecast._tcp.local.";
    private String SERVICE_TYPE_JB2X = "_JB2XiOSApp._tcp.local.";
    private InetAddress addr;
    private byte[] byteaddr;
    private int intaddr;
    private DiscoveryFragment discoveryFragment;
    private Thread scan;
    private Thread scanning;
    public DiscoveryIPTask(DiscoveryFragment discoveryFragment) {
        jmdns = null;
        listener_cast =  null;
        listener_jb =  null;
        this.discoveryFragment = discoveryFragment;
        // MainActivity.mWifiManager must be set before this task is constructed.
        WifiInfo wifiinfo = MainActivity.mWifiManager.getConnectionInfo();
        //get IP address in int form
        intaddr = wifiinfo.getIpAddress();
        Log.d(TAG, "Start IP Discovery init");
        listener_cast = new JmdnsServiceListener();
        listener_jb = new JmdnsServiceListener();

        // Convert int ipAddress to byte array, little endian
        byteaddr = new byte[] { (byte) (intaddr & 0xff), (byte) (intaddr >> 8 &
                0xff), (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff) };
        // Get the mobile's IP address as InetAddress

        try {
            // getIpAddress() holds the first octet in the low byte. For example, 0x0101A8C0 gives
            // bytes C0 A8 01 01, which is 192.168.1.1. JmDNS is then created on this address.
            addr  = InetAddress.getByAddress(byteaddr);
        } catch (UnknownHostException uhe) {
            Log.d(TAG, "UnknownHostException IP Discovery  - Unable to create", uhe);
        }

        scan = new Thread(new Runnable(){

            @Override
            public void run() {
                Log.d(TAG, "Start IP Discovery init");
                try {
                    jmdns = JmDNS.create(addr);
                    jmdns.unregisterAllServices();
                    // Each service type has its own listener instance, so each can be removed on
                    // its own.
                    jmdns.addServiceListener(SERVICE_TYPE_GOOGLE_CAST, listener_cast);
                    jmdns.addServiceListener(SERVICE_TYPE_JB2X, listener_jb);
                } catch (IOException ieo) {
                    Log.d(TAG, "IOException IP Discovery  - Unable to create", ieo);
                }

                Log.d(TAG, "End IP Discovery init");
            }
        });
        // Construction starts discovery at once, so callers need not call ipScan() first.
        ipScan();
    }

    /**
     * This method stops any instance of the JMDNS scan and starts a new instance.
     */
    public void ipScan(){
        stopScan();
        Log.e(TAG, "Starting IP Scan");
        // Each scan runs scan's body on a new thread, off the caller's.
        scanning = new Thread(scan);
        scanning.start();
    }

    public void destroy() {
        Log.d(TAG, "Destroy JMDNS...");
        scan.interrupt();
        if (jmdns != null) {
            if (listener_cast != null)
                jmdns.removeServiceListener(SERVICE_TYPE_GOOGLE_CAST, listener_cast);
            if (listener_jb != null)
                jmdns.removeServiceListener(SERVICE_TYPE_JB2X, listener_jb);
            jmdns.unregisterAllServices();
            try {
                jmdns.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            jmdns = null;
        }
    }

    /**
     * A call to this method stops the IP scan, removes the JMDNS listeners, closes the instance
     * and then sets the jmdns object to null.
     * If jmdns is null then this acts as a marker to recreate them.
     */
    public void stopScan(){
        Log.d(TAG, "Stop IP Discovery...");
        scan.interrupt();
        // A scan still setting JmDNS up is let finish, so that its instance is closed here too.
        if (scanning != null) {
            try {
                scanning.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (jmdns != null) {
            jmdns.removeServiceListener(SERVICE_TYPE_GOOGLE_CAST, listener_cast);
            jmdns.removeServiceListener(SERVICE_TYPE_JB2X, listener_jb);
            jmdns.unregisterAllServices();
            // Closing takes about two seconds, so it runs off the caller's thread.
            final JmDNS stopped = jmdns;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopped.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // A null jmdns tells later calls there is nothing to detach, and the next scan creates
            // a new instance.
            jmdns = null;
        }

    }

    /**
     * Listens for JMDNS service events and reports matching units to the DiscoveryFragment
     */
    private class JmdnsServiceListener implements ServiceListener {
        public void serviceResolved (ServiceEvent event){
            Log.d(TAG, String.format("service resolved: %s", event.getName()));
        }
        public void serviceRemoved (ServiceEvent event){
            Log.e(TAG, String.format("service removed: %s", event.getName()));
            // The unit is removed from DiscoveryFragment by the service event name. The event
            // carries the info: a removed service can no longer be resolved.
            ServiceInfo serviceInfo = event.getInfo();
            jmdns.unregisterService(serviceInfo);
            DiscoveryFragment.removeUnit(event.getName());
            discoveryFragment.notifyChange();
        }
        public void serviceAdded (ServiceEvent event){
            Log.d(TAG, String.format("service added: %s", event.getName()));
            // getServiceInfo returns null when the service cannot be resolved, and the event is
            // then ignored.
            ServiceInfo serviceInfo  = jmdns.getServiceInfo (event.getType(), event.getName());
            if (serviceInfo != null) {
                if (serviceInfo.getType().contains(SERVICE_TYPE_GOOGLE_CAST)){
                    //Information from capability string (Google_cast and c338)
                    if (serviceInfo.getPropertyString("md").contains("C338")){
                        // The model is read from TXT property "md" and the name from "fn". The
                        // first IPv4 address is used, with port 30001.
                        playerFound(serviceInfo.getPropertyString("fn"), "C338", serviceInfo.getInet4Addresses()[0].getHostAddress(),30001 );
                    }

                }
                if (serviceInfo.getType().contains(SERVICE_TYPE_JB2X)){
                    // Information from capability string (JB2X and D7050)
                    Log.e(TAG,"" + serviceInfo.getServer().split("\\.")[0] + " D7050 " + serviceInfo.getInet4Addresses()[0].getHostAddress() + " " + 50001);
                    // The name is the first label of the server host name, e.g.
                    // "Living-Room.local." gives "Living-Room". Port is 50001.
                    playerFound(serviceInfo.getServer().split("\\.")[0], "D7050", serviceInfo.getInet4Addresses()[0].getHostAddress(), 50001);
                }
            }
        }
    }

    /**
     * This method is used to create a new unit object for the discovered model and save it to
     * a list in the DiscoveryFragment
     *
     * @param friendlyName This is the name of the unit seen by the User
     * @param model This is the model number of the unit specified by the Broadcast discovery
     * @param address This is the IP Address of the unit specified by the Broadcast discovery
     * @param port This is the port value for the unit specified by the Broadcast discovery
     */
    private void playerFound(String friendlyName, String model, String address, int port) {
        Log.e(TAG, String.format("playerFound - host address = %s",friendlyName));
        NADInterface unit;
        int unitCode ;
        // Model strings map to codes first. An unknown model adds no unit, but the fragment is
        // still notified.
        switch (model) {
            case "C338":
                unitCode = 0;
                break;
            case "D7050":
                unitCode = 1;
                break;
            case "AVR":
                unitCode = 2;
                break;
            default:
                unitCode = -1;
        }

        switch(unitCode) {
            case 0:
                unit = new C338(friendlyName, address, port);
                DiscoveryFragment.addUnit(unit);
                break;
            case 1:
                unit = new D7050(friendlyName, address, port);
                DiscoveryFragment.addUnit(unit);
                break;
            case 2:
                // Order matters here: C368, then C388, then M32, with a plain AVR as fallback. A
                // name containing several of these matches the first.
                if (friendlyName.contains("C368")){
                    unit = new C3X8(friendlyName, "C368", address, port);
                }
                else if (friendlyName.contains("C388")) {
                    unit = new C3X8(friendlyName, "C388", address, port);
                }
                else if (friendlyName.contains("M32")) {
                    unit = new M32(friendlyName, address, port);
                }
                else {
                    unit = new AVR(friendlyName, address, port);
                }
                DiscoveryFragment.addUnit(unit);
                break;
            default:
                break;
        }

        discoveryFragment.notifyChange();
    }

}
