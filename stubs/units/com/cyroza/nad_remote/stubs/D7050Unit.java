package com.cyroza.nad_remote.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Stand-in D7050 on port 50001: binary frames "00 01 len cmd value". A query (cmd 2, value = a
 * message code) answers that message's value, the version (code 11) in three bytes; any other
 * message stores its value and answers it. Announced as a _JB2XiOSApp service.
 */
public class D7050Unit extends LanUnit
{
    public final int[] values = new int[14];
    public final byte[] version = {1, 4, 2};

    public D7050Unit(String name, int port)
    {
        super(name, port);
        values[3] = 0;    // source
        values[4] = 100;  // volume, half dB steps from -90
        values[9] = 1;    // power on
        values[10] = 0;   // mute off
    }

    public static D7050Unit announced(String name) throws IOException
    {
        D7050Unit unit = new D7050Unit(name, 50001);
        unit.start();
        unit.announce("_JB2XiOSApp._tcp.local.", Collections.emptyMap());
        return unit;
    }

    @Override
    protected void serve(InputStream stream, OutputStream out) throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        while (true)
        {
            if (in.readUnsignedByte() != 0 || in.readUnsignedByte() != 1)
                continue;
            byte[] body = new byte[in.readUnsignedByte()];
            in.readFully(body);
            if (silent || body.length < 2)
                continue;
            int cmd = body[0] & 0xFF, value = body[1] & 0xFF;
            if (cmd == 2 && value == 11)
                out.write(new byte[]{0, 1, 4, 11, version[0], version[1], version[2]});
            else if (cmd == 2 && value < values.length)
                out.write(new byte[]{0, 1, 2, (byte) value, (byte) values[value]});
            else if (cmd < values.length)
            {
                values[cmd] = value;
                out.write(new byte[]{0, 1, 2, (byte) cmd, (byte) value});
            }
            out.flush();
        }
    }
}
