/*
 * Shows the receiver's power, mute, volume and current source, and turns button presses into
 * commands sent through NADUnit.curUnit; every click does nothing while no unit is set. UpdateData
 * repaints every view from the unit's stored values. It runs at the end of onCreateView and
 * whenever the local "DataChangedNotification" broadcast carries "Message Received" and the unit
 * reports ready. Two CustomTimers shape volume dragging: one allows at most one drag command per
 * 300 ms, the other keeps UpdateData from moving the thumb for 400 ms and then sends the bar's
 * final position. onCreate must run before the view exists, because it creates those timers and
 * registers the receiver that onDestroy removes.
 */
package com.cyroza.nad_remote.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyroza.nad_remote.CustomTimer;
import com.cyroza.nad_remote.MainActivity;
import com.cyroza.nad_remote.MyHandlerInterface;
import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.menu_items.SourceItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote.PROTOCOL_COMMANDS_AVR;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//----------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------
public class RemoteFragment extends Fragment {
    private String TAG = "RemoteFragment";     // For debugging purposes
    /**
     * Set in onCreateView and used as the Context for loading the drawables and creating dot
     * ImageViews, so sourceDotLogic and the images depend on onCreateView having run.
     */
    private MainActivity mActivity;
    /**
     * Kept across onCreateView calls so the same inflated layout is reused; the broadcast receiver
     * also checks it for null so no update runs before the first inflate.
     */
    private View rootView = null;

    private TextView sourceTextView;      // main views to display information to user
    private TextView inputTextView;  // main views to display information to user
    private TextView volumeTextView; // main views to display information to user
    private ImageButton powerButton;
    private ImageButton muteButton;
    private SeekBar volumeSeekBar;
    private LinearLayout dotLayout;
    /**
     * Pool of dot ImageViews reused by sourceDotLogic; it grows to the largest number of enabled
     * sources seen and never shrinks, and surplus dots are only hidden.
     */
    private List<ImageView> sourceDot = new ArrayList<>();
    /**
     * Width and height fill the parent with weight 1, so every dot gets an equal slice of the row;
     * this one instance is shared by all dots.
     */
    private LinearLayout.LayoutParams dotParams;

    private Drawable sourceActiveImage;
    private Drawable sourceDefaultImage;
    private Drawable powerRedImage;
    private Drawable powerAmberImage;
    private Drawable powerBlueImage;
    private Drawable muteOffImage;
    private Drawable muteOnImage;

