/*
 * Lists units found by Bluetooth and IP discovery, connects to the one the user taps, and updates
 * itself from "DataChangedNotification" broadcasts. The scanners feed the static addUnit and
 * removeUnit methods, which edit tmpUnitsList; notifyChange then runs refreshViews on the UI
 * thread, which copies that list into dUnitsList behind the adapter and updates the title and
 * button. selectedItem holds the tapped index while a connection is pending and is -1 otherwise.
 * Further taps are ignored until a "Ready" message, the timeout timer or a disconnect ends the
 * attempt. readySwitch makes sure "Ready" opens the remote page only once per "Connected".
 */
package com.cyroza.nad_remote.fragments;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroza.nad_remote.CustomTimer;
import com.cyroza.nad_remote.MainActivity;
import com.cyroza.nad_remote.MyHandlerInterface;
import com.cyroza.nad_remote.Popup;
import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.adapters.DeviceListAdapter;
import com.cyroza.nad_remote.discovery.DiscoveryBTTask;
import com.cyroza.nad_remote.discovery.DiscoveryIPTask;
import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.nad_unit.NADUnit;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends Fragment {

    /**
     * Static, so it is shared by all instances; it is rebuilt over dUnitsList in each onCreate,
     * and refreshViews does nothing while it is null.
     */
    private static ArrayAdapter<NADInterface> myAdapter;
    /**
     * Working list that the static add and remove methods edit; selectedItem is an index into this
     * list, not into dUnitsList.
     */
    private static List<NADInterface> tmpUnitsList = new ArrayList<NADInterface>();
    /**
     * Changed only inside refreshViews, where it is replaced by a copy of tmpUnitsList on the UI
     * thread.
     */
    public static List<NADInterface> dUnitsList = new ArrayList<NADInterface>();

    String TAG = "Discovery Fragment";
    private int selectedItem;
    private MainActivity mActivity;
    private Button mDisconnectButton;
    private ListView myListView;
    private FrameLayout mainFrame;
    private View rootView;
    private TextView selectedUnitDisplay;
    /**
     * Connection timeout; on expiry it calls timerListener, which reports a network error.
     */
    private CustomTimer myConnectTimeoutTimer = new CustomTimer(15000);
    private NetworkInfo networkInfo;

    /**
     * Set true by "Connected" and false by the first "Ready" that follows, so repeated "Ready"
     * messages do not reopen the remote page.
     */
    private boolean readySwitch = true;

    private View.OnClickListener myInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "myInfoClickListener");
            mActivity.OpenInfoPage();
        }
    };

    private AdapterView.OnItemClickListener myClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // A pending attempt blocks new taps. Any current unit is dropped and both scans are
            // stopped before connecting to the tapped entry.
            if (selectedItem == -1) {
                Log.d(TAG, String.format("Item Clicked %d", pos));
                disconnect();
                stopScans();
                selectedItem = pos;
                DiscoveryFragment.tmpUnitsList.get(selectedItem).connect();
                myConnectTimeoutTimer.resetTimer(15000);
                notifyChange();
            }
        }
    };

    View.OnClickListener myDisconnectButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (NADUnit.curUnit != null) {
                disconnect();
            }
            // The same button reads "refresh" when no unit is selected, so it always rescans, with
            // or without a disconnect first.
            restartDiscoveryTask();
            DiscoveryFragment.this.notifyChange();
        }
    };

    MyHandlerInterface timerListener = new MyHandlerInterface() {
        @Override
        public void onHandle(Object obj) {
            Log.d(TAG,"Connection timeout timer expired");
            if (myListView != null)
                myListView.setOnItemClickListener(myClickListener);

            if (mActivity != null)
                networkError();
        }
    };

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");

            // Any broadcast stops the timeout, including messages that match none of the branches
            // below.
            myConnectTimeoutTimer.stopTimer();

            // The checks use contains and are not exclusive, so one message can run more than one
            // branch.
            if (message.contains("Ready")) {
                if (NADUnit.curUnit != null) {
                    // "Ready" counts only after "Connected" has marked the unit as connected.
                    if (!NADUnit.curUnit.isConnected())
                        return;

                    // Removes the connected unit from the discovery list by its tapped index. For
                    // example, tapping position 2 removes entry 2. Resetting to -1 then allows new
                    // taps.
                    if (selectedItem >= 0 && selectedItem < DiscoveryFragment.tmpUnitsList.size() && DiscoveryFragment.tmpUnitsList.get(selectedItem) != null)
                        DiscoveryFragment.tmpUnitsList.remove(selectedItem);
                    selectedItem = -1;

                    if(!readySwitch)
                        return;

                    readySwitch = false;
                    mActivity.OpenRemotePage();

                    // add popup for C368/C388 versions less than 1.43
                    if(NADUnit.curUnit.getModel().contains("C368") || NADUnit.curUnit.getModel().contains("C388")) {
                        if(NADUnit.curUnit.getVersion() < 1.43f){
                            Popup pup = new Popup();
                            pup.oldVersionPopup(mActivity, mainFrame);
                        }
                    }
                }
            }

            if (message.contains("Connected")) {
                if (NADUnit.curUnit != null) {
                    // Handles "Connected" only once, while the unit is not yet marked connected.
                    // With selectedItem 0 and one entry, the check 1 >= 1 passes and that row
                    // shows the loading text.
                    if (NADUnit.curUnit.isConnected())
                        return;

                    readySwitch = true;
                    NADUnit.curUnit.setConnectionState(true);
                    if (DiscoveryFragment.tmpUnitsList.size() >= (selectedItem + 1) && selectedItem >= 0)
                        DiscoveryFragment.tmpUnitsList.get(selectedItem).setDisplayName("Loading Current State...");
                }
            }


            if (message.contains("Network Error")) {
                networkError();

            }
            if (message.contains("Connection Refused")) {
                connectionRefused();
            }

            mActivity.listAdapter.notifyDataSetChanged();

            DiscoveryFragment.this.notifyChange();
        }
    };

    private DiscoveryBTTask discoveryBTTask = new DiscoveryBTTask(this);
    private DiscoveryIPTask discoveryIPTask = new DiscoveryIPTask(this);

    /**
     * Reads the network state again because isWifiEnabled uses the cached networkInfo. The list is
     * cleared before each scan starts, and only radios that are enabled are scanned.
     */
    public void restartDiscoveryTask() {
        if (mActivity != null) {
            mActivity.mCoarseLocation = ContextCompat.checkSelfPermission(mActivity,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION);
            ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(
                                                                            Context.CONNECTIVITY_SERVICE);
            networkInfo = connMgr.getActiveNetworkInfo();
        }

        initList();

        if (isBTEnabled() && discoveryBTTask != null)
            discoveryBTTask.btScan();

        if (isWifiEnabled() && discoveryIPTask != null)
            discoveryIPTask.ipScan();

        notifyChange();
    }

    boolean isBTEnabled() {
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    boolean isWifiEnabled() {
        // Any connected active network passes this check, whatever its type.
        if(networkInfo != null && networkInfo.isConnected())
            return true;
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mActivity == null)
            mActivity = (MainActivity) getActivity();

        ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(
                                                                            Context.CONNECTIVITY_SERVICE);
        networkInfo = connMgr.getActiveNetworkInfo();

        Log.e(TAG,"CREATE Main Discovery");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver,
                new IntentFilter("DataChangedNotification"));

        selectedItem = -1;

        myConnectTimeoutTimer.setHandlerListener(timerListener);

        myAdapter = new DeviceListAdapter(mActivity, R.layout.device_list_item, dUnitsList);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"CREATE VIEW");
        // The view is inflated and wired once and then reused, but discovery restarts every time
        // the view is requested.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discovery, container, false);

            selectedUnitDisplay = rootView.findViewById(R.id.section_label);

            TextView versionDisplay = rootView.findViewById(R.id.version);
            versionDisplay.setText("v1.2.5-28");

            mainFrame = rootView.findViewById(R.id.frameLayout);

            myListView = rootView.findViewById(R.id.device_list);
            mDisconnectButton = rootView.findViewById(R.id.disconnect);

            myListView.setAdapter(myAdapter);

            myListView.setOnItemClickListener(myClickListener);
            mDisconnectButton.setOnClickListener(myDisconnectButtonClicked);
            TextView infoDisplay = rootView.findViewById(R.id.info_help_text);
            infoDisplay.setOnClickListener(myInfoClickListener);
        }

        restartDiscoveryTask();
        notifyChange();

        return rootView;
    }

    public void stopScans() {
        if (isWifiEnabled() && discoveryIPTask != null)
            discoveryIPTask.stopScan();

        if (isBTEnabled() && discoveryBTTask != null)
            discoveryBTTask.stopScan();

        notifyChange();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The page change and the toast are posted to the UI thread, while disconnect runs at once on
     * the calling thread.
     */
    private void networkError() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.OpenDiscoveryPage();
                Toast.makeText(mActivity, "Connection Error", Toast.LENGTH_LONG).show();
            }
        });
        disconnect();
    }

    private void connectionRefused() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "Connection Refused: Only one connection is allowed at a time.", Toast.LENGTH_LONG).show();
            }
        });
        disconnect();
    }


    /**
     * selectedItem is reset only when a unit exists; with no current unit a pending index is kept.
     */
    private void disconnect() {
        if (NADUnit.curUnit != null) {
            NADUnit.curUnit.disconnect();
            selectedItem = -1;
        }
        notifyChange();
    }

    private void initList() {
        DiscoveryFragment.tmpUnitsList.clear();
        notifyChange();
    }

    /**
     * Removes only the first entry whose name contains the given text, and stops iterating right
     * after the removal. It does not refresh the view; the change shows at the next notifyChange.
     */
    public static void removeUnit(String name) {
        Log.e("DiscoveryFragmentStatic", "Want to remove Unit..." + name);

        for (NADInterface listItem : DiscoveryFragment.tmpUnitsList) {
            if (listItem.getName().contains(name)) {
                Log.e("DiscoveryFragmentStatic", "Removing..." + name);
                DiscoveryFragment.tmpUnitsList.remove(listItem);
                break;
            }
        }
    }

    /**
     * Skips null and the current unit. An entry counts as a duplicate when an existing name
     * contains the new name: with "Living Room 2" listed, "Living Room" is not added.
     */
    public static void addUnit(NADInterface aUnit) {
        boolean added = false;

        if (null != aUnit) {
            Log.e("DiscoveryFragmentStatic", "Want to add Unit..." + aUnit.getName());
            if (NADUnit.curUnit != null) {
                if (NADUnit.curUnit.equals(aUnit)) {
                    Log.e("DiscoveryFragmentStatic", "Is current Unit..." + aUnit.getName());
                    return;
                }
            }
            for (NADInterface listItem : DiscoveryFragment.tmpUnitsList) {
                if (listItem.getName().contains(aUnit.getName())) {
                    Log.e("DiscoveryFragmentStatic", "Already in list..." + aUnit.getName());
                    added = true;
                    break;
                }
            }

            if (!added) {
                Log.e("DiscoveryFragmentStatic", "Add Unit..." + aUnit.getName());
                DiscoveryFragment.tmpUnitsList.add(aUnit);
            }
        }
    }

    /**
     * Runs on the UI thread. The title and button text follow whether a current unit exists.
     */
    private Runnable refreshViews = new Runnable() {
        @Override
        public void run() {
            if (DiscoveryFragment.myAdapter != null) {
                DiscoveryFragment.dUnitsList.clear();
                DiscoveryFragment.dUnitsList.addAll(DiscoveryFragment.tmpUnitsList);

                DiscoveryFragment.myAdapter.notifyDataSetChanged();

                if (selectedUnitDisplay != null) {
                    if (NADUnit.curUnit == null) {
                        selectedUnitDisplay.setText("");
                        mDisconnectButton.setText(R.string.refresh);
                        mActivity.PlayerNameTitle("NAVIGATION");
                    }
                    else {
                        mActivity.PlayerNameTitle(NADUnit.curUnit.getName());
                        selectedUnitDisplay.setText(NADUnit.curUnit.getName());
                        mDisconnectButton.setText(R.string.disconnect);
                    }
                    mActivity.updateMainNavOptions();
                }

            }
            else
                Log.e(TAG,"myAdapter is null.");
        }
    };

    /**
     * With no activity attached, the refresh is dropped and only logged.
     */
    public void notifyChange() {
        if (mActivity != null)
            mActivity.runOnUiThread(refreshViews);
        else
            Log.e(TAG, "Activity is null");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleanup also runs again in onDestroy, so each step here has to tolerate being repeated.
        disconnect();
        stopScans();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
        myConnectTimeoutTimer.stopTimer();
        Log.e(TAG, "HAS BEEN DETACHED!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        disconnect();
        stopScans();

        // The scanners are destroyed only if their radio is still enabled at this point.
        if (isWifiEnabled() && discoveryIPTask != null)
            discoveryIPTask.destroy();

        if (isBTEnabled() && discoveryBTTask != null)
            discoveryBTTask.destroy();

        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
        myConnectTimeoutTimer.stopTimer();
        Log.e(TAG, "HAS BEEN DESTROYED!");
    }

}
