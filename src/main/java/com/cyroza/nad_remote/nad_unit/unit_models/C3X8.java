/*
 * Represents a C3X8 amplifier reachable over Bluetooth or IP. It builds the app's menus for the
 * unit and translates between the app's slider and option values and the unit's text protocol.
 * Setup runs through the shared command queue: setCommands queues a version query, the version
 * reply in decodeResponse triggers addCommands(1), and a source-count reply triggers
 * addCommands(2), which queues the per-source queries. decodeResponse stores every key/value reply
 * through setValue and converts volume, bass, treble, balance and source numbers to the app's
 * scale, and sendCommand reverses those conversions before sending. The addPartOne/addPartTwo
 * flags let each setup part be queued only once until setCommands resets them.
 */
package com.cyroza.nad_remote.nad_unit.unit_models;

import android.bluetooth.BluetoothDevice;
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
import com.cyroza.nad_remote.menu_items.StepItem;
import com.cyroza.nad_remote.menu_items.TextEditItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.bt.BtDataHandler;
import com.cyroza.nad_remote.nad_unit.bt.BtInterface;
import com.cyroza.nad_remote.nad_unit.bt.RemoteBT;
import com.cyroza.nad_remote.nad_unit.ip.IpDataHandler;
import com.cyroza.nad_remote.nad_unit.ip.IpInterface;
import com.cyroza.nad_remote.nad_unit.ip.RemoteIP;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * *****************************************
 * This is the main class for the C3X8 data
 * The unit uses a Bluetooth or IP connection
 * ******************************************
 */
public class C3X8 extends NADUnit implements BtInterface, IpInterface {
    //Default Sources Listing
    private String[] sources = {"Optical 1", "Optical 2", "Coaxial 1", "Coaxial 2", "Phono",
            "Line 1", "Line 2", "Bluetooth"};
    /**
     * Version threshold that addCommands checks before queuing the fuller setup queries;
     * getMinVersion also reports it.
     */
    private float minVersion = 1.41f;

    private String TAG = "NAD C3X8";
    /**
     * Filled only from the BT version reply and shown by displayVersion; until that reply arrives,
     * string concatenation there prints "null".
     */
    private String btVersion;
    /**
     * Filled only from the VFD version reply and, like btVersion, shown by displayVersion.
     */
    private String vfdVersion;
    /**
     * Null for units built with the IP constructor; decodeResponse and displayVersion use that
     * null check to tell Bluetooth from IP.
     */
    private BluetoothDevice btDevice;

    //Ip Interface Variables
    private String ipAddress;
    private int port;

    /**
     * Reused across decodeResponse calls and cleared at the start of each one. On IP it is
     * replaced by the list that splitCommands returns.
     */
    private ArrayList<String[]> results = new ArrayList<>();

    /**
     * Bluetooth constructor. It pairs RemoteBT with BtDataHandler, and it sets icon_id only for
     * the exact model strings "C368" and "C388", so any other model keeps the inherited icon.
     */
    public C3X8(String btName, String model, BluetoothDevice device) {
        name = btName;
        displayName = name;
        ready = false;
        version = 0;
        versionString = "";
        btDevice = device;
        this.model = model;
        if (model.equals("C368"))
            icon_id = R.mipmap.ic_c368;
        if (model.equals("C388"))
            icon_id = R.mipmap.ic_c388;
        remote = new RemoteBT();
        setDataHandler(new BtDataHandler());
    }

    /**
     * *************************************************************
     * This is used for the IP controlled version of the C3X8 input
     * **************************************************************
     */
    public C3X8(String ipName, String nModel, String ip, int nPort) {
        // IP constructor, mirroring the Bluetooth one but pairing RemoteIP with IpDataHandler;
        // btDevice stays null here.
        name = ipName;
        displayName = name;
        ready = false;
        version = 0;
        versionString = "";
        ipAddress = ip;
        port = nPort;
        model = nModel;
        // The icon is chosen from the name rather than the model, and any name without "C368" gets
        // the C388 icon.
        if (ipName.contains("C368"))
            icon_id = R.mipmap.ic_c368;
        else
            icon_id = R.mipmap.ic_c388;
        remote = new RemoteIP();
        setDataHandler(new IpDataHandler());
        // Starts with the long-form volume message; a short-form volume reply in decodeResponse
        // switches useOldVol to false.
        useOldVol = true;
    }

