/*
 * Models a NAD C338 amplifier controlled over IP with text commands and key=value replies.
 * setCommands resets the command queue and the source list, queues a fixed set of queries ending
 * in "Done", and fills eight fixed source names. decodeResponse stores each reply and converts the
 * version, source, model and volume. sendCommand turns slider positions and source indexes back
 * into protocol values. The source index i and the SOURCE_C338_i constant correspond both ways.
 */
package com.cyroza.nad_remote.nad_unit.unit_models;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.menu_items.MenuItemInterface;
import com.cyroza.nad_remote.menu_items.NavDrawerItem;
import com.cyroza.nad_remote.menu_items.OptionListItem;
import com.cyroza.nad_remote.menu_items.SourceItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.ip.IpDataHandler;
import com.cyroza.nad_remote.nad_unit.ip.IpInterface;
import com.cyroza.nad_remote.nad_unit.ip.RemoteIP;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;

import java.util.ArrayList;
import java.util.List;

public class C338 extends NADUnit implements IpInterface{

    /**
     * Names in source-index order: position i is the source that decodeResponse and sendCommand
     * match to SOURCE_C338_i, so the order must match those constants.
     */
    private String[] sources = {"Streaming", "BT/Wi-Fi", "TV","Phono","Coaxial 1","Coaxial 2","Optical 1","Optical 2"};

    private String TAG = "NAD C338";

    private ArrayList<String[]> results = new ArrayList<>();

    private String ipAddress;
    private int port;

    public C338(String name, String ipAddress, int port){
        this.name=name;
        this.displayName=name;
        this.ipAddress=ipAddress;
        this.model="C338";
        this.ready = false;
        this.version=0;
        this.versionString="";
        this.port=port;
        icon_id = R.mipmap.ic_c338;
        remote = new RemoteIP();
        setDataHandler(new IpDataHandler());
    }

