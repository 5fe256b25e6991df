/*
 * Lets the user create or edit a location trigger: a named map position tied either to an anchor
 * or to an exercise chosen in LocationTriggerSelectionActivity. onCreate loads the place being
 * edited, if any. Once location permission is held, the map shows that place or a default area.
 * The place picker and the trigger selection screen both return through onActivityResult into the
 * shared fields currentLocation, triggerType and triggerObjectId, which the confirm button checks
 * and writes to UserPlaceManager. A single location fix, requested in onMapReady, recentres the
 * camera and then stops the updates.
 */
package com.sellalio.sellalio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.sellalio.sellalio.user.UserPlaceManager;
import com.sellalio.sellalio.user.UserPlaceTrigger;

public class LocationEditActivity extends AppCompatActivity implements
        OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        LocationSource
{
    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell which call they
     * are answering.
     */
    private static final int PLACE_PICKER_REQUEST = 88;
    private static final int LOCATION_PERMISSION_REQUEST = 89;
    private static final int TRIGGER_REQUEST = 90;
    /**
     * Half-width in metres of the square area built by toBounds, used for the initial camera moves
     * and for the picker's starting area.
     */
    private static final int DEFAULT_RADIUS = 500;
    /**
     * Centre shown when neither a saved place nor a location fix is available yet.
     */
    private static final double DEFAULT_LOCATION_LAT = 48.8566;
    private static final double DEFAULT_LOCATION_LONG = 2.3522;

    private MapView mapView;
    /**
     * Null until onMapReady runs; onActivityResult and onLocationChanged draw on it.
     */
    private GoogleMap map;
    private Button mapButton, programButton, confirmButton, removeButton;
    private GoogleApiClient googleApiClient;

    /**
     * Place being edited, or null when a new trigger is being created. It decides whether confirm
     * updates a record in place or adds one, and whether remove deletes anything.
     */
    private UserPlaceTrigger toEdit;

    /**
     * Integer rather than int, so null can mean no trigger chosen yet; confirm refuses to save
     * while it or triggerObjectId is null.
     */
    private Integer triggerType;
    private String triggerObjectId;
    /**
     * Chosen position of the place. It stays null until loaded from toEdit or picked, and confirm
     * requires it.
     */
    private LatLng currentLocation;
    private EditText nameEdit;
    /**
     * Area last returned by the place picker, reused as the picker's starting area the next time
     * it opens.
     */
    private LatLngBounds lastBounds;
    private LocationManager locationManager;
    /**
     * Given by the map through activate and cleared by deactivate.
     */
    private LocationSource.OnLocationChangedListener mapLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_edit);

        mapView = (MapView)findViewById(R.id.location_edit_map);
        // MapView needs the activity lifecycle forwarded to it, so this override and the ones
        // below pass onCreate, onResume, onPause, onDestroy, onLowMemory and onSaveInstanceState
        // through.
        mapView.onCreate(savedInstanceState);
        // onMapReady is called back later, so the map cannot be used yet at this point.
        mapView.getMapAsync(this);

        mapButton = (Button)findViewById(R.id.location_edit_map_btn);
        mapButton.setOnClickListener(this);

        programButton = (Button)findViewById(R.id.location_edit_btn_select);
        programButton.setOnClickListener(this);

        confirmButton = (Button)findViewById(R.id.location_edit_btn_confirm);
        confirmButton.setOnClickListener(this);
        nameEdit = (EditText)findViewById(R.id.location_edit_txt);

        removeButton = (Button)findViewById(R.id.location_edit_btn_remove);
        removeButton.setOnClickListener(this);

        Bundle params = getIntent().getExtras();
        if(params != null){
            // getInt gives 0 when the key is missing. If getPlace returns null, all fields stay
            // empty and the screen behaves as for a new place.
            toEdit = UserPlaceManager.getInstance().getPlace(params.getInt("placeToEdit"));
            if(toEdit != null){
                nameEdit.setText(toEdit.getName());
                triggerType = toEdit.getTriggerType();
                triggerObjectId = toEdit.getTriggerObjectId();
                // Restores the saved trigger, so confirm can pass validation without the user
                // choosing it again.
                currentLocation = new LatLng(toEdit.getPlaceLat(), toEdit.getPlaceLong());
            }
        }

        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle, and reports failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops the one-shot location request if no fix came before leaving.
        if(locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // Location updates and the initial camera move happen only if fine or coarse location is
        // already granted. Once the request is granted, onRequestPermissionsResult comes back here.
        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
           ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // android.Manifest is written out in full because com.sellalio.sellalio.Manifest has
            // the same simple name in this package and would otherwise be used.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
        else{
            Criteria crit = new Criteria();
            crit.setAccuracy(Criteria.ACCURACY_FINE);
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            // Zero minimum time and zero minimum distance ask for fixes as soon as possible, and a
            // null looper delivers them on the calling thread's looper. onLocationChanged removes
            // the listener after the first fix.
            locationManager.requestLocationUpdates(0, 0, crit, this, null);
            if(currentLocation != null){
                // newLatLngBounds with a padding argument needs the map's size, so the camera move
                // waits until the map has loaded. The callback unregisters itself so that later
                // loads do not move the camera again.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // When editing, the saved position is marked and framed with
                        // DEFAULT_RADIUS; a later location fix can still move the camera away from
                        // it.
                        map.addMarker(new MarkerOptions().position(currentLocation));
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(toBounds(currentLocation, DEFAULT_RADIUS), 0));
                        map.setOnMapLoadedCallback(null);
                    }
                });
            }
            else{
                // Same wait for the map layout as above, for the default area.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(toBounds(new LatLng(DEFAULT_LOCATION_LAT, DEFAULT_LOCATION_LONG), DEFAULT_RADIUS), 0));
                        map.setOnMapLoadedCallback(null);
                    }
                });
            }

            // Makes this activity the map's location source, so the map hands its listener to
            // activate.
            map.setLocationSource(this);
        }
    }

    /**
     * Returns the square of half-side radius metres centred on center. Both corners lie at the
     * diagonal distance sqrt(2)·radius, one at heading 225 (south-west) and one at heading 45
     * (north-east), with headings in degrees clockwise from north. For radius 500 each corner is
     * about 707 m from the centre, giving a box about 1 km wide.
     */
    public LatLngBounds toBounds(LatLng center, double radius) {
        LatLng southwest = SphericalUtil.computeOffset(center, Math.sqrt(2) * radius, 225);
        LatLng northeast = SphericalUtil.computeOffset(center, Math.sqrt(2) * radius, 45);
        return new LatLngBounds(southwest, northeast);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. An empty result, as when the request is interrupted,
        // or a refusal closes the screen; a grant reruns onMapReady with the stored map.
        if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            finish();
        else
            onMapReady(map);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.location_edit_map_btn:
                // Opening area: the last picked area first, then the saved position, and otherwise
                // the picker's own default.
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                if(lastBounds != null)
                    builder.setLatLngBounds(lastBounds);
                else if(currentLocation != null)
                    builder.setLatLngBounds(toBounds(currentLocation, DEFAULT_RADIUS));
                // If Play services are missing or need repair, only a stack trace is printed and
                // no picker opens.
                try {
                    startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.location_edit_btn_select:
                Intent triggerSelectionIntent = new Intent(this, LocationTriggerSelectionActivity.class);
                // The current choice is passed only when both parts are set, so the selection
                // screen can preselect it.
                if(triggerType != null && triggerObjectId != null) {
                    triggerSelectionIntent.putExtra("triggerType", triggerType);
                    triggerSelectionIntent.putExtra("objectId", triggerObjectId);
                }

                startActivityForResult(triggerSelectionIntent, TRIGGER_REQUEST);
                break;
            case R.id.location_edit_btn_confirm:
                String name = nameEdit.getText().toString();

                // All four values are required. Otherwise only the first missing item, in the
                // order position, trigger id, name, gets a message.
                if(currentLocation != null && triggerObjectId != null && triggerType != null && !TextUtils.isEmpty(name)){
                    // Editing changes the fields of the existing record in place.
                    if(toEdit != null){
                        toEdit.setName(name);
                        toEdit.setPlaceLat(currentLocation.latitude);
                        toEdit.setPlaceLong(currentLocation.longitude);
                        toEdit.setTriggerType(triggerType);
                        toEdit.setTriggerObjectId(triggerObjectId);
                    }
                    else{
                        // A new record takes the manager's next id and starts enabled, and its
                        // geofence is registered right away.
                        UserPlaceTrigger trigger = new UserPlaceTrigger(UserPlaceManager.getInstance().getNextId(), name, currentLocation.latitude, currentLocation.longitude, triggerType, triggerObjectId);
                        trigger.setEnabled(true);

                        // Add the record in the manager
                        UserPlaceManager.getInstance().addRecord(trigger);

                        // And the geofence
                        GeofenceController.getInstance().addGeofence(trigger.getGeofence());
                    }
                    // Runs for both new and edited records before the screen closes.
                    UserPlaceManager.getInstance().update(this);
                    finish();
                }
                else{
                    if(currentLocation == null){
                        Toast toast = Toast.makeText(this, "Veuillez définir une position en cliquant sur la carte", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else if(triggerObjectId == null) {
                        Toast toast = Toast.makeText(this, "Veuillez définir une ancrage ou un exercice", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else if(TextUtils.isEmpty(name)) {
                        nameEdit.setError("Choissiez un nom");
                    }
                }
                break;
            case R.id.location_edit_btn_remove:
                // With no place being edited, remove just closes the screen without saving
                // anything.
                if(toEdit != null) {
                    UserPlaceManager.getInstance().removeRecord(toEdit);
                }

                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case PLACE_PICKER_REQUEST:
                // Cancelling the picker leaves the position and the map unchanged.
                if(resultCode == Activity.RESULT_OK){
                    Place place = PlacePicker.getPlace(this, data);
                    currentLocation = place.getLatLng();
                    // Clears the previous marker so that only the newly picked position is shown;
                    // the camera then frames the area the picker was showing.
                    map.clear();
                    map.addMarker(new MarkerOptions().position(currentLocation));
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(PlacePicker.getLatLngBounds(data), 0));
                    lastBounds = PlacePicker.getLatLngBounds(data);
                }

                break;
            case TRIGGER_REQUEST:
                if(resultCode == Activity.RESULT_OK){
                    // Default 0 applies if the selection screen returned no type. An absent object
                    // id gives null, which confirm rejects.
                    triggerType = data.getIntExtra("triggerType", 0);
                    triggerObjectId = data.getStringExtra("objectId");
                }
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix only recentres the camera on a DEFAULT_RADIUS square around it.
        // currentLocation is not changed, so the place still has to be picked.
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(toBounds(latLng, DEFAULT_RADIUS), 0));


        // Removing the listener here makes the request one-shot.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mapLocationListener = listener;
    }

    @Override
    public void deactivate() {
        mapLocationListener = null;
    }
}
