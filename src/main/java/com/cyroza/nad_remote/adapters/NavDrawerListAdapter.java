package com.cyroza.nad_remote.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.cyroza.nad_remote.MainActivity;
import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.menu_items.NavDrawerItem;
import com.cyroza.nad_remote.nad_unit.NADUnit;
import com.cyroza.nad_remote.nad_unit.remoteControl.Remote;

import java.util.List;

/**
 * Adapter for the navigation drawer. Rows of type "Page" are menu pages with a large icon. Rows of
 * type "Source" are bullets for the enabled sources of NADUnit.curUnit.
 */
public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

    private String TAG = "NavDrawerListAdapter";
    private Context mContext;
    private int id;
    private List<NavDrawerItem> items;
    private Space spacer;
    private TextView text;
    private ImageView image;
    private ImageView background;

    /**
     * Constructor for NavDrawerListAdapter Class
     * Used when adapting the Nav Drawer List to the nav drawer list view
     *
     * @param context context
     * @param textViewResourceId view id
     * @param list list of nav drawer items
     */
    public NavDrawerListAdapter(Context context, int textViewResourceId, List<NavDrawerItem> list) {
        super(context, textViewResourceId, list);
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
    public View getView(int position, View v, @NonNull ViewGroup parent) {
        View mView = v;
        if (mView == null) {
            // Inflate the item with correct layout
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = vi.inflate(id, parent ,false);
        }

        // Connect UI variables to layout
        text = mView.findViewById(R.id.text_item);
        image = mView.findViewById(R.id.image);
        background = mView.findViewById(R.id.background);
        spacer = mView.findViewById(R.id.spacer);
        NavDrawerItem navItem = items.get(position);
        // Get item name
        String itemText = navItem.getName();
        ViewGroup.LayoutParams params_spacer = spacer.getLayoutParams();
        ViewGroup.LayoutParams params_image = image.getLayoutParams();


        // If item has a name
        if (itemText != null) {
            // Set item text
            text.setText(itemText);
            // Dependent on item name set icon also
            switch (itemText) {
                // Icons are chosen by the item's display name, so renaming a menu entry needs the
                // matching case here. A name with no case keeps the inflated or recycled icon.
                case "Remote":
                    image.setImageResource(R.mipmap.ic_remote);
                    break;
                case "Sources":
                    image.setImageResource(R.mipmap.ic_source);
                    break;
                case "BluOS Controller":
                    image.setImageResource(R.mipmap.ic_bluos);
                    break;
                case "Source Setup":
                    image.setImageResource(R.mipmap.ic_source_setup);
                    break;
                case "Device Info":
                    image.setImageResource(R.mipmap.ic_info);
                    break;
                case "Settings":
                    image.setImageResource(R.mipmap.ic_settings);
                    break;
                case "Devices":
                    image.setImageResource(R.mipmap.ic_discovery);
                    break;
            }

            // Every named row is reset to the normal background first, and only the selected page
            // switches to the offset colour below. This matters because rows are recycled.
            background.setBackgroundColor((ContextCompat.getColor(getContext(), R.color.background)));

            // Calculate scale for image based off parent width
            int scale = (int) (parent.getLayoutParams().width * 0.05);
            // If item is button set image scale and spacer for text
            if (navItem.getType().equals("Page")) {
                // scale is 5% of the parent's layout width in pixels. For example, width 600 gives
                // scale 30: page icons are 60x60 with a 30 px spacer, and source bullets are 30x30
                // with a 120 px spacer. A MATCH_PARENT or WRAP_CONTENT width is negative and gives
                // scale 0.
                params_image.width = scale * 2;
                params_image.height = scale * 2;
                image.setLayoutParams(params_image);

                params_spacer.width = scale;
                spacer.setLayoutParams(params_spacer);
                // Selects current item and highlights it in HIGHLIGHT BLUE
                if (MainActivity.curFragTag.equals(itemText) || (itemText.equals("Source Setup") && MainActivity.curFragTag.equals("Source List"))) {
                    // "Source Setup" is also highlighted while the "Source List" fragment is
                    // showing.
                    image.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.settings_blue), PorterDuff.Mode.SRC_ATOP);
                    background.setBackgroundColor((ContextCompat.getColor(getContext(), R.color.background_offset)));
                } else //un-selects
                    image.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.main_headings_font_color), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                // If item is Source Item
                if (navItem.getType().equals("Source")) {
                    // Source rows need NADUnit.curUnit to be non-null.
                    int srcval = 0;
                    params_image.width = scale;
                    params_image.height = scale;
                    image.setLayoutParams(params_image);
                    image.setImageResource(R.mipmap.ic_selection_bullet_white);
                    // Set spacer
                    params_spacer.width = scale * 4;
                    spacer.setLayoutParams(params_spacer);
                    // Map list position to the enabled source number
                    srcval = position - 3;
                    // The first three rows come before the sources, so row 3 maps to the first key
                    // of getEnableSources() and row 5 to the third. Key order is the map's keySet
                    // iteration order. The bullet turns blue when the key equals the unit's
                    // current MSG_SOURCE value.
                    if((srcval >= 0) && (srcval < NADUnit.curUnit.getEnableSourceCount()))
                        srcval = (int) NADUnit.curUnit.getEnableSources().keySet().toArray()[position -3];
                    // If current source matches source
                    if (srcval == NADUnit.curUnit.getIntValue(Remote.PROTOCOL_COMMANDS_AVR.MSG_SOURCE))
                        image.setImageResource(R.mipmap.ic_selection_bullet_blue);
                }
            }
        }

        return mView;
    }

}
