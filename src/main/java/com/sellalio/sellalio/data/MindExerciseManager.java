/*
 * Loads exercises, themes and sub-themes through three server requests, links them to each other
 * and keeps them in three DataManagers, each with its own cached file. loadAll resets the state
 * and starts the requests. Each success stores its list and counts it, and the third success links
 * everything, saves the files and calls the listener. The first failure instead loads all three
 * cached files, links them the same way and calls the listener. A single shared instance holds
 * this state, and the getters need loadAll to have run first.
 */
package com.sellalio.sellalio.data;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellalio.sellalio.ValueStorage;
import com.sellalio.sellalio.server.ServerHelper;

import java.util.Arrays;
import java.util.List;

public class MindExerciseManager implements Response.ErrorListener {
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static MindExerciseManager instance = null;

    private DataManager<MindExercise> exercisesManager;
    private DataManager<MindMainTheme> themesManager;
    private DataManager<MindSubTheme> subThemesManager;

    private LoadedListener listener;
    /**
     * Held only while a load is running, and cleared once the listener has been called.
     */
    private Context context;
    /**
     * Counts successful responses in any order; linking starts when it reaches 3.
     */
    private int loadedCount;
    /**
     * Once set, onLoaded returns false, so successes after a failure neither link nor call the
     * listener, though their setRecords still replaces that list in memory.
     */
    private boolean errorOccurred;

