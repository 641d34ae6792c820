package com.cyroza.nad_remote.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.nad_remote.MainActivity;
import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.menu_items.SourceItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;

import java.util.List;

/**
 * Adapter for the source list. The label combines input and source name, with enabled sources in
 * white and disabled ones in grey.
 */
public class SourceListAdapter extends ArrayAdapter<SourceItem> {

    private String TAG = "SourceListAdapter";
    private Context mContext;
    private MainActivity mActivity;
    private int id;
    private List<SourceItem> items;
    private TextView text;
    private ImageView image;
    private String name;
    private String input;
    private View mView;

    /**
     * Constructor for SourceListAdapter Class
     * Used when adapting the source item list to the source list
     *
     * @param context context
     * @param textViewResourceId view id
     * @param list list of source items
     */
    public SourceListAdapter(Context context, int textViewResourceId, List<SourceItem> list) {
        super(context, textViewResourceId, list);
        // The context must be a MainActivity; any other context throws ClassCastException here.
        mActivity = (MainActivity) context;
        mContext = context;
        id = textViewResourceId;
        items = list;
    }

    /**
     * Used to map the data to corresponding view items and return the view.
     *
     * @param position position of list item to be set in view
     * @param v the view
     * @param parent parent view group
     * @return view set with corresponded data.
     */
    @NonNull
    @Override
    public View getView(final int position, View v, @NonNull ViewGroup parent) {
        mView = v;
        // Get source name and input name
        name = items.get(position).getSourceName();
        input = items.get(position).getInputName();
        if (mActivity != null) {
            // getView is called on the UI thread, where runOnUiThread runs the Runnable at once.
            // So mView is inflated and filled before it is returned below, and the Runnable reads
            // name, input and mView as set just above.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The label is "input - name", e.g. "Optical 1 - TV", or only the input when
                    // both are equal. Enabled state is read from NADUnit.curUnit by the same
                    // position, so items must be in the same order as the unit's source list, and
                    // only a value of exactly 1 counts as enabled.
                    if(mView == null ) {
                        // Inflate the item with correct layout
                        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        mView = vi.inflate(id, null);
                    }

                    // Connect text view to layout variable
                    text = mView.findViewById(R.id.text_item);
                    // Connect image view to layout variable
                    image = mView.findViewById(R.id.image);
                    // If name is not the same as input name set item label
                    if(!input.equals(name))
                        text.setText(input + " - " + name);
                    else
                        text.setText(input);


                    // If source is enabled
                    if(NADUnit.curUnit.getSources().get(position).getEnabled() == 1) {
                        // Set text to WHITE
                        text.setTextColor(ContextCompat.getColor(mContext, R.color.main_headings_font_color));
                        // Clear image
                        image.setImageResource(0);
                    }

                    // If source is disabled
                    else {
                        // Set text to GREY
                        text.setTextColor(ContextCompat.getColor(mContext, R.color.settings_grey));
                        // Clear image
                        image.setImageResource(0);
                    }
                }
            });
        }
        else
            Log.e(TAG, "Activity Dead!!!");

        // Return the view
        return mView;
    }
}
