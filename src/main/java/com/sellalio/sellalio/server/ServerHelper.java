/*
 * Sends the app's HTTP calls to one server through a single shared Volley queue: a login POST
 * whose JSON reply becomes a User, a generic GET whose JSON array Gson turns into typed objects,
 * and two fire-and-forget POSTs for an anchor event and an exercise session. One of the initialize
 * methods must run before any request method, because each one adds to the static queue and would
 * otherwise hit a null reference. The two push methods read the current user from User.getUser(),
 * so a user must be set first.
 */
package com.sellalio.sellalio.server;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.sellalio.sellalio.ValueStorage;
import com.sellalio.sellalio.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to centralize requests to the server
 */
public class ServerHelper {

    /**
     * Read once when the class loads: the sellalio.server system property wins, otherwise the
     * built-in default is used. Each route below starts with a slash because it is appended
     * straight to this base.
     */
    public static final String SERVER_URL = System.getProperty("sellalio.server", "http://203.0.113.10:3000");

    public static final String ROUTE_LOGIN = "/auth/login";
    public static final String ROUTE_ANCHOR = "/anchors";
    public static final String ROUTE_EXERCISES = "/exercises";

    /**
     * Codes sent as the trigger field by pushAnchor. They double as indexes into
     * ANCHOR_TRIGGERS_LIST, so ANCHOR_TRIGGERS_LIST[ANCHOR_TRIGGER_SCHEDULED] is "scheduled".
     */
    public static final int ANCHOR_TRIGGER_DASHBOARD = 0;
    public static final int ANCHOR_TRIGGER_SMARTWATCH = 1;
    public static final int ANCHOR_TRIGGER_SCHEDULED = 2;
    public static final int ANCHOR_TRIGGER_GEOLOCALISED = 3;


    public static final String[] ANCHOR_TRIGGERS_LIST = new String[] {
            "dashboard", "smartwatch", "scheduled", "geolocalised"
    } ;

    public static final String[] ANCHOR_NAMES = new String[] {
            "motivation", "relaxation", "confidence"
    };


    /**
     * Shared by every request method and set only by initialize, so it is null until then.
     */
    private static RequestQueue requestQueue;

    /**
     * Volley.newRequestQueue builds the queue from the application context and starts it at once.
     */
    public static void initialize(Application app) {
        requestQueue = Volley.newRequestQueue(app);
    }

    /**
     * Takes a queue built by the caller instead; it must already be started, or requests are never
     * sent.
     */
    public static void initialize(RequestQueue rq) {
        requestQueue = rq;
    }

    /**
     * Posts mail, age and sex as JSON, and reports a User only when the reply's state is success.
     * Network failures, a non-success state (carrying its error text) and unreadable replies all
     * reach errorListener. Returns null without queuing if the body cannot be built. It does not
     * call User.setUser.
     */
    public static Request requestLogin(Context context, final String email, final int age, final int sex, final LoginResponseListener loginListener, final Response.ErrorListener errorListener) {
        JSONObject loginObj = new JSONObject();
        try {
            loginObj.put("mail", email);
            loginObj.put("age", age);
            // Any value other than User.SEX_MALE is sent as female; User's constructor reads
            // female back as SEX_FEMALE and anything else as SEX_MALE.
            loginObj.put("sex", sex == User.SEX_MALE ? "male" : "female");
        } catch (JSONException e) {
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e));
            return null;
        }

        JsonObjectRequest o = new JsonObjectRequest(Request.Method.POST, SERVER_URL + ROUTE_LOGIN, loginObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            Log.d("login", SERVER_URL + ROUTE_LOGIN);
                            Log.d("login", String.valueOf(response));

                            // A reply without state, or a success reply whose user object or
                            // fields are missing, throws JSONException and ends in the catch
                            // below.
                            if (response.getString("state").equals("success")) {
                                loginListener.onLoggedIn(new User(response.getJSONObject("user")));
                            } else {
                                errorListener.onErrorResponse(new VolleyError(response.getString("error")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorListener.onErrorResponse(new VolleyError(e));
                        }
                    }
                }, errorListener) {
            // Replaces the header map with only an Accept header for any media type.
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Accept", "*/*");
                return params;
            }
        };
        requestQueue.add(o);
        return o;
    }

    /**
     * GETs SERVER_URL plus the given route and passes the parsed array to dataListener. clazz must
     * be an array class, such as String[].class, so Gson can build T[] directly; failed requests
     * go to errorListener.
     */
    public static <T> Request requestData(Context context, String URL, final Class<T[]> clazz, final DataResponseListener<T> dataListener, final Response.ErrorListener errorListener) {
        final String url = SERVER_URL + URL;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Gson's own ISO 8601 reading keeps the zone of a date, so "Z" stays UTC.
                Gson gson = new Gson();

                Log.d("sellalio", url);
                Log.d("sellalio", response);

                T[] data = gson.fromJson(response, clazz);
                dataListener.onDataLoaded(data);
            }
        }, errorListener);
        requestQueue.add(request);
        return request;
    }

    /**
     * Push an anchor to the database
     */
    public static Request pushAnchor(Context context, String anchorId, int triggerType) {
        String url = SERVER_URL + ROUTE_ANCHOR;
        final JSONObject jsonBody = new JSONObject();
        try {
            // User.getUser() must not be null here, or this throws NullPointerException; a
            // JSONException returns null without queuing anything.
            jsonBody.put("user", User.getUser().getId());
            jsonBody.put("typeId", anchorId);
            // Local time with milliseconds and a numeric zone offset, taken from getDateFormat.
            jsonBody.put("date", getDateFormat().format(new Date()));
            jsonBody.put("trigger", triggerType);
            jsonBody.put("isSmartphoneOnly", ValueStorage.getIsSmartphoneOnly(context));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Both listeners are empty, so the reply and any failure are dropped. The body comes from
        // the getBody override below, not from the constructor.
        StringRequest o = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
                return jsonBody.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                // Without this override, StringRequest would label the body as form-encoded data.
                return "application/json";
            }
        };

        requestQueue.add(o);
        return o;
    }

    /**
     * A fresh instance per call, because SimpleDateFormat keeps mutable state and must not be
     * shared across threads. Z writes the offset in a form such as +0100.
     */
    private static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }


    /**
     * Same shape as pushAnchor, but posts the exercise id and the duration (as time) to the
     * exercises route, and it also needs a current user.
     */
    public static Request pushExercise(Context context, String exerciseId, Integer triggerType, int duration) {
        String url = SERVER_URL + ROUTE_EXERCISES;
        final JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user", User.getUser().getId());
            jsonBody.put("exercise", exerciseId);
            jsonBody.put("date", getDateFormat().format(new Date()));
            jsonBody.put("time", duration);
            jsonBody.put("isSmartphoneOnly", ValueStorage.getIsSmartphoneOnly(context));
            // A null trigger leaves the key out instead of sending a JSON null.
            if(triggerType != null)
                jsonBody.put("trigger", triggerType);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        StringRequest o = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return jsonBody.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        requestQueue.add(o);
        return o;
    }

    public interface LoginResponseListener {
        void onLoggedIn(User user);
    }

    public interface DataResponseListener<T> {
        void onDataLoaded(T[] data);
    }
}