    @Override
    public ArrayList<MenuItemInterface> getSettingsList(Context mContext, ViewGroup mContainer) {
        // Each option is tied to a protocol key and a map of allowed choices; Dimmer uses the
        // dimmer map that includes an off choice.
        settingsCategories.clear();
        settingsCategories.add(new OptionListItem("Auto Sense", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_SENSE, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Auto Standby", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_STANDBY, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Bass EQ", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS_EQ, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Dimmer", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_BRIGHTNESS, Remote.dimmerWithOffMap));
        return settingsCategories;
    }


    @Override
    public String getIpAddress() {
        return this.ipAddress;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public int decodeResponse(byte[] buffer){
        int tmp;
        results = splitCommands(buffer);
        // Each result is a key/value pair; null entries are skipped. Every pair is stored as
        // received first, and specific keys then get converted values.
        for(String[] result : results){
            if(result != null) {
                result[1] = result[1].replaceAll("\\s{2,}", "").trim();
                result[0] = result[0].replaceAll("\\s{2,}", "").trim();
                setValue(result[0], result[1]);
                Log.e(TAG, "Get Values:" + result[0] + " " + result[1]);
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_VERSION.toString())) {
                    // The raw version text is kept first. The letters a, b and c and then every
                    // character other than digits and dots are removed before parsing; "V1.61b"
                    // becomes "1.61" and is stored as 1.61.
                    setVersion(result[1]);
                    result[1] = result[1].replace("a", "");
                    result[1] = result[1].replace("b", "");
                    result[1] = result[1].replace("c", "");
                    setVersion(Float.parseFloat(result[1].replaceAll("[^\\d.]", "")));
                    Log.e(TAG, "CURRENT VERSION:" + getVersion());
                }
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE.toString())) {
                    // A source name matching one of the eight SOURCE_C338 constants is stored as
                    // its index 0–7. Any other reply keeps its digits and subtracts one, the same
                    // way as the AVR.
                    if(result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.SOURCE_C338_0.toString())){
                        setValue(result[0], "0");
                    } else if(result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.SOURCE_C338_1.toString())){
                        setValue(result[0], "1");
                    } else if(result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.SOURCE_C338_2.toString())){
                        setValue(result[0], "2");
                    } else if(result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.SOURCE_C338_3.toString())){
                        setValue(result[0], "3");
                    } else if(result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.SOURCE_C338_4.toString())){
                        setValue(result[0], "4");
                    } else if(result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.SOURCE_C338_5.toString())){
                        setValue(result[0], "5");
                    } else if(result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.SOURCE_C338_6.toString())){
                        setValue(result[0], "6");
                    } else if(result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.SOURCE_C338_7.toString())){
                        setValue(result[0], "7");
                    } else {
                        tmp = Integer.parseInt(result[1].replaceAll("[^\\d.]", ""));
                        tmp = tmp - 1;
                        setValue(result[0], String.valueOf(tmp));
                    }
                }
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_MODEL.toString())) {
                    // Every "NAD" in the reply is removed before the rest is stored as the model.
                    if (result[1].contains("NAD")) {
                        result[1] = result[1].replace("NAD", "");
                    }
                    this.model = result[1];
                }
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString())) {
                    float dbVol = Float.parseFloat(result[1]);
                    // Same mapping as the AVR: -80 dB gives slider 0, 12 dB gives 200.
                    float pctVol = (((dbVol - 12) / 92) * 100);
                    pctVol = 2 * pctVol + 200;
                    this.volume = (int)pctVol;
                    this.displayVolume=dbVol;
                    setValue(result[0], String.valueOf((int)pctVol));
                    this.useOldVol = true;
                }
            }
        }
        return 1;
    }

    @Override
    public void setCommands() {
        Log.e(TAG, "Start init!");
        // A new list replaces the queue, so any commands still pending from an earlier start are
        // dropped.
        commandQueue = new ArrayList<>();

        Sources.clear();

        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_MUTE +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_VERSION +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_SENSE +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_STANDBY +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_BRIGHTNESS +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_MODEL +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_ANALOG_GAIN +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_POWER +"?");

        commandQueue.add("Done");

        // Sources are filled after the queue is built, one entry per fixed name, eight in all.
        for(String name : sources){ Sources.add(new SourceItem(name)); }
    }


    @Override
    public void sendCommand(String nCommand, String sValue){
        if(NADUnit.curUnit!=null) {
            Log.e(TAG, "Unit Model:" + NADUnit.curUnit.getModel() + " Command:" + nCommand + " Value:" + sValue);
            if(NADUnit.curUnit.isConnected()) {
                // Starts as the given value, so any command not handled in the switch sends its
                // value unchanged.
                String sndValue = sValue;
                if (nCommand.contains("?")) {
                    remote.sendCommand(nCommand);
                } else if (sValue.equals("+") || sValue.equals("-")) {
                    remote.sendCommand(nCommand + sValue);
                } else {
                    switch (nCommand) {
                        case "Main.Volume":
                            // Slider 0..200 to dB between -80 and 12, rounded to the nearest 0.5;
                            // 200 gives 12.0 and 0 gives -80.0.
                            float tmpPct = Integer.valueOf(sValue)/2f/100f;
                            double tmpVol = (12f*tmpPct + -80f*(1f-tmpPct));
                            sndValue = Float.toString((float) ((Math.round(tmpVol*2.0)/2.0)));
                            break;
                        case "Main.Source":
                            // The index picks the constant by name, so "3" sends the text of
                            // SOURCE_C338_3. An index with no such constant, such as "8", makes
                            // valueOf throw IllegalArgumentException.
                            sndValue = Remote.PROTOCOL_COMMANDS_AVR.valueOf("SOURCE_C338_"+sValue).toString();
                            Log.e(TAG, "Source:"+sndValue);
                            break;
                        default:
                            break;
                    }
                    // An empty value sends the bare command name.
                    if (!sndValue.equals("")) {
                        remote.sendCommand(nCommand + "=" + sndValue);
                    } else {
                        remote.sendCommand(nCommand);
                    }
                }

            }
        }
    }

    @Override
    public String displayVersion(){
        // Shows the raw version text stored from the version reply, which still has its letters,
        // plus the IP address.
        return "Main: "+getVersionString()+"\n"+
                "IP: "+ipAddress;
    }

    @Override
    public List<NavDrawerItem> navigationList(){
        // Adds settings and device info to the base entries; this model has no source-setup or
        // BluOS entry.
        List<NavDrawerItem> navList = super.navigationList();

        navList.add(settingsNavItem);
        navList.add(deviceInfoNavItem);

        return navList;
    }
}
