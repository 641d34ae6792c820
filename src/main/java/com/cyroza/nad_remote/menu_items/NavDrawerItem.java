package com.cyroza.nad_remote.menu_items;

/**
 * One drawer entry: its name and its type, "Page" for a page or "Source" for an enabled source.
 */
public class NavDrawerItem
{
    private String name;
    private String type;

    public NavDrawerItem(String name, String type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