    /**
     * While running, further drag commands are dropped; it is restarted for 300 ms after each
     * command sent from the seek bar.
     */
    private CustomTimer myVolumeChangeTimer;
    /**
     * Runs while the user drags; its expiry calls volumeBarUpdateHandler, and UpdateData leaves
     * the thumb alone until then.
     */
    private CustomTimer myVolumeBarUpdateTimer;



    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private SeekBar.OnSeekBarChangeListener volumeChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves are acted on. setProgress in UpdateData also triggers this callback,
            // but with fromUser false, so the unit's own volume is not echoed back. While the 300
            // ms timer runs, further moves are dropped; for example, dragging from 40 to 50 within
            // 300 ms sends only the first step, and the bar timer later sends 50.
            if(NADUnit.curUnit !=null)
                if(!myVolumeChangeTimer.isRunning() && fromUser) {
                    // Logs how far the bar is from the unit's stored volume, not the value that is
                    // sent.
                    Log.d(TAG, "Sending Volume command:" + Math.abs(progress-NADUnit.curUnit.getVolume()));
                    // Sends the bar position as an absolute level, always with MSG_VOLUME.
                    NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString(), Integer.toString(progress));
                    myVolumeChangeTimer.resetTimer(300);
                    // The 400 ms bar timer blocks UpdateData from moving the thumb mid-drag. Its
                    // handler, volumeBarUpdateHandler, resends the bar's position, so a step
                    // dropped during the 300 ms window is still sent.
                    myVolumeBarUpdateTimer.resetTimer(400);
                }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {    }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private MyHandlerInterface volumeBarUpdateHandler = new MyHandlerInterface() {
                @Override
                public void onHandle(Object obj) {
                    // Runs when the 400 ms bar timer expires and sends the bar's current progress;
                    // getUseOldVol picks MSG_VOLUME or MSG_VOLUME_SHORT as the command.
                    if(NADUnit.curUnit!=null) {
                        if(NADUnit.curUnit.getUseOldVol())
                            NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString(), Integer.toString(volumeSeekBar.getProgress()));

                        else
                            NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_VOLUME_SHORT.toString(), Integer.toString(volumeSeekBar.getProgress()));
                    }
                            }
            };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private View.OnClickListener muteButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NADUnit.curUnit !=null) {
                // Any mute value other than "On", including an unknown one, sends "On". The icon
                // is not changed here; it follows the unit's reply through UpdateData.
                if (NADUnit.curUnit.getStringValue(PROTOCOL_COMMANDS_AVR.MSG_MUTE).equals("On"))
                    NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_MUTE.toString(), "Off");
                else
                    NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_MUTE.toString(), "On");
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private View.OnClickListener volumeUpClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends a relative step; the new level reaches the bar and dB label only after the
            // unit's reply triggers UpdateData.
            if(NADUnit.curUnit !=null)
                NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString(), "+");
        }
    };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private View.OnClickListener volumeDownClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NADUnit.curUnit !=null)
                NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_VOLUME.toString(), "-");
        }
    };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private View.OnClickListener sourceLeftClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NADUnit.curUnit != null) {
                Log.d(TAG,"sourceLeftClicked");
                // "-" and "+" step the unit to the previous or next input; the labels and dots
                // change only after the reply is processed.
                NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_SOURCE.toString(), "-");
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private View.OnClickListener sourceRightClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NADUnit.curUnit !=null) {
                Log.d(TAG,"sourceRightClicked");
                NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_SOURCE.toString(), "+");
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private View.OnClickListener powerButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NADUnit.curUnit !=null) {
                Log.d(TAG,"Power button Clicked");
                // Same toggle rule as mute: anything but "On" sends "On".
                if(NADUnit.curUnit.getStringValue(PROTOCOL_COMMANDS_AVR.MSG_POWER).equals("On"))
                    NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_POWER.toString(), "Off");
                else
                    NADUnit.curUnit.sendCommand(PROTOCOL_COMMANDS_AVR.MSG_POWER.toString(), "On");

                // Red marks a pending change. UpdateData replaces it with blue for "On" or amber
                // for "Off", and leaves it red for any other value.
                powerButton.setImageDrawable(powerRedImage);
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private boolean bTouchIsOnThumb;
    //Only allow sliders to be moved via the slider thumb button
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = (MainActivity)getActivity();

        if(rootView == null)    // will prevent this from being recreated when returning to this fragment
            rootView = inflater.inflate(R.layout.fragment_remote, container, false);

        // Looked up again on each call; with a reused rootView these are the same views, and the
        // listeners below are simply bound to them again.
        inputTextView = rootView.findViewById(R.id.inputTextView);
        sourceTextView = rootView.findViewById(R.id.sourceTextView);

        volumeTextView = rootView.findViewById(R.id.volumeTextView);

        powerButton = rootView.findViewById(R.id.powerbutton);
        ImageButton sourceLeftButton = rootView.findViewById(R.id.sourceLeftButton);
        ImageButton sourceRightButton = rootView.findViewById(R.id.sourceRightButton);
        ImageButton volumeDownButton = rootView.findViewById(R.id.volumeDownButton);
        ImageButton volumeUpButton = rootView.findViewById(R.id.volumeUpButton);
        muteButton = rootView.findViewById(R.id.muteButton);

        volumeSeekBar = rootView.findViewById(R.id.volumeBar);

        dotLayout = rootView.findViewById(R.id.source_dots);

        powerButton.setOnClickListener(powerButtonClicked);
        sourceLeftButton.setOnClickListener(sourceLeftClicked);
        sourceRightButton.setOnClickListener(sourceRightClicked);
        volumeUpButton.setOnClickListener(volumeUpClicked);
        volumeDownButton.setOnClickListener(volumeDownClicked);
        muteButton.setOnClickListener(muteButtonClicked);
        volumeSeekBar.setOnSeekBarChangeListener(volumeChanged);

        // Loaded once per view creation and reused by UpdateData and sourceDotLogic rather than
        // loaded on each update.
        sourceActiveImage = ContextCompat.getDrawable(mActivity,R.mipmap.ic_source_breadcrumb_active);
        sourceDefaultImage = ContextCompat.getDrawable(mActivity,R.mipmap.ic_source_breadcrumb);
        powerRedImage = ContextCompat.getDrawable(mActivity,R.mipmap.ic_power_button_red);
        powerAmberImage = ContextCompat.getDrawable(mActivity,R.mipmap.ic_power_button_amber);
        powerBlueImage = ContextCompat.getDrawable(mActivity,R.mipmap.ic_power_button_blue);
        muteOffImage = ContextCompat.getDrawable(mActivity,R.mipmap.ic_mute);
        muteOnImage = ContextCompat.getDrawable(mActivity,R.mipmap.ic_mute_active);


        dotParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);



        // Returning true swallows the event so the SeekBar never sees it. Only gestures that start
        // on the thumb reach the SeekBar, so a tap on the track cannot make the volume jump.
        volumeSeekBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean bConsumeTouchEvent = false;
                // Below API 16 the thumb drawable cannot be read, so every touch is passed
                // through.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // MOVE and UP are decided by the flag their gesture's DOWN set; a DOWN is
                    // decided by where it lands.
                    if (!bTouchIsOnThumb)
                        bConsumeTouchEvent = true;
                    else
                    {
                        bConsumeTouchEvent = false;
                    }

                    // An UP ends the gesture and sets the flag back to true for the next one; the
                    // UP itself was already decided above by the flag its DOWN left.
                    if ((event.getAction() != MotionEvent.ACTION_MOVE) && (event.getAction() == MotionEvent.ACTION_UP))
                    {
                        bTouchIsOnThumb = true;
                    }
                    else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // The DOWN's coordinates are checked against the thumb's bounds. A hit
                        // leaves the gesture to the SeekBar; a miss swallows it and every MOVE and
                        // UP after it.
                        final Drawable mThumb = volumeSeekBar.getThumb();
                        Rect thumbRect = mThumb.getBounds();
                        if (thumbRect.contains((int)event.getX(), (int)event.getY()))
                        {
                            bTouchIsOnThumb = true;
                            bConsumeTouchEvent = false;
                        }
                        else
                        {
                            bTouchIsOnThumb = false;
                            bConsumeTouchEvent = true;
                        }
                    }
                }
                return bConsumeTouchEvent;
                } });

        // Fills the views from the unit's current state so the screen is correct before the first
        // broadcast arrives.
        UpdateData();
        // Inflate the layout for this fragment
        return rootView;
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private void sourceDotLogic(){
        // count is the number of enabled sources seen so far, and so the next dot position; index
        // is the dot position of the current source and stays 0 if the current source has no
        // enabled dot.
        int count = 0,index = 0;
        // Stays true only while no enabled source has been found; if it is still true at the end,
        // the row is hidden.
        boolean bShowDotLayout=true;

        // quick exit if nadunit does not exist
        if(NADUnit.curUnit==null)
            return;

        // Pooled dots must be detached before addView, since a view that still has a parent cannot
        // be added again.
        dotLayout.removeAllViews();
        dotLayout.setVisibility(View.VISIBLE);

        // Hides every pooled dot; the loop below shows again only those it reuses, while newly
        // created ImageViews start visible.
        for(int i=0;i<sourceDot.size();i++)
            sourceDot.get(i).setVisibility(View.GONE);

        // Example: enabled sources 0, 2, 3 and 5 with current source 3 give four dots and index 2;
        // dot 2 is active at 0.5, dots 1 and 3 are set to 0.2 below, and dot 0 stays at 0.1.
        for(int i =0;i< NADUnit.curUnit.getMaxSource();i++) {
            if(NADUnit.curUnit.getSources().get(i).getEnabled()!=0){
                bShowDotLayout =false;
                if(count>=sourceDot.size())
                    sourceDot.add(new ImageView(mActivity));
                else
                    sourceDot.get(count).setVisibility(View.VISIBLE);

                dotLayout.addView(sourceDot.get(count)); // adding new dot to linear layout

                // Compares the source number i, not the dot position, with the unit's current
                // source.
                if(i == NADUnit.curUnit.getIntValue(PROTOCOL_COMMANDS_AVR.MSG_SOURCE)){
                    index=count;
                    sourceDot.get(count).setImageDrawable(null);
                    sourceDot.get(count).setImageDrawable(sourceActiveImage);
                    // Scale sets the relative dot size: 0.5 for the current source, 0.1 for the
                    // rest, and 0.2 for its neighbours, which are set after the loop.
                    sourceDot.get(count).setScaleX(0.5f);
                    sourceDot.get(count).setScaleY(0.5f);
                }
                else
                {
                    sourceDot.get(count).setImageDrawable(null);
                    sourceDot.get(count).setImageDrawable(sourceDefaultImage);
                    sourceDot.get(count).setScaleX(0.1f);
                    sourceDot.get(count).setScaleY(0.1f);
                }
                sourceDot.get(count).setLayoutParams(dotParams);
                count++;
            }
        }

        if (bShowDotLayout) // hide dot layout if there are no sources.
            dotLayout.setVisibility(View.GONE);
        else {
            // increase the size of the drawable dots one smaller to the left and right of the main dot
            if (sourceDot.size() > index+1) {
                // Enlarges the dot just right of the current one; the block below does the same
                // for the dot just left of it.
                sourceDot.get(index + 1).setScaleX(0.2f);
                sourceDot.get(index + 1).setScaleY(0.2f);
                sourceDot.get(count - 1).setLayoutParams(dotParams);
            }
            if (index - 1 >= 0) {
                sourceDot.get(index - 1).setScaleX(0.2f);
                sourceDot.get(index - 1).setScaleY(0.2f);
                sourceDot.get(count - 1).setLayoutParams(dotParams);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private void UpdateData()
    {
        // Perform try check to prevent crashing if there is a null
        if(NADUnit.curUnit != null) {
            // A NullPointerException from any missing value ends the update early and is only
            // logged, so views after the failing line keep their old content.
            try {
                // Show power button color based on current state
                if (NADUnit.curUnit.getStringValue(PROTOCOL_COMMANDS_AVR.MSG_POWER).equals("On"))
                    powerButton.setImageDrawable(powerBlueImage);
                else if (NADUnit.curUnit.getStringValue(PROTOCOL_COMMANDS_AVR.MSG_POWER).equals("Off"))
                    powerButton.setImageDrawable(powerAmberImage);

                //show current volume in dB
                volumeTextView.setText(String.format(Locale.getDefault(), "%.1f dB", NADUnit.curUnit.getDisplayVolume()));

                // show current mute state
                if (NADUnit.curUnit.getStringValue(PROTOCOL_COMMANDS_AVR.MSG_MUTE).equals("On"))
                    muteButton.setImageDrawable(muteOnImage);
                else if (NADUnit.curUnit.getStringValue(PROTOCOL_COMMANDS_AVR.MSG_MUTE).equals("Off"))
                    muteButton.setImageDrawable(muteOffImage);

                //show current input source

                String sourceName = "";
                // Defaults used when the current source number is outside the source list: an
                // empty source name and the label "Source".
                String inputName = "Source";

                // Both checks keep get() inside the list; when the number is out of range, the
                // dots are not redrawn and the labels fall back to the defaults.
                if (NADUnit.curUnit.getSources().size() > NADUnit.curUnit.getIntValue(PROTOCOL_COMMANDS_AVR.MSG_SOURCE))
                    if (NADUnit.curUnit.getIntValue(PROTOCOL_COMMANDS_AVR.MSG_SOURCE) >= 0) {
                        // update sources
                        sourceName = NADUnit.curUnit.getSources().get(NADUnit.curUnit.getIntValue(PROTOCOL_COMMANDS_AVR.MSG_SOURCE)).getSourceName();
                        inputName = NADUnit.curUnit.getSources().get(NADUnit.curUnit.getIntValue(PROTOCOL_COMMANDS_AVR.MSG_SOURCE)).getInputName();

                        // show the standard label when the source name equals the input name
                        if(sourceName.equals(inputName)) {
                            inputName = "Source";

                        }

                        //doing for each source in source list, if enabled create a dot on the drawable
                        sourceDotLogic();



                    }

                // Set even when the range check failed, so an out-of-range source clears the name.
                sourceTextView.setText(sourceName);
                inputTextView.setText(inputName);

                //Update volume changer bar if bar is not being touched
                if (!myVolumeBarUpdateTimer.isRunning()) {
                    // setProgress reports fromUser false to volumeChanged, so this does not send a
                    // command back to the unit.
                    volumeSeekBar.setProgress(NADUnit.curUnit.getVolume());
                }
            }catch(NullPointerException e){
                Log.e(TAG,"Null pointer caught");
                e.printStackTrace();

            }
        }

    }


    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "RemoteFragment onCreate");
        // Registered here and removed in onDestroy, so the receiver works for the fragment's whole
        // life, not just while its view is shown.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("DataChangedNotification"));
        // The timers are created before onCreateView attaches the listeners and handler that use
        // them.
        myVolumeChangeTimer = new CustomTimer();
        myVolumeBarUpdateTimer = new CustomTimer();
        // When the bar timer expires, it sends the bar's position through volumeBarUpdateHandler.
        myVolumeBarUpdateTimer.setHandlerListener(volumeBarUpdateHandler);

    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "HAS BEEN DETACHED!");
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // Only "Message Received" triggers an update, and nothing runs before the layout is
            // inflated or while the unit is not ready.
            if (message.contains("Message Received")) {
                if((rootView != null) && (NADUnit.curUnit!=null)){
                    if(NADUnit.curUnit.isReady())
                        UpdateData();
                }
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

}
