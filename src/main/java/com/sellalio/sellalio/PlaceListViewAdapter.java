/*
 * List adapter for the user's place triggers, taken from UserPlaceManager when the adapter is
 * constructed. Each row has a switch showing the trigger's name and enabled state, plus an edit
 * button. Both views carry their trigger as a tag and share this adapter's onClick: a switch click
 * sets the trigger's enabled flag, and an edit click hands the trigger to the PlaceClickListener.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.Switch;

import com.sellalio.sellalio.user.UserPlaceManager;
import com.sellalio.sellalio.user.UserPlaceTrigger;

import java.util.List;

public class PlaceListViewAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<UserPlaceTrigger> placeList;

    private PlaceClickListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.place_list_item_btn_edit: {
                // The tag set in getView identifies which row's trigger was clicked.
                listener.onEditButtonClicked((UserPlaceTrigger)v.getTag());
                break;
            }
            case R.id.place_list_item_switch: {
                ((UserPlaceTrigger) v.getTag()).setEnabled(((Switch) v).isChecked());
                break;
            }
        }
    }

    public interface PlaceClickListener {
        void onEditButtonClicked(UserPlaceTrigger trigger);
    }

    public PlaceListViewAdapter(Context context, PlaceClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Row count and row contents index into the list returned here.
        placeList = UserPlaceManager.getInstance().getRecords();
    }

    @Override
    public int getCount() {
        return placeList.size();
    }

    @Override
    public Object getItem(int position) {
        return placeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserPlaceTrigger trigger = (UserPlaceTrigger) getItem(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and does not reuse convertView, so tags and listeners are
        // always set on a fresh view.
        View view = inflater.inflate(R.layout.place_list_item, null);

        Switch switchButton = view.findViewById(R.id.place_list_item_switch);
        switchButton.setChecked(trigger.isEnabled());
        switchButton.setText(trigger.getName());
        switchButton.setTag(trigger);
        switchButton.setOnClickListener(this);

        ImageButton btn_edit = view.findViewById(R.id.place_list_item_btn_edit);
        btn_edit.setOnClickListener(this);
        btn_edit.setTag(trigger);

        return view;
    }
}
