/*
 * Builds a header and one seek bar row whose centre label shows how far the unit's value for cmd
 * lies from mid. Dragging stores each new progress in the unit and relabels at once, but the
 * command is sent only when the finger lifts. Update pulls the unit's value back into the bar.
 */
package com.cyroza.nad_remote.menu_items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.nad_unit.NADUnit;

import java.util.Locale;

public class SlideBarItem extends MenuItem
{
    private String cmd;
    private String topEndOper;
    private String botEndOper;
    private String textCenter;
    private TextView cText;

    /**
     * Value treated as the neutral point of the bar.
     */
    private int mid;

    public SlideBarItem(String category, Context mContext, ViewGroup mContainer, String textCenter, String textLeft, String textRight, int mid, String botEndOper, String topEndOper, String cmd)
    {
        this.cmd = cmd;
        this.mid = mid;
        this.topEndOper = topEndOper;
        this.botEndOper = botEndOper;
        this.textCenter = textCenter;

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup mainLayout = mContainer.findViewById(R.id.mainLayout);

        LinearLayout slideLayout = (LinearLayout) inflater.inflate(R.layout.list_slider_item, mContainer, false);

        TextView lText = slideLayout.findViewById(R.id.text_l);
        TextView rText = slideLayout.findViewById(R.id.text_r);
        cText = slideLayout.findViewById(R.id.text_c);

        lText.setText(textLeft);
        rText.setText(textRight);

        // Needs NADUnit.curUnit set, and cText assigned just above, before the label can be
        // filled.
        updateCenterText(cmd);

        View convertGroupView = inflater.inflate(R.layout.list_group, mainLayout, false);
        TextView lblListHeader = convertGroupView.findViewById(R.id.listTitle);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(category);
        setGroup(convertGroupView);

        SeekBar seekBar = slideLayout.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(seekListener);

        addEntry(slideLayout);

        // Update casts the stored object back to SeekBar, so it must stay the seek bar.
        setObject(seekBar);
    }

    /**
     * textCenter is a format string given the absolute distance from mid; values above mid get
     * topEndOper in front, values below get botEndOper, and mid itself gets no prefix. Example:
     * with mid 10, value 13 formats topEndOper plus textCenter with 3, value 7 formats botEndOper
     * plus textCenter with 3, and value 10 formats textCenter with 0.
     */
    public void updateCenterText(String key)
    {
        if (Math.abs(NADUnit.curUnit.getIntValue(key) - mid) == 0) {

            cText.setText(String.format(Locale.getDefault(), textCenter,
                    Math.abs(NADUnit.curUnit.getIntValue(key) - mid)));

        } else if (NADUnit.curUnit.getIntValue(key) > mid) {
            cText.setText(String.format(Locale.getDefault(), topEndOper + textCenter,
                    Math.abs(NADUnit.curUnit.getIntValue(key) - mid)));
        } else {
            cText.setText(String.format(Locale.getDefault(), botEndOper + textCenter,
                    Math.abs(NADUnit.curUnit.getIntValue(key) - mid)));
        }
    }

    /**
     * When the progress changes, setting it fires onProgressChanged, which writes the same value
     * back to the unit and refreshes the label; no command is sent because no drag ends.
     */
    @Override
    public void Update() {
            ((SeekBar) getObject()).setProgress(NADUnit.curUnit.getIntValue(cmd));
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            NADUnit.curUnit.setValue(cmd, String.valueOf(progress));
            updateCenterText(cmd);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            NADUnit.curUnit.sendCommand(cmd, String.valueOf(seekBar.getProgress()));
        }

    };
}