    /**
     * *********************************************************
     * Get the unit IP address (IP controlled version of C3X8)
     * **********************************************************
     */
    @Override
    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public int getPort() {
        return port;
    }

    /**
     * ***********************************************
     * get the min unit version available for updates
     * ***********************************************
     */
    @Override
    public float getMinVersion() {
        return minVersion;
    }

    /**
     * *************************************************************
     * Query the unit to push out all the source data
     * The source number in the command is the source index + 1
     * *************************************************************
     */
    @Override
    public void querySourceOptionsList(int source) {
        // source is zero-based, so index 0 queries "Source1". The queue gets Name, Enabled and
        // VolumeControl, VolumeFixed only above version 1.5, and then the Done marker. Only the
        // head of the shared queue is sent here, and that head may be an earlier command that is
        // still queued.
        String sourceCmd = "Source" + (source + 1);
        String sndCommand = sourceCmd + ".Name?";
        commandQueue.add(sndCommand);
        sndCommand = sourceCmd + ".Enabled?";
        commandQueue.add(sndCommand);
        sndCommand = sourceCmd + ".VolumeControl?";
        commandQueue.add(sndCommand);
        // The test is strict, so a unit at exactly 1.5 is not asked for VolumeFixed.
        if (version > 1.5) {
            sndCommand = sourceCmd + ".VolumeFixed?";
            commandQueue.add(sndCommand);
        }
        commandQueue.add("Done");  //Marks the end of the queue
        remote.sendCommand(commandQueue.get(0));
    }

    /**
     * ****************************************************************
     * Source Specific Options List
     * ****************************************************************
     */
    @Override
    public ArrayList<MenuItemInterface> getSourceOptionsList(Context mContext, ViewGroup mContainer, int source) {
        // Clears and refills the shared sourceCategories list and returns that same instance. The
        // items hold command names without "?", so edits send set commands. The name field is
        // prefilled from NADUnit.curUnit's source list, not from this object's own list.
        sourceCategories.clear();
        String sourceCmd = "Source" + (source + 1);
        String sndCommand = sourceCmd + ".Name";
        sourceCategories.add(new TextEditItem(NADUnit.curUnit.getSources().get(source).getSourceName(),
                "Name", mContext, mContainer, sndCommand));
        sndCommand = sourceCmd + ".Enabled";
        sourceCategories.add(new OptionListItem("Enabled", mContext, mContainer, sndCommand, Remote.yesNoMap));
        // Volume Control and Fixed Volume only appear above 1.5, although querySourceOptionsList
        // asks for VolumeControl at every version.
        if (version > 1.5) {
            sndCommand = sourceCmd + ".VolumeControl";
            sourceCategories.add(new OptionListItem("Volume Control", mContext, mContainer, sndCommand, Remote.yesFixedVariable));
            sndCommand = sourceCmd + ".VolumeFixed";
            sourceCategories.add(new StepItem("Fixed Volume", mContext, mContainer, sndCommand));
        }
        return sourceCategories;
    }

