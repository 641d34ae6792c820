/*
 * Shows the setup options for one source of the current unit in an expandable list and keeps them
 * current. onCreate registers a local broadcast receiver for "DataChangedNotification", and
 * onCreateView asks NADUnit.curUnit for the option items of the chosen source, gives them to the
 * adapter and sets which groups start expanded. Each broadcast makes every source option item
 * re-read its value through Update, and notifyChange redraws the list on the UI thread. The
 * receiver is unregistered on detach and again on destroy, and the view fields are cleared on
 * destroy.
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

import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.adapters.ExpandableListAdapter;
import com.cyroza.nad_remote.menu_items.MenuItemInterface;
import com.cyroza.nad_remote.menu_items.TextEditItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;

import java.util.ArrayList;

public class SourceSetupFragment extends Fragment {

    private ArrayList<MenuItemInterface> displayCategories;
    private ExpandableListView listExpandable;
    public ExpandableListAdapter myAdapter;
    /**
     * Index of the source whose options are built; set it before the view is created, since
     * onCreateView passes it to getSourceOptionsList.
     */
    public int source;
    private String TAG = "Source_Setup";

    // Handles DataChangedNotification broadcasts by refreshing every source option item
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The message extra is only logged; every broadcast triggers the same full refresh
            // whatever it carries.
            String message = intent.getStringExtra("message");

            Log.e(TAG, "GOT MESSAGE " + message);

            // Skipped when there is no current unit, since each item's Update reads its value from
            // NADUnit.curUnit.
            if (NADUnit.curUnit != null)
            {
                for(MenuItemInterface mi: NADUnit.curUnit.getSourceOptionsList())
                {
                    mi.Update();
                }
            }
        }
    };




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate rather than onCreateView, so the receiver is active from creation
        // until onDetach, independent of whether a view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("DataChangedNotification"));
        displayCategories = new ArrayList<>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_source_setup, container, false);

        if(NADUnit.curUnit != null)
        {
            listExpandable = rootView.findViewById(R.id.list_source_expandable);

            // The list takes focus only when none of its row widgets, such as edit fields and seek
            // bars, want it.
            listExpandable.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);

            displayCategories.clear();
            // Replaces the list with freshly built items, each holding its own group and row
            // views.
            displayCategories =  NADUnit.curUnit.getSourceOptionsList(getActivity(), container, source);

            myAdapter = new ExpandableListAdapter(getActivity(), displayCategories);
            listExpandable.setAdapter(myAdapter);

            //Expand text edit groups, collapse the rest
            CloseGroups();

            if(NADUnit.curUnit.getSourceCount() < source-1){
                notifyChange();
            }
            else
                notifyChange();

        }

        return rootView;
    }


    /**
     * Posts the adapter refresh to the UI thread, so it may be called from any thread; it logs and
     * does nothing when the fragment has no activity or no adapter yet.
     */
    public void notifyChange()
    {
        if(getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (myAdapter != null)
                        myAdapter.notifyDataSetChanged();
                    else
                        Log.e(TAG, "myAdapter is null.");
                }
            });
        }else
            Log.e(TAG, "Activity is null");
    }





    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Expands every group whose item is a TextEditItem, whose edit field is the group view itself,
     * and collapses all others; it does nothing before the list view exists.
     */
    public void CloseGroups()
    {
        if(listExpandable!= null)
        for(int i=0; i<listExpandable.getExpandableListAdapter().getGroupCount(); i++)
        {
            if(listExpandable.getExpandableListAdapter().getGroup(i) instanceof TextEditItem)
            {
                listExpandable.expandGroup(i);
            }else {

                listExpandable.collapseGroup(i);
            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        CloseGroups();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        Log.e(TAG, "HAS BEEN DETACHED!");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        CloseGroups();

        displayCategories = null;
        listExpandable = null;
        myAdapter = null;

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        Log.e(TAG, "HAS BEEN DESTROYED!");
    }

}
