/*
 * Turns a received byte buffer into an item/value pair and a command string into bytes to send.
 * Decoding copies bytes until a CR or LF arrives once an '=' has been seen, then splits that text
 * on '='. Encoding appends a CR to the command's bytes. Both methods share one
 * ByteArrayOutputStream and reset it on entry, so one call's bytes never carry into the next.
 */
package com.cyroza.nad_remote.nad_unit.ip;

import android.util.Log;

import com.cyroza.nad_remote.MathHandler;
import com.cyroza.nad_remote.nad_unit.DataHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// Converts between the raw byte stream of the IP connection and "item=value" responses / CR terminated commands.

public class IpDataHandler implements DataHandler {
    private String TAG = "IpDataHandler";
    private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    private StringBuilder output = new StringBuilder();

    @Override
    public String[] decodeResponse(byte[] receivedData) {

        outputStream.reset();
        boolean bComplete = false;
        boolean equalFound = false;

        for (byte bData : receivedData) {
            // 61 is the ASCII code of '='.
            if (bData == 61) {
                equalFound = true;
            }

            outputStream.write(bData & 0xFF);

            // 10 and 13 are ASCII LF and CR.
            if (bData == 10 || bData == 13) {
                bComplete = true;
            }

            if (bComplete) {
                String hex = MathHandler.byteArrayToHexString(outputStream.toByteArray());
                output.setLength(0);

                // Each two-digit hex pair becomes one char of that code, e.g. "3D" becomes '='.
                for (int i = 0; i < hex.length(); i += 2) {
                    String str = hex.substring(i, i + 2);
                    output.append((char) Integer.parseInt(str, 16));
                }
                // The terminator stays on the value and bytes after it are ignored, e.g.
                // "Main.Power=On\r" gives ["Main.Power", "On\r"]. Any extra '=' gives more than
                // two parts.
                if (equalFound) {
                    // split in item and data
                    return output.toString().split("=");

                } else {
                    // <CR> or <LF> received without a value, start over
                    outputStream.reset();
                    bComplete = false;
                }


            }
        }
        // Null when the buffer holds no '=' followed by a terminator, e.g. a zero-padded chunk cut
        // off before its CR.
        return null;
    }

    @Override
    public byte[] sendData(String bValue) {
        outputStream.reset();
        try {
            outputStream.write(bValue.getBytes());
            // 13 is the CR that ends each command.
            outputStream.write(13);
        } catch (IOException e) {
            Log.e(TAG, "ERROR Send Data");
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }


}
