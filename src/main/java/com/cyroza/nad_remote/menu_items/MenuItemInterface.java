/*
 * Contract for a list item: one group object, an ordered list of child entries, one extra object
 * and Update to refresh them.
 */
package com.cyroza.nad_remote.menu_items;

import java.util.ArrayList;

public interface MenuItemInterface
{
    public void Update();

    public void addEntry(Object entry);

    public void setObject(Object object);

    public Object getObject();
    public ArrayList<Object> getEntries();

    public void setGroup(Object group);

    public Object getGroup();
}
