/*
 * Shows the user's dashboard items (scheduled and triggered anchors, mind reminders and mind
 * sessions) as rows sorted by time of day, each with a time, a title and an optional place name.
 * The constructor sorts a private copy of the items once, and getView builds each row from that
 * copy, tagging the row with its item. Mind sessions with no exercise get this adapter as their
 * click listener. onClick then shows a popup of all mind exercises, stores the chosen exercise on
 * the session kept in editingSession, saves through UserMindSessionManager and redraws the list.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.data.MindExercise;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.user.ScheduledObject;
import com.sellalio.sellalio.user.UserMindReminder;
import com.sellalio.sellalio.user.UserMindSession;
import com.sellalio.sellalio.user.UserMindSessionManager;
import com.sellalio.sellalio.user.UserPlaceManager;
import com.sellalio.sellalio.user.UserPlaceTrigger;
import com.sellalio.sellalio.user.UserScheduledAnchor;
import com.sellalio.sellalio.user.UserTriggeredAnchor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DashboardRemindersAdapter extends BaseAdapter implements View.OnClickListener
{
  private Context context;
  private List<ScheduledObject> items;
  /**
   * Session whose exercise is being picked in the popup; set in onClick and reset to null when a
   * popup item is clicked.
   */
  private UserMindSession editingSession;

  public DashboardRemindersAdapter(Context context, List<ScheduledObject> items)
  {
    this.context = context;
    // Sorting works on this copy, so the caller's list keeps its own order.
    this.items = new ArrayList<>(items);

    // Orders by hour, then by minute, ascending: 9:05 comes before 9:30, and 9:30 before 10:05.
    Collections.sort(this.items, new Comparator<ScheduledObject>() {
      @Override public int compare(ScheduledObject p1, ScheduledObject p2) {
        int dh = Double.compare(p1.getHour(), p2.getHour());

        if (dh == 0)
          return Double.compare(p1.getMinute(), p2.getMinute()); // Ascending
        return dh;
      }
    });
  }

  @Override public int getCount()
  {
    return items.size();
  }

  @Override public Object getItem(int i)
  {
    return items.get(i);
  }

  @Override public long getItemId(int i)
  {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup)
  {
    final ScheduledObject item = (ScheduledObject)getItem(i);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
    // A new row is inflated on every call and the recycled view argument is ignored, so each row
    // is rebuilt from its item.
    View gridView = inflater.inflate(R.layout.dashboard_reminder_item, null);

    // The tag lets onClick get the row's item back from the clicked view.
    gridView.setTag(item);

    TextView timeTextView = (TextView)gridView.findViewById(R
        .id.dashboard_reminder_txt_time);
    TextView titleTextView = (TextView)gridView.findViewById(R
        .id.dashboard_reminder_txt_title);
    TextView descriptionTextView = (TextView)gridView.findViewById(R
        .id.dashboard_reminder_txt_description);

    // Minutes are zero-padded and hours are not, so 9 and 5 show as "9:05".
    timeTextView.setText(String.format("%d:%02d", item.getHour(), item
        .getMinute()));

    // The type checks are separate ifs, not else-ifs, so an item matching more than one type gets
    // the title of the last match.
    if (item instanceof UserScheduledAnchor)
    {
      UserScheduledAnchor scheduledAnchor = (UserScheduledAnchor)item;
      AnchorExercice anchor = AnchorExercice.getExercise(scheduledAnchor.getAnchorId());
      titleTextView.setText(String.format("%s (programmée)", anchor
          .getFullName()));
    }

    if (item instanceof UserTriggeredAnchor)
    {
      UserTriggeredAnchor triggeredAnchor = (UserTriggeredAnchor)item;
      AnchorExercice anchor = AnchorExercice.getExercise(triggeredAnchor.getAnchorId());
      titleTextView.setText(String.format("%s (déclenchée)", anchor
          .getFullName()));

      if (triggeredAnchor.getPlaceId() != null)
      {
        UserPlaceTrigger triggersPlace = UserPlaceManager.getInstance()
            .getPlace(triggeredAnchor.getPlaceId());

        if (triggersPlace != null)
          descriptionTextView.setText(String.format("%s", triggersPlace.getName()));
      }
    }

    if (item instanceof UserMindReminder)
    {
      UserMindReminder reminder = (UserMindReminder)item;
      MindExercise exercice = MindExerciseManager.getInstance().getExercise
          (reminder.getExerciseId());
      titleTextView.setText(String.format("%s (%s)", exercice
          .getName(), exercice.getSubTheme().getName()));
    }

    if (item instanceof UserMindSession)
    {
      UserMindSession session = (UserMindSession)item;

      // Only rows whose session has no exercise get a click listener, so only they can open the
      // exercise popup.
      if (session.getExerciseId() == null)
      {
        titleTextView.setText("Pratique mindfulness spontanée (cliquez pour préciser)");
        gridView.setOnClickListener(this);
      }
      else
      {
        MindExercise exercice = MindExerciseManager.getInstance().getExercise
            (session.getExerciseId());
        // Duration is split into minutes and seconds, so a duration of 125 shows as "2min05sec".
        titleTextView.setText(String.format("%s (%s) (%dmin%02dsec)", exercice
                .getName(), exercice.getSubTheme().getName(),
            session.getDuration() / 60,
            session.getDuration() % 60));

        if (session.getPlaceId() != null)
        {
          UserPlaceTrigger triggersPlace = UserPlaceManager.getInstance()
              .getPlace(session.getPlaceId());

          if (triggersPlace != null)
            descriptionTextView.setText(String.format("%s", triggersPlace.getName()));
        }
      }
    }

    return gridView;
  }

  @Override
  public void onClick(View view)
  {
    // The cast holds because only session rows are given this listener.
    editingSession = (UserMindSession) view.getTag();

    // An exercise that is already set means there is nothing to choose.
    if (editingSession.getExerciseId() != null)
      return;

    final ListPopupWindow popup = new ListPopupWindow(context);
    popup.setAnchorView(view);
    popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        if (position >= 0)
        {
          // Position indexes getExercises() directly, which works because the popup's names list
          // below is built from that list in the same order.
          MindExercise exercice = MindExerciseManager.getInstance().getExercises().get(position);
          editingSession.setExerciseId(exercice.getId());
          UserMindSessionManager.getInstance().update(context);
          // The redraw rebuilds this row with the exercise name and, since the exercise is now
          // set, without a click listener.
          notifyDataSetChanged();
        }

        // Reset whether or not a valid position was chosen.
        editingSession = null;
        popup.dismiss();
      }
    });
    popup.setModal(true);

    List<String> exercices = new ArrayList<>();

    for (MindExercise exercice : MindExerciseManager.getInstance().getExercises())
      exercices.add(exercice.getName());

    ArrayAdapter adapter = new ArrayAdapter(context,
        R.layout.simple_list_layout, exercices);
    popup.setAdapter(adapter);
    popup.show();
  }
}
