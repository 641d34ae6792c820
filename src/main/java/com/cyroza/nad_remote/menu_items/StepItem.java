/*
 * Builds a header and one row with minus and plus buttons around a text showing the unit's value
 * for cmd. A press on either button sends "-" or "+" with cmd and leaves the shown text alone. The
 * new value appears only when Update reads the unit's string again.
 */
package com.cyroza.nad_remote.menu_items;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.nad_unit.NADUnit;

public class StepItem extends MenuItem
{

    /**
     * Set only in the constructor and then rewritten by each Update.
     */
    private TextView textItem;
    private String cmd;
    private ImageButton leftButton;
    private ImageButton rightButton;

    private String TAG= "StepItem";

    /**
     * Unlike the other items, setObject is never called here, so getObject returns null.
     */
    public StepItem(String category, Context mContext, ViewGroup mContainer, String cmd)
    {
        this.cmd = cmd;

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mainLayout = mContainer.findViewById(R.id.mainLayout);

        View convertGroupView = inflater.inflate(R.layout.list_group, mainLayout, false);

        TextView lblListHeader = convertGroupView.findViewById(R.id.listTitle);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(category);
        setGroup(convertGroupView);

        // The row has no click listener of its own; only its two buttons send commands.
        View convertView = inflater.inflate(R.layout.list_step_item, mainLayout, false);

        leftButton = convertView.findViewById(R.id.leftButton);
        rightButton = convertView.findViewById(R.id.rightButton);
        textItem = convertView.findViewById(R.id.stepValue);

        leftButton.setOnTouchListener(leftButtonPress);
        rightButton.setOnTouchListener(rightButtonPress);

        addEntry(convertView);
    }


    @Override
    public void Update()
    {
        // Requires NADUnit.curUnit to be set.
        Update(NADUnit.curUnit.getStringValue(cmd));
    }

    /**
     * Shows curState as given, without any formatting.
     */
    public void Update(String curState) {
        textItem.setText(curState);
    }

    /**
     * Called for each touch event of a press (down, any moves, up); only the press itself sends
     * "+", so a tap sends it once. Returning false leaves the event to the button's own handling.
     */
    private View.OnTouchListener rightButtonPress = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            Log.e(TAG, "Right Button");
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                NADUnit.curUnit.sendCommand(cmd, "+");
            return false;
        }
    };

    /**
     * Same as the right button but sends "-", once per tap.
     */
    private View.OnTouchListener leftButtonPress = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            Log.e(TAG, "Left Button");
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                NADUnit.curUnit.sendCommand(cmd, "-");
            return false;
        }
    };

}
