/*
 * Builds a group whose own view is an edit field with a label, so it has no child entries.
 * Focusing the field forces the soft keyboard open. Pressing the Done action sends the text with
 * sCmd and hides the keyboard, and a touch on the item's root view outside an EditText hides it
 * too.
 */
package com.cyroza.nad_remote.menu_items;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.nad_unit.NADUnit;

public class TextEditItem extends MenuItem
{
    private LinearLayout textLayout;
    private TextView vText;
    private EditText eText;
    private String sCmd;

    private String TAG="TextEditItem";

    private InputMethodManager mImMan;

    /**
     * category is the initial editable text and name the fixed label beside it.
     */
    public TextEditItem(String category, String name, Context mContext, ViewGroup mContainer, String tCmd)
    {
        sCmd = tCmd;

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textLayout =  (LinearLayout) inflater.inflate(R.layout.list_text_feild, mContainer, false);

        vText = textLayout.findViewById(R.id.textView);
        eText = textLayout.findViewById(R.id.nameText);

        //Use InputMethodManager to show and hide the keyboard
        mImMan = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        vText.setText(name);
        eText.setText(category);

        // The layout was inflated without attaching, so its root view at this point is the layout
        // itself, and the listener goes on it.
        onTapOutsideBehaviour(textLayout.getRootView());

        eText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                Log.e(TAG,"Focus:"+ hasFocus + " View:" +v);

                if(hasFocus)
                {
                    mImMan.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                }
            }
        });

        eText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                Log.e(TAG, "Edit done:" + eText.getText().toString());

                // Any other action returns false, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    NADUnit.curUnit.sendCommand(sCmd, eText.getText().toString());
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Because the field is the group view, it stays visible even while its group is collapsed.
        setGroup(textLayout);
        setObject(eText);
    }

    private void onTapOutsideBehaviour(View view)
    {
        Log.e(TAG, "Tap out");

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.e(TAG,"View:" + v);

                // The listener returns false, so the touch still reaches the view's own handling
                // after the keyboard is hidden.
                if( !(v instanceof EditText) )
                {
                    hideKeyboard();
                }

                return false;
            }
        });
    }

    //Hides software keyboard
    private void hideKeyboard()
    {
        Log.e(TAG, "Hide Keyboard");

        mImMan.hideSoftInputFromWindow(eText.getWindowToken(), 0);
    }
}
