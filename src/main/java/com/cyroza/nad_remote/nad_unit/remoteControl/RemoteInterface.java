/*
 * Declares three operations: sending a command string, connecting to an NADInterface unit, and
 * disconnecting.
 */
package com.cyroza.nad_remote.nad_unit.remoteControl;

import com.cyroza.nad_remote.nad_unit.NADInterface;

public interface RemoteInterface {
    public void sendCommand(String command);
    public void connect(NADInterface unit);
    public void disconnect();
}
