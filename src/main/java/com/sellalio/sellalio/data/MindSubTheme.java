/*
 * Describes one sub-theme from the server's JSON, with the id of its parent theme, plus an
 * exercise list and a theme link that the manager fills in after loading.
 */
package com.sellalio.sellalio.data;

import java.util.ArrayList;
import java.util.List;

public class MindSubTheme {
    /**
     * Placeholder returned when a sub-theme id matches nothing; it is built through the private
     * constructor, which no other class can use.
     */
    public static MindSubTheme DEFAULT = new MindSubTheme("", "Thème inexistant", "", "", "");

    private String _id;
    private String name;
    private String description;
    private String imageUrl;
    private String themeId;

    /**
     * Transient, so it is never saved; Gson builds records through the no-argument constructor,
     * which runs this initializer, so the list is empty rather than null after a load.
     */
    private transient List<MindExercise> exercises = new ArrayList<>();
    private transient MindMainTheme theme;

    private MindSubTheme(String id, String name, String description, String imageUrl, String themeId) {
        this._id = id;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.themeId = themeId;
    }

    public MindSubTheme() {}

    public void setTheme(MindMainTheme theme) {
        this.theme = theme;
    }

    public String getId() {
        return _id;
    }
    public String getName() {
        return name;
    }
    public String getDescription() {
        return description;
    }
    public String getImageUrl() {
        return imageUrl;
    }

    public List<MindExercise> getExercises() {
        return exercises;
    }

    /**
     * Falls back to the theme placeholder while this sub-theme is unlinked.
     */
    public MindMainTheme getTheme() {
        return theme == null ? MindMainTheme.DEFAULT : theme;
    }

    public String getThemeId() {
        return themeId;
    }

}