    public static MindExerciseManager getInstance() {
        if(instance != null) return instance;
        else {
            instance = new MindExerciseManager();
            return instance;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only the first failure does anything, so three failing requests call the listener once.
        // If some requests had already succeeded, the cache loads below replace their server lists
        // as well.
        if(!errorOccurred) {
            errorOccurred = true;

            // Fall back to the locally cached data
            exercisesManager.loadAll(context);
            themesManager.loadAll(context);
            subThemesManager.loadAll(context);

            // Same linking as onLoaded: exercises to sub-themes, then sub-themes and their
            // exercises to themes.
            for (MindExercise exercise : exercisesManager.getRecords()) {
                MindSubTheme theme = getSubTheme(exercise.getSubThemeId());

                if(theme != MindSubTheme.DEFAULT) {
                    exercise.setSubTheme(theme);
                    theme.getExercises().add(exercise);
                }
            }

            for(MindSubTheme subTheme : subThemesManager.getRecords()) {
                MindMainTheme theme = getTheme(subTheme.getThemeId());

                if(theme != MindMainTheme.DEFAULT) {
                    subTheme.setTheme(theme);
                    theme.getSubThemes().add(subTheme);
                    for (MindExercise exercise : subTheme.getExercises())
                        exercise.setTheme(theme);
                }
            }

            listener.onLoaded();
            context = null;
        }
    }

    public static interface LoadedListener {
        void onLoaded();
    }

    public void loadAll(final Context context, final LoadedListener listener) {
        // New managers are built on each call, so links from an earlier load go with the old
        // records; isLoaded turns true here, before any data has arrived.
        exercisesManager = new DataManager<>(ValueStorage.getStorageName(), "exercices", MindExercise[].class);
        themesManager = new DataManager<>(ValueStorage.getStorageName(), "themes", MindMainTheme[].class);
        subThemesManager = new DataManager<>(ValueStorage.getStorageName(), "subThemes", MindSubTheme[].class);

        this.context = context;
        this.listener = listener;
        // Reset so a second loadAll counts from zero and is not blocked by an error from an
        // earlier run.
        loadedCount = 0;
        errorOccurred = false;

        ServerHelper.requestData(
                context,
                "/exercises/exercises",
                MindExercise[].class,
                new ServerHelper.DataResponseListener<MindExercise>() {
                    @Override
                    public void onDataLoaded(MindExercise[] loaded) {
                        exercisesManager.setRecords(Arrays.asList(loaded));

                        loadedCount++;
                        if(onLoaded()) {
                            listener.onLoaded();
                        }
                    }
                },
                this);

        ServerHelper.requestData(
                context,
                "/exercises/themes",
                MindMainTheme[].class,
                new ServerHelper.DataResponseListener<MindMainTheme>() {
                    @Override
                    public void onDataLoaded(MindMainTheme[] loaded) {
                        themesManager.setRecords(Arrays.asList(loaded));

                        loadedCount++;
                        if(onLoaded()) {
                            listener.onLoaded();
                        }
                    }
                },
                this);

        ServerHelper.requestData(
                context,
                "/exercises/subthemes",
                MindSubTheme[].class,
                new ServerHelper.DataResponseListener<MindSubTheme>() {
                    @Override
                    public void onDataLoaded(MindSubTheme[] loaded) {
                        subThemesManager.setRecords(Arrays.asList(loaded));

                        loadedCount++;
                        if(onLoaded()) {
                            listener.onLoaded();
                        }
                    }
                },
                this);
    }

    // Links exercises, sub-themes and themes and saves them once all three requests have succeeded.
    // A record whose id matches nothing stays unlinked, and the DEFAULT placeholders stay empty.
    private boolean onLoaded() {
        if(errorOccurred) {
            return false;
        }

        if(loadedCount >= 3) {

            // Exercises are attached first so that each sub-theme's list is full when the next
            // loop copies the theme onto its exercises.
            for(MindExercise exercise : exercisesManager.getRecords()) {
                MindSubTheme theme = getSubTheme(exercise.getSubThemeId());

                if(theme != MindSubTheme.DEFAULT) {
                    exercise.setSubTheme(theme);
                    theme.getExercises().add(exercise);
                }
            }

            for(MindSubTheme subTheme : subThemesManager.getRecords()) {
                MindMainTheme theme = getTheme(subTheme.getThemeId());

                if(theme != MindMainTheme.DEFAULT) {
                    subTheme.setTheme(theme);
                    theme.getSubThemes().add(subTheme);
                    for (MindExercise exercise : subTheme.getExercises())
                        exercise.setTheme(theme);
                }
            }

            // Saves only after linking. The exercise and sub-theme links are transient, so only
            // the plain fields reach the files. The context is then dropped, since no later
            // callback uses it.
            saveAll(context);
            context = null;

            return true;
        }

        return false;
    }

    public void saveAll(Context context) {
        exercisesManager.update(context);
        themesManager.update(context);
        subThemesManager.update(context);
    }

    public List<MindExercise> getExercises() {
        return exercisesManager.getRecords();
    }

    public boolean isLoaded() {
        return exercisesManager != null;
    }

    public List<MindMainTheme> getThemes() {
        return themesManager.getRecords();
    }

    public List<MindSubTheme> getSubThemes() {
        return subThemesManager.getRecords();
    }

    /**
     * Linear search by id; equals is called on each record's id, so every sub-theme needs a
     * non-null one. DEFAULT comes back instead of null, and the linking loops test for it by
     * reference.
     */
    public MindSubTheme getSubTheme(String id) {
        for(MindSubTheme theme : getSubThemes()) {
            if(theme.getId().equals(id)) {
                return theme;
            }
        }

        return MindSubTheme.DEFAULT;
    }

    /**
     * Same search over themes, giving MindMainTheme.DEFAULT when nothing matches.
     */
    public MindMainTheme getTheme(String id) {
        for(MindMainTheme theme : getThemes()) {
            if(theme.getId().equals(id)) {
                return theme;
            }
        }

        return MindMainTheme.DEFAULT;
    }

    /**
     * Same search over exercises, giving MindExercise.DEFAULT when nothing matches.
     */
    public MindExercise getExercise(String id) {
        for(MindExercise exercise : getExercises()) {
            if(exercise.getId().equals(id)) {
                return exercise;
            }
        }

        return MindExercise.DEFAULT;
    }

}
