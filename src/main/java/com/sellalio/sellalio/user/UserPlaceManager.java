/*
 * Loads stored place triggers into one static instance, which is null until initialize runs, and
 * looks them up by their integer id.
 */
package com.sellalio.sellalio.user;

import android.content.Context;

import com.sellalio.sellalio.data.DataManager;

/**
 * Handles Data storage for {@link UserPlaceTrigger}
 */
public class UserPlaceManager extends DataManager<UserPlaceTrigger> {

    public static final String STORAGE_NAME = "user_places";

    private static UserPlaceManager instance;
    public static UserPlaceManager getInstance() { return instance; }

    public static void initialize(Context context, String folder) {
        instance = new UserPlaceManager(folder);
        instance.loadAll(context);
    }

    public UserPlaceManager(String folder) {
        super(folder, STORAGE_NAME, UserPlaceTrigger[].class);
    }

    /**
     * Returns the first trigger with that id, or null.
     */
    public UserPlaceTrigger getPlace(int id) {
        for(UserPlaceTrigger trigger : records) {
            if(trigger.getId() == id)
                return trigger;
        }
        return null;
    }


    /**
     * Returns one more than the largest stored id, and never less than 1. Ids 1 and 4 give 5 in
     * either order, and an empty list gives 1.
     */
    public int getNextId() {
        int maxId = 1;
        for(UserPlaceTrigger pt : records) {
            if(pt.getId() >= maxId)
                maxId = pt.getId() + 1;
        }
        return maxId;
    }
}
