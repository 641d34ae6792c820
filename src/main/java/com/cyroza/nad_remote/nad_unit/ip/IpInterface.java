/*
 * Adds the address and port that a LAN socket connects to onto the unit interface.
 */
package com.cyroza.nad_remote.nad_unit.ip;

import com.cyroza.nad_remote.nad_unit.NADInterface;

public interface IpInterface extends NADInterface {
    public String getIpAddress();
    public int getPort();
}
