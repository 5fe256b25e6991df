package com.sellalio.sellalio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.glomadrian.dashedcircularprogress.DashedCircularProgress;
import com.sellalio.sellalio.data.MindExercise;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.server.ServerHelper;
import com.sellalio.sellalio.user.UserMindReminder;
import com.sellalio.sellalio.user.UserMindReminderManager;
import com.sellalio.sellalio.user.UserMindSession;
import com.sellalio.sellalio.user.UserMindSessionManager;
import com.sellalio.sellalio.utilities.DisplayHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Timer screen for one exercise. It counts up to EXERCISE_MAX_TIME seconds, records a session,
 * pushes it when it lasts over a minute, and edits the exercise's reminder.
 */
public class MindfulnessActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both limits are in seconds. The max is the progress bar range and the cap on any recorded
     * duration.
     */
    public static int EXERCISE_MAX_TIME = 300;
    public static int EXERCISE_MIN_TIME = 60;

    private MindExercise exercise;
    private UserMindSession session;

    private boolean isPlaying;
    private boolean isPaused; // Evite la prise en compte la modification du timer au démarage
    /**
     * True while LoadActivity runs. onPause and onResume then skip all timer work, because views,
     * handler and session don't exist yet.
     */
    private boolean initializing;
    /**
     * Holds the milliseconds counted up to startedStopwatchDate. Live elapsed time is elapsedMs +
     * (now - startedStopwatchDate).
     */
    private int elapsedMs;
    private Date startedStopwatchDate;
    private Date pauseDate;

    private Date date;
    private Button addButton;

    private DashedCircularProgress progressBar;
    private TextView titleView;
    private TextView descriptionView;
    private ImageButton playButton;

    /**
     * The places trigger associated with this session if any
     */
    private Integer placeTriggerId;

    /**
     * The trigger that causes this exercise
     */
    private Integer trigger;

    // Timepicker
    private TimePicker timePicker;
    private UserMindReminder reminder;

    // Checkboxes
    private int[] daysCheckboxes = new int[]{
        R.id.mindfulness_chkbox_monday,
        R.id.mindfulness_chkbox_tuesday,
        R.id.mindfulness_chkbox_wednesday,
        R.id.mindfulness_chkbox_thursday,
        R.id.mindfulness_chkbox_friday,
        R.id.mindfulness_chkbox_saturday,
        R.id.mindfulness_chkbox_sunday};

    private Handler handler;
    private WearMessageSender wearMessageSender;

    /**
     * Static so isPlaying() can be read without an instance. onDestroy clears it.
     */
    private static boolean sIsPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Loader.isStaticDataInitialized() && Loader.isUserDataInitialized()) {
            // The managers used in createActivity need both static and user data loaded.
            createActivity();
        } else {
            // Chargement des données avant la création de la vue
            initializing = true;
            Intent loadIntent = new Intent(this, LoadActivity.class);
            startActivityForResult(loadIntent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        initializing = false;

        // The view is built whatever resultCode LoadActivity returns.
        createActivity();
    }

    private void createActivity() {
        setContentView(R.layout.activity_mindfulness);

        Bundle extras = getIntent().getExtras();
        String exerciseId = extras.getString("exerciseId");

        // Garde en mémoire l'id du lieu s'il existe
        if (extras.containsKey("placeId")) {
            placeTriggerId = extras.getInt("placeId");
        }

        // Si l'exercice est lancé depuis un rappel, on ne montre pas le scheduler
        if (extras.containsKey("trigger") && extras.getInt("trigger") == ServerHelper.ANCHOR_TRIGGER_SCHEDULED) {
            findViewById(R.id.mindfulness_layout_schedule).setVisibility(View.GONE);
            findViewById(R.id.mindfulness_btn_cancel).setVisibility(View.VISIBLE);

            // trigger stays null unless the launch used trigger 2. A launch with trigger 0 records
            // no trigger.
            trigger = extras.getInt("trigger");
        }

        date = new Date();

        exercise = MindExerciseManager.getInstance().getExercise(exerciseId);

        titleView = (TextView) findViewById(R.id.mindfulness_txt_title);
        titleView.setText(exercise.getName());

        // Création de la session
        session = new UserMindSession(exerciseId, date, 0);
        session.setTrigger(trigger);
        session.setPlaceId(placeTriggerId);
        // The session is recorded as soon as the screen opens, with duration 0. updateProgress and
        // onExerciseEnded change its duration later, and onPause persists it.
        UserMindSessionManager.getInstance().addRecord(session);

        // Get associated reminder if it exists
        reminder = UserMindReminderManager.getInstance().getExerciseReminder(exerciseId);

        descriptionView = (TextView) findViewById(R.id.mindfulness_txt_description);
        descriptionView.setText(exercise.getDescription());

        playButton = (ImageButton) findViewById(R.id.mindfulness_btn_play);
        playButton.setOnClickListener(this);

        findViewById(R.id.mindfulness_btn_cancel).setOnClickListener(this);

        progressBar = (DashedCircularProgress) findViewById(R.id.mindfulness_progressBar);
        progressBar.setMax(EXERCISE_MAX_TIME);
        progressBar.setValue(session.getDuration());
        // The session was just created with 0, so the count starts at 0 ms.
        elapsedMs = session.getDuration() * 1000;

        handler = new Handler();

        timePicker = (TimePicker) findViewById(R.id.mindfulness_timepicker);
        timePicker.setIs24HourView(true);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        // Modification du style pour coller au reste de l'application
        DisplayHelper.applyStyling(timePicker);

        if (reminder != null && reminder.isEnabled()) {
            // setHour and setMinute exist from API 23. Older devices use setCurrentHour and
            // setCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(reminder.getHour());
                timePicker.setMinute(reminder.getMinute());
            } else {
                timePicker.setCurrentHour(reminder.getHour());
                timePicker.setCurrentMinute(reminder.getMinute());
            }
        }

        if (reminder != null) {
            // Select checked days
            for (Integer day : reminder.getDays()) {
                // Days run 1 to 7, Monday to Sunday. Day 1 maps to index 0, and a value outside 1
                // to 7 would throw.
                CheckBox checkBox = (CheckBox) findViewById(daysCheckboxes[day - 1]);
                checkBox.setChecked(true);
            }
        }

        addButton = (Button) findViewById(R.id.mindfulness_btn_add);
        addButton.setOnClickListener(this);

        // Receives the on, off events of the screen
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        // Both receivers registered here are unregistered in onDestroy.
        registerReceiver(mReceiver, filter);

        if (!ValueStorage.getIsSmartphoneOnly(this)) {
            wearMessageSender = new WearMessageSender();
            wearMessageSender.initGoogleApiClient(this);
        }

        // Arreter le timer si le wear le demande
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isPlaying) {
                    // The broadcast only acts while the timer runs. stop() then pushes or warns
                    // and finishes.
                    stop();
                }
            }
        };

        registerReceiver(stopReceiver, new IntentFilter("stop_timer"));
    }

    private BroadcastReceiver stopReceiver;

    private ScreenReceiver mReceiver;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mindfulness_btn_play:
                if (!isPlaying) {
                    play();
                } else {
                    stop();
                }
                break;
            case R.id.mindfulness_btn_cancel:
                // Cancel marks the session canceled and pushes nothing to the server.
                session.setCanceled(true);

                resumeDashboard();

                finish();

                break;
            case R.id.mindfulness_btn_add:
                if (validReminder()) {
                    // A saved reminder also leaves the screen through stop(). When not playing,
                    // stop() just returns to the dashboard.
                    stop();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(statusChecker);

        unregisterReceiver(mReceiver);

        unregisterReceiver(stopReceiver);

        sIsPlaying = false;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (isPlaying) {
            // While playing, Back ends the exercise through stop() instead of leaving directly.
            stop();
        } else {
            super.onBackPressed();

            // A session that reached the max while away is complete: it is pushed, not canceled.
            if (session.getDuration() >= EXERCISE_MAX_TIME)
                ServerHelper.pushExercise(this, exercise.getId(), trigger, EXERCISE_MAX_TIME);
            else
                session.setCanceled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Execute only if created (activity far from stopped)
        if (initializing) {
            super.onPause();
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isScreenOn;
            // isInteractive exists from API 20.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = powerManager.isInteractive();
            } else {
                isScreenOn = powerManager.isScreenOn();
            }
            // With the screen off, the alarm is set for when the timer would reach its max.
            // Example: elapsedMs 30000 plus 50000 since start gives 80000. Max 300 gives 300000,
            // so the alarm fires 220000 ms from now.
            if (!isScreenOn && isPlaying) {
                AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
                Intent intent = new Intent(this, MindExerciceAlarmReceiver.class);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

                // Alarm when the timer is complete
                // Real duration of the last period
                int lastCountedMs = (int) (elapsedMs + (new Date().getTime() - startedStopwatchDate.getTime()));
                // The cast applies to getMax before the multiplication.
                int lastMaxMs = (int) progressBar.getMax() * 1000;
                int remainingMs = lastMaxMs - lastCountedMs;
                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + remainingMs, alarmIntent);
            }

            if (startedStopwatchDate != null && isPlaying) {
                // Running time is folded in here, only while the timer plays. onResume resets
                // startedStopwatchDate, so this span is not counted twice.
                elapsedMs = (int) (elapsedMs + (new Date().getTime() - startedStopwatchDate.getTime()));
            }

            pauseDate = new Date();
            isPaused = true;

            UserMindSessionManager.getInstance().update(this);

            super.onPause();
        }
    }

    @Override
    protected void onResume() {
        // Execute only if created (activity far from stopped)
        if (initializing) {
            super.onResume();
        } else {
            Log.d(MindfulnessActivity.class.getName(), "Resume");
            isPaused = false;

            if (pauseDate != null && isPlaying) {
                // While the timer plays, time between onPause and onResume is counted as elapsed.
                // Example: 20 s away adds 20000 ms.
                elapsedMs = (int) (elapsedMs + (new Date().getTime() - pauseDate.getTime()));
            }

            // Update stopwatchDate
            startedStopwatchDate = new Date();

            if (elapsedMs > EXERCISE_MAX_TIME * 1000) {
                // The max was passed while away. The exercise ends without stop(), so the screen
                // stays showing the full progress.
                onExerciseEnded(/*wasScreenOn=*/false);
            } else {
                updateProgress();
            }

            super.onResume();
        }
    }

    private void play() {
        if (!isPlaying) {
            isPlaying = true;
            sIsPlaying = true;
            playButton.setImageResource(R.drawable.stop);

            // Init stopwatchDate
            startedStopwatchDate = new Date();

            // Runs once now, then reposts itself every 1000 ms until onDestroy removes it.
            statusChecker.run();

            if (!ValueStorage.getIsSmartphoneOnly(this)) {
                wearMessageSender.sendExercise(exercise);
            }
        }
    }

    /**
     * Returns false when the minimum-time dialog is shown. Otherwise it returns true after
     * finishing.
     */
    private boolean stop() {
        if (isPlaying) { // Si on impose que l'execice dure au moins une minute
            isPlaying = false;
            sIsPlaying = false;

            elapsedMs = (int) (elapsedMs + (new Date().getTime() - startedStopwatchDate.getTime()));
            startedStopwatchDate = new Date();

            if (!ValueStorage.getIsSmartphoneOnly(this)) {
                wearMessageSender.stopTimer();
            }

            String message = "Pratiquez au minimum 1 minute de mindfulness pour comptabiliser l'exercice";

            // Demande de contrainte du temps mini, mais ajoute de l'exercice uniquement si il est long de plus d'une minute
            if (elapsedMs < EXERCISE_MIN_TIME * 1000) { // En cas d'annulation prematurée
                final int theme = R.style.AlertDialogTheme;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, theme);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumeDashboard();

                        finish();
                    }
                });

                alertDialog.show();

                return false;
            }

            // Exactly 60000 ms passes the check above but is not pushed here.
            if (elapsedMs > EXERCISE_MIN_TIME * 1000) {
                // On envoie la session même si elle n'est pas terminée
                ServerHelper.pushExercise(this, exercise.getId(), trigger, Math.min(EXERCISE_MAX_TIME, elapsedMs / 1000));
            }
        }

        resumeDashboard();

        finish();

        return true;
    }

    private void resumeDashboard() {
        // Resume la dernière activité dans le menu (/!\ : rappel déclenché par une notification)
        Intent intentResume = new Intent(this, MainActivity.class);
        // Here dasboard is identified with its icon
        intentResume.putExtra("menu", R.id.navigation_dashboard);
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking a new one. The
        // "menu" extra selects the dashboard.
        intentResume.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityIfNeeded(intentResume, 0);
    }

    private void updateProgress() {
        if (isPlaying && !isPaused) {
            // The cast comes before the division, so seconds are truncated. Example: 61999 ms
            // gives 61.
            int elapsedTime = (int) (elapsedMs + (new Date().getTime() - startedStopwatchDate.getTime())) / 1000;

            // On stoppe le timer et on envoie la notification si le temps maximum d'activité est atteint
            if (elapsedTime > progressBar.getMax()) {
                onExerciseEnded(true);
            } else {
                progressBar.setValue(elapsedTime);
                session.setDuration(Math.min(EXERCISE_MAX_TIME, elapsedTime));
            }
        }
    }

    /**
     * Appelé lorsque le temps maximum de l'exercise est atteint
     */
    private void onExerciseEnded(boolean wasScreenOn) {
        progressBar.setValue(progressBar.getMax());
        session.setDuration((int) progressBar.getMax());

        // Effect vibration
        if (ValueStorage.getIsSmartphoneOnly(this)) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        } else {
            wearMessageSender.simpleVibration();
        }

        // Si l'écran était allumé au moment de la fin de l'alarme, on termine tout de suite l'activité
        if (wasScreenOn) {
            // stop() pushes the session and finishes. With the screen off, the activity stays
            // until the user returns.
            stop();
        }

        // This clears the flags also when stop() was not called.
        isPlaying = false;
        sIsPlaying = false;
    }

    private boolean validReminder() {
        // Get selected days
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            CheckBox checkBox = (CheckBox) findViewById(daysCheckboxes[i]);
            if (checkBox.isChecked()) {
                // Stored days are 1 to 7, the same mapping used when the checkboxes are loaded.
                days.add(i + 1);
            }
        }

        // Désactive le rappel si aucun jour n'est renseigné
        if (days.size() == 0) {
            // Supprime le rappel
            if (reminder != null) {
                // With no day checked, any existing reminder is removed. The dialog then keeps the
                // screen open because the method returns false.
                UserMindReminderManager.getInstance().removeRecord(reminder);
                // Forgotten, so that saving again with days checked adds a new reminder.
                reminder = null;
            }

            int theme = R.style.AlertDialogTheme;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, theme)
                    .setMessage("Veuillez sélectionner un ou plusieurs jour(s)")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            dialog.show();

            return false;
        }

        if (reminder == null) {
            // Si le rappel n'existe pas, on le crée
            reminder = new UserMindReminder(exercise.getId());
            UserMindReminderManager.getInstance().addRecord(reminder);
        }


        // Sauvegarde les données
        reminder.setDays(days);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            reminder.setHour(timePicker.getHour());
            reminder.setMinute(timePicker.getMinute());
        } else {
            reminder.setHour(timePicker.getCurrentHour());
            reminder.setMinute(timePicker.getCurrentMinute());
        }
        // Enabled is set just before the check, so setAlarm always runs on this path.
        reminder.setEnabled(true);

        if (reminder.isEnabled()) {
            reminder.setAlarm(this);
        }

        // Persists the reminder changes made above.
        UserMindReminderManager.getInstance().update(this);

        return true;
    }

    Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                updateProgress();
            } finally {
                // Reprogrammé même si la mise à jour lève une exception
                handler.postDelayed(statusChecker, 1000);
            }
        }
    };

    public static boolean isPlaying() {
        return sIsPlaying;
    }
}
