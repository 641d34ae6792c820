/*
 * Models an NAD unit reached over IP: it builds the menu items for sources and settings, turns the
 * unit's replies into stored values, and turns UI values into the text commands the unit expects.
 * Start-up runs in steps. setCommands queues the main query. When decodeResponse later sees the
 * source count, setSecondCommands rebuilds Sources and queues Name, Input and Enabled queries for
 * each source, then "Done". decodeResponse and sendCommand convert in opposite directions: volume
 * in dB against a 0..200 slider, bass, treble and balance around a centre of 7, and source numbers
 * from 1-based to 0-based.
 */
package com.cyroza.nad_remote.nad_unit.unit_models;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.cyroza.nad_remote.MathHandler;
import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.menu_items.MenuItemInterface;
import com.cyroza.nad_remote.menu_items.NavDrawerItem;
import com.cyroza.nad_remote.menu_items.OptionListItem;
import com.cyroza.nad_remote.menu_items.SlideBarItem;
import com.cyroza.nad_remote.menu_items.SourceItem;
import com.cyroza.nad_remote.menu_items.TextEditItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.ip.IpDataHandler;
import com.cyroza.nad_remote.nad_unit.ip.IpInterface;
import com.cyroza.nad_remote.nad_unit.ip.RemoteIP;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;

import java.util.ArrayList;
import java.util.List;

public class M32 extends NADUnit implements IpInterface {
    private String TAG = "NAD M32";
    /**
     * Replaced on every decodeResponse call with the name/value pairs split from that response.
     */
    private ArrayList<String[]> results = new ArrayList<>();
    private String ipAddress;
    private int port;
    /**
     * Starts not ready, at version 0, with useOldVol set. It installs an IpDataHandler for
     * incoming data. settingsCategories starts empty and is filled by getSettingsList.
     */
    public M32(String name, String ip, int port){

        this.name = name;
        displayName = name;
        ready = false;
        version = 0;
        versionString = "";

        ipAddress = ip;
        this.port = port;

        model = "M32";
        icon_id = R.mipmap.ic_avr;
        remote = new RemoteIP();
        useOldVol = true;
        setDataHandler(new IpDataHandler());
        settingsCategories = new ArrayList<>();
    }

    /**
     * source is a zero-based index, but command names are 1-based, so source 0 gives
     * "Source1.Name" and "Source1.Enabled". The name shown comes from NADUnit.curUnit's sources.
     * The same sourceCategories list is cleared and refilled on each call.
     */
    public ArrayList<MenuItemInterface> getSourceOptionsList(Context mContext, ViewGroup mContainer, int source){
        sourceCategories.clear();
        String sndCommand = "Source" + (source+1) + ".Name";
        sourceCategories.add(new TextEditItem(NADUnit.curUnit.getSources().get(source).getSourceName(), "Name", mContext, mContainer, sndCommand));
        sndCommand = "Source" + (source+1) + ".Enabled";
        sourceCategories.add(new OptionListItem("Enabled", mContext, mContainer, sndCommand, Remote.yesNoMap));
        return sourceCategories;
    }

