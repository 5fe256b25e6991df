package com.sellalio.sellalio.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Main theme record. Its sub-theme list is transient and is rebuilt by MindExerciseManager after
 * each load.
 */
public class MindMainTheme {
    /**
     * Placeholder with an empty id, returned when a theme lookup fails.
     */
    public static MindMainTheme DEFAULT = new MindMainTheme("", "Thème inexistant", "", "");

    private String _id;
    private String name;
    private String description;
    private String imageUrl;

    private transient List<MindSubTheme> subThemes = new ArrayList<>();

    private MindMainTheme(String id, String name, String description, String imageUrl) {
        this._id = id;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public MindMainTheme() {}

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

    public List<MindSubTheme> getSubThemes() {
        return subThemes;
    }
}
