/*
 * Base state and behavior shared by unit classes: names, version, volume, a source list, menu
 * lists, a command queue and a string-keyed value store. connect and disconnect reset the store,
 * track readiness, and set or clear the static curUnit that the remote reads, then hand off to the
 * RemoteInterface. Received bytes are cut into lines by splitCommands and decoded by the
 * DataHandler chosen in setDataHandler, which also frames outgoing data for sendableData.
 * Subclasses must implement NADInterface, since connect casts this to it, and must supply
 * decodeResponse.
 */
package com.cyroza.nad_remote.nad_unit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.ViewGroup;

import com.cyroza.nad_remote.MathHandler;
import com.cyroza.nad_remote.menu_items.MenuItemInterface;
import com.cyroza.nad_remote.menu_items.NavDrawerItem;
import com.cyroza.nad_remote.menu_items.SourceItem;
import com.cyroza.nad_remote.nad_unit.bt.BtDataHandler;
import com.cyroza.nad_remote.nad_unit.ip.IpDataHandler;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;
import com.cyroza.nad_remote.nad_unit.remoteControl.RemoteInterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class NADUnit{

    public RemoteInterface remote;
    public int volume, icon_id;
    public float displayVolume;
    public float version;
    public String versionString;
    public String displayName, name, model;
    public String displayTreble, displayBalance, displayBass;

    public boolean containsBluOS=false;
    public boolean addPartOne, addPartTwo, useOldVol=false;
    public String connectionType = "";

    /**
     * Pending command strings. The remote sends the head and removes it once a write is accepted,
     * and RemoteBT treats a "Done" head as the end of setup.
     */
    public List<String> commandQueue = new ArrayList<>();

    public Intent intent = new Intent("DataChangedNotification");
    public boolean ready = false;
    public List<SourceItem> Sources = new ArrayList<>();
    public int maxSource = 8;
    /**
     * The one unit the remote works with. connect sets it and disconnect clears it, so only one
     * unit is active at a time.
     */
    public static NADInterface curUnit = null;

    public ArrayList<MenuItemInterface> settingsCategories = new ArrayList<>();
    public ArrayList<MenuItemInterface> sourceCategories = new ArrayList<>();
    /**
     * Empty until connect or disconnect fills it through setInitValues; keys that are not present
     * read as "" or 0.
     */
    private Map<String, String> values = new ArrayMap<>();
    /**
     * Maps a Sources index to its drawer item. navigationList rebuilds it, and the TreeMap keeps
     * the indices ascending.
     */
    private Map<Integer, NavDrawerItem> enabledSources = new TreeMap<>();

    private boolean connected=false;

    /**
     * This overloads rather than overrides Object.equals, so collections that call equals(Object)
     * ignore it. It matches when either name contains the other: "AB" and "AB-2" match, but "AB"
     * and "CD" do not.
     */
    public boolean equals(NADInterface tUnit) {
        return tUnit.getName().contains(this.getName()) || this.getName().contains(tUnit.getName());
    }

    private ByteArrayOutputStream outputStream =  new ByteArrayOutputStream();
    public DataHandler dHandler;

    private ArrayList<String[]> results = new ArrayList<String[]>();
    /**
     * Cuts the buffer into lines ending in byte 10 and decodes each line. A trailing piece without
     * byte 10 is kept and begins the next call's first line, and a zero byte stops the scan. The
     * returned list is shared and is cleared by the next call.
     */
    public ArrayList<String[]> splitCommands(byte[] buffer) {
        results.clear();
        // Each byte widens to a signed int: 0 ends the scan, 10 ends a line, and & 0xFF restores
        // the unsigned value before it is stored.
        for (int i : buffer) {
            if (i == 0) {
                break;
            }
            outputStream.write(i & 0xFF);
            if (i == 10) {
                // The entry is whatever the handler returns; BtDataHandler gives null for a line
                // without a closing 0x0D.
                results.add(dHandler.decodeResponse(outputStream.toByteArray()));
                outputStream.reset();
            }
        }
        return results;
    }

    public NavDrawerItem sourceSetupNavItem = new NavDrawerItem("Source Setup", "Page");
    public NavDrawerItem settingsNavItem = new NavDrawerItem("Settings", "Page");
    public NavDrawerItem deviceInfoNavItem = new NavDrawerItem("Device Info", "Page");
    public NavDrawerItem bluOSNavItem = new NavDrawerItem("BluOS Controller", "Page");
    public NavDrawerItem remoteNavItem = new NavDrawerItem("Remote", "Page");
    public NavDrawerItem sourcesNavItem = new NavDrawerItem("Sources", "Page");

    /**
     * Remote always comes first. When maxSource is above 0, Sources follows, then one item per
     * SourceItem whose enabled value is exactly 1, in index order. For example, enabled values 1,
     * 0, 1 give Remote, Sources, then the items for indices 0 and 2.
     */
    public List<NavDrawerItem> navigationList(){
        List<NavDrawerItem> navList = new ArrayList<>();
        navList.add(remoteNavItem);
        if(maxSource > 0) {
            navList.add(sourcesNavItem);
            // Cleared first so that getEnableSources and getEnableSourceCount reflect only the
            // latest call.
            enabledSources.clear();
            for (int i=0; i<Sources.size(); i++){
                if(Sources.get(i).getEnabled()==1) {
                    enabledSources.put(i, new NavDrawerItem(Sources.get(i).getSourceName(), "Source"));
                }
            }
            navList.addAll(enabledSources.values());
        }
        return navList;
    }

    public void connect(){
        //clear values
        this.setInitValues();
        //set connection state to not ready
        this.setReady(false);
        //set display name to Connecting...
        this.setDisplayName("Connecting...");

        //make this the current unit and connect through its remote
        this.curUnit= (NADInterface) this;
        // curUnit must already be set here, because RemoteBT.connect clears and refills the
        // command list of curUnit rather than of its argument. The cast throws ClassCastException
        // unless the subclass implements NADInterface.
        remote.connect((NADInterface) this);
    }

    public void disconnect(){
        // reset values
        this.setInitValues();
        //set connection state to not ready
        this.setReady(false);
        //set connection state to not connected.
        this.setConnectionState(false);
        this.setDisplayName(this.getName());
        //disconnect the remote
        remote.disconnect();

        // Cleared only after remote.disconnect, which still uses curUnit to empty its command
        // queue.
        this.curUnit=null;
    }

    /**
     * Replaces the map, so every protocol key reads as "" and any other key set earlier is
     * dropped.
     */
    private void setInitValues() {
        values = new ArrayMap<>();
        for(Remote.PROTOCOL_COMMANDS_AVR i : Remote.PROTOCOL_COMMANDS_AVR.values()){
            values.put(i.toString(), "");
        }
    }
    /**
     * Only the exact classes are recognised; a subclass of either handler leaves connectionType
     * unchanged, which is "" by default. This must run before sendableData or splitCommands, since
     * both use dHandler.
     */
    public void setDataHandler(DataHandler dh){
        if(dh.getClass() ==  IpDataHandler.class) { this.connectionType = "ip"; }
        if(dh.getClass() == BtDataHandler.class) { this.connectionType = "bt"; }
        this.dHandler = dh;
    }

    /**
     * The float and String overloads fill separate fields, version and versionString.
     */
    public void setVersion(float version) {
        this.version = version;
    }
    public void setVersion(String version) {
        this.versionString = version;
    }

	public int getEnableSourceCount() {
		return this.enabledSources.size();
	}

	public Map<Integer, NavDrawerItem> getEnableSources() {
		return this.enabledSources;
	}

	public void setDisplayName(String aName) {
        this.displayName = aName;
    }
    public void setValue(String key, String value) {
        this.values.put(key, value);
    }

    public void setValue(Remote.PROTOCOL_COMMANDS_AVR key, String value) {
        this.values.put(key.toString(), value);
    }

    public void setReady(boolean tReady) {
        this.ready = tReady;
    }
    public void setConnectionState(boolean aConState){this.connected = aConState; }

    public boolean isConnected() {
        return this.connected;
    }
    public boolean isReady() {
        return this.ready;
    }
    public boolean editableName() {
        return false;
    }

    public ArrayList<MenuItemInterface> getSettingsList() {
        return this.settingsCategories;
    }
    public ArrayList<MenuItemInterface> getSettingsList(Context context, ViewGroup container) {
        return this.settingsCategories;
    }
    public ArrayList<MenuItemInterface> getSourceOptionsList() {
        return this.sourceCategories;
    }
    public ArrayList<MenuItemInterface> getSourceOptionsList(Context context, ViewGroup container, int implementation) {
        return this.sourceCategories;
    }
    public void querySourceOptionsList(int implementation) {
    }
    public List<SourceItem> getSources() {
        return this.Sources;
    }

    public float getDisplayVolume() {
        return displayVolume;
    }
    public String getConnectionType() {
        return this.connectionType;
    }

	/**
	 * Counts the SourceItem entries in Sources.
	 */
	public int getMaxSource() {
		return this.Sources.size();
	}

	/**
	 * Returns maxSource, which is 8 unless changed, whatever the size of Sources.
	 */
	public int getSourceCount() {
	return this.maxSource;
	}

    public int getIcon_id() {
        return icon_id;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
		return displayName;
    }

    public float getMinVersion() {
        return 0;
    }
    public float getVersion() {
        return version;
    }
    public String getVersionString() {
        return versionString;
    }

    public boolean getUseOldVol() {
        return useOldVol;
    }

    public int getVolume() {
        return volume;
    }

    public List<String> getCommandList(){
        return commandQueue;
    }

    /**
     * A key that is not present gives ""; after setInitValues every protocol key is present.
     */
    public String getStringValue(Remote.PROTOCOL_COMMANDS_AVR key) {
        if(values.containsKey(key.toString())){
            return this.values.get(key.toString());
        }
        return "";
    }
    /**
     * Gives 0 when the key is not present, is empty or is rejected by MathHandler.isNumeric; "42"
     * gives 42.
     */
    public int getIntValue(Remote.PROTOCOL_COMMANDS_AVR key) {
        if(values.containsKey(key.toString()) && !values.get(key.toString()).equals("") && MathHandler.isNumeric(values.get(key.toString()))){
            return Integer.parseInt(this.values.get(key.toString()));
        }
        return 0;
    }

    public String getStringValue(String key) {
        if(values.containsKey(key)){
            return this.values.get(key);
        }
        return "";
    }
    public int getIntValue(String key) {
        if(values.containsKey(key) && !values.get(key).equals("") && MathHandler.isNumeric(values.get(key))){
            return Integer.parseInt(this.values.get(key));
        }
        return 0;
    }
    public String toString(){
        return this.name;
    }

    /**
     * The framing comes entirely from dHandler; with BtDataHandler, "ABC" becomes 0x00, 0x0D, 'A',
     * 'B', 'C', 0x0D.
     */
    public byte[] sendableData(String value) {
        return this.dHandler.sendData(value);
    }

    /**
     * RemoteBT treats 1 as a complete reply that lets the next command go.
     */
    public abstract int decodeResponse(byte[] buffer);
}
