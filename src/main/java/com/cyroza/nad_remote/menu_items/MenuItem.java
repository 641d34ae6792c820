/*
 * Base menu item that stores a group view, an ordered list of child entries and one extra object,
 * which subclasses build and refresh; Update does nothing here.
 */
package com.cyroza.nad_remote.menu_items;

import java.util.ArrayList;

public class MenuItem implements MenuItemInterface
{
    private Object object;
    private Object groupObject;
    /**
     * Returned by getEntries as this same list, not a copy.
     */
    private ArrayList<Object> entries = new ArrayList<>();

    @Override
    public void Update() {
    }


    @Override
    public void addEntry(Object entry) {
        entries.add(entry);
    }

    @Override
    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public ArrayList<Object> getEntries() {
        return entries;
    }

    @Override
    public void setGroup(Object group) {
        this.groupObject = group;
    }

    @Override
    public Object getGroup() {
        return groupObject;
    }

    @Override
    public Object getObject() {
        return object;
    }

}
