/*
 * Contract for an amplifier unit as the remote and the UI see it: connection and readiness flags,
 * a string-keyed value store, source and menu lists, and a command queue. A remote drives a unit
 * by filling the queue with setCommands, framing each entry through sendableData, and feeding
 * received bytes to decodeResponse. RemoteBT reads all of these through the static
 * NADUnit.curUnit.
 */
package com.cyroza.nad_remote.nad_unit;

import android.content.Context;
import android.view.ViewGroup;

import com.cyroza.nad_remote.menu_items.MenuItemInterface;
import com.cyroza.nad_remote.menu_items.NavDrawerItem;
import com.cyroza.nad_remote.menu_items.SourceItem;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface NADInterface {


   boolean isConnected();
   boolean isReady();
   /**
    * An overload, not Object.equals; NADUnit matches when either name contains the other.
    */
   boolean equals(NADInterface tUnit);
   /**
    * NADUnit returns its live queue here, not a copy, and RemoteBT sends and removes its head.
    */
   List<String> getCommandList();
   float getMinVersion();
   float getVersion();
   float getDisplayVolume();
   int getVolume();
   List<SourceItem> getSources();
   List<NavDrawerItem> navigationList();
   String displayVersion();
   void setDisplayName(String aName);
   void setValue(String key, String value);
   void setValue(Remote.PROTOCOL_COMMANDS_AVR key, String value);
   void setReady(boolean tReady);
   void setConnectionState(boolean aConState);

   String getName();
    /**
     * RemoteBT treats a result of 1 as a complete reply.
     */
    int decodeResponse(byte[] buffer);

   int getSourceCount();
   int getMaxSource();
   int getEnableSourceCount();
   Map<Integer, NavDrawerItem> getEnableSources();

   void sendCommand(String sCommand, String command);

   byte[] sendableData(String value);

   void connect();
   void disconnect();

   void querySourceOptionsList(int implementation);

   boolean editableName();
   ArrayList<MenuItemInterface> getSettingsList();
   ArrayList<MenuItemInterface> getSettingsList(Context context, ViewGroup container);
   ArrayList<MenuItemInterface> getSourceOptionsList();
   ArrayList<MenuItemInterface> getSourceOptionsList(Context context, ViewGroup container, int implementation);
   String getStringValue(Remote.PROTOCOL_COMMANDS_AVR key);
    int getIntValue(Remote.PROTOCOL_COMMANDS_AVR key);
    String getStringValue(String key);
    int getIntValue(String key);

    String getModel();

    String getDisplayName();

    boolean getUseOldVol();

   String getConnectionType();

   void setCommands();

   int getIcon_id();
}
