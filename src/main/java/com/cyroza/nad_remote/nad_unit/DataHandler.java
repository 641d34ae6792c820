/*
 * Contract for framing outgoing command strings and decoding received lines into fields.
 */
package com.cyroza.nad_remote.nad_unit;

public interface DataHandler{
    byte[] sendData(String bValue);
    String[] decodeResponse(byte[] buffer);
}
