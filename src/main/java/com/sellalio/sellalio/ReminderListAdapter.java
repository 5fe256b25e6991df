/*
 * Shows mind-exercise reminders and scheduled anchors in one list sorted by time of day, and lets
 * the user toggle or delete each entry. The constructor merges both lists into the shared items
 * list and sorts it once. getView binds each row to its item, storing the item as the tag of the
 * row's switch and delete button. onClick reads that tag back to enable, disable or delete the
 * item, cancelling its alarm and removing its record through the matching manager. setEditMode
 * swaps which of the two controls every row shows.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.data.MindExercise;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.user.ScheduledObject;
import com.sellalio.sellalio.user.UserMindReminder;
import com.sellalio.sellalio.user.UserMindReminderManager;
import com.sellalio.sellalio.user.UserScheduledAnchor;
import com.sellalio.sellalio.user.UserScheduledAnchorManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ReminderListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Holds both kinds of entries behind their shared ScheduledObject type; rows and clicks tell
     * them apart with instanceof checks.
     */
    private List<ScheduledObject> items;
    /**
     * When true, rows show the delete button instead of the enable switch; it is changed through
     * setEditMode so that the list is redrawn.
     */
    private boolean editMode;

    public ReminderListAdapter(Context context, List<UserMindReminder> reminders, List<UserScheduledAnchor> scheduledAnchors){
        this.context = context;
        // Builds a new list, so removals in onClick change this adapter's list and not the lists
        // passed in.
        this.items = new ArrayList<>(reminders);
        this.items.addAll(scheduledAnchors);

        //sort by time of day
        Collections.sort(items, new Comparator<ScheduledObject>() {
            @Override
            public int compare(ScheduledObject lhs, ScheduledObject rhs) {
                // Orders by hour, then by minute; for example 8:05 comes before 8:30, which comes
                // before 9:00. Collections.sort is stable, so entries at the same time keep
                // reminders ahead of anchors, as reminders are added first. The list is sorted
                // only here, and later deletions keep its order.
                int dh = Double.compare(lhs.getHour(), rhs.getHour());

                if(dh == 0) dh = Double.compare(lhs.getMinute(), rhs.getMinute());

                return dh;
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes for later rows when an earlier row is
        // deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduledObject item = (ScheduledObject) getItem(position);

        // Inflates only when there is no recycled row; a reused row keeps its old state, so
        // listeners, tags, visibility, texts and checked state are all set again below for the new
        // item.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.reminder_list_item, null);
        }

        Button confirmDelButton = (Button) convertView.findViewById(R.id.reminder_list_confirm_del_btn);
        confirmDelButton.setOnClickListener(this);
        // The tag carries the row's item into onClick, which gets no position.
        confirmDelButton.setTag(item);
        Switch enabledSwitch = (Switch) convertView.findViewById(R.id.reminder_list_item_switch);
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.reminder_list_layout_txt);
        TextView mainTextView = (TextView) convertView.findViewById(R.id.reminder_list_item_txt_main);
        TextView subTextView = (TextView) convertView.findViewById(R.id.reminder_list_item_txt_sub);

        enabledSwitch.setTag(item);
        enabledSwitch.setOnClickListener(this);

        if(editMode){
            confirmDelButton.setVisibility(View.VISIBLE);
            enabledSwitch.setVisibility(View.GONE);
        }
        else{
            enabledSwitch.setVisibility(View.VISIBLE);
            confirmDelButton.setVisibility(View.GONE);
        }

        if(item instanceof UserScheduledAnchor){
            UserScheduledAnchor scheduledAnchor = (UserScheduledAnchor)item;
            // Reminder-type anchors get a fixed label; the others show the full name of the anchor
            // exercise looked up by its id.
            if(scheduledAnchor.isReminder()){
                mainTextView.setText("Rappel d'ancrage");
            }
            else{
                AnchorExercice anchor = AnchorExercice.getExercise(scheduledAnchor.getAnchorId());
                mainTextView.setText(anchor.getFullName());
            }
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE);
            // Short French date, then the hour and the zero-padded minute; for example hour 7 and
            // minute 5 end in "7:05".
            subTextView.setText(String.format("%s, %d:%02d", dateFormat.format(scheduledAnchor.getDate()), item.getHour(), item.getMinute()));
            enabledSwitch.setChecked(scheduledAnchor.isEnabled());
        }
        if(item instanceof UserMindReminder){
            UserMindReminder reminder = (UserMindReminder)item;

            MindExercise exercise = MindExerciseManager.getInstance().getExercise(reminder.getExerciseId());

            mainTextView.setText(String.format("%s (%s)", exercise.getName(), exercise.getSubTheme().getName()));

            // Days are numbered from 1, with 1 mapped to "Lu" and 7 to "Di"; days 1, 3 and 5 give
            // "Lu Me Ve". A space is added only between entries, so an empty day list gives an
            // empty prefix.
            String[] days = {"Lu", "Ma", "Me", "Je", "Ve", "Sa", "Di"};
            String dayStr = "";
            for(Integer day : reminder.getDays()){
                if(dayStr.length() > 0)dayStr += " ";
                dayStr += days[day - 1];

            }
            subTextView.setText(String.format("%s, %d:%02d", dayStr, item.getHour(), item.getMinute()));

            enabledSwitch.setChecked(reminder.isEnabled());
        }
        return convertView;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Redraws all rows so each one switches between its switch and its delete button.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Both row controls share this listener; the view id picks the action and the view's tag
        // holds the item set in getView.
        switch (v.getId()){
            case R.id.reminder_list_item_switch:
                ScheduledObject item = (ScheduledObject)v.getTag();
                // The switch has already flipped when its click listener runs, so its checked
                // state is the new enabled value.
                if(item instanceof UserScheduledAnchor){
                    ((UserScheduledAnchor) item).setEnabled(((Switch)v).isChecked());
                }
                if(item instanceof UserMindReminder){

                    ((UserMindReminder) item).setEnabled(((Switch) v).isChecked());
                }
                break;
            case R.id.reminder_list_confirm_del_btn:
                final ScheduledObject item2 = (ScheduledObject)v.getTag();
                // Removes the item from the list first, then cancels its alarm, marks it disabled
                // and drops its stored record, and finally redraws so the row disappears.
                items.remove(item2);
                if(item2 instanceof UserScheduledAnchor){
                    ((UserScheduledAnchor) item2).cancelAlarm(context);
                    ((UserScheduledAnchor) item2).setEnabled(false);
                    UserScheduledAnchorManager.getInstance().removeRecord((UserScheduledAnchor) item2);
                }
                if(item2 instanceof UserMindReminder){
                    ((UserMindReminder) item2).cancelAlarm(context);
                    ((UserMindReminder) item2).setEnabled(false);
                    UserMindReminderManager.getInstance().removeRecord((UserMindReminder) item2);
                }
                notifyDataSetChanged();
                break;
        }
    }
}