    /**
     * Clears and refills the same settingsCategories list on each call, so items from an earlier
     * call are dropped.
     */
    public ArrayList<MenuItemInterface> getSettingsList(Context mContext, ViewGroup mContainer){
        settingsCategories.clear();
        settingsCategories.add(new OptionListItem("Audio Lock",mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_AUDIO_LOCK, Remote.yesNoMap));
        settingsCategories.add(new OptionListItem("Audio Rate", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_AUDIO_RATE, Remote.audioRate));
        settingsCategories.add(new OptionListItem("Listening Mode", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_LISTENING_MODE, Remote.listenMode));
        settingsCategories.add(new OptionListItem("Tone Controls", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_TONE_DEFEAT, Remote.onOffMap));
        // Balance, bass and treble use a slider position with 7 as the centre: decodeResponse adds
        // 7 to the unit's value, and sendCommand takes it off again.
        settingsCategories.add(new SlideBarItem("Balance", mContext, mContainer, "%d dB", "-7 dB L", "-7 dB R", 7, "-", "-", Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE.toString()));
        settingsCategories.add(new SlideBarItem("Bass", mContext, mContainer, "%d dB", "-7 dB", "7 dB", 7, "-", "", Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS.toString()));
        settingsCategories.add(new SlideBarItem("Treble", mContext, mContainer, "%d dB", "-7 dB", "7 dB", 7, "-", "", Remote.PROTOCOL_COMMANDS_AVR.MSG_TREBLE.toString()));
        settingsCategories.add(new OptionListItem("Filters", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_FILTERS, Remote.filtersMap));
        settingsCategories.add(new OptionListItem("Pre Out/Subwoofer", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_PREOUT_SUBWOOFER, Remote.preoutSubMap));
        settingsCategories.add(new OptionListItem("Speaker A", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_SPEAKER_A, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Speaker B", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_SPEAKER_B, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Temporary Display", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_TEMP_DISPLAY, Remote.tempDispMap));
        settingsCategories.add(new OptionListItem("Dimmer", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_BRIGHTNESS, Remote.dimmerMap));
        settingsCategories.add(new OptionListItem("Network Standby", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_CONTROL_STANDBY, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Auto Sense", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_SENSE, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Auto Standby", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_STANDBY, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("IR Channel", mContext, mContainer,  Remote.PROTOCOL_COMMANDS_AVR.MSG_IR_CHANNEL, Remote.irChannelMap));
        return settingsCategories;
    }

    public String getIpAddress(){
        return ipAddress;
    }
    public int getPort(){
        return port;
    }

    public boolean editableName() {
        return true;
    }

    /**
     * Each pair is first stored raw with setValue. Branches for known keys then overwrite it with
     * a converted value or update fields. The only return value is 1.
     */
    public int decodeResponse(byte[] rsp) {

        results = splitCommands(rsp);
        float tmp = 0;

        for(String[] result : results ){

            // Null entries are skipped. Every other entry must have at least a name and a value.
            if(result == null) continue;
            // Removes runs of two or more whitespace characters, then trims both ends.
            result[1] = result[1].replaceAll("\\s{2,}","").trim();
            result[0] = result[0].replaceAll("\\s{2,}","").trim();

            setValue(result[0], result[1]);
            Log.e(TAG, "Get Values:" + result[0] +" "+ result[1]);

            // The unit reports the source 1-based and the app stores it 0-based. Non-digits are
            // stripped first, so "3" is stored as "2".
            if(result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE.toString())){
                tmp = Integer.parseInt(result[1].replaceAll("[^\\d.]", "")) - 1;
                setValue(result[0], String.valueOf((int) tmp));
            }

            // For "Source12.Name", stripping gives "12." and removing the dot gives 12, which
            // becomes index 11. That index must already exist in Sources, which setSecondCommands
            // ensures.
            if(result[0].trim().contains("Source") && result[0].trim().contains(".Name")){
                tmp = Integer.parseInt(result[0].replaceAll("[^\\d.]", "").replace(".","")) - 1;
                Sources.get((int)tmp).setSourceName(result[1]);
            }

            // The source count is what triggers the second round of per-source queries.
            if(result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCES.toString())){
                maxSource = Integer.parseInt(result[1].replaceAll("[^\\d.]", ""));
                setSecondCommands();
            }
            if(result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_BT_NAME.toString())){
                name = result[1];
            }
            if(result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_MODEL.toString())){
                if(result[1].contains("NAD")){
                    result[1] = result[1].replace("NAD","");
                }
                model = result[1];
            }

            if(result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString())){
                // The mapping reverses the one in sendCommand, so a reply of -34 puts the slider
                // at 100.
                float dbVol = Float.parseFloat(result[1]);
                // Maps the device volume in dB onto a 0..200 slider, with -80 dB giving 0 and 12
                // dB giving 200. For example, -34 gives -50, which is negated to 50, and 200 -
                // 100 gives 100.
                float pctVol = (dbVol - 12) / 92 * 100;
                pctVol = -pctVol;
                pctVol = 200 - (pctVol * 2);
                volume = (int) pctVol;
                displayVolume = dbVol;
                setValue(result[0], String.valueOf((int) pctVol));
                useOldVol = true;
            }
            // A Bass EQ reply may be On, Off or a number. A number is treated as the bass level
            // and stored under MSG_BASS shifted by 7, so "-3" becomes "4.0".
            if(result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS_EQ.toString())){
                if(result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.ON.toString())){
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS_EQ, "On");
                } else if (result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.OFF.toString())){
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS_EQ, "Off");
                } else {
                    displayBass = result[1];
                    tmp = Float.parseFloat(result[1]);
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS.toString(), String.valueOf(7+tmp));
                }
            }
            if(result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_TREBLE.toString())){
                displayTreble = result[1];
                tmp = Float.parseFloat(result[1]);
                setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_TREBLE, String.valueOf(7 + tmp));
            }
            // Only the character after L or R is read, so one digit at most: "L3" gives 4, "R2"
            // gives 9, and anything else gives the centre, 7.
            if(result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE.toString())){
                displayBalance = result[1];
                if(result[1].contains("L")){
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE, String.valueOf(7 - (Character.getNumericValue(result[1].charAt(1)))));
                } else if(result[1].contains("R")){
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE, String.valueOf(7 + (Character.getNumericValue(result[1].charAt(1)))));
                } else{
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE, String.valueOf(7));
                }
            }
            // All the digits in the key make the source number, so "Source10.Enabled" gives 10. At
            // most one entry is added here, so num may exceed the size of Sources by at most one.
            if(result[0].contains("Source") && (result[0].contains("Input") || result[0].contains("Enabled"))){
                String parsedNum = result[0].replaceAll("[^0-9]", "");
                Integer num = Integer.valueOf(parsedNum);

                if(Sources.size() < num)
                    Sources.add(new SourceItem("source" + num));

                if(result[0].contains("Input")) {
                    if(result[1].contains("BluOS")) containsBluOS = true;
                    Sources.get(num - 1).setInputName(result[1]);
                }
                if(result[0].contains("Enabled")){
                    // "Yes" adds a navigation item to the enabled-source map under the zero-based
                    // index, labelled with the current source name. Any other value removes that
                    // index and marks the source disabled.
                    if(result[1].contains("Yes")){
                        getEnableSources().put(num-1, new NavDrawerItem(getSources().get(num - 1).getSourceName(), "Source"));
                        Sources.get(num - 1).setEnabled(1);
                    } else {
                        getEnableSources().remove(Integer.valueOf(num-1));
                        Sources.get(num - 1).setEnabled(0);
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Replaces Sources with maxSource placeholders before the replies arrive, because the Name,
     * Input and Enabled branches of decodeResponse index into it. For example, maxSource 2 queues
     * six queries and then "Done".
     */
    private void setSecondCommands(){
        Sources.clear();

        for(int i=0; i < this.maxSource; i++){
            Sources.add(new SourceItem("Source " + (i+1)));
            commandQueue.add("Source" + (i+1) + ".Name?");
            commandQueue.add("Source" + (i+1) + ".Input?");
            commandQueue.add("Source" + (i+1) + ".Enabled?");
        }
        commandQueue.add("Done");
    }

    /**
     * Only the main query is queued here; the per-source queries follow once its reply supplies
     * the source count.
     */
    public void setCommands(){
        Log.e(TAG, "Start init!");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_MAIN.toString() + "?");
        setReady(false);
    }

    /**
     * Does nothing when there is no current unit or it is not connected. Queries go out unchanged.
     * A value of "+" or "-" is appended with no "=". Any other value is converted by command name
     * and sent as name=value.
     */
    public void sendCommand(String nCommand, String sValue) {
        if(NADUnit.curUnit == null) return;
        Log.e(TAG, "Unit Model:"+ NADUnit.curUnit.getModel() + " Command:" + nCommand + " Value:" + sValue);
        if(NADUnit.curUnit.isConnected()) {

            if(nCommand.contains("?")) {
                remote.sendCommand(nCommand);
            } else if(sValue.equals("+") || sValue.equals("-")){
                remote.sendCommand(nCommand + sValue);
            } else {
                String sndValue = sValue;

                switch(nCommand){
                    case "Main.Volume":
                        // Slider position 0..200 mapped linearly onto -80..12 dB, rounded to 0.5 dB
                        float tmpPct = Integer.valueOf(sndValue);
                        tmpPct = tmpPct/2/100;
                        float tmpVol = 12*tmpPct;

                        tmpVol += (-80*(1-tmpPct));
                        sndValue = Float.toString( (float) (Math.round(tmpVol * 2d) / 2d));
                        break;
                    case "Main.SourceItem":
                        // The value goes through MathHandler.pValue and is then made 1-based.
                        sndValue = Integer.toString(MathHandler.pValue(sndValue) + 1);
                        break;
                    case "Main.Source":
                        // Turns the app's zero-based index into the unit's 1-based number, so "2"
                        // is sent as "3".
                        int val = Integer.valueOf(sndValue);
                        sndValue = Integer.toString(val + 1);
                        break;
                    case "Main.Bass":
                    case "Main.Treble":
                        // Takes the centre off the slider position, so 10 is sent as "3" and 4 as
                        // "-3".
                        val = Integer.valueOf(sndValue);
                        val -= 7;
                        sndValue = Integer.toString(val);
                        break;
                    case "Main.Balance":
                        // Sent in the form the unit reports: centre 7 is "0". For example, 10
                        // becomes 10 - 7 = 3, sent as "R3", and 4 becomes 7 - 4 = 3, sent as "L3".
                        if(Integer.valueOf(sndValue) == 7){
                            sndValue = "0";
                        } else if(Integer.valueOf(sndValue) > 7){
                            sndValue = "R" + Integer.toString(Integer.valueOf(sndValue) - 7);
                        } else{
                            sndValue = "L" + Integer.toString(7 - Integer.valueOf(sndValue));
                        }
                        break;
                }

                // An empty value sends the bare command name.
                if(!sndValue.equals("")){
                    remote.sendCommand(nCommand + "=" + sndValue);
                } else
                    remote.sendCommand(nCommand + sndValue);
            }
        }
    }

    public String displayVersion(){
        // Combines the stored version value with the IP address this unit connects to.
        return "MCU: " + getStringValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_VERSION) + "\nIP: " + ipAddress;
    }

    /**
     * Adds items to the base list in a fixed order. The BluOS item appears only once an Input
     * reply has mentioned BluOS.
     */
    public List<NavDrawerItem> navigationList(){
        List<NavDrawerItem> navList = super.navigationList();

        navList.add(sourceSetupNavItem);
        navList.add(settingsNavItem);
        navList.add(deviceInfoNavItem);
        if(containsBluOS) navList.add(bluOSNavItem);

        return navList;
    }
}
