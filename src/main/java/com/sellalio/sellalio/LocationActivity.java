/*
 * Lists the user's places and opens LocationEditActivity to add a place or edit a chosen one. The
 * list adapter is rebuilt on every resume, so edits made in the editor show on return. Place
 * changes are saved through UserPlaceManager when the activity stops.
 */
package com.sellalio.sellalio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalio.sellalio.user.UserPlaceManager;
import com.sellalio.sellalio.user.UserPlaceTrigger;

public class LocationActivity extends AppCompatActivity implements View.OnClickListener,
    PlaceListViewAdapter.PlaceClickListener
{
  private Button addButton;
  private ListView viewList;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_location);

    viewList = (ListView) findViewById(R.id.location_listView);
    // This activity is both the adapter's context and its listener for edit clicks.
    PlaceListViewAdapter adapter = new PlaceListViewAdapter(this, this);
    viewList.setAdapter(adapter);

    // The explanatory text depends on whether the app runs in smartphone-only or smartwatch mode.
    if (ValueStorage.getIsSmartphoneOnly(this))
      ((TextView) findViewById(R.id.location_txt1)).setText(R.string.location_str_smartphone);
    else
      ((TextView) findViewById(R.id.location_txt1)).setText(R.string.location_str_smartwatch);

    addButton = (Button) findViewById(R.id.location_btn_new);
    addButton.setOnClickListener(this);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Saves every place change made while the activity was visible, including those from the list.
    UserPlaceManager.getInstance().update(this);
  }

  @Override
  public void onResume()
  {
    // A fresh adapter on each resume reloads the places; on first start this repeats the adapter
    // made in onCreate.
    viewList = (ListView) findViewById(R.id.location_listView);
    PlaceListViewAdapter adapter = new PlaceListViewAdapter(this, this);
    viewList.setAdapter(adapter);

    super.onResume();
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.location_btn_new:
        Intent intent = new Intent(this, LocationEditActivity.class);
        // Adding starts the editor in a new task, unlike editing below, and passes no place id.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        break;
      default:
        break;
    }
  }

  @Override
  public void onEditButtonClicked(UserPlaceTrigger place)
  {
    Intent intent = new Intent(this, LocationEditActivity.class);
    // The editor receives the place id under "placeToEdit".
    intent.putExtra("placeToEdit", place.getId());
    startActivity(intent);
  }
}
