/*
 * Holds one user parsed from the server's login reply, plus a static slot for the current user.
 * isConnected is true while that slot is set, and disconnect clears it.
 */
package com.sellalio.sellalio.user;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;

    private static User user;

    private String id;
    private String email;
    private Integer age;
    private int sex;

    public User(JSONObject jObj) throws JSONException {
        id = jObj.getString("_id");
        email = jObj.getString("mail");
        age = jObj.getInt("age");
        // Only the exact text female maps to SEX_FEMALE; any other value, including different
        // case, becomes SEX_MALE. A missing key throws JSONException.
        sex = jObj.getString("sex").equals("female") ? SEX_FEMALE : SEX_MALE;
    }

    public String getEmail() { return email; }
    public Integer getAge() { return age; }
    public int getSex() { return sex; }

    public static User getUser() {
        return user;
    }
    public static void setUser(User u) {
        user = u;
    }

    public static boolean isConnected() {
        return user != null;
    }

    public static void disconnect() {
        user = null;
    }

    public String getId() { return id; }
}
