/*
 * Holds anchor exercises fetched from the server and cached on the device through one shared
 * static DataManager. loadAll builds that manager and requests the list. On success it numbers
 * each record by its position in the response, saves the list and then notifies the listener. If
 * the request fails it reads the last saved file instead and still notifies. The lookups and
 * getExercices read the manager, so loadAll must have run before any of them.
 */
package com.sellalio.sellalio.data;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellalio.sellalio.ValueStorage;
import com.sellalio.sellalio.server.ServerHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class AnchorExercice {
    /**
     * Position in the server response, starting at 0; it is not transient, so Gson writes it into
     * the cache and a fallback load keeps the same numbering.
     */
    private int index;
    private String _id;
    private String name;
    private String text;
    private int[] anchor;
    private Double[] timecodes;
    private String image;
    private String audio;

    /**
     * Set only in loadAll, so it stays null until the first call; each call replaces it.
     */
    private static DataManager<AnchorExercice> manager;

    public int getIndex() {
        return index;
    }

    public Double[] getTimecodes() {
        return timecodes;
    }

    public int[] getAnchor() {
        return anchor;
    }

    public static interface LoadedListener {
        void onLoaded();
    }

    public static void loadAll(Context context, final LoadedListener listener) {
        manager = new DataManager<>(ValueStorage.getStorageName(), "anchors", AnchorExercice[].class);

        ServerHelper.requestData(
                context,
                "/anchors/types/",
                AnchorExercice[].class,
                new ServerHelper.DataResponseListener<AnchorExercice>() {
            @Override
            public void onDataLoaded(AnchorExercice[] loaded) {
                manager.setRecords(Arrays.asList(loaded));

                // Numbering runs after setRecords but before update, so the saved file carries the
                // indices; three records get 0, 1 and 2.
                int i = 0;
                for(AnchorExercice ae : loaded) {
                    ae.index = i++;
                }

                manager.update(context);
                listener.onLoaded();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Fall back to the locally cached anchors
                manager.loadAll(context);
                // The listener fires whether the data came from the server or from the cache; with
                // no cache file the list is simply empty.
                listener.onLoaded();
            }
        });
    }

    public AnchorExercice() {}

    public String getId() { return _id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return text; }
    public void setDescription(String description) { this.text = description; }
    public String getImage() { return image; }
    public String getAudio() { return audio; }

    public static List<AnchorExercice> getExercices() {
        return manager.getRecords();
    }

    public String getFullName() {
        return "Ancre " + getName();
    }

    /**
     * Returns the first record whose id matches; Objects.equals lets a null id match a record with
     * a null id, and null comes back when nothing matches.
     */
    public static AnchorExercice getExercise(String id) {
        for(AnchorExercice exercice : getExercices()) {
            if(Objects.equals(exercice.getId(), id)) return exercice;
        }

        return null;
    }

    /**
     * Matches on the position assigned in loadAll, and returns null when no record carries that
     * index.
     */
    public static AnchorExercice getExercise(int index) {
        for(AnchorExercice exercice : getExercices()) {
            if(exercice.getIndex() == index) return exercice;
        }

        return null;
    }
}
