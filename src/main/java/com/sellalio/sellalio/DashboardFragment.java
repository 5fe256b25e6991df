/*
 * Shows one day of mindfulness activity: minutes trained against the daily objective, due
 * reminders, scheduled anchors, finished sessions and triggered anchors. It also lets the user
 * trigger one of three anchors or move a day back or forward. displayedDate is the shared state:
 * setupView, the previous and next buttons and the stop_timer broadcast all call updateMindTime,
 * which recomputes progress for that date and then calls updateActivityList to rebuild the list.
 * In watch mode, when the smartphone-only flag is off, anchors and today's mind time go through
 * wearSender and the watch's anchor is shown in bold; otherwise anchors vibrate the phone. The
 * receiver registered in onResume is unregistered in onPause, so the two must stay paired.
 */
package com.sellalio.sellalio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.glomadrian.dashedcircularprogress.DashedCircularProgress;
import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.server.ServerHelper;
import com.sellalio.sellalio.user.ScheduledObject;
import com.sellalio.sellalio.user.UserMindReminder;
import com.sellalio.sellalio.user.UserMindReminderManager;
import com.sellalio.sellalio.user.UserMindSession;
import com.sellalio.sellalio.user.UserMindSessionManager;
import com.sellalio.sellalio.user.UserScheduledAnchor;
import com.sellalio.sellalio.user.UserScheduledAnchorManager;
import com.sellalio.sellalio.user.UserTriggeredAnchor;
import com.sellalio.sellalio.user.UserTriggeredAnchorManager;
import com.sellalio.sellalio.utilities.MathUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DashboardFragment extends Fragment implements View.OnClickListener {

    private AnchorButton anchor1;
    private AnchorButton anchor2;
    private AnchorButton anchor3;

    private TextView dateText;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ListView newsListView;
    private TextView objectiveTextView;
    private TextView mindTextView;
    private TextView mindLabelTextView;
    private DashedCircularProgress trainingProgressBar;

    private BroadcastReceiver stopReceiver;

    /**
     * Created in onCreate so it exists before onCreateView and onResume connect it in watch mode.
     */
    private WearMessageSender wearSender;

    /**
     * Starts at the current instant and only moves in whole days; every refresh reads it.
     */
    private Date displayedDate = new Date();

    private UserMindReminder[] reminders;

    public DashboardFragment() {
        // Required empty public constructor
    }

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wearSender = new WearMessageSender();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        anchor1 = (AnchorButton) view.findViewById(R.id.dashboard_anchor1);
        anchor1.setAnchorText(AnchorExercice.getExercise(0).getName());
        anchor2 = (AnchorButton) view.findViewById(R.id.dashboard_anchor2);
        anchor2.setAnchorText(AnchorExercice.getExercise(1).getName());
        anchor3 = (AnchorButton) view.findViewById(R.id.dashboard_anchor3);
        anchor3.setAnchorText(AnchorExercice.getExercise(2).getName());
        // Each anchor button passes its fixed index 0, 1 or 2, the same index used for labels,
        // trigger counts and stored records.
        anchor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAnchor(v, 0);
            }
        });
        anchor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAnchor(v, 1);
            }
        });
        anchor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAnchor(v, 2);
            }
        });

        view.findViewById(R.id.dashboard_btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSettings(v);
            }
        });

        view.findViewById(R.id.dashboard_btn_reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickReminder(v);
            }
        });

        view.findViewById(R.id.dashboard_btn_place).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPlace(v);
            }
        });

        previousButton = (ImageButton)view.findViewById(R.id.dashboard_btn_prev);
        previousButton.setOnClickListener(this);

        nextButton = (ImageButton)view.findViewById(R.id.dashboard_btn_next);
        nextButton.setOnClickListener(this);

        dateText = (TextView) view.findViewById(R.id.dashboard_txt_date);

        newsListView = (ListView) view.findViewById(R.id.dashboard_news_list);

        objectiveTextView = (TextView)view.findViewById(R.id.dashboard_txt_objective);

        mindTextView = (TextView)view.findViewById(R.id.dashboard_txt_training);

        mindLabelTextView = (TextView)view.findViewById(R.id.dashboard_txt_training_label);

        trainingProgressBar = (DashedCircularProgress) view.findViewById(R.id.dashboard_progressBar_training);


        if (!ValueStorage.getIsSmartphoneOnly(getActivity())) {
            wearSender.initGoogleApiClient(getActivity());
        }

        setupView(view);

        // The flag is stored before the dialog is shown, so the welcome message appears at most
        // once, however the dialog is closed.
        if (!ValueStorage.hasSeenInitMessage(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

            if (ValueStorage.getIsSmartphoneOnly(getActivity())) {
                builder.setMessage(R.string.init_message_smartphone);
            } else {
                builder.setMessage(R.string.init_message_smartwatch);
            }
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            ValueStorage.setHasSeenInitMessage(getActivity(), true);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        return view;
    }

    @Override
    public void onResume() {
        // Refreshes each time the fragment becomes visible again, so changes made on other screens
        // show up.
        setupView(getView());

        if (!ValueStorage.getIsSmartphoneOnly(getActivity())) {
            wearSender.initGoogleApiClient(getActivity());
        }

        // A new receiver is created on each resume and refreshes the displayed day when a
        // stop_timer broadcast arrives; onPause must unregister this same instance.
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateMindTime(displayedDate);
            }
        };

        getActivity().registerReceiver(stopReceiver, new IntentFilter("stop_timer"));

        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(stopReceiver);
        super.onPause();
    }

    private void setupView(View rootView) {

        int objective = ValueStorage.getMindObjective(getActivity());
        // The objective is in minutes and the bar counts seconds: an objective of 20 gives a
        // maximum of 1200.
        trainingProgressBar.setMax(objective * 60);

        objectiveTextView.setText(getString(R.string.dashboard_str_objective, objective));



        updateMindTime(displayedDate);

        // In watch mode, the anchor stored as the watch's choice is shown in bold and the other
        // two in the default face; a value other than 0, 1 or 2 leaves the faces unchanged.
        if (!ValueStorage.getIsSmartphoneOnly(getActivity())) {
            int selectedAnchor = ValueStorage.getWearAnchor(getActivity());
            switch (selectedAnchor) {
                case 0:
                    anchor1.getAnchorTextView().setTypeface(Typeface.DEFAULT_BOLD);
                    anchor2.getAnchorTextView().setTypeface(Typeface.DEFAULT);
                    anchor3.getAnchorTextView().setTypeface(Typeface.DEFAULT);
                    break;
                case 1:
                    anchor1.getAnchorTextView().setTypeface(Typeface.DEFAULT);
                    anchor2.getAnchorTextView().setTypeface(Typeface.DEFAULT_BOLD);
                    anchor3.getAnchorTextView().setTypeface(Typeface.DEFAULT);
                    break;
                case 2:
                    anchor1.getAnchorTextView().setTypeface(Typeface.DEFAULT);
                    anchor2.getAnchorTextView().setTypeface(Typeface.DEFAULT);
                    anchor3.getAnchorTextView().setTypeface(Typeface.DEFAULT_BOLD);
                    break;
            }
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void onClickAnchor(View button, final int anchorId) {
        AnchorExercice anchor = AnchorExercice.getExercise(anchorId);
        // An anchor that was never set up opens the setup dialog instead of triggering.
        if (!ValueStorage.getIsAnchorInitialized(getContext(), anchorId)) {
            NewAnchorDialog dialog = new NewAnchorDialog(getContext(), anchorId);
            dialog.setAnchorName(anchor.getName().toLowerCase());
            dialog.show();
        } else {
            // Once set up, the trigger is pushed to the server with the dashboard source, then
            // either sent to the watch or vibrated on the phone and counted in both branches,
            // since sendAnchorToWear also counts. It is then stored with the current time before
            // the list is refreshed.
            ServerHelper.pushAnchor(getActivity(), anchor.getId(), ServerHelper.ANCHOR_TRIGGER_DASHBOARD);

            if (!ValueStorage.getIsSmartphoneOnly(getActivity())) {
                sendAnchorToWear(anchorId);
            } else {
                ValueStorage.increaseAnchorTriggerCount(getActivity(), anchorId);
                SmartphoneVibrator.triggerAnchor(getActivity(), anchorId);
            }

            UserTriggeredAnchorManager.getInstance().addRecord(new UserTriggeredAnchor(anchorId, new Date()));
            UserTriggeredAnchorManager.getInstance().update(getActivity());
            updateActivityList(displayedDate);
        }
    }

    private void onClickSettings(View button) {
        // Watch mode opens the settings dialog; smartphone-only mode opens the anchor reminder
        // screen instead.
        if (!ValueStorage.getIsSmartphoneOnly(getActivity())) {
            SettingsDialog dialog = new SettingsDialog(getContext());
            dialog.show();
        } else {
            Intent intent = new Intent(getContext(), AnchorReminderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    private void onClickReminder(View button) {
        Intent intent = new Intent(getContext(), ReminderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private void onClickPlace(View button) {
        Intent intent = new Intent(getContext(), LocationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private void updateMindTime(Date date) {
        // The date label always uses the French medium date format, whatever the device locale.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.FRANCE);
        dateText.setText(dateFormat.format(date));

        List<UserMindSession> sessions = UserMindSessionManager.getInstance().getRecords();
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);

        int sum = 0;
        for (UserMindSession session : sessions) {
            Calendar sessionCal = Calendar.getInstance();
            sessionCal.setTime(session.getDate());
            // Only valid sessions on the same day of year and the same year count; matching the
            // day of year alone would mix days from different years.
            if (session.isValidSession() && calDate.get(Calendar.DAY_OF_YEAR) == sessionCal.get(Calendar.DAY_OF_YEAR) && calDate.get(Calendar.YEAR) == sessionCal.get(Calendar.YEAR)) {
                sum += session.getDuration();
            }
        }
        // Example with a maximum of 1200: a sum of 500 shows 480 on the bar and 8 minutes. A sum
        // of 1250 fills the bar, but floor(50/60) is 0, so it still shows 20 normal minutes. A sum
        // of 1330 gives floor(130/60) = 2 bonus minutes.
        trainingProgressBar.setValue((float)(Math.floor(Math.min(sum, trainingProgressBar.getMax()) / 60d) * 60));
        if (Math.floor((sum - trainingProgressBar.getMax()) / 60d) > 0) {
            mindTextView.setText(getString(R.string.dashboard_str_bonus_mind_time, (int)Math.floor((sum - trainingProgressBar.getMax()) / 60d)));
            mindLabelTextView.setText(getString(R.string.dashboard_str_bonus_mind_label));
        } else {
            mindTextView.setText(getString(R.string.dashboard_str_mind_time, (int)Math.floor(sum / 60d)));
            mindLabelTextView.setText(getString(R.string.dashboard_str_mind_label));
        }
        if (!ValueStorage.getIsSmartphoneOnly(getActivity())) {
            // Mind time goes to the watch only when the displayed day is today, so browsing other
            // days does not overwrite the watch's count.
            if (calDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                    && calDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                wearSender.sendMindtime(sum);
            }
        }

        updateActivityList(date);
    }

    private void updateActivityList(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);

        ArrayList<ScheduledObject> items = new ArrayList<>();

        List<UserMindSession> allSessions = UserMindSessionManager.getInstance().getDaySessions(date);
        List<UserMindSession> sessions = new ArrayList<>();
        // Sessions must last strictly longer than EXERCISE_MIN_TIME to be listed, though the
        // reminder check below looks at all sessions of the day.
        for (UserMindSession s : allSessions) {
            if (s.getDuration() > MindfulnessActivity.EXERCISE_MIN_TIME) {
                sessions.add(s);
            }
        }

        boolean smartphoneOnly = ValueStorage.getIsSmartphoneOnly(getActivity());

        // Get list of next mind reminders

        for (UserMindReminder reminder : UserMindReminderManager.getInstance().getRecords()) {
            // Maps Calendar's day of week so Monday (2) becomes 1; if mod returns a value from 0
            // to 6, Sunday (1) becomes 7, giving 1 to 7 starting on Monday.
            if (reminder.isEnabled() && reminder.getDays().contains(MathUtils.mod(day.get(Calendar.DAY_OF_WEEK) - 2, 7) + 1)) {
                boolean done = false;
                for (UserMindSession s : allSessions) {
                    // A reminder is done for the day when any session that day was started by a
                    // scheduled trigger for the same exercise; only reminders not yet done are
                    // listed and have their alarm set.
                    if (s.getTrigger() != null && s.getTrigger() == ServerHelper.ANCHOR_TRIGGER_SCHEDULED && s.getExerciseId().equals(reminder.getExerciseId())) {
                        done = true;
                        break;
                    }
                }
                if (!done) {
                    // can do this reminder
                    items.add(reminder);
                    reminder.setAlarm(getActivity());
                }
            }
        }

        List<UserTriggeredAnchor> anchors = new ArrayList<>();

        // Keep only the last triggered anchor of each id per minute
        List<UserTriggeredAnchor> allAnchors = UserTriggeredAnchorManager.getInstance().getTriggeredAnchors(date);
        // Example: anchor 1 triggered at 10:05:10 and again at 10:05:40 keeps only the entry that
        // comes later in the list, while a different anchor in the same minute is kept as well.
        for (int i = 0; i < allAnchors.size(); ++i) {
            UserTriggeredAnchor anchor = allAnchors.get(i);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(anchor.getDate());
            boolean ignore = false;
            for (int j = i + 1; j < allAnchors.size(); ++j) {
                UserTriggeredAnchor laterAnchor = allAnchors.get(j);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(laterAnchor.getDate());
                if (anchor.getAnchorId() == laterAnchor.getAnchorId()
                        && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                        && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                        && cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY)
                        && cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE)) {
                    ignore = true;
                    break;
                }
            }
            if (!ignore) {
                anchors.add(anchor);
            }
        }

        for (UserScheduledAnchor trigger : UserScheduledAnchorManager.getInstance().getRecords()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(trigger.getDate());

            // Only enabled schedules on the displayed day pass, and only those whose reminder flag
            // matches the mode: reminder schedules in smartphone-only mode, other schedules in
            // watch mode.
            if (trigger.isEnabled() && cal.get(Calendar.YEAR) == day.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR) && (smartphoneOnly && trigger.isReminder() || !smartphoneOnly && !trigger.isReminder())) {
                boolean triggered = false;
                // In watch mode a schedule counts as done when a kept triggered anchor has the
                // same id, hour and minute.
                if (!ValueStorage.getIsSmartphoneOnly(getContext())) {
                    for (UserTriggeredAnchor anchor : anchors) {
                        if (anchor.getAnchorId() == trigger.getAnchorId() && anchor.getHour() == trigger.getHour() && anchor.getMinute() == trigger.getMinute()) {
                            triggered = true;
                            break;
                        }
                    }
                }
                // Reminder schedules are never listed, so in smartphone-only mode this loop only
                // sets alarms; every schedule that passes the filter gets its alarm set, whether
                // listed or not.
                if (!trigger.isReminder() && !triggered) {
                    items.add(trigger);
                }
                trigger.setAlarm(getActivity());
            }
        }


        // The adapter receives reminders and schedules first, then sessions, then triggered
        // anchors, in that order.
        items.addAll(sessions);
        items.addAll(anchors);

        newsListView.setAdapter(new DashboardRemindersAdapter(getActivity(), items));
    }


    @Override
    public void onClick(View v) {
        // Previous and next shift displayedDate by one calendar day and refresh everything for the
        // new date.
        switch (v.getId()) {
            case R.id.dashboard_btn_prev:
                Calendar cal = Calendar.getInstance();
                cal.setTime(displayedDate);
                cal.add(Calendar.DAY_OF_YEAR, -1);
                displayedDate = cal.getTime();
                updateMindTime(displayedDate);
                break;
            case R.id.dashboard_btn_next:
                cal = Calendar.getInstance();
                cal.setTime(displayedDate);
                cal.add(Calendar.DAY_OF_YEAR, 1);
                displayedDate = cal.getTime();

                updateMindTime(displayedDate);
                break;
        }
    }

    private void sendAnchorToWear(int anchorId) {
        // Counts the trigger locally before sending it to the watch, matching the count made in
        // smartphone-only mode.
        ValueStorage.increaseAnchorTriggerCount(getActivity(), anchorId);
        wearSender.sendAnchor(anchorId);
    }

}
