/*
 * Models a network-controlled NAD AV receiver that exchanges text commands and key=value replies
 * over IP. setCommands queues the first queries. When the video-config reply comes back,
 * decodeResponse splits it into the vc fields and calls setSecondCommands, which rebuilds the
 * source list and queues the per-source queries ending in "Done". decodeResponse turns replies
 * into stored values, slider positions and source state. sendCommand does the reverse, turning
 * slider positions and indexes into the unit's own values. The vc fields and containsBluOS are
 * shared state that decide how many sources are built.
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
import com.cyroza.nad_remote.menu_items.SourceItem;
import com.cyroza.nad_remote.menu_items.TextEditItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.ip.IpDataHandler;
import com.cyroza.nad_remote.nad_unit.ip.IpInterface;
import com.cyroza.nad_remote.nad_unit.ip.RemoteIP;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;

import java.util.ArrayList;
import java.util.List;

public class AVR extends NADUnit implements IpInterface{

    private String TAG = "NAD AVR";

    //Audio Configurations
    private String AUDIO_CONFIG_T757_V1 = "00";
    private String AUDIO_CONFIG_T757_V3 = "01";

    private ArrayList<String[]> results = new ArrayList<>();

    /**
     * Filled from fixed character slices of the video-config reply; setSecondCommands, the only
     * caller of hasTuner, runs right after they are set.
     */
    String vcBoard, vcMezz1, vcMezz2, vcAIO, vcAudio;

    private String ipAddress;
    private int port;

    public AVR(String name, String ipAddress, int port){
        this.name=name;
        this.displayName=name;
        this.ready = false;
        this.version=0;
        this.versionString="";
        this.ipAddress=ipAddress;
        this.port=port;
        this.model="AVR";
        icon_id = R.mipmap.ic_avr;
        remote = new RemoteIP();
        this.useOldVol = true;
        setDataHandler(new IpDataHandler());
    }

    /**
     * M15HD and M17 have no tuner; T758 and T757 have one only when the audio config is the V1
     * code; any other model string counts as having one. model holds whatever the MSG_MODEL reply
     * stored, or "AVR" before that reply.
     */
    private boolean hasTuner(){
        if((model.equals("M15HD") || model.equals("M17"))){
            return false;
        }else if(model.equals("T758") || model.equals("T757")){
            return vcAudio.equals(AUDIO_CONFIG_T757_V1);
        }
        return true;
    }

    @Override
    public ArrayList<MenuItemInterface> getSourceOptionsList(Context mContext, ViewGroup mContainer, int source) {
        // The source index is 0-based but protocol names are 1-based, so index 2 builds
        // "Source3.Name" and "Source3.Enabled". The name shown comes from NADUnit.curUnit's source
        // list, not from this object's.
        sourceCategories.clear();
        String sndCommand = "Source"+(source+1)+".Name";
        sourceCategories.add(new TextEditItem(NADUnit.curUnit.getSources().get(source).getSourceName(), "Name", mContext, mContainer, sndCommand));
        sndCommand = "Source"+(source+1)+".Enabled";
        sourceCategories.add(new OptionListItem("Enabled", mContext, mContainer, sndCommand, Remote.yesNoMap));
        return sourceCategories;
    }

    @Override
    public ArrayList<MenuItemInterface> getSettingsList(Context mContext, ViewGroup mContainer) {
        // No settings are offered for this model; the shared list is cleared and returned empty.
        settingsCategories.clear();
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
    public boolean editableName() {
        return true;
    }

    @Override
    public int decodeResponse(byte[] buffer) {
        // Each result is a key/value pair; null entries are skipped. Every pair is stored as
        // received first, and the checks below then overwrite or add converted values for specific
        // keys.
        results = splitCommands(buffer);
        int tmp;
        for(String[] result : results) {
            if(result != null) {
                result[1] = result[1].replaceAll("\\s{2,}", "").trim();
                result[0] = result[0].replaceAll("\\s{2,}", "").trim();
                setValue(result[0], result[1]);
                Log.e(TAG, "Get Values:" + result[0] + "=" + result[1]);
                // The unit reports sources 1-based; only digits and dots are kept and one is
                // subtracted, so "3" is stored as "2" to match the 0-based source list.
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE.toString())) {
                    tmp = Integer.parseInt(result[1].replaceAll("[^\\d.]", ""));
                    tmp = tmp - 1;
                    setValue(result[0], String.valueOf(tmp));
                }
                if (result[0].trim().contains("Source") && result[0].trim().contains(".Name")) {
                    // A key such as "Source3.Name" keeps "3." and loses the dot, giving index 2.
                    // Sources must already hold that index, which setSecondCommands makes sure of
                    // before it queues any name query.
                    tmp = Integer.parseInt(result[0].replaceAll("[^\\d.]", "").replace(".", ""));
                    tmp = tmp - 1;
                    Sources.get(tmp).setSourceName(result[1]);
                }
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_BT_NAME.toString())) {
                    this.name = result[1];
                }
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_MODEL.toString())) {
                    // Every "NAD" in the reply is removed before the rest becomes the model that
                    // hasTuner compares against.
                    if (result[1].contains("NAD")) {
                        result[1] = result[1].replace("NAD", "");
                    }
                    this.model = result[1];
                }
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString())) {
                    float dbVol = Float.parseFloat(result[1]);
                    // Maps dB to the 0..200 slider: -80 dB gives (-92/92)*100 = -100, then
                    // 2*(-100)+200 = 0; 12 dB gives 200. The int cast truncates toward zero.
                    float pctVol = (((dbVol - 12) / 92) * 100);
                    pctVol = 2 * pctVol + 200;
                    this.volume = (int) pctVol;
                    this.displayVolume = dbVol;
                    setValue(result[0], String.valueOf((int) pctVol));
                }

                // The same key carries either the On/Off state or a bass level. Any value other
                // than the On or Off constants is a level in the unit's range, shifted by 7 and
                // stored under MSG_BASS; -3 gives slider 4, so 0 sits at the centre position 7.
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS_EQ.toString())) {
                    if (result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.ON.toString())) {
                        setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS_EQ, "On");
                    } else if(result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.OFF.toString())){
                        setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS_EQ, "Off");
                    } else {
                        this.displayBass = result[1];
                        tmp = Integer.parseInt(result[1]);
                        setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS.toString(), String.valueOf((tmp+7)));
                    }

                }
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_TREBLE.toString())) {
                    // Same +7 shift as bass: a reply of 2 is stored as 9.
                    this.displayTreble = result[1];
                    tmp = Integer.parseInt(result[1]);
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_TREBLE, String.valueOf((tmp+7)));
                }
                // The reply must be at least eight characters: position 0 is the board, 1 the
                // first mezzanine, 2–3 the second, 4–5 AIO and 6–7 the audio config. A board of
                // "2" or "3" marks BluOS, which adds one source.
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_VIDEO_CONFIG.toString())) {

                    // Build strings for multi-char params
                    vcBoard     = String.valueOf(result[1].charAt(0));
                    vcMezz1     = String.valueOf(result[1].charAt(1));
                    vcMezz2     = "" + result[1].charAt(2) + result[1].charAt(3);
                    vcAIO       = "" + result[1].charAt(4) + result[1].charAt(5);
                    vcAudio     = "" + result[1].charAt(6) + result[1].charAt(7);

                    if (vcBoard.equals("2") || vcBoard.equals("3")){
                        this.containsBluOS = true;
                    }

                    Log.e(TAG, "Video Config " + result[1].charAt(0));
                    // Builds the source list and the second query batch; this runs only once these
                    // config fields are known.
                    this.setSecondCommands();
                }
                if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE.toString())) {
                    // The slider centre is 7. "L3" gives 7-3 = 4, "R3" gives 3+7 = 10, and any
                    // other value gives 7. Only the single digit at position 1 is read.
                    this.displayBalance = result[1];
                    if (result[1].contains("L")) {
                        setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE, String.valueOf(7 - Character.getNumericValue(result[1].charAt(1))));
                    } else if (result[1].contains("R")) {
                        setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE, String.valueOf(Character.getNumericValue(result[1].charAt(1)) + 7));
                    } else {
                        setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE, String.valueOf(7));
                    }
                }

                if ((result[0].contains("Source")) && ((result[0].contains("Input")) || (result[0].contains("Enabled")))) {
                    // All digits in the key form the source number, so "Source10.Enabled" gives 10
                    // and index 9.
                    String parsedNum = result[0].replaceAll("[^0-9]", "");
                    int num = Integer.valueOf(parsedNum);
                    if (result[0].contains("Input")) {
                        if(result[1].contains("BluOS")){
                            this.containsBluOS = true;
                        }
                        Sources.get(num - 1).setInputName(result[1]);
                    }
                    if (result[0].contains("Enabled")) {
                        // A "Yes" reply adds a drawer entry keyed by the source index, using that
                        // source's current name, and marks the source enabled. Any other reply
                        // removes the entry and marks it disabled.
                        if (result[1].contains("Yes")) {
                            getEnableSources().put(num - 1, new NavDrawerItem(getSources().get(num - 1).getSourceName(), "Source"));
                            Sources.get(num - 1).setEnabled(1);
                        } else {
                            getEnableSources().remove(num - 1);
                            Sources.get(num - 1).setEnabled(0);
                        }
                    }
                }
            }
        }
        // Returns 1 whatever the replies held.
        return 1;
    }

    private void setSecondCommands() {
        // Sources are rebuilt from scratch, so earlier names and enabled states are dropped. The
        // count is 8, plus one for a tuner, plus one for BluOS, for at most 10.
        Sources.clear();

        maxSource = 8;

        if (this.hasTuner()){
            maxSource++;
        }

        if (this.containsBluOS){
            maxSource++;
        }



        // Name is queued before Enabled for each source. When replies arrive in queue order, the
        // drawer entry built on an Enabled reply therefore picks up that source's name.
        for(int i=0; i<maxSource; i++){
            Sources.add(new SourceItem("Source " + (i+1)));
            commandQueue.add("Source"+(i+1)+".Name?");
            commandQueue.add("Source"+(i+1)+".Enabled?");
        }

        // "Done" is queued here and not in setCommands, so it follows the per-source queries that
        // only exist once the video config has been decoded.
        commandQueue.add("Done");
    }

    @Override
    public void setCommands() {
        Log.e(TAG, "Start init!");

        // The first batch ends with the video-config query, whose reply triggers
        // setSecondCommands. The unit is marked not ready until the later queue finishes.
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_MAIN +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_DSP_VERSION +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_VIDEO_VERSION +"?");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_VIDEO_CONFIG +"?");




        setReady(false);
    }


    @Override
    public void sendCommand(String nCommand, String sValue) {
        // Nothing is sent unless a current unit exists and is connected. Queries containing "?"
        // are sent as given, and "+" or "-" is appended with no "=" as a step.
        if (NADUnit.curUnit != null) {
            Log.e(TAG, "Unit Model:" + NADUnit.curUnit.getModel() + " Command:" + nCommand + " Value:" + sValue);
            if (NADUnit.curUnit.isConnected()) {
                String sndValue = "";
                if (nCommand.contains("?")) {
                    remote.sendCommand(nCommand);
                } else if (sValue.equals("+") || sValue.equals("-")) {
                    remote.sendCommand(nCommand + sValue);
                } else {
                    sndValue = sValue;
                    switch (nCommand) {
                        case "Main.Volume":
                            // The slider runs 0..200, so the value is halved into a fraction and
                            // placed linearly between -80 and 12 dB, then rounded to the nearest
                            // 0.5. For example, 100 gives 0.5, then -34.0; 101 gives -33.54, sent
                            // as -33.5.
                            float tmpPct = Integer.valueOf(sValue) / 2f / 100f;
                            double tmpVol = (12f * tmpPct + -80f * (1f - tmpPct));
                            sndValue = Float.toString((float) ((Math.round(tmpVol * 2.0) / 2.0)));
                            break;
                        case "Main.SourceItem":
                            // Sends one more than what MathHandler.pValue returns for the value.
                            sndValue = Integer.toString(MathHandler.pValue(sValue) + 1);
                            break;
                        case "Main.Balance":
                            int val = Integer.valueOf(sValue);
                            // Worked values, in the form the unit reports: 7 gives "0", 10 gives
                            // "R3", 4 gives "L3".
                            if (val == 7) {
                                sndValue = "0";
                            } else if (val > 7) {
                                sndValue = "R" + Integer.toString(val - 7);
                            } else {
                                sndValue = "L" + Integer.toString(7 - val);
                            }
                            break;
                        case "Main.Source":
                            // Reverses the decode step: a 0-based index of 2 is sent as 3.
                            val = Integer.valueOf(sValue);
                            sndValue = Integer.toString(val + 1);
                            break;
                        case "Main.Bass":
                        case "Main.Treble":
                            // Reverses the +7 shift applied on decode: 4 sends "-3", 10 sends "3",
                            // and 7 sends "0".
                            val = Integer.valueOf(sValue);
                            if (val > 7) {
                                sndValue = Integer.toString(val - 7);
                            } else if (val < 7) {
                                sndValue = Integer.toString(val - 7);
                            } else {
                                sndValue = "0";
                            }
                            break;
                        default:
                            break;
                    }
                    // An empty value sends the bare command with no "=".
                    if (!sndValue.equals("")) {
                            remote.sendCommand(nCommand + "=" + sndValue);
                    } else {
                        remote.sendCommand(nCommand + sndValue);
                    }
                }
            }
        }
    }

    @Override
    public String displayVersion(){
        // Built from stored reply values plus the configured IP address, one item per line.
        return "MCU: "+getStringValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_VERSION)+"\n"+
                "IP: "+ipAddress+"\n"+
                "DSP: "+getStringValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_DSP_VERSION)+"\n"+
                "Video: "+getStringValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_VIDEO_VERSION)+"\n"+
                "Serial: "+getStringValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_SERIAL);
    }

    @Override
    public List<NavDrawerItem> navigationList(){
        List<NavDrawerItem> navList = super.navigationList();
        // Source setup, settings and device info are always added after the base entries; the
        // BluOS entry is added only when the video config or a source input reported BluOS.
        navList.add(sourceSetupNavItem);
        navList.add(settingsNavItem);
        navList.add(deviceInfoNavItem);
        if(this.containsBluOS) {
            navList.add(bluOSNavItem);
        }
        return navList;
    }

}
