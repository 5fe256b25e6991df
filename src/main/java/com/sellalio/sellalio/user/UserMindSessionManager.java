package com.sellalio.sellalio.user;

import android.content.Context;

import com.sellalio.sellalio.data.DataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles data storage about user mindfulness sessions
 */
public class UserMindSessionManager extends DataManager<UserMindSession> {

    public static final String STORAGE_NAME = "mind_sessions";

    private static UserMindSessionManager instance;
    public static UserMindSessionManager getInstance() { return instance; }

    public static void initialize(Context context, String folder) {
        instance = new UserMindSessionManager(folder);
        instance.loadAll(context);
    }

    public UserMindSessionManager(String folder) {
        super(folder, STORAGE_NAME, UserMindSession[].class);
    }

    /**
     * Return the "current session" for the given exercise
     * The current session is the first stored session with the exercise for the current day
     * If there is no such session, create a new session and add it to the session list
     */
    public UserMindSession getCurrentSession(String exerciseId) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        for(UserMindSession session : records) {
            if(!session.getExerciseId().equals(exerciseId))
                continue;
            Calendar sCal = Calendar.getInstance();
            sCal.setTime(session.getDate());
            if(cal.get(Calendar.YEAR) == sCal.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == sCal.get(Calendar.DAY_OF_YEAR))
                return session;
        }
        UserMindSession session = new UserMindSession(exerciseId);
        addRecord(session);
        return session;
    }

    public List<UserMindSession> getDaySessions(Date date) {
        List<UserMindSession> result = new ArrayList<UserMindSession>();
        Calendar today = Calendar.getInstance();
        today.setTime(date);
        for(UserMindSession record : getRecords()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(record.getDate());
            if(cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
                result.add(record);
        }

        return result;
    }
}
