/*
 * Adapts a list of menu items to an ExpandableListView. Group and child counts come from the list
 * and from each item's entries, and the views handed back are the items' own prebuilt group and
 * entry objects cast to View, so convertView is never used. Ids are plain positions, which is why
 * hasStableIds reports false.
 */
package com.cyroza.nad_remote.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.cyroza.nad_remote.menu_items.MenuItemInterface;

import java.util.List;

/**
 * Expandable list over menu items: each group is the item, shown by the item's group view, and
 * its children are the item's entries, shown as they are.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter
{
    private List<MenuItemInterface> items;

    /**
     * The context is not stored, and the list is kept by reference rather than copied, so the
     * adapter sees any later change made to it.
     */
    public ExpandableListAdapter(Context context, List<MenuItemInterface> items)
    {
        this.items = items;
    }

    @Override
    public int getGroupCount()
    {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return items.get(groupPosition).getEntries().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return items.get(groupPosition).getEntries().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Both view methods return the stored object as it is, so getGroup and every entry must
        // hold a View or the cast throws ClassCastException.
        return (View) items.get(groupPosition).getGroup();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        return (View) getChild(groupPosition, childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
