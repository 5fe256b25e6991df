/*
 * Robolectric tests of place triggers. They cover the place list and its enable switch, and the
 * editor that needs a position, a trigger and a name before it saves a place with a geofence. They
 * also cover the chooser that keeps one anchor or one exercise, what entering a place does in
 * watch and phone mode, and the boot broadcast that arms enabled reminders and geofences again.
 * place() builds every place at one fixed spot. saved() reads records back through a new manager,
 * so its checks see what was written to storage rather than the singleton. enter() adds a place
 * and registers its fence, enters it, and runs the service the fence started.
 */
package com.sellalio.sellalio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.wearable.Wearable;
import com.sellalio.sellalio.user.UserMindReminder;
import com.sellalio.sellalio.user.UserMindReminderManager;
import com.sellalio.sellalio.user.UserPlaceManager;
import com.sellalio.sellalio.user.UserPlaceTrigger;
import com.sellalio.sellalio.user.UserTriggeredAnchor;
import com.sellalio.sellalio.user.UserTriggeredAnchorManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaceTest extends AppRun {

    /**
     * The one position of every test place, so marker and latitude checks compare against it.
     */
    private static final LatLng SPOT = new LatLng(45.76, 4.83);

    @Test
    public void placesListSwitchesEditsAndSavesOnStop() throws Exception {
        MainActivity main = login("places@example.org", false);
        // Type 0 carries an anchor id as object; type 1 carries an exercise id, as the chooser
        // results below show.
        UserPlaceTrigger home = place(4, true, 0, "1");
        UserPlaceManager.getInstance().addRecord(home);
        main.findViewById(R.id.dashboard_btn_place).performClick();
        // The dashboard button started the list; its Intent builds the screen with a controller
        // kept for the later pause and stop.
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        LocationActivity places = controller.get();
        // login with false is watch mode, which shows the smartwatch text; placesTextInPhoneMode
        // checks the other one.
        assertText(places, R.string.location_str_smartwatch);

        ListView list = places.findViewById(R.id.location_listView);
        // Row 0 comes straight from the adapter; its switch is labelled with the place name.
        Switch enabled = list.getAdapter().getView(0, null, list).findViewById(R.id.place_list_item_switch);
        assertEquals("Lieu 4", enabled.getText().toString());
        assertTrue(enabled.isChecked());
        // Toggling the switch changes the record in memory at once, while storage is checked only
        // after the screen stops.
        enabled.performClick();
        assertFalse(home.isEnabled());
        list.getAdapter().getView(0, null, list).findViewById(R.id.place_list_item_btn_edit).performClick();
        // Edit passes the place id as placeToEdit, while New passes no extra at all.
        assertEquals(4, started(LocationEditActivity.class).getIntExtra("placeToEdit", -1));
        places.findViewById(R.id.location_btn_new).performClick();
        assertFalse(started(LocationEditActivity.class).hasExtra("placeToEdit"));

        // Only after pause and stop does the disabled state show in storage.
        controller.pause().stop();
        assertFalse(saved().getPlace(4).isEnabled());
    }

    @Test
    public void placesTextInPhoneMode() throws Exception {
        login("places-phone@example.org", true).findViewById(R.id.dashboard_btn_place).performClick();
        assertText(next(LocationActivity.class), R.string.location_str_smartphone);
    }

    @Test
    public void newPlaceChecksPositionTriggerNameThenSavesWithGeofence() throws Exception {
        MainActivity main = login("new-place@example.org", false);
        // The permission is granted before the editor opens; every geofence registration in this
        // file is preceded by this grant.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.dashboard_btn_place).performClick();
        next(LocationActivity.class).findViewById(R.id.location_btn_new).performClick();
        LocationEditActivity edit = next(LocationEditActivity.class);
        GoogleMap map = map(edit);
        // The camera is set after setup, so the test waits for bounds before using the map.
        idleUntil(() -> map.getCameraBounds() != null);

        // Confirm checks position, then trigger, then name, and stops at the first missing one;
        // the first two are reported by toast.
        confirm(edit);
        assertEquals("Veuillez définir une position en cliquant sur la carte", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.location_edit_map_btn).performClick();
        Intent picker = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        LatLngBounds bounds = new LatLngBounds(new LatLng(45.75, 4.82), new LatLng(45.77, 4.84));
        // Feeds back the picker result as if it returned SPOT and these bounds; the map then holds
        // one marker there and its camera's north-east corner matches.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, PlacePicker.resultIntent(SPOT, bounds));
        assertEquals(Collections.singletonList(SPOT), map.getMarkerPositions());
        assertEquals(bounds.northeast, map.getCameraBounds().northeast);

        confirm(edit);
        assertEquals("Veuillez définir une ancrage ou un exercice", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.location_edit_btn_select).performClick();
        Intent selection = shadowOf(app()).getNextStartedActivity();
        // The chooser is built from the Intent the editor started, and its result code and Intent
        // are passed back to the editor as its activity result.
        LocationTriggerSelectionActivity chooser = Robolectric.buildActivity(LocationTriggerSelectionActivity.class, selection).setup().get();
        // Motivation is the anchor with id 1, saved below as type 0 and object 1.
        click(chooser.getWindow().getDecorView(), R.id.location_trigger_switch_motivation);
        click(chooser.getWindow().getDecorView(), R.id.location_trigger_btn_valid);
        shadowOf(edit).receiveResult(selection, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        EditText name = edit.findViewById(R.id.location_edit_txt);
        confirm(edit);
        // The missing name is reported as a field error, not a toast.
        assertEquals("Choissiez un nom", name.getError().toString());
        name.setText("Bureau");
        confirm(edit);
        assertTrue(edit.isFinishing());
        // The first place of this user gets id 1, and its geofence is registered under that id as
        // a string.
        UserPlaceTrigger saved = saved().getPlace(1);
        assertEquals("Bureau", saved.getName());
        assertTrue(saved.isEnabled());
        assertEquals(SPOT.latitude, saved.getPlaceLat(), 1e-9);
        assertEquals(0, saved.getTriggerType());
        assertEquals("1", saved.getTriggerObjectId());
        assertEquals(Collections.singletonList("1"), LocationServices.getRegisteredGeofences());
    }

    @Test
    public void editingAPlaceChangesItAndRemoveDeletesIt() throws Exception {
        login("edit-place@example.org", false);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UserPlaceTrigger office = place(3, true, 1, "ex_sons_1");
        UserPlaceManager.getInstance().addRecord(office);

        // Opening an existing place fills its name and, once the map is ready, puts one marker at
        // its position.
        LocationEditActivity edit = edit(office);
        idleUntil(() -> map(edit).getMarkerPositions().equals(Collections.singletonList(SPOT)));
        EditText name = edit.findViewById(R.id.location_edit_txt);
        assertEquals("Lieu 3", name.getText().toString());
        name.setText("Atelier");
        confirm(edit);
        // Renaming keeps the trigger object; both are read back from storage.
        assertEquals("Atelier", saved().getPlace(3).getName());
        assertEquals("ex_sons_1", saved().getPlace(3).getTriggerObjectId());

        // A second editor on the same place removes it and leaves no records.
        edit(office).findViewById(R.id.location_edit_btn_remove).performClick();
        assertTrue(UserPlaceManager.getInstance().getRecords().isEmpty());
    }

    @Test
    public void triggerIsOneAnchorOrOneExerciseAndPreviousChoiceIsPreselected() throws Exception {
        login("trigger@example.org", false);
        // Turning on chill and then trust turns chill off, and picking an exercise then turns
        // trust off, so one trigger stays on; valid returns type 1 with that exercise id.
        LocationTriggerSelectionActivity chooser = chooser(null, null);
        click(chooser.getWindow().getDecorView(), R.id.location_trigger_switch_chill);
        click(chooser.getWindow().getDecorView(), R.id.location_trigger_switch_trust);
        assertFalse(checked(chooser, R.id.location_trigger_switch_chill));
        exercise(chooser, 2, 1).performClick();
        assertFalse(checked(chooser, R.id.location_trigger_switch_trust));
        assertChosen(chooser, 1, "ex_carree_2");

        // Reopened with that exercise as the previous choice, its row comes up checked, and
        // motivation then replaces it as type 0, object 1.
        chooser = chooser(1, "ex_carree_2");
        Switch exercise = exercise(chooser, 2, 1);
        assertTrue(exercise.isChecked());
        click(chooser.getWindow().getDecorView(), R.id.location_trigger_switch_motivation);
        assertFalse(exercise.isChecked());
        assertChosen(chooser, 0, "1");
        // Type 0 with object 2 preselects the trust switch.
        assertTrue(checked(chooser(0, "2"), R.id.location_trigger_switch_trust));

        // Another exercise replaces the preselected one, also in rows drawn again.
        chooser = chooser(1, "ex_carree_2");
        // exercise() asks the adapter for a new child view each call, so these checks read state
        // the adapter holds rather than a view changed by the click.
        exercise(chooser, 0, 0).performClick();
        assertFalse(exercise(chooser, 2, 1).isChecked());
        assertTrue(exercise(chooser, 0, 0).isChecked());

        // A swipe turns a switch on without a click.
        chooser = chooser(null, null);
        click(chooser.getWindow().getDecorView(), R.id.location_trigger_switch_chill);
        ((Switch) chooser.findViewById(R.id.location_trigger_switch_trust)).setChecked(true);
        assertFalse(checked(chooser, R.id.location_trigger_switch_chill));
        assertChosen(chooser, 0, "2");
    }

    @Test
    public void anchorPlaceInWatchModePushesSendsAndRecords() throws Exception {
        login("enter-watch@example.org", false);
        // With a watch node connected, the anchor is sent to the watch; the count of pushes to the
        // anchor endpoint before entering is the baseline.
        Wearable.connectNode("watch");
        int pushed = server.getRecords("/anchors").size();
        enter(place(5, true, 0, "2"));
        assertSentToWatchAndPushed(pushed, 2, 3);
        // Triggered anchors are read from storage through a new manager; the first record holds
        // anchor 2 and place 5.
        UserTriggeredAnchorManager records = new UserTriggeredAnchorManager(ValueStorage.getStorageName());
        records.loadAll(app());
        UserTriggeredAnchor triggered = records.getRecords().get(0);
        assertEquals(2, triggered.getAnchorId());
        assertEquals(Integer.valueOf(5), triggered.getPlaceId());
    }

    @Test
    public void placesInPhoneModeNotifyAndErrorEventDoesNothing() throws Exception {
        login("enter-phone@example.org", true);
        int pushed = server.getRecords("/anchors").size();
        // In phone mode, an anchor place posts a notification that opens the dashboard.
        enter(place(1, true, 0, "0"));
        assertOpensDashboard(notified());

        // An exercise place's notification opens MindfulnessActivity with the exercise id, trigger
        // 3 and the place id.
        enter(place(2, true, 1, "ex_sons_1"));
        Intent exercise = notified();
        assertEquals(MindfulnessActivity.class.getName(), exercise.getComponent().getClassName());
        assertEquals("ex_sons_1", exercise.getStringExtra("exerciseId"));
        assertEquals(3, exercise.getIntExtra("trigger", 0));
        assertEquals(2, exercise.getIntExtra("placeId", 0));

        // An empty Intent carries no geofence event; no third notification and no push may follow.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, new Intent()).handleIntent();
        assertEquals(2, notifications().getAllNotifications().size());
        assertEquals(pushed, server.getRecords("/anchors").size());
    }

    @Test
    public void restartRearmsEnabledRemindersAndGeofences() throws Exception {
        // Both singletons are cleared so the first broadcast starts from no loaded managers.
        setStatic(UserMindReminderManager.class, "instance", null);
        setStatic(UserPlaceManager.class, "instance", null);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // before any login: nothing to arm
        // Idling the main looper delivers the broadcast before login.
        shadowOf(Looper.getMainLooper()).idle();
        login("restart@example.org", true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Two daily reminders, only the first enabled, and below two places, only the first
        // enabled; update writes each list to storage.
        for (String exercise : Arrays.asList("ex_calme_1", "ex_matin_1")) {
            UserMindReminder reminder = new UserMindReminder(exercise);
            reminder.setDays(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
            reminder.setEnabled(exercise.equals("ex_calme_1"));
            UserMindReminderManager.getInstance().addRecord(reminder);
        }
        UserMindReminderManager.getInstance().update(app());
        UserPlaceManager.getInstance().addRecord(place(1, true, 0, "0"));
        UserPlaceManager.getInstance().addRecord(place(2, false, 0, "1"));
        UserPlaceManager.getInstance().update(app());

        // After resetApp the singletons are cleared again, so the boot broadcast must load
        // reminders and places from what update stored.
        resetApp();
        setStatic(UserMindReminderManager.class, "instance", null);
        setStatic(UserPlaceManager.class, "instance", null);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleUntil(() -> !LocationServices.getRegisteredGeofences().isEmpty());

        // Only the enabled place's fence, id 1, and only the enabled reminder's alarm are armed.
        assertEquals(Collections.singletonList("1"), LocationServices.getRegisteredGeofences());
        List<String> armed = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Each alarm's PendingIntent is read back through its saved Intent to get the exercise
            // id.
            armed.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("exerciseId"));
        }
        assertEquals(Collections.singletonList("ex_calme_1"), armed);
    }

    private static UserPlaceTrigger place(int id, boolean enabled, int type, String object) {
        // Named Lieu plus the id, at SPOT; type and object set the trigger as described at the
        // first place() call.
        UserPlaceTrigger place = new UserPlaceTrigger(id, "Lieu " + id, SPOT.latitude, SPOT.longitude, type, object);
        place.setEnabled(enabled);
        return place;
    }

    private static UserPlaceManager saved() {
        // A new manager on the same storage name shows what was persisted, apart from the
        // in-memory singleton.
        UserPlaceManager saved = new UserPlaceManager(ValueStorage.getStorageName());
        saved.loadAll(app());
        return saved;
    }

    private static void assertText(Activity places, int text) {
        // The text on the list screen must be the string for the login mode.
        assertEquals(places.getString(text), text(places.getWindow().getDecorView(), R.id.location_txt1));
    }

    private static GoogleMap map(LocationEditActivity edit) {
        return ((MapView) edit.findViewById(R.id.location_edit_map)).getGoogleMap();
    }

    private static void confirm(Activity edit) {
        edit.findViewById(R.id.location_edit_btn_confirm).performClick();
    }

    private static LocationEditActivity edit(UserPlaceTrigger place) {
        Intent intent = new Intent(app(), LocationEditActivity.class).putExtra("placeToEdit", place.getId());
        return Robolectric.buildActivity(LocationEditActivity.class, intent).setup().get();
    }

    private static LocationTriggerSelectionActivity chooser(Integer type, String object) {
        // With no type, the chooser opens with nothing preselected; otherwise it gets the previous
        // type and object id.
        Intent intent = new Intent(app(), LocationTriggerSelectionActivity.class);
        if (type != null) {
            intent.putExtra("triggerType", type).putExtra("objectId", object);
        }
        return Robolectric.buildActivity(LocationTriggerSelectionActivity.class, intent).setup().get();
    }

    private static boolean checked(Activity chooser, int id) {
        return ((Switch) chooser.findViewById(id)).isChecked();
    }

    private static Switch exercise(Activity chooser, int group, int child) {
        ExpandableListView list = chooser.findViewById(R.id.location_trigger_mind_list);
        // Builds a new child row for the given group and child, with no convert view, and returns
        // its switch.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.exercise_list_item_switch);
    }

    private static void assertChosen(Activity chooser, int type, String object) {
        // Clicks valid, then checks RESULT_OK and the type and object id put in the result.
        click(chooser.getWindow().getDecorView(), R.id.location_trigger_btn_valid);
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(type, result.getIntExtra("triggerType", -1));
        assertEquals(object, result.getStringExtra("objectId"));
    }

    /** Registers the place's geofence as the editor does, enters it and runs the service the fence starts. */
    private static void enter(UserPlaceTrigger place) throws Exception {
        // Granted here as well, so tests that never granted it can still register the fence.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UserPlaceManager.getInstance().addRecord(place);
        GeofenceController.getInstance().addGeofence(place.getGeofence());
        // Fence ids are place ids as strings, the same form the registered-geofence checks use.
        assertTrue(LocationServices.enterGeofence(app(), String.valueOf(place.getId())));
        Intent service = shadowOf(app()).getNextStartedService();
        // The service Intent that entering started is handled here, so its effects are done when
        // this returns.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, service).handleIntent();
    }
}
