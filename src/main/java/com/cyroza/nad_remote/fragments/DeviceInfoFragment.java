/*
 * Shows the current unit's firmware version and, if the unit allows it, an editable name field
 * whose text is sent to the unit as a MSG_BT_NAME command when the keyboard's Done action fires.
 * onCreateView sets eText and mActivity, and hideKeyboard uses both, so every keyboard-hiding path
 * (focus loss, a tap on the info layout, Done, detach) depends on the view having been created.
 * onResume reloads the name from the unit each time the page comes back.
 */
package com.cyroza.nad_remote.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.nad_remote.MainActivity;
import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;

public class DeviceInfoFragment extends Fragment {
    private EditText eText;
    private MainActivity mActivity;

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                hideKeyboard();
            }
        }
    };

    /**
     * Handles only the Done action, returning true so the keyboard treats it as consumed; other
     * actions return false and get default handling.
     */
    private TextView.OnEditorActionListener textAction = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The trimmed check alone covers both tests: "   " trims to empty, so the unit's
                // existing name is sent back instead of a blank name.
                if(!(eText.getText().toString().isEmpty() || eText.getText().toString().trim().isEmpty())) {
                    NADUnit.curUnit.sendCommand(Remote.PROTOCOL_COMMANDS_AVR.MSG_BT_NAME.toString(), eText.getText().toString());
                }
                else {
                    NADUnit.curUnit.sendCommand(Remote.PROTOCOL_COMMANDS_AVR.MSG_BT_NAME.toString(), NADUnit.curUnit.getName());
                }
                hideKeyboard();
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void onTapOutsideBehaviour(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so the layout still gets its normal
                // touch handling after the keyboard is hidden.
                return false;
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager mImMan = (InputMethodManager) mActivity.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mImMan.hideSoftInputFromWindow(eText.getWindowToken(), 0);
        // Clearing focus makes the field lose focus, which also fires focusListener.
        eText.clearFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_device_info, container, false);
        RelativeLayout eTextLayout = rootView.findViewById(R.id.editTextLayout);
        LinearLayout lLayout = rootView.findViewById(R.id.info_layout);
        onTapOutsideBehaviour(lLayout);
        TextView mVersion = rootView.findViewById(R.id.firmware_version);
        eText = rootView.findViewById(R.id.nameText);
        if (NADUnit.curUnit.editableName()) {
            eText.setVisibility(View.VISIBLE);
            eText.setOnEditorActionListener(textAction);
            eText.setText(NADUnit.curUnit.getName());
            eText.setOnFocusChangeListener(focusListener);
        } else {
            // When the name is not editable, the field's whole container is hidden, but eText is
            // still bound, so onResume and hideKeyboard can still use it.
            eTextLayout.setVisibility(View.GONE);
        }

        mVersion.setText(NADUnit.curUnit.displayVersion());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        eText.setText(NADUnit.curUnit.getName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hideKeyboard();
    }
}
