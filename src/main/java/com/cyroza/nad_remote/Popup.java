/*
 * Shows a centered popup saying that the connected unit needs a firmware update, with the model
 * and installed version from NADUnit.curUnit. oldVersionPopup() stores the activity and anchor
 * frame in fields and builds the window on the UI thread. The two button listeners read those
 * fields later. Close only dismisses the popup; View dismisses it and opens a download page in a
 * browser, chosen by model.
 */
package com.cyroza.nad_remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroza.nad_remote.nad_unit.NADUnit;

public class Popup
{
    private Button closeButton;
    private Button viewButton;
    private PopupWindow mPopupWindow;
    private Activity mActivity;
    private FrameLayout mMainFrame;
    private String TAG = "Popup";

    public void oldVersionPopup(Activity activity, FrameLayout mainFrame)
    {
        mMainFrame = mainFrame;
        mActivity = activity;

        // PopupWindow and view work must happen on the UI thread. runOnUiThread runs the block at
        // once when called on that thread and posts it otherwise.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                //Inflate Layout

                LayoutInflater mLayoutInflater = (LayoutInflater) mActivity.getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View customView = mLayoutInflater.inflate(R.layout.popup, null);

                mPopupWindow = new PopupWindow(
                        customView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    mPopupWindow.setElevation(5.0f);
                }

                // Focusable, so the popup receives input, including back to dismiss it.
                mPopupWindow.setFocusable(true);

                TextView popUpMsgText = customView.findViewById(R.id.popupText);

                closeButton = customView.findViewById(R.id.CloseButton);
                viewButton = customView.findViewById(R.id.ViewButton);
                // Set a click listener for the close button
                closeButton.setOnClickListener(myCloseClickListener);
                viewButton.setOnClickListener(myViewClickListener);

                // Built as HTML so the first and last lines render bold. NADUnit.curUnit must be
                // non-null here.
                String msg = "<b>PLEASE UPDATE!</b><br><br>The app is not able to use all features until your "
                        + NADUnit.curUnit.getModel()
                        + " has been updated." +
                        "<br>Current version installed: "
                        + NADUnit.curUnit.getVersion()
                        + "<br><b>Hit view to see what you're missing!</b>";

                popUpMsgText.setText(Html.fromHtml(msg));

                mPopupWindow.showAtLocation(mMainFrame, Gravity.CENTER, 0, 0);
            }
        });
    }

  private View.OnClickListener myCloseClickListener = new View.OnClickListener()
   {
       @Override
       public void onClick(View v) {
           // Dismiss the popup window
           mPopupWindow.dismiss();
       }
   };



   private View.OnClickListener myViewClickListener = new View.OnClickListener()
    {
       @Override
       public void onClick(View v)
       {
           mPopupWindow.dismiss();
           String url = "http://www.vendor.example/software";
           // The checks run in order, so a model containing both names ends on the second page. A
           // model containing neither keeps the general page.
           if(NADUnit.curUnit.getModel().contains("C368"))
           {
               url = "http://vendor.example/product/c-368/#downloads";
           }
           if(NADUnit.curUnit.getModel().contains("C388"))
           {
               url = "http://vendor.example/product/c-388/#downloads";
           }

           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

           // Starts the viewer in a new task.
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

           mActivity.startActivity(intent);
       }
   };

}