    /**
     * **********************************************************************
     * Creates the settings items
     * **********************************************************************
     */
    @Override
    public ArrayList<MenuItemInterface> getSettingsList(Context mContext, ViewGroup mContainer) {
        // Rebuilt on every call. For Bass, Treble and Balance the stored values are the unit's
        // offset plus 7, as decodeResponse and sendCommand convert them, so 7 is the centre
        // position.
        settingsCategories.clear();
        settingsCategories.add(new OptionListItem("Tone Controls", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_TONE_DEFEAT, Remote.onOffMap));
        settingsCategories.add(new SlideBarItem("Balance", mContext, mContainer, "%d dB",
                "-7 dB L", "-7 dB R", 7, "-", "-", Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE.toString()));
        settingsCategories.add(new SlideBarItem("Bass", mContext, mContainer, "%d dB",
                "-7 dB", "7 dB", 7, "-", "", Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS.toString()));
        settingsCategories.add(new SlideBarItem("Treble", mContext, mContainer, "%d dB",
                "-7 dB", "7 dB", 7, "-", "", Remote.PROTOCOL_COMMANDS_AVR.MSG_TREBLE.toString()));
        settingsCategories.add(new OptionListItem("Filters", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_FILTERS, Remote.filtersMap));
        settingsCategories.add(new OptionListItem("Pre Out/Subwoofer", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_PREOUT_SUBWOOFER, Remote.preoutSubMap));
        settingsCategories.add(new OptionListItem("Speaker A", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_SPEAKER_A, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Speaker B", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_SPEAKER_B, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Temporary Display", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_TEMP_DISPLAY, Remote.tempDispMap));
        settingsCategories.add(new OptionListItem("Dimmer", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_BRIGHTNESS, Remote.dimmerMap));
        settingsCategories.add(new OptionListItem("Network Standby", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_CONTROL_STANDBY, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Auto Sense", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_SENSE, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("Auto Standby", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_AUTO_STANDBY, Remote.onOffMap));
        settingsCategories.add(new OptionListItem("IR Channel", mContext, mContainer,
                Remote.PROTOCOL_COMMANDS_AVR.MSG_IR_CHANNEL, Remote.irChannelMap));
        return settingsCategories;
    }

    /**
     * ********************************************************
     * Creates the navigation items
     * Get the basic items from the NAD_Unit and add those here
     * ********************************************************
     */
    @Override
    public List<NavDrawerItem> navigationList() {
        // Adds source setup, settings and device info to the base list. BluOS is added only after
        // a source Input reply has contained "BluOS".
        List<NavDrawerItem> navList = super.navigationList();
        navList.add(sourceSetupNavItem);
        navList.add(settingsNavItem);
        navList.add(deviceInfoNavItem);
        if (containsBluOS)
            navList.add(bluOSNavItem);
        return navList;
    }

    @Override
    public BluetoothDevice getBtDevice() {
        return btDevice;
    }

    @Override
    public boolean editableName() {
        return true;
    }

    /**
     * *****************************************************************
     * Add the commands to the command queue (runs to set the unit up)
     * *****************************************************************
     */
    private void addCommands(int part) {
        // Part 1 runs once the version is known. A Bluetooth unit at or above minVersion asks for
        // the source count and the VFD and BT versions, and the count reply later starts part 2.
        // IP asks only for Main. Any other case, such as Bluetooth at 1.40, asks for model, power,
        // sources, current source and volume. Only that last branch appends Done here.
        if (part == 1 && !addPartOne) {
            addPartOne = true;
            if (getVersion() >= minVersion && connectionType.equals("bt")) {
                commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCES.toString() + "?");
                commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_VFD_VERSION.toString() + "?");
                commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_BT_VERSION.toString() + "?");
            } else if (connectionType.equals("ip")) {
                commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_MAIN.toString() + "?");
            } else {
                commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_MODEL.toString() + "?");
                commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_POWER.toString() + "?");
                commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCES.toString() + "?");
                commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE.toString() + "?");
                commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString() + "?");
                commandQueue.add("Done");  //Marks the end of the queue
            }
        }

        // Part 2 runs when the source-count reply has set maxSource. It rebuilds Sources as
        // source1..sourceN and gives the first eight the default input names. Example at version
        // 1.43 with maxSource 10: ten Enabled queries, ten Name queries, Source9.Input? and
        // Source10.Input?, Main? and then Done.
        if (part == 2 && !addPartTwo) {
            addPartTwo = true;
            Sources.clear();
            if (getVersion() >= minVersion) {
                for (int i = 0; i < maxSource; ++i)
                    commandQueue.add("Source" + (i + 1) + ".Enabled?");
            }
            for (int i = 0; i < maxSource; ++i) {
                Sources.add(new SourceItem("source" + (i + 1)));
                if (i < sources.length)
                    Sources.get(i).setInputName(sources[i]);
                commandQueue.add("Source" + (i + 1) + ".Name?");
            }
            if (getVersion() >= 1.43f) {
                for (int i = 8; i < Sources.size(); ++i)
                    commandQueue.add("Source" + (i + 1) + ".Input?");
            }
            if (getVersion() >= minVersion)
                commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_MAIN.toString() + "?");
            commandQueue.add("Done");  //Marks the end of the queue
        }
    }

    /**
     * ***********************************************************************
     * Interpret messages from the unit that occur during regular unit use
     * ***********************************************************************
     */
    @Override
    public int decodeResponse(byte[] msgBuffer) {
        String tmpBt;
        // Stays 0 unless at least one result has both a key and a value, so the caller can tell
        // whether anything was decoded.
        int fullval = 0;
        float tmp;
        results.clear();

        // An IP buffer can hold several replies, so it is split; a Bluetooth buffer is decoded as
        // a single key/value pair.
        if (connectionType.equals("ip"))
            results = splitCommands(msgBuffer);
        else
            results.add(dHandler.decodeResponse(msgBuffer));

        for (String[] result : results) {
            if ((result == null) || (result.length < 2)) //skip incomplete results
                continue;
            // Runs of two or more whitespace characters are removed completely rather than
            // collapsed, and then the ends are trimmed. For example, "Optical  1" becomes
            // "Optical1", while single spaces stay.
            result[1] = result[1].replaceAll("\\s{2,}", "").trim();
            result[0] = result[0].replaceAll("\\s{2,}", "").trim();
            // The raw value is stored first; the branches below may overwrite the same key with a
            // converted value, as they do for Source and Volume.
            setValue(result[0], result[1]);
            Log.e(TAG, "Get Values:" + result[0] + " " + result[1]);
            fullval = 1;

            // The version string is stored as-is, then reduced to digits and dots for the numeric
            // version, e.g. "v1.43b" becomes 1.43. That number drives the version gates in
            // addCommands and the option lists.
            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_VERSION.toString())) {
                setVersion(result[1]);

                tmpBt = result[1].replace("a", "");
                tmpBt = tmpBt.replace("b", "");
                tmpBt = tmpBt.replace("c", "");
                tmp = Float.parseFloat(tmpBt.replaceAll("[^\\d.]", ""));
                setVersion(tmp);
                Log.e(TAG, "CURRENT VERSION:" + getVersion());
                //Queue the remaining setup commands once the version is known
                if (getBtDevice() != null || connectionType.equals("ip"))
                    addCommands(1);
            }

            // The unit reports sources one-based, and the value is stored zero-based, e.g. "3" is
            // stored as 2; sendCommand adds the 1 back for Main.Source.
            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE.toString())) {
                int tmpInt = Integer.parseInt(result[1].replaceAll("[^\\d.]", "")) - 1;
                setValue(result[0], String.valueOf(tmpInt));
            }

            // A key such as "Source3.Name" reduces to "3." and then to 3, which is index 2. This
            // needs Sources to already hold that index, which part 2 of addCommands creates before
            // queuing the Name queries.
            if (result[0].trim().contains("Source") && result[0].trim().contains(".Name")) {
                int tmpInt = Integer.parseInt(result[0].replaceAll("[^\\d.]", "").replace(".", "")) - 1;
                Sources.get(tmpInt).setSourceName(result[1]);
            }


            // The source count sets maxSource and then queues part 2, which depends on that count.
            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCES.toString())) {
                maxSource = Integer.parseInt(result[1].replaceAll("[^\\d.]", ""));
                addCommands(2);
            }

            // Only name changes; displayName keeps the value that the constructor set.
            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_BT_NAME.toString()))
                name = result[1];

            // The "NAD" prefix is removed after trimming, so "NAD C368" leaves " C368" with a
            // leading space.
            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_MODEL.toString())) {
                if (result[1].contains("NAD"))
                    result[1] = result[1].replace("NAD", "");
                model = result[1];
            }
            //Convert the dB volume to the percent value
            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString())) {
                float dbVol = Float.parseFloat(result[1]);
                // Converts the long-form dB reading to the 0–200 scale, which works out to (dB +
                // 80) / 92 * 200: -80 dB gives 0, 12 dB gives 200 and -34 dB gives 100. The cast
                // to int truncates rather than rounds.
                float pctVol = (200 - (-((dbVol - 12) / 92 * 100) * 2)); //Function using formula 200-(-((x-12)/92*100)*2)
                // Records that the unit uses the long-form message, so sendCommand answers with
                // that form. The converted value then overwrites the raw dB value stored above.
                volume = (int) pctVol;
                displayVolume = dbVol;
                setValue(result[0], String.valueOf((int) pctVol));
                useOldVol = true;
            }

            //Short volume message given in dB (not percent)
            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME_SHORT.toString())) {
                // Replies that contain "%" are skipped here, so only the raw value stored by
                // setValue is kept for them.
                if (!result[1].contains("%")) {
                    float dbVol = Float.parseFloat(result[1]);
                    // Short-form dB maps onto the same 0–200 scale over the same -80 to 12 dB span.
                    // For example, -80 gives 0, 12 gives 200 and -34 gives 100.
                    float pctVol = ((dbVol - -80) / 92 * 200);
                    volume = (int) pctVol;
                    displayVolume = dbVol;
                    // Switches sendCommand to the short-form volume message for later volume
                    // changes.
                    useOldVol = false;
                    setValue(result[0], String.valueOf((int) pctVol));
                }
            }

            //Bass EQ reports On/Off or the bass level
            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS_EQ.toString())) {
                // On and Off are stored as words under Bass EQ. A numeric level is stored under
                // Bass with an offset of 7, e.g. "-3" becomes 4 on the slider.
                if (result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.ON.toString()))
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS_EQ, "On");
                else if (result[1].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.OFF.toString()))
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS_EQ, "Off");
                else {    //Bass level
                    displayBass = result[1];
                    int tmpInt = Integer.parseInt(result[1]);
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BASS.toString(), String.valueOf(tmpInt + 7));
                }
            }

            // Same offset as bass: "2" is stored as 9 and "-7" as 0.
            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_TREBLE.toString())) {
                displayTreble = result[1];
                int tmpInt = Integer.parseInt(result[1]);
                setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_TREBLE, String.valueOf(tmpInt + 7));
            }

            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_BT_VERSION.toString()))
                btVersion = result[1];

            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_VFD_VERSION.toString()))
                vfdVersion = result[1];

            // "L3" gives 7 - 3 = 4, "R3" gives 3 + 7 = 10, and anything else gives the centre
            // value 7. Only the character after the side letter is read, so the side level is a
            // single digit.
            if (result[0].trim().equals(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE.toString())) {
                displayBalance = result[1];
                if (result[1].contains("L"))
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE, String.valueOf(7 -
                            Character.getNumericValue(result[1].charAt(1))));
                else if (result[1].contains("R"))
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE, String.valueOf(Character.getNumericValue(result[1].charAt(1)) + 7));
                else
                    setValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_BALANCE, String.valueOf(7));
            }

            //Source input name and enabled state
            if (result[0].contains("Source") && (result[0].contains("Input") || result[0].contains("Enabled"))) {
                // Every digit in the key is used, e.g. "Source12.Input" gives 12. When the list is
                // shorter than that number, one SourceItem is appended.
                String parsedNum = result[0].replaceAll("[^0-9]", "");
                int num = Integer.valueOf(parsedNum);
                if (Sources.size() < num) //Add a source item if not yet listed
                    Sources.add(new SourceItem("source" + num));
                if (result[0].contains("Input")) {
                    // containsBluOS is only ever set to true here, and navigationList reads it.
                    if (result[1].contains("BluOS"))
                        containsBluOS = true;
                    Sources.get(num - 1).setInputName(result[1]);
                }
                if (result[0].contains("Enabled")) {
                    // The enabled map is keyed by zero-based index and holds a nav item built from
                    // the source name as it is at this moment.
                    if (result[1].contains("Yes")) {
                        getEnableSources().put(num - 1, new NavDrawerItem(getSources().get(num - 1).getSourceName(), "Source"));
                        Sources.get(num - 1).setEnabled(1);
                    } else {
                        getEnableSources().remove(Integer.valueOf(num - 1));
                        Sources.get(num - 1).setEnabled(0);
                    }
                }
            }
        }
        // 1 means at least one complete reply was processed.
        return fullval;
    }

    /**
     * ****************************************************
     * Queue the initial version query and reset the setup parts
     * ****************************************************
     */
    @Override
    public void setCommands() {
        // Starts setup by queuing only the version query, because its reply decides which setup
        // commands addCommands(1) queues. Resetting both flags lets a new connection run both
        // setup parts again.
        Log.e(TAG, "Start init!");
        commandQueue.add(Remote.PROTOCOL_COMMANDS_AVR.MSG_VERSION.toString() + "?");
        addPartOne = false;
        addPartTwo = false;
    }

    /**
     * *****************************************************
     * Interpret command to send depending on source command
     * and value to send with it
     * *****************************************************
     */
    @Override
    public void sendCommand(String nCommand, String sValue) {
        // Does nothing unless a current unit exists and is connected. The volume command name is
        // replaced with the long or short message according to the form of the unit's last volume
        // reply. The percent-to-dB conversion below runs only if the replaced name matches one of
        // the two case labels there.
        if (NADUnit.curUnit != null) {
            Log.e(TAG, "Unit Model:" + NADUnit.curUnit.getModel() + " Command:" + nCommand + " Value:" + sValue);
            if (NADUnit.curUnit.isConnected()) {
                switch (nCommand) {
                    case "Main.Volume":
                    case "Main.V":
                        //Pick the volume message matching the unit
                        if (getUseOldVol())
                            nCommand = Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString();
                        else
                            nCommand = Remote.PROTOCOL_COMMANDS_AVR.MSG_VOLUME_SHORT.toString();
                }
                // Queries are sent unchanged, and "+" or "-" is appended directly with no "=" for
                // relative steps.
                if (nCommand.contains("?"))
                    remote.sendCommand(nCommand);
                else if (sValue.equals("+") || sValue.equals("-"))  //Relative step values are sent as is
                    remote.sendCommand(nCommand + sValue);
                else {   //For calculating send values depending off the command
                    String sndValue = sValue;
                    switch (nCommand) {
                        case "Main.Volume":
                        case "Main.V":
                            //Calculate the correct value
                            float tmpPct = ((float) Integer.valueOf(sValue) / 2) / 100;
                            //Determine the db value while rounding to nearest half-step
                            double tmpVol = -80 * (1 - tmpPct) + 12 * tmpPct;
                            sndValue = Float.toString((float) (Math.round(tmpVol * 2) / (double) 2));
                            break;
                        // Adds one to the result of MathHandler.pValue to form the unit's
                        // one-based number.
                        case "Main.SourceItem":
                            sndValue = Integer.toString(MathHandler.pValue(sValue) + 1);
                            break;
                        case "Main.Balance":
                            // Sent in the form the unit reports: slider position 7 is "0", position
                            // 10 gives "R3" and position 4 gives "L3".
                            int val = Integer.valueOf(sValue);
                            //Amp needs a different value depending on balance result
                            if (val == 7)
                                sndValue = "0";
                            else if (val > 7)
                                sndValue = ("R" + Integer.toString(val - 7));
                            else
                                sndValue = ("L" + Integer.toString(7 - val));
                            break;
                        // Converts the zero-based source index to the one-based number, e.g. 2 is
                        // sent as "3", the reverse of decodeResponse.
                        case "Main.Source":
                            val = Integer.valueOf(sValue);
                            sndValue = Integer.toString(val + 1);
                            break;
                        // Converts the slider position to the unit's offset, e.g. 4 is sent as
                        // "-3" and 7 as "0". The case falls through into default, which only
                        // breaks.
                        case "Main.Bass":
                        case "Main.Treble":
                            val = Integer.valueOf(sValue);
                            //Convert the slider position to the offset from center
                            if (val > 7)
                                sndValue = Integer.toString(val - 7);
                            else if (val < 7)
                                sndValue = Integer.toString(val - 7);
                            else
                                sndValue = "0";
                        default:
                            break;
                    }
                    // An empty value sends the bare command name with no "=".
                    if (!sndValue.equals(""))
                        remote.sendCommand(nCommand + "=" + sndValue);
                    else
                        remote.sendCommand(nCommand + sndValue);
                }
            }
        }
    }

    @Override
    public String displayVersion() {
        // Bluetooth units show the BluetoothDevice string, which on Android is its hardware
        // address, and IP units show the stored address. The BT and VFD lines print "null" if
        // those replies never arrived.
        String display = "Main: " + getVersionString();
        if (getBtDevice() != null)  //Bluetooth device
            display += "\nBluetooth: " + btVersion + "\nVFD: " + vfdVersion + "\nMAC: " + getBtDevice();
        else  //IP version
            display += "\nBluetooth: " + btVersion + "\nVFD: " + vfdVersion + "\nIP: " + getIpAddress();
        return display;
    }
}
