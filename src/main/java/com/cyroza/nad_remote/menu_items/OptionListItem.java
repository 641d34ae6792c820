/*
 * Builds a group header plus one clickable row per label in cmdMap, where each label maps to the
 * value sent with cmd. A tap on a row sends that label's value. Update reads the unit's current
 * string for cmd, marks the row whose mapped value equals it and paints the others plain.
 */
package com.cyroza.nad_remote.menu_items;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;

import java.util.Iterator;
import java.util.Map;

public class OptionListItem extends MenuItem
{
    private String cmd;
    private Map<String, String> cmdMap;

    /**
     * Uses the enum constant's toString as the command string.
     */
    public OptionListItem(String category, Context mContext, ViewGroup mContainer, Remote.PROTOCOL_COMMANDS_AVR cmd, Map<String, String> cmdMap)
    {
        this(category, mContext, mContainer, cmd.toString(), cmdMap);
    }

    public OptionListItem(String category, Context mContext, ViewGroup mContainer, String cmd, Map<String, String> cmdMap)
    {
        this.cmd = cmd;
        this.cmdMap = cmdMap;

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mainLayout = mContainer.findViewById(R.id.mainLayout);

        View convertGroupView = inflater.inflate(R.layout.list_group, mainLayout, false);

        TextView lblListHeader = convertGroupView.findViewById(R.id.listTitle);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(category);
        setGroup(convertGroupView);

        //Create children
        for (String str: cmdMap.keySet() ) {

            // Rows appear in the key iteration order of cmdMap.
            View convertView = inflater.inflate(R.layout.list_item, mainLayout, false);
            TextView txtListChild = convertView
                    .findViewById(R.id.expandedListItem);

            txtListChild.setText(str);

            convertView.setOnClickListener(listClick);
            addEntry(convertView);
        }

        //For future updates
        setObject(cmdMap);
    }

    @Override
    public void Update()
    {
        // Requires NADUnit.curUnit to be set.
        Update(NADUnit.curUnit.getStringValue(cmd));
    }


    /**
     * curState must not be null, since equals is called on it. Example: with cmdMap holding "Low"
     * to "1" and "High" to "2" and curState "2", the High row gets the offset background and blue
     * bullet, and Low gets the plain background and white bullet. A row is matched through its
     * displayed label, so labels must stay the keys of cmdMap.
     */
    public void Update(String curState)
    {
        Iterator<Object> lst = getEntries().iterator();

        while(lst.hasNext())
        {
            View entry = (View)lst.next();

            TextView txtListChild = entry.findViewById(R.id.expandedListItem);
            LinearLayout ilayout = entry.findViewById(R.id.item_layout);
            ImageView image = entry.findViewById(R.id.image);


            if(curState.equals(cmdMap.get(txtListChild.getText().toString())))
            {
                ilayout.setBackgroundColor(ContextCompat.getColor(entry.getContext(), R.color.background_offset));
                txtListChild.setTypeface(null, Typeface.NORMAL);
                image.setImageResource(R.mipmap.ic_selection_bullet_blue);
            }else {
                ilayout.setBackgroundColor(ContextCompat.getColor(entry.getContext(), R.color.background));
                txtListChild.setTypeface(null, Typeface.NORMAL);
                image.setImageResource(R.mipmap.ic_selection_bullet_white);
            }
        }
    }

    /**
     * Looks up the tapped row's value by the text shown in it and sends it with cmd; the highlight
     * only moves when a later Update reads the new state.
     */
    private View.OnClickListener listClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView txtListChild = view.findViewById(R.id.expandedListItem);
            NADUnit.curUnit.sendCommand(cmd, cmdMap.get(txtListChild.getText()) );
        }
    };
}
