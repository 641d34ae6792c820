/*
 * Frames outgoing command strings for the Bluetooth link and pulls fields out of framed replies.
 * sendData wraps the bytes in 0x0D markers after a flag byte. decodeResponse keeps its buffer and
 * message state in fields across calls, so a reply split over several buffers is put together in
 * order.
 */
package com.cyroza.nad_remote.nad_unit.bt;

import android.util.Log;

import com.cyroza.nad_remote.nad_unit.DataHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BtDataHandler implements DataHandler {

    private StringBuilder hexString = new StringBuilder();
    private String TAG = "BtDataHandler";
    private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    private StringBuilder outputBuffer = new StringBuilder();
    private boolean creatingMessage=false;
    private char ascii;

    public byte[] sendData(String bValue){
        int multi=0;
        outputStream.reset();
        // Flag 1 marks a string over 13 bytes, whose frame is longer than the 16 bytes RemoteBT
        // puts in its first part; 13 bytes plus 3 framing bytes is exactly 16.
        if(bValue.getBytes().length > 13){
            //flag long message
            multi = 1;
        }
        byte[] arrayData = bValue.getBytes();
            try {
                outputStream.write(multi);
                outputStream.write(0x0D);
                outputStream.write(arrayData);
                outputStream.write(0x0D);
            } catch (IOException e) {
                Log.e(TAG, "ERROR Send Data");
                e.printStackTrace();
            }
        return outputStream.toByteArray();
    }

    public String[] decodeResponse(byte[] buffer) {
        int pos=0;
        for (byte bit : buffer) {

            // Two-digit hex text of the byte, so the "01" and "0d" tests below match only the
            // bytes 0x01 and 0x0D.
            this.hexString.setLength(0);
            // gets the hex byte value
            int intVal = bit & 0xFF;
            if (intVal < 0x10) {
                hexString.append("0");
            }
            this.hexString.append(Integer.toHexString(intVal));

            this.ascii = (char) Integer.parseInt(hexString.toString(), 16);

            if (hexString.toString().contains("01")) {
                this.outputBuffer.setLength(0);
                this.creatingMessage = false;
            }
            // The first 0x0D opens a message and the next one closes it, returning the text split
            // on "="; 0x0D, 'A', '=', '1', 0x0D gives {"A", "1"}.
            if (hexString.toString().contains("0d")) {
                if (this.creatingMessage) {
                    String[] ss = this.outputBuffer.toString().split("=");
                    this.outputBuffer.setLength(0);
                    this.creatingMessage = false;
                    return ss;
                } else {
                    this.creatingMessage = true;
                }
            }
            if (this.creatingMessage) {
                // The byte at index 0 of a buffer is never appended, even inside a message.
                if (pos != 0) {
                    this.outputBuffer.append(ascii);
                }
            }
            pos++;
        }
        // When this buffer has no closing 0x0D, the result is null and the partial text is kept
        // for the next call.
        return null;
    }
}
