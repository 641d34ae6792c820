package com.cyroza.nad_remote.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.nad_remote.R;
import com.cyroza.nad_remote.nad_unit.NADInterface;
import com.cyroza.nad_remote.nad_unit.NADUnit;

import java.util.List;

/**
 * Adapter for the discovered device list. Each row shows the unit icon and a wifi or bluetooth
 * icon, and the row matching NADUnit.curUnit is highlighted.
 */
public class DeviceListAdapter extends ArrayAdapter<NADInterface> {

    private String TAG = "DeviceListAdapter";
    private Context mContext;
    private int id;
    private String name;
    private int imageId;
    private String connectionType;
    private List<NADInterface> items;
    private TextView text;
    private ImageView imageUnitIcon;
    private ImageView imageInterIcon;
    private View mView;

    /**
     * Constructor for DeviceListAdapter Class
     * Used when adapting the Device List to the device list view
     *
     * @param context context
     * @param textViewResourceId view id
     * @param list list of device items
     */
    public DeviceListAdapter(Context context, int textViewResourceId, List<NADInterface> list) {
        super(context, textViewResourceId, list);
        Log.e(TAG, "Created Device List Adapter");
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
        // When v is non-null it is a recycled row, so every icon, tint and background set below
        // must be set on each path. Otherwise a row keeps the look of the unit it last showed.
        mView = v;
        name = items.get(position).getDisplayName();
        imageId = items.get(position).getIcon_id();
        connectionType = items.get(position).getConnectionType();

        if (mView == null) {
            // Inflate the item with correct layout
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = vi.inflate(id, null);
        }

        // Connect text view with layout variable
        text = mView.findViewById(R.id.text_item);
        // Set item name
        text.setText(name);

        // Connect image for UNIT icon with layout variable
        imageUnitIcon = mView.findViewById(R.id.imageUnit);
        // Set image for item
        imageUnitIcon.setImageResource(imageId);

        // Connect image for INTERFACE icon with layout variable
        imageInterIcon = mView.findViewById(R.id.imageInter);
        // Dependent on type of interface set icon
        if (connectionType.equals("ip"))
            imageInterIcon.setImageResource(R.mipmap.ic_wifi);
        // Connection types other than "ip" and "bt" leave the interface icon as inflated, or as
        // left by the recycled row.
        if (connectionType.equals("bt"))
            imageInterIcon.setImageResource(R.mipmap.ic_bt);

        // Tint the interface icon
        imageInterIcon.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.background_offset), PorterDuff.Mode.SRC_ATOP);

        // If unit icon view exists
        if (imageUnitIcon != null) {
            // If current unit is the one being changed display it in HIGHLIGHTED BLUE and change list background color
            if (NADUnit.curUnit != null && name.equals(NADUnit.curUnit.getDisplayName())) {
                // The current unit is matched by display name, so two units with the same display
                // name would both be highlighted.
                imageUnitIcon.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.settings_blue), PorterDuff.Mode.SRC_ATOP);
                mView.setBackgroundColor((ContextCompat.getColor(getContext(), R.color.background_offset)));
            }
            // If not current unit display light grey
            else {
                // This branch resets both tint and background. Without it, a recycled row that
                // once held the current unit would stay highlighted.
                imageUnitIcon.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.main_headings_font_color), PorterDuff.Mode.SRC_ATOP);
                mView.setBackgroundColor((ContextCompat.getColor(getContext(), R.color.background)));
            }

        }
        return mView;
    }

}
