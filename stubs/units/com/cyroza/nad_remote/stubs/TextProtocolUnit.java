package com.cyroza.nad_remote.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in amplifier state for the text protocol (C338 over the LAN, C368/C388 over Bluetooth).
 * "Key?" answers "Key=value", "Main?" answers every stored "Main." key, "Key=value" stores and
 * answers it, "Key+" and "Key-" step the value and answer it. A key with a list of choices steps
 * round that list; a number steps by one within its range. Unknown keys get no answer.
 */
public class TextProtocolUnit
{
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, List<String>> choices = new HashMap<>();
    private final Map<String, double[]> ranges = new HashMap<>();

    public synchronized void put(String key, String value)
    {
        values.put(key, value);
    }

    public synchronized String get(String key)
    {
        return values.get(key);
    }

    public void choices(String key, String... list)
    {
        choices.put(key, Arrays.asList(list));
    }

    public void range(String key, double min, double max)
    {
        ranges.put(key, new double[]{min, max});
    }

    public synchronized List<String> answer(String line)
    {
        List<String> out = new ArrayList<>();
        line = line.trim();
        if (line.endsWith("?"))
        {
            String key = line.substring(0, line.length() - 1);
            for (Map.Entry<String, String> e : values.entrySet())
            {
                if (key.equals("Main") ? e.getKey().startsWith("Main.") : e.getKey().equals(key))
                    out.add(e.getKey() + "=" + e.getValue());
            }
        }
        else if (line.contains("="))
        {
            String key = line.substring(0, line.indexOf('='));
            values.put(key, line.substring(line.indexOf('=') + 1));
            out.add(key + "=" + values.get(key));
        }
        else if ((line.endsWith("+") || line.endsWith("-")) && values.containsKey(line.substring(0, line.length() - 1)))
        {
            String key = line.substring(0, line.length() - 1);
            values.put(key, step(key, values.get(key), line.endsWith("+") ? 1 : -1));
            out.add(key + "=" + values.get(key));
        }
        return out;
    }

    private String step(String key, String value, int direction)
    {
        List<String> list = choices.get(key);
        if (list != null && list.contains(value))
            return list.get(Math.floorMod(list.indexOf(value) + direction, list.size()));
        double[] range = ranges.containsKey(key) ? ranges.get(key) : new double[]{-1e9, 1e9};
        double next = Math.max(range[0], Math.min(range[1], Double.parseDouble(value) + direction));
        return value.contains(".") ? String.valueOf(next) : String.valueOf((int) next);
    }
}
