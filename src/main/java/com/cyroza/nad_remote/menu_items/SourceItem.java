/*
 * Holds a source's display name, its input name and an enabled flag kept as an int; the one- and
 * two-argument constructors set enabled to 1.
 */
package com.cyroza.nad_remote.menu_items;

public class SourceItem
{
    private String name;
    private String input;
    private int enabled;

    /**
     * Leaves input null and enabled at 0.
     */
    public SourceItem()
    {
        name = "Source";
    }

    public SourceItem(String source)
    {
        this.name = source;
        this.input = source;
        this.enabled = 1;
    }

    /**
     * The first argument becomes the name and the second the input.
     */
    public SourceItem(String input, String source)
    {
        this.name = input;
        this.input = source;
        this.enabled = 1;
    }

    public SourceItem(String name, String input, int enabled)
    {
        this.name = name;
        this.input = input;
        this.enabled = enabled;
    }

    public String getSourceName()
    {
        return this.name;
    }

    public void setSourceName(String name)
    {
        this.name = name;
    }

    public String getInputName()
    {
        return this.input;
    }

    public void setInputName(String input)
    {
        this.input = input;
    }

    public int getEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(int enabled)
    {
        this.enabled = enabled;
    }
}
