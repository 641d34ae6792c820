/*
 * Lists the current unit's sources and opens a source's setup page when a row is tapped.
 * onCreateView wraps NADUnit.curUnit.getSources() in a SourceListAdapter and attaches the click
 * listener. A click first asks the unit for that source's option list, then calls
 * MainActivity.OpenSourceSetupPage with the same position. onDetach drops the list view and the
 * shared static adapter.
 */
package com.cyroza.nad_remote.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyroza.nad_remote.MainActivity;
import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.adapters.SourceListAdapter;
import com.cyroza.nad_remote.menu_items.SourceItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;

//----------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------
public class SourceListFragment extends Fragment {
    private MainActivity mActivity;
    private ListView myListView;
    /**
     * Static, so one adapter is shared by every instance of this fragment; it is replaced on each
     * onCreateView.
     */
    private static ArrayAdapter<SourceItem> myAdapter;
    private String TAG = "Source_List";

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private AdapterView.OnItemClickListener myClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            Log.d(TAG,String.format("Item Clicked %d",pos));
            // Clicks that arrive after detach are ignored; getActivity is checked because
            // mActivity keeps its old value.
            if(getActivity()!=null){
                // The row position is used as the source number for both the query and the page
                // that opens.
                NADUnit.curUnit.querySourceOptionsList(pos);
                mActivity.OpenSourceSetupPage(pos);
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_source_list, container, false);

        myListView = rootView.findViewById(R.id.list_sources);

        mActivity = (MainActivity) getActivity();


        // runOnUiThread runs the Runnable at once when called on the UI thread, as onCreateView
        // is, so the adapter is set before the view is returned.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The adapter is given the unit's source list itself, and each row shows one of
                // its SourceItem objects.
                myAdapter = new SourceListAdapter(mActivity, R.layout.source_list_item, NADUnit.curUnit.getSources());
                myListView.setAdapter(myAdapter);
                myListView.setOnItemClickListener(myClickListener);
            }
        });


        return rootView;
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "HAS BEEN DETACHED!");
        // Clearing the static adapter drops its hold on the activity it was built with.
        myListView = null;
        myAdapter = null;
    }

}
