/*
 * Wraps SharedPreferences for the app's settings, split across two preference files. Values about
 * the last login and the saved user go to the fixed default file. Training settings and counters
 * go to a per-user file whose name getStorageName derives from the current user's email at each
 * call, so the same key reads differently once the user changes. Booleans are stored as the ints 1
 * and 0, and each write uses apply(), which updates the in-memory values at once and writes to
 * disk in the background. The User object is kept as a Gson JSON string.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sellalio.sellalio.user.User;

public class ValueStorage {
    /**
     * With no current user this falls back to the shared default file; otherwise the user's email,
     * with "@" replaced by "(at)", names that user's own file.
     */
    public static String getStorageName(){
        if (User.getUser() == null){
            return DEFAULT_STORAGE_NAME;
        }
        return User.getUser().getEmail().replace("@", "(at)");
    }

    /**
     * Name of the preference file shared by all users, used for last-login values and the saved
     * user.
     */
    public static String DEFAULT_STORAGE_NAME = "default";

    public ValueStorage(){}


    /**
     * The four-argument helpers take an explicit file name; the three-argument ones below choose
     * the current user's file.
     */
    private static int getInt(Context context, String name, int defaultValue, String userStorageName){
        SharedPreferences sharedPref = context.getSharedPreferences(userStorageName, Context.MODE_PRIVATE);
        return sharedPref.getInt(name, defaultValue);
    }

    private static void putInt(Context context, String name, int value, String userStorageName){
        SharedPreferences sharedPref = context.getSharedPreferences(userStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    private static String getString(Context context, String name, String defaultValue, String userStorageName) {
        SharedPreferences sharedPref = context.getSharedPreferences(userStorageName, Context.MODE_PRIVATE);
        return sharedPref.getString(name, defaultValue);
    }

    private static void putString(Context context, String name, String value, String userStorageName) {
        SharedPreferences sharedPref = context.getSharedPreferences(userStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Resolves the file name at call time through getStorageName, so the result follows whichever
     * user is current.
     */
    private static int getInt(Context context, String name, int defaultValue){
        return getInt(context, name, defaultValue, getStorageName());
    }

    private static void putInt(Context context, String name, int value){
        putInt(context, name, value, getStorageName());
    }

    private static String getString(Context context, String name, String defaultValue) {
        return getString(context, name, defaultValue, getStorageName());
    }

    private static void putString(Context context, String name, String value) {
        putString(context, name, value, getStorageName());
    }

    /**
     * Last-login values always use the default file, so they can be read before any user is
     * loaded; mail defaults to null, age to 18 and sex to User.SEX_MALE.
     */
    public static String getLastUserMail(Context context){
        return getString(context, "userMail", null, DEFAULT_STORAGE_NAME);
    }

    public static void setLastUserMail(Context context, String val){
        putString(context, "userMail", val, DEFAULT_STORAGE_NAME);
    }

    public static Integer getLastAge(Context context){
        return getInt(context, "userAge", 18, DEFAULT_STORAGE_NAME);
    }

    public static void setLastAge(Context context, int val){
        putInt(context, "userAge", val, DEFAULT_STORAGE_NAME);
    }

    public static Integer getLastSex(Context context){
        return getInt(context, "userSex", User.SEX_MALE, DEFAULT_STORAGE_NAME);
    }

    public static void setLastSex(Context context, int val){
        putInt(context, "userSex", val, DEFAULT_STORAGE_NAME);
    }

    /**
     * Any stored value other than 0 counts as connected; a missing key reads as 0, so not
     * connected.
     */
    public static boolean isConnected(Context context){
        return  getInt(context, "connected", 0, DEFAULT_STORAGE_NAME) != 0;
    }

    public static void setIsConnected(Context context, boolean isConnected){
        putInt(context, "connected", (isConnected ? 1 : 0), DEFAULT_STORAGE_NAME);
    }

    /**
     * Per-user value that defaults to 10 when never set.
     */
    public static int getMindObjective(Context context){
        return  getInt(context, "objective", 10);
    }

    public static void setMindfulnessObjective(Context context, int objective){
        putInt(context, "objective", objective);
    }

    public static int getWearAnchor(Context context){
        return getInt(context, "wear_anchor", 0);
    }

    public static void setWearAnchor(Context context, int anchor){
        putInt(context, "wear_anchor", anchor);
    }

    /**
     * Each anchor has its own key, built by appending its index, e.g. anchor 2 uses
     * "anchor_trigger_count_2".
     */
    public static int getAnchorTriggerCount(Context context, int anchorId){
        return getInt(context, "anchor_trigger_count_" + anchorId, 0);
    }

    /**
     * Reads and then writes the count; a missing counter starts from 0, so the first call stores
     * 1.
     */
    public static void increaseAnchorTriggerCount(Context context, int anchorId){
        int current = getAnchorTriggerCount(context, anchorId);
        putInt(context, "anchor_trigger_count_" + anchorId, current + 1);
    }

    /**
     * A stored 1 means initialised; a missing key reads as 0, so false.
     */
    public static boolean getIsAnchorInitialized(Context context, int anchorId){
        return getInt(context, "anchor_init_" + anchorId, 0) > 0;
    }

    public static void setIsAnchorInitialized(Context context, int anchorId, boolean isInitialized){
        putInt(context, "anchor_init_" + anchorId, isInitialized ? 1 : 0);
    }

    /**
     * Tells "never chosen" apart from an explicit false, which getIsSmartphoneOnly cannot do
     * because it returns false for both.
     */
    public static boolean hasIsSmartphoneOnly(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(getStorageName(), Context.MODE_PRIVATE);
        return sharedPref.contains("smartphone_only");
    }

    /**
     * Removing the key makes hasIsSmartphoneOnly return false again.
     */
    public static void resetIsSmartphoneOnly(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(getStorageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("smartphone_only");
        editor.apply();
    }

    public static boolean getIsSmartphoneOnly(Context context){
        return  getInt(context, "smartphone_only", 0) != 0;
    }

    public static void setIsSmartphoneOnly(Context context, boolean isSmartphoneOnly){
        putInt(context, "smartphone_only", isSmartphoneOnly ? 1 : 0);
    }

    /**
     * The default is 1, so a user whose key was never written counts as having seen the message;
     * only an explicit false stores 0.
     */
    public static boolean hasSeenInitMessage(Context context) {
        return  getInt(context, "has_seen_init", 1) == 1;
    }

    public static void setHasSeenInitMessage(Context context, boolean seen) {
        putInt(context, "has_seen_init", seen ? 1 : 0);
    }

    /**
     * Serialises the whole User with Gson into the default file under "user", replacing any user
     * saved earlier.
     */
    public static void saveUser(Context context, User user){
        Gson gson = new Gson();
        String json = gson.toJson(user);
        putString(context, "user", json, DEFAULT_STORAGE_NAME);
    }

    /**
     * Reads the JSON written by saveUser and rebuilds a User from it with Gson.
     */
    public static User getSavedUser(Context context){
        Gson gson = new Gson();
        String json = getString(context, "user", "", DEFAULT_STORAGE_NAME);
        return gson.fromJson(json, User.class);
    }
}
