/*
 * Shows the current unit's settings in an expandable list and keeps the items refreshed.
 * onCreateView builds the adapter from NADUnit.curUnit.getSettingsList(context, container),
 * expands the TextEditItem groups, and then broadcasts "Message Received" on
 * "DataChangedNotification". Every listener, this fragment's own receiver included, then refreshes
 * at once. The receiver is registered in onAttach and removed in onDetach and onDestroy; it calls
 * Update on each settings item whenever that message arrives and the unit is ready. CloseGroups
 * folds every group back up.
 */
package com.cyroza.nad_remote.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cyroza.nad_remote.MainActivity;
import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.adapters.ExpandableListAdapter;
import com.cyroza.nad_remote.menu_items.MenuItemInterface;
import com.cyroza.nad_remote.menu_items.TextEditItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;

//----------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------
public class SettingsFragment extends Fragment {
    private MainActivity mActivity;
    private ExpandableListView listExpandable;   // main expandable list view
    private String TAG = "SettingsFragment";     // For debugging purposes
    /**
     * Null until a view has been created while a unit exists.
     */
    ExpandableListAdapter listAdapter;            // main expandable list adapter
    /**
     * One Intent is reused for every broadcast; putExtra overwrites its "message" extra each time.
     */
    Intent intent = new Intent("DataChangedNotification");

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "Create");
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "Detached");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "Destroyed");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "Attached");
        // The host must be a MainActivity, or this cast throws.
        mActivity = (MainActivity)getActivity();
        // Registered on each attach and removed on detach, so settings updates arrive only while
        // the fragment is attached.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver, new IntentFilter("DataChangedNotification"));

    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "Create View"+(NADUnit.curUnit != null ? NADUnit.curUnit.getModel() : ""));
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        listExpandable = rootView.findViewById(R.id.list_expandable);
        if(NADUnit.curUnit != null) {
            Log.e(TAG, "Create Settings (Model:"+NADUnit.curUnit.getModel()+")");
            // The items come from the unit, built with the base context and with the container as
            // their parent.
            listAdapter = new ExpandableListAdapter(mActivity, NADUnit.curUnit.getSettingsList(getActivity().getBaseContext(),container));
            listExpandable.setAdapter(listAdapter);
            //set all Text Edit item view List's to be expanded by default
            for(int i=0; i<listExpandable.getExpandableListAdapter().getGroupCount(); i++) {
                if(listExpandable.getExpandableListAdapter().getGroup(i) instanceof TextEditItem)
                    listExpandable.expandGroup(i);
            }
            // Notify the listeners that the data has been received
            intent.putExtra("message", "Message Received");
            // Sent after the adapter is set, so receivers, including this fragment's own, fill the
            // new item views with current values.
            LocalBroadcastManager.getInstance(this.mActivity).sendBroadcast(intent);
        }

        return rootView;
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // Only "Message Received" triggers a refresh, and only once the unit reports ready.
            if (message.contains("Message Received")) {
                if(NADUnit.curUnit != null) {
                    if(NADUnit.curUnit.isReady()) {
                        Log.e(TAG, "Updated Settings List:" + NADUnit.curUnit.getName());
                        // Each item refreshes its own view from the unit's values.
                        for (MenuItemInterface mi : NADUnit.curUnit.getSettingsList()) {
                            mi.Update();
                        }
                    }
                }
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    // Collapses all groups of the expandable list
    public void CloseGroups(){

        // No-op before onCreateView has run, or while it had no unit to list.
        if(listExpandable != null && listExpandable.getExpandableListAdapter() != null)
            for(int i=0; i<listExpandable.getExpandableListAdapter().getGroupCount(); i++)
                listExpandable.collapseGroup(i);
    }
}
