/*
 * Feeds each CR-ended line it reads to the state and flushes all of that line's answers together;
 * while silent it still reads lines but answers none.
 */
package com.cyroza.nad_remote.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in C338 on port 30001: text commands ending in CR, each answered with "Key=value" lines
 * ending in LF. Announced as a Google Cast service whose TXT record holds the model and name.
 */
public class C338Unit extends LanUnit
{
    public final TextProtocolUnit state = new TextProtocolUnit();

    public C338Unit(String name, int port)
    {
        super(name, port);
        state.put("Main.Power", "On");
        state.put("Main.Mute", "Off");
        state.put("Main.Source", "Stream");
        state.put("Main.Volume", "-40.0");
        state.put("Main.Version", "1.80");
        state.put("Main.Model", "NAD C338");
        state.put("Main.AutoSense", "On");
        state.put("Main.AutoStandby", "Off");
        state.put("Main.Bass", "Off");
        state.put("Main.Brightness", "2");
        state.put("Main.AnalogGain", "0");
        state.choices("Main.Source", "Stream", "Wireless", "TV", "Phono", "Coax1", "Coax2", "Opt1", "Opt2");
        state.range("Main.Volume", -80, 12);
    }

    public static C338Unit announced(String name) throws IOException
    {
        C338Unit unit = new C338Unit(name, 30001);
        unit.start();
        Map<String, String> txt = new HashMap<>();
        txt.put("md", "NAD C338");
        txt.put("fn", name);
        unit.announce("_googlecast._tcp.local.", txt);
        return unit;
    }

    @Override
    protected void serve(InputStream in, OutputStream out) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
        String line;
        while ((line = reader.readLine()) != null)
        {
            if (silent)
                continue;
            for (String answer : state.answer(line))
                out.write((answer + "\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }
}
