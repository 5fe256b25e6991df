/*
 * Describes one exercise as read from the server's JSON: its own fields plus a sub-theme id, with
 * links to its sub-theme and theme that the manager fills in after loading.
 */
package com.sellalio.sellalio.data;

public class MindExercise {
    /**
     * Placeholder returned by lookups that find no match, so callers get a name to show instead of
     * null.
     */
    public static MindExercise DEFAULT = new MindExercise("", "Exercice inexistant", "", "");

    private String _id;
    private String name;
    private String subThemeId;
    private String description;

    /**
     * Transient, so Gson neither reads nor writes these links; they are rebuilt on each load, and
     * the getters fall back to the DEFAULT placeholders until then.
     */
    private transient MindSubTheme subTheme;
    private transient MindMainTheme theme;

    public MindExercise() {}

    public MindExercise(String id, String name, String subThemeId, String description) {
        this._id = id;
        this.name = name;
        this.subThemeId = subThemeId;
        this.description = description;
    }

    public void setSubTheme(MindSubTheme subTheme) {
        this.subTheme = subTheme;
    }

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

    public MindSubTheme getSubTheme() {
        return subTheme == null ? MindSubTheme.DEFAULT : subTheme;
    }
    public MindMainTheme getTheme() {
        return theme == null ? MindMainTheme.DEFAULT : theme;
    }

    public String getSubThemeId() {
        return subThemeId;
    }
}
