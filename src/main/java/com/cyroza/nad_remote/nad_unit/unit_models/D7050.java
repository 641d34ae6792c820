/*
 * Controls a networked unit over IP with a small binary frame protocol. setCommands fills the
 * inherited command queue with "query-code" strings and a final "Done", and rebuilds the source
 * list. sendableData turns a "command-value" string into a five-byte frame. decodeResponse parses
 * incoming frames with a byte-by-byte state machine and stores each reading with setValue under
 * the generic AVR command keys that the settings list is bound to. sendCommand maps those generic
 * keys, "On"/"Off" and "+"/"-" steps onto this unit's codes before handing the string to the
 * remote, then re-queries some settings.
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
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.ip.IpInterface;
import com.cyroza.nad_remote.nad_unit.ip.RemoteIP;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class D7050 extends NADUnit implements IpInterface {

    /**
     * The array index is the source number the unit reports, so decodeResponse uses it to name a
     * source and setCommands turns it into the Sources list in this order.
     */
    private String[] sources = {"Coaxial 1", "Coaxial 2", "Optical 1", "Optical 2", "Computer", "AirPlay", "Dock", "Bluetooth"};

    private String TAG = "NAD D7050";
    private String ipAddress;
    private int port;

    /**
     * The unit starts not ready, with version 0.0 and an empty version string; the version is
     * filled in only when decodeResponse gets a version reply.
     */
    public D7050(String name, String ipAddress, int port) {
        this.name = name;
        this.displayName = name;
        this.ipAddress = ipAddress;
        this.model = "D7050";
        this.ready = false;

        this.version = 0.0f;
        this.versionString = "";

        this.port = port;
        this.icon_id = R.mipmap.ic_d7050;

        this.remote = new RemoteIP();
        this.connectionType = "ip";
    }

    @Override
    public ArrayList<MenuItemInterface> getSettingsList(Context mContext, ViewGroup mContainer) {
        settingsCategories.clear();
        settingsCategories.add(new OptionListItem("Sub Crossover", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_CROSSOVER, Remote.subCrossMap));
        settingsCategories.add(new OptionListItem("IR Channel", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_IR_CHANNEL, Remote.irChannelMap));
        settingsCategories.add(new OptionListItem("Auto Standby", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_STANDBY, Remote.onOffNumMap));
        settingsCategories.add(new OptionListItem("Power Save", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_POWER_SAVE, Remote.onOffNumMap));
        settingsCategories.add(new OptionListItem("Speaker EQ", mContext, mContainer, Remote.PROTOCOL_COMMANDS_AVR.MSG_SPEAKER_EQ, Remote.speakerEqMap));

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
    public void setCommands() {
        Log.e(TAG, "Start init!");
        // The query code is read once, and each entry joins it to a command code as "query-code",
        // the same dash-separated shape that sendableData splits.
        int query = Remote.PROTOCOL_COMMANDS_7050.MSG_QUERY.getValue();
        commandQueue.add(query + "-" + Remote.PROTOCOL_COMMANDS_7050.MSG_VERSION.getValue());
        commandQueue.add(query + "-" + Remote.PROTOCOL_COMMANDS_7050.MSG_VOLUME.getValue());
        commandQueue.add(query + "-" + Remote.PROTOCOL_COMMANDS_7050.MSG_IR_CHANNEL.getValue());
        commandQueue.add(query + "-" + Remote.PROTOCOL_COMMANDS_7050.MSG_CROSSOVER.getValue());
        commandQueue.add(query + "-" + Remote.PROTOCOL_COMMANDS_7050.MSG_POWER.getValue());
        commandQueue.add(query + "-" + Remote.PROTOCOL_COMMANDS_7050.MSG_MUTE.getValue());
        commandQueue.add(query + "-" + Remote.PROTOCOL_COMMANDS_7050.MSG_SOURCE.getValue());
        commandQueue.add(query + "-" + Remote.PROTOCOL_COMMANDS_7050.MSG_SPEAKER_EQ.getValue());
        commandQueue.add(query + "-" + Remote.PROTOCOL_COMMANDS_7050.MSG_POWER_SAVE.getValue());
        commandQueue.add(query + "-" + Remote.PROTOCOL_COMMANDS_7050.MSG_AUTO_STANDBY.getValue());
        commandQueue.add("Done");

        // The list is rebuilt on every call, and the list order gives the source number.
        Sources.clear();
        for (String s : sources) {
            Sources.add(new SourceItem(s));
        }
    }

    @Override
    public String displayVersion() {
        // versionString is empty until decodeResponse handles a version reply that holds three
        // version bytes.
        return "Main: " + this.getVersionString();
    }

    @Override
    public int decodeResponse(byte[] buffer) {
        int nByte;
        int nMsgLength = 0;
        int nMsgCommand = 0;
        int nMsgState = 0;

        final int FIND_MSG_END = 0;
        final int FIND_MSG_START = 1;
        final int GET_LENGTH = 2;
        final int GET_COMMAND = 3;
        final int GET_VALUES = 4;

        for (int x = 0; x < buffer.length; x++) {

            // Masking gives 0..255 instead of a negative Java byte, so 0xC8 reads as 200 rather
            // than -56.
            nByte = buffer[x] & 0xFF;
            // The two marker states reuse their own constant as the byte they wait for: 0 in state
            // 0, then 1 in state 1.
            if (nMsgState == FIND_MSG_END && nByte == FIND_MSG_END) {
                nMsgState++;
            } else if (nMsgState == FIND_MSG_START && nByte == FIND_MSG_START) {
                nMsgState++;
            } else if (nMsgState == GET_LENGTH) {
                // The length counts the command byte plus all value bytes that follow it.
                nMsgLength = nByte;
                nMsgState++;
            } else if (nMsgState == GET_COMMAND) {
                nMsgLength--;
                nMsgCommand = nByte;
                nMsgState++;
            } else if (nMsgState == GET_VALUES) {
                // Each value byte in this state is applied to the same command, so a frame with
                // length 3 yields two value bytes for one command.
                nMsgLength--;
                Log.e(TAG, "Get Values:" + nMsgCommand + " " + String.valueOf(nByte));
                if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_VOLUME.getValue()) {
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME, String.valueOf(nByte));
                    volume = nByte;
                    // The display value halves the raw volume and subtracts 90. If getVolume
                    // returns the 140 just stored, the display is 140 / 2 - 90 = -20.0.
                    displayVolume = (getVolume() / 2.0f) - 90.0f;
                    useOldVol = true;
                    Log.d(TAG, String.format("Volume set to %d", nByte));
                } else if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_SOURCE.getValue()) {
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE, String.valueOf(nByte));
                    // The bounds check logs an unknown source number as a plain number instead of
                    // indexing past the array.
                    Log.d(TAG, String.format("Source set to %s", nByte < sources.length ? sources[nByte] : String.valueOf(nByte)));
                } else if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_IR_CHANNEL.getValue()) {
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_IR_CHANNEL, String.valueOf(nByte));
                    Log.d(TAG, String.format("IR Channel set to %d", nByte));
                } else if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_POWER_SAVE.getValue()) {
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_POWER_SAVE, String.valueOf(nByte));
                    Log.d(TAG, String.format("Control in standby %d", nByte));
                } else if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_AUTO_STANDBY.getValue()) {
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_STANDBY, String.valueOf(nByte));
                    Log.d(TAG, String.format("Auto Off %d", nByte));
                } else if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_POWER.getValue()) {
                    if (nByte == 0)
                        setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_POWER, "Off");
                    else
                        setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_POWER, "On");
                    Log.d(TAG, String.format("Power set %d", nByte));
                } else if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_MUTE.getValue()) {
                    if (nByte == 0)
                        setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_MUTE, "Off");
                    else
                        setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_MUTE, "On");
                    Log.d(TAG, String.format("Mute set %d", nByte));
                } else if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_VERSION.getValue()) {
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_VERSION, String.valueOf(nByte));
                    // buffer[x] is the first version byte itself. Example: bytes 1,2,3 give the
                    // float string "1.23" (1.23f) and the text "1.2.3". When fewer than three
                    // bytes remain, no version is set, but the skip below still runs.
                    if (x + 2 < buffer.length) {
                        this.setVersion(Float.parseFloat(buffer[x] + "." + buffer[x + 1] + buffer[x + 2]));
                        this.setVersion(String.format(Locale.getDefault(), "%d.%d.%d", buffer[x], buffer[x + 1], buffer[x + 2]));
                        Log.d(TAG, String.format("Version set to %d.%d.%d", buffer[x], buffer[x + 1], buffer[x + 2]));
                    }
                    // The two extra version bytes count against the frame length and are skipped.
                    nMsgLength--;
                    nMsgLength--;
                    x += 2;
                } else if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_CROSSOVER.getValue()) {
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_CROSSOVER, String.valueOf(nByte));
                    Log.d(TAG, String.format("Crossover set %d", nByte));
                } else if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_AIRPLAY_SOURCE.getValue()) {
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_AIRPLAY_SOURCE, String.valueOf(nByte));
                    // If the byte is outside the name table, the previous sub-name is kept and
                    // logged.
                    if (nByte < RemoteIP.airplaySourceSubNamesArray.length)
                        ((RemoteIP) remote).airplaySourceSubName = RemoteIP.airplaySourceSubNamesArray[nByte];
                    Log.d(TAG, String.format("Airplay source name is %s", ((RemoteIP) remote).airplaySourceSubName));
                } else if (nMsgCommand == Remote.PROTOCOL_COMMANDS_7050.MSG_SPEAKER_EQ.getValue()) {
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_SPEAKER_EQ, String.valueOf(nByte));
                    Log.d(TAG, String.format("Speaker EQ set %d", nByte));
                } else {
                    Log.d(TAG, "Unknown MSG");
                }

                // A frame ends when its counted bytes are used up. The state then returns to
                // waiting for a 0 byte.
                if (nMsgLength <= 0) {
                    nMsgState = FIND_MSG_END;
                }
            }
        }
        // The result is 1 whatever the buffer held, including an empty buffer or one with no
        // complete frame.
        return 1;
    }

    @Override
    public byte[] sendableData(String bValue) {

        // The input must be "command-value" with decimal integers. A string with no dash, or
        // non-numeric parts, throws instead of building a frame.
        String sValue = bValue.split("-")[1];
        String sCommand = bValue.split("-")[0];
        int nValue = Integer.valueOf(sValue);
        int nCommand = Integer.valueOf(sCommand);

        // The frame is end marker, start marker, length, command and value. The length of 2 covers
        // the command and value bytes, which matches the countdown in decodeResponse.
        byte[] data = new byte[5];
        byte nLength = 2;

        data[0] = (byte) Remote.PROTOCOL_COMMANDS_7050.MSG_END.getValue();
        data[1] = (byte) Remote.PROTOCOL_COMMANDS_7050.MSG_START.getValue();
        data[2] = nLength;
        data[3] = (byte) nCommand;
        // The byte cast keeps the low 8 bits, so a value of 200 goes out as 0xC8 and the receiver
        // reads it back as 200 after masking.
        data[4] = (byte) nValue;
        return data;
    }

    @Override
    public void sendCommand(String nCommand, String sValue) {
        if (curUnit != null) {
            Log.e(TAG, "Unit Model:" + curUnit.getModel() + " Command:" + nCommand + " Value:" + sValue);
            if (curUnit.isConnected()) {
                if (sValue.equals("On")) sValue = "1";
                else if (sValue.equals("Off")) sValue = "0";

                if (Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE.toString().equals(nCommand)) {
                    nCommand = Remote.PROTOCOL_COMMANDS_7050.MSG_SOURCE.getString();
                    // "+" and "-" step through sources and wrap around. With a count of 8, "+"
                    // from source 7 gives 0, and "-" from source 0 gives 7.
                    if (sValue.contains("+")) {
                        int src = curUnit.getIntValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE);
                        if (src < (curUnit.getSourceCount() - 1))
                            sValue = String.valueOf(src + 1);
                        else
                            sValue = "0";
                    }
                    if (sValue.contains("-")) {
                        int src = curUnit.getIntValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE);
                        if (src > 0)
                            sValue = String.valueOf(src - 1);
                        else
                            sValue = String.valueOf(curUnit.getSourceCount() - 1);
                    }
                }

                if (Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString().equals(nCommand)) {
                    nCommand = Remote.PROTOCOL_COMMANDS_7050.MSG_VOLUME.getString();
                    // Volume moves in steps of 10 raw units, which is 5 on the display scale. The
                    // result is held between 0 and 200: "+" from 195 gives 200, and "-" from 5
                    // gives 0.
                    if (sValue.contains("+")) {
                        int vol = curUnit.getIntValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME);
                        if (vol < 190)
                            sValue = String.valueOf(vol + 10);
                        else
                            sValue = "200";
                    }
                    if (sValue.contains("-")) {
                        int vol = curUnit.getIntValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME);
                        if (vol > 10)
                            sValue = String.valueOf(vol - 10);
                        else
                            sValue = "0";
                    }
                }
                // The remaining generic keys are mapped one to one onto this unit's codes. A
                // command that matches none of them is passed on unchanged.
                if (Remote.PROTOCOL_COMMANDS_AVR.MSG_CROSSOVER.toString().equals(nCommand))
                    nCommand = Remote.PROTOCOL_COMMANDS_7050.MSG_CROSSOVER.getString();

                if (Remote.PROTOCOL_COMMANDS_AVR.MSG_IR_CHANNEL.toString().equals(nCommand))
                    nCommand = Remote.PROTOCOL_COMMANDS_7050.MSG_IR_CHANNEL.getString();

                if (Remote.PROTOCOL_COMMANDS_AVR.MSG_POWER_SAVE.toString().equals(nCommand))
                    nCommand = Remote.PROTOCOL_COMMANDS_7050.MSG_POWER_SAVE.getString();

                if (Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_STANDBY.toString().equals(nCommand))
                    nCommand = Remote.PROTOCOL_COMMANDS_7050.MSG_AUTO_STANDBY.getString();

                if (Remote.PROTOCOL_COMMANDS_AVR.MSG_POWER.toString().equals(nCommand))
                    nCommand = Remote.PROTOCOL_COMMANDS_7050.MSG_POWER.getString();

                if (Remote.PROTOCOL_COMMANDS_AVR.MSG_MUTE.toString().equals(nCommand))
                    nCommand = Remote.PROTOCOL_COMMANDS_7050.MSG_MUTE.getString();

                if (Remote.PROTOCOL_COMMANDS_AVR.MSG_SPEAKER_EQ.toString().equals(nCommand))
                    nCommand = Remote.PROTOCOL_COMMANDS_7050.MSG_SPEAKER_EQ.getString();

                // The outgoing string keeps the dash-separated "command-value" shape that
                // sendableData splits.
                remote.sendCommand(nCommand + "-" + MathHandler.pValue(sValue));

                // Only these five settings are re-queried after a change. Power, mute, volume and
                // source changes send no follow-up query.
                if (nCommand.equals(Remote.PROTOCOL_COMMANDS_7050.MSG_CROSSOVER.getString())
                        || nCommand.equals(Remote.PROTOCOL_COMMANDS_7050.MSG_IR_CHANNEL.getString())
                        || nCommand.equals(Remote.PROTOCOL_COMMANDS_7050.MSG_POWER_SAVE.getString())
                        || nCommand.equals(Remote.PROTOCOL_COMMANDS_7050.MSG_AUTO_STANDBY.getString())
                        || nCommand.equals(Remote.PROTOCOL_COMMANDS_7050.MSG_SPEAKER_EQ.getString())) {
                    //ask for a data refresh after the msg has been processed
                    remote.sendCommand(Remote.PROTOCOL_COMMANDS_7050.MSG_QUERY.getValue() + "-" + nCommand);
                }
            }
        }
    }

    @Override
    public List<NavDrawerItem> navigationList() {
        List<NavDrawerItem> navList = super.navigationList();

        navList.add(settingsNavItem);
        navList.add(deviceInfoNavItem);

        return navList;
    }
}
