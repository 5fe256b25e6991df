/*
 * Adapter that inflates one button row per name and acts as every button's click listener. The row
 * position stored in the button's tag is what the listener receives, so callers index their own
 * list with it.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

/**
 * List of buttons, one per name; a click reports the button's position to the listener.
 */
public class MultipleButtonAdapter extends BaseAdapter implements View.OnClickListener {

    public interface ListButtonClickListener {
        void onClick(int position);
    }

    private Context context;
    private List<String> names;
    private ListButtonClickListener listener;

    public MultipleButtonAdapter(Context context, List<String> names, ListButtonClickListener listener) {
        this.context = context;
        this.names = names;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.multiple_button_item, parent, false);
        }

        Button button = (Button) convertView.findViewById(R.id.multiple_button_item_btn);
        button.setText(names.get(position));
        // The tag is reset on each bind because a recycled row keeps its old button; without this,
        // a click would report the previous position.
        button.setTag(position);
        button.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer position set as the tag in getView, so the first row reaches the
        // listener as 0.
        listener.onClick((Integer) v.getTag());
    }
}
