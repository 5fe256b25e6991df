/*
 * Loads stored scheduled anchors into one static instance, which is null until initialize runs,
 * and finds them by their computed id.
 */
package com.sellalio.sellalio.user;

import android.content.Context;

import com.sellalio.sellalio.data.DataManager;

/**
 * Handles data storage for {@link UserScheduledAnchor}
 */
public class UserScheduledAnchorManager extends DataManager<UserScheduledAnchor> {

    public static final String STORAGE_NAME = "scheduled_anchors";

    private static UserScheduledAnchorManager instance;
    public static UserScheduledAnchorManager getInstance() { return instance; }

    public static void initialize(Context context, String folder) {
        instance = new UserScheduledAnchorManager(folder);
        instance.loadAll(context);
    }

    public UserScheduledAnchorManager(String folder) {
        super(folder, STORAGE_NAME, UserScheduledAnchor[].class);
    }

    public UserScheduledAnchor getScheduledAnchor(int id) {
        // A linear scan that compares each record's getId, which is recomputed from date and
        // anchorId on every call. Returns the first match, or null.
        for(UserScheduledAnchor anchor : records) {
            if(anchor.getId() == id)
                return anchor;
        }
        return null;
    }
}
