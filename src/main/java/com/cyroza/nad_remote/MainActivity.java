/*
 * Hosts the app's single screen: a custom action bar with a title, a remote button and a menu
 * button, a left navigation drawer, and a content frame that shows one of seven lazily created
 * fragments. Startup in onCreate() and MainInit() starts Crashlytics outside debug packages, wires
 * the views, prompts for Wi-Fi, Bluetooth and coarse location, then opens the discovery page. Each
 * page switch goes through openPage(), which stores the tag in the static curFragTag and pushes a
 * back-stack entry. updateMainNavOptions() then rebuilds the drawer list and the remote button
 * from curFragTag and NADUnit.curUnit. Back presses pop that stack and restore curFragTag from the
 * entry beneath.
 */
package com.cyroza.nad_remote;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.cyroza.nad_remote.adapters.NavDrawerListAdapter;
import com.cyroza.nad_remote.fragments.DeviceInfoFragment;
import com.cyroza.nad_remote.fragments.DiscoveryFragment;
import com.cyroza.nad_remote.fragments.InfoFragment;
import com.cyroza.nad_remote.fragments.RemoteFragment;
import com.cyroza.nad_remote.fragments.SettingsFragment;
import com.cyroza.nad_remote.fragments.SourceListFragment;
import com.cyroza.nad_remote.fragments.SourceSetupFragment;
import com.cyroza.nad_remote.menu_items.NavDrawerItem;
import com.cyroza.nad_remote.menu_items.SourceItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
{
    private static String TAG = "MainActivity";

    /**
     * App indexing client. It is built at the end of onCreate(), which runs before onStart()
     * connects it, and onStop() disconnects it.
     */
    private GoogleApiClient client;

    /**
     * The request code of the location permission request, read back in
     * onRequestPermissionsResult().
     */
    private final int REQUEST_CODE_COARSE_PERMISSIONS = 1;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer pane itself, the argument to every open, close and isDrawerOpen call.
     */
    public RelativeLayout mDrawer;
    private CustomActionBarDrawerToggle mDrawerToggle;

    private TextView mTopTitle;
    public ImageButton mRemoteButton;
    public  ImageButton mMenuButton;
    public TextView mNavTitle;
    public ListView mDrawerNavList;

    /**
     * Backing list handed to the drawer adapter. updateMainNavOptions() clears and refills it, so
     * the adapter has to be notified after each change.
     */
    private List<NavDrawerItem> mNavDrawerItems = new ArrayList<NavDrawerItem>();
    /**
     * The fixed Devices entry, re-added first on every rebuild of the drawer list.
     */
    private NavDrawerItem navDrawerItem = new NavDrawerItem("Devices","Page");

    /**
     * Each page fragment is created on its first open and the same instance is shown again on
     * later visits.
     */
    private Fragment mRemoteFrag;
    private Fragment mSettingsFrag;
    private Fragment mDiscoverFrag;
    private Fragment mInfoFrag;
    private Fragment mDeviceInfoFrag;
    private Fragment mSourceListFrag;
    private Fragment mSourceSetupFrag;

    public ArrayAdapter listAdapter;

    /**
     * Result of the coarse-location check in MainInit(); it is set only on API 23 and up.
     */
    public int mCoarseLocation;

    //Wifi Manager
    public WifiInfo mWifiInfo;
    public static WifiManager mWifiManager;

    /**
     * Tag of the page in front. Because it is static, it outlives a single activity instance
     * within the process. The initial value matches no case in updateMainNavOptions(); openPage()
     * replaces it during MainInit().
     */
    public static String curFragTag = "Discovery_Tag";

    @Override
    protected void onStop()
    {
        Log.w(TAG, "App stopped");
        // Pairs with client.connect() in onStart().
        client.disconnect();

        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Log.w(TAG, "App destroyed");
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e(TAG,getApplicationContext().getPackageName());
        // Crash reporting starts only when the package name does not contain ".debug".
        if(!(getApplicationContext().getPackageName().contains(".debug")))
            Fabric.with(this, new Crashlytics());

        setTheme(R.style.nadRemoteTheme);

        setContentView(R.layout.activity_main);

        Log.d("Main Activity ", "Created Main Activity");
        assert getSupportActionBar() != null;

        // The custom view replaces the default home icon and title.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            LayoutInflater mInflater = LayoutInflater.from(this);

            View mCustomView = mInflater.inflate(R.layout.top_action_bar, (ViewGroup) findViewById(R.id.mainLayout));

            // Show the custom action bar view and hide the normal Home icon and title.
            getSupportActionBar().setCustomView(mCustomView);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        Log.e(TAG,"Create MAIN INIT....");
        // Runs only after the content view and the custom action bar view are set, since it looks
        // up views from them by id.
        MainInit();

        // onStart() connects this client, so it must exist before onCreate() returns.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void MainInit()
    {
        // Seeds the drawer with the Devices entry before the adapter is attached.
        mNavDrawerItems.add(new NavDrawerItem("Devices","Page"));

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawer = findViewById(R.id.left_drawer);

        mNavTitle = findViewById(R.id.navigation_title);


        mDrawerNavList = findViewById(R.id.left_nav_drawer_list);

        // mNavDrawerItems is passed in here. updateMainNavOptions() later edits it and calls
        // notifyDataSetChanged().
        listAdapter = new NavDrawerListAdapter(this, R.layout.drawer_list_item, mNavDrawerItems);
        mDrawerNavList.setAdapter(listAdapter);
        mDrawerNavList.setOnItemClickListener(myClickItemListener);


        mRemoteButton = findViewById(R.id.action_remote);
        mRemoteButton.setOnClickListener(myRemoteButtonClicked);

        mTopTitle = findViewById(R.id.title_text);

        mMenuButton = findViewById(R.id.action_menu);
        mMenuButton.setOnClickListener(myMenuButtonClicked);

        // Lifts StrictMode limits on the main thread, so network or disk access there is not
        // flagged or rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

        mDrawerToggle = new CustomActionBarDrawerToggle(this, mDrawerLayout);

        //Check Wifi
        Log.e(TAG,"Check Wifi....");
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Connection snapshot taken once at startup; this class never refreshes it.
        mWifiInfo = mWifiManager.getConnectionInfo();

        //Check Wifi is enabled
        if(mWifiManager.isWifiEnabled())
        {
            Log.e(TAG, "Wifi Enabled...");
        }
        else
        {
            // The dialog cannot be cancelled, so the user must choose. Enable turns Wi-Fi on
            // through WifiManager, and Ignore does nothing.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("Wifi is Disabled");

                alertDialogBuilder
                        .setMessage("Wifi must be enabled to discover some units.")
                        .setCancelable(false)
                        .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mWifiManager.setWifiEnabled(true);
                            }
                        })
                        .setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }

            // Runs whether or not Wi-Fi was on. The Bluetooth and location prompts appear only on
            // devices that report Bluetooth LE, so up to three dialogs can be stacked at startup.
            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                // Enable turns the adapter on directly through BluetoothAdapter.enable().
                if(BluetoothAdapter.getDefaultAdapter().isEnabled() == false)
                {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    alertDialogBuilder.setTitle("Bluetooth is Disabled");

                    alertDialogBuilder
                            .setMessage("Bluetooth must be enabled to discover some units.")
                            .setCancelable(false)
                            .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    BluetoothAdapter.getDefaultAdapter().enable();
                                }
                            })
                            .setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }

                // Runtime permissions exist from API 23 (M) on. Below that no check is made here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

                    if (mCoarseLocation == PackageManager.PERMISSION_DENIED) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                        alertDialogBuilder.setTitle("Coarse Location.");

                        alertDialogBuilder
                                .setMessage("Coarse location is needed on some devices for controlling over Bluetooth Low Energy.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // The answer comes back in
                                            // onRequestPermissionsResult() under
                                            // REQUEST_CODE_COARSE_PERMISSIONS.
                                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_COARSE_PERMISSIONS);
                                        }
                                    }
                                })
                                .setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                }
            }
            else
            {
                Log.e(TAG, "No BT LE....");
            }

        // Opened last, so the discovery page becomes the first back-stack entry and the dialogs
        // above stay on top of it.
        OpenDiscoveryPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.e(TAG,"Request Code:"+requestCode);
        switch (requestCode) {
            // An empty grantResults means the request was interrupted and counts as not granted.
            case REQUEST_CODE_COARSE_PERMISSIONS:
                // Check Coarse Location Permissions
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // mDiscoverFrag was created by OpenDiscoveryPage() at the end of MainInit(),
                    // before the dialog could request the permission. Discovery is restarted with
                    // the permission now granted.
                    Log.e(TAG,"BT Enabled....\n\n\n");
                    //Try Bluetooth Again
                    ((DiscoveryFragment)mDiscoverFrag).restartDiscoveryTask();
                }
                break;
            // Request codes not issued by this activity are passed to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void changeMainTitle(String title)
    {
        mTopTitle.setText(title);
    }

    /**
     * Resets the drawer list to the Devices entry and sets the button and title for curFragTag.
     * The unit's own entries are appended only when a unit is connected and ready; otherwise the
     * final else dims and disables the button whatever the page. Example: on Settings with no
     * unit, the switch sets alpha 255 and enables the button, then the else sets alpha 50 and
     * disables it.
     */
    public void updateMainNavOptions()
    {
        mNavDrawerItems.clear();
        mNavDrawerItems.add(navDrawerItem);

        Drawable buttonBackground = mRemoteButton.getBackground();
        // mutate() gives this button its own drawable state, so alpha changes do not reach other
        // views that use the same resource.
        buttonBackground = buttonBackground.mutate();

        switch(curFragTag)
        {
            case "Remote":
                buttonBackground.setAlpha(50);
                mRemoteButton.setEnabled(false);
                mTopTitle.setText("Remote");
                break;
            case "Devices":
                mRemoteButton.getBackground().setAlpha(255);
                mRemoteButton.setEnabled(true);
                mTopTitle.setText("Devices");
                break;
            case "Settings":
                buttonBackground.setAlpha(255);
                mRemoteButton.setEnabled(true);
                mTopTitle.setText("Settings");
                break;
            // The title is left alone here: OpenSourceSetupPage() sets it to the source's input
            // name before calling openPage().
            case "Source Setup":
                buttonBackground.setAlpha(255);
                mRemoteButton.setEnabled(true);
                break;
            case "Source List":
                buttonBackground.setAlpha(255);
                mRemoteButton.setEnabled(true);
                mTopTitle.setText("Source List");
                break;
            case "Device Info":
                buttonBackground.setAlpha(255);
                mRemoteButton.setEnabled(true);
                mTopTitle.setText("Device Info");
                break;

            case "Info":

                // Here the button is enabled only for a connected, ready unit, while the title is
                // fixed text.
                if (NADUnit.curUnit != null && NADUnit.curUnit.isConnected() && NADUnit.curUnit.isReady())
                {
                    buttonBackground.setAlpha(255);
                    mRemoteButton.setEnabled(true);
                }
                else
                {
                    buttonBackground.setAlpha(50);
                    mRemoteButton.setEnabled(false);
                }
                mTopTitle.setText("Device Not Shown");
                break;
        }

        if(NADUnit.curUnit != null && NADUnit.curUnit.isConnected() && NADUnit.curUnit.isReady())
        {
            // Entries from navigationList() follow Devices. Drawer positions 1 and 2 come from its
            // first two entries, and myClickItemListener reads position 3 onward as enabled
            // sources.
            mNavDrawerItems.addAll(NADUnit.curUnit.navigationList());

            mRemoteButton.setBackground(buttonBackground);

            listAdapter.notifyDataSetChanged();
        }
        else
        {
            buttonBackground.setAlpha(50);
            mRemoteButton.setEnabled(false);
        }
    }

    /**
     * Turns a position among enabled sources into the index among all sources and sends it as the
     * source command. Example: enabled flags 1,0,1,1 with position 1 match at the third source, so
     * act is 2 and "2" is sent. A position past the enabled count sends nothing. NADUnit.curUnit
     * must be non-null.
     */
    public void selectSource(int position)
    {
        Log.d("Main Activity ", "Selected Source:" + position);

        int cnt = 0, act = 0;
        // position counts enabled sources only; act is the index among all sources
        for(SourceItem src : NADUnit.curUnit.getSources())
        {
            if(src.getEnabled() == 1)
            {
                if (cnt == position) {
                    NADUnit.curUnit.sendCommand(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE.toString(), String.valueOf(act));
                }
                cnt++;
            }
            act++;
        }
        // Refreshes the drawer and button; curFragTag and the page stay the same.
        updateMainNavOptions();
    }

    public void PlayerNameTitle(String name)
    {
        mNavTitle.setText(name);
    }

    /**
     * Sets curFragTag before updateMainNavOptions() reads it, closes the drawer, and replaces the
     * content frame with a fade. It then pushes a back-stack entry named fTag, which
     * onBackPressed() reads to restore curFragTag. commitAllowingStateLoss() also commits after
     * the state has been saved, and such a transaction can be lost when the activity is restored.
     */
    public void openPage(Fragment fragment, String fTag)
    {
        Log.e(TAG, "Open page " + fTag);
        curFragTag = fTag;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        mDrawerLayout.closeDrawer(mDrawer);
        // Once the settings fragment exists, its groups are closed whenever any page opens.
        if(mSettingsFrag != null)
        {
            ((SettingsFragment) mSettingsFrag).CloseGroups();
        }
        ft.replace(R.id.content_frame, fragment, fTag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(fTag);
        ft.commitAllowingStateLoss();

        // commit is asynchronous, so this runs before the new fragment is attached. It depends
        // only on curFragTag and the unit state.
        updateMainNavOptions();
    }

    /**
     * Each Open*Page method creates its fragment on first use and passes the same instance to
     * openPage() later.
     */
    public void OpenRemotePage()
    {
        if (mRemoteFrag == null) {
            mRemoteFrag = new RemoteFragment();
        }
        openPage(mRemoteFrag,"Remote");
    }

    public void OpenSettingsPage()
    {
        if (mSettingsFrag == null) {
            mSettingsFrag = new SettingsFragment();
        }
        openPage(mSettingsFrag,"Settings");
    }

    public void OpenDiscoveryPage()
    {
        if (mDiscoverFrag == null) {
            mDiscoverFrag = new DiscoveryFragment();
        }
        openPage(mDiscoverFrag,"Devices");
    }

    public void OpenInfoPage()
    {
        if (mInfoFrag == null) {
            mInfoFrag = new InfoFragment();
        }
        openPage(mInfoFrag,"Info");
    }

    public void OpenSourceListPage()
    {
        if (mSourceListFrag == null) {
            mSourceListFrag = new SourceListFragment();
        }
        openPage(mSourceListFrag,"Source List");
    }
    public void OpenDeviceInfoPage()
    {
        if (mDeviceInfoFrag == null) {
            mDeviceInfoFrag = new DeviceInfoFragment();
        }
        openPage(mDeviceInfoFrag,"Device Info");
    }

    /**
     * source indexes the unit's full source list. It is used for the title and is set on the
     * fragment's field before the fragment is shown.
     */
    public void OpenSourceSetupPage(int source)
    {
        if (mSourceSetupFrag == null) {
            mSourceSetupFrag = new SourceSetupFragment();
        }

        ((SourceSetupFragment)mSourceSetupFrag).source = source;
        changeMainTitle(NADUnit.curUnit.getSources().get(source).getInputName());
        openPage(mSourceSetupFrag,"Source Setup");
    }

    /**
     * Positions 0 to 2, and any position past the enabled sources, go to selectItem(). Example:
     * with 4 enabled sources, positions 3 to 6 select sources 0 to 3 and position 7 goes to
     * selectItem(). Because pos >= 3 is tested first, curUnit is read only for positions 3 and up.
     */
    private AdapterView.OnItemClickListener myClickItemListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            Log.d(TAG,String.format("Item Clicked %d",pos));
            // Entries from index 3 on are the enabled sources
            if(pos >= 3 && pos < NADUnit.curUnit.getEnableSources().size() + 3)
            {
                selectSource(pos - 3);
            }
            else
            {
                selectItem(pos);
            }

        }
    };

    /**
     * Opens the page that matches the clicked entry's name. "Source Setup" opens the source list
     * page, and a name with no case does nothing. One entry launches another installed app by
     * package name; getLaunchIntentForPackage() returns null when that app is absent, and then
     * nothing happens.
     */
    public void selectItem(int position)
    {
        Log.d("Main Activity ", "Selected Item:" + String.valueOf(mNavDrawerItems.get(position)));
        switch (mNavDrawerItems.get(position).getName())
        {
            case "Remote":
                OpenRemotePage();
                break;

            case "Settings":
                OpenSettingsPage();
                break;

            case "Devices":
                OpenDiscoveryPage();
                break;

            case "Source Setup":
                OpenSourceListPage();
                break;

            case "Info":
                OpenInfoPage();
                break;

            case "Device Info":
                OpenDeviceInfoPage();
                break;

            case "BluOS Controller":

                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.lenbrook.sovi.bluesound");
                if (launchIntent != null)
                {
                    startActivity(launchIntent);
                }
                break;
        }
    }


    /**
     * Left empty, so setTitle() calls have no effect. The visible title changes only through
     * changeMainTitle() and updateMainNavOptions().
     */
    @Override
    public void setTitle(CharSequence title)
    {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Pops one page when there are at least two entries and either a unit is selected or the entry
     * below is Devices or Info; otherwise the activity is finished. Example: stack Devices, Remote
     * with no unit pops back to Devices. Stack Devices, Remote, Settings with no unit has Remote
     * below, so the activity finishes.
     */
    @Override
    public void onBackPressed()
    {
        FragmentManager fm = getFragmentManager();

        if(fm.getBackStackEntryCount()>1 && (NADUnit.curUnit != null || "Devices".equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName()) || "Info".equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName())))
        {
            Log.i("MainActivity", "popping backstack");
            Log.e(TAG,fm.getBackStackEntryAt(fm.getBackStackEntryCount()-2).getName());
            // The tag is read from the entry that will become current, because popBackStack() is
            // asynchronous and has not switched the page yet.
            curFragTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName();
            fm.popBackStack();
            updateMainNavOptions();
        }
        else
        {
            Log.i("MainActivity", "nothing on backstack, calling super");
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        client.connect();
    }

    private View.OnClickListener myRemoteButtonClicked = new View.OnClickListener()
    {
            @Override
            public void onClick(View v)
            {
                OpenRemotePage();
                mDrawerLayout.closeDrawer(mDrawer);
            }
    };

    private View.OnClickListener myMenuButtonClicked = new View.OnClickListener()
    {
            @Override
            public void onClick(View v)
            {
                // The menu button toggles the drawer by its current open state.
                if(mDrawerLayout.isDrawerOpen(mDrawer))
                    mDrawerLayout.closeDrawer(mDrawer);
                else
                    mDrawerLayout.openDrawer(mDrawer);
            }
    };


    /**
     * When its drawer callbacks are called, it invalidates the options menu and notifies
     * listAdapter, so the drawer shows the latest mNavDrawerItems.
     */
    private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle
    {
        CustomActionBarDrawerToggle(Activity mActivity, DrawerLayout mDrawerLayout)
        {
            super(mActivity, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        }

        @Override
        public void onDrawerClosed(View view)
        {
            invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            listAdapter.notifyDataSetChanged();
        }
        @Override
        public void onDrawerOpened(View drawerView)
        {
            invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            listAdapter.notifyDataSetChanged();
        }
    }

}
