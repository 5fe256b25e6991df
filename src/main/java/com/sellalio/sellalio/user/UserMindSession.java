/*
 * One practice session of an exercise: when it started, how long it lasted, and optionally the
 * place id and trigger code linked to it. Its hour and minute come from the start date in the
 * device's zone. It counts as valid only when it is not canceled and lasts longer than the
 * activity's minimum time.
 */
package com.sellalio.sellalio.user;

import com.sellalio.sellalio.MindfulnessActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Represents a mindfulness session done by a user
 */
public class UserMindSession implements ScheduledObject {

    private Date date;
    private int duration;
    private String exerciseId;
    private Integer placeId;
    private Integer trigger;
    private boolean canceled;

    /**
     * Leaves every field at its default, including a null date, which getHour and getMinute cannot
     * handle until a date is set.
     */
    public UserMindSession() {
    }

    public UserMindSession(String exerciseId, Date date, int duration) {
        this.date = date;
        this.duration = duration;
        this.exerciseId = exerciseId;
    }

    /**
     * Starts the session at the current moment, with duration 0 until setDuration is called.
     */
    public UserMindSession(String exerciseId) {
        this.exerciseId = exerciseId;
        this.date = new Date();
    }

    public Date getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The comparison is strict: a duration exactly equal to EXERCISE_MIN_TIME is not valid.
     */
    public boolean isValidSession() { return !canceled && duration > MindfulnessActivity.EXERCISE_MIN_TIME; }

    @Override
    public int getHour() {
        // Throws NullPointerException if date was never set.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public int getMinute() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MINUTE);
    }

    public Integer getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Integer placeId) {
        this.placeId = placeId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public Integer getTrigger() {
        return trigger;
    }

    public void setTrigger(Integer trigger) {
        this.trigger = trigger;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
