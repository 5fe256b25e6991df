/*
 * Splash screen that waits for mind exercises and anchors to load and then finishes. With no user,
 * it first starts the login screen and loads through Loader after it returns; otherwise it loads
 * both directly. Each completed load calls onLoaded.
 */
package com.sellalio.sellalio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.user.User;

public class LoadActivity extends AppCompatActivity
    implements AnchorExercice.LoadedListener, MindExerciseManager.LoadedListener
{
  /**
   * Number of loads finished; two are expected, one for mind exercises and one for anchors.
   */
  private int load;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_load);

    if (User.getUser() == null)
    {
      Intent intent = new Intent(this, LoginActivity.class);
      intent.putExtra("ignoreStart", true);

      startActivityForResult(intent, 99);
    }
    else
    {
      MindExerciseManager.getInstance().loadAll(this, this);
      AnchorExercice.loadAll(this, this);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Runs after any login result, whatever the request or result code, and Loader calls onLoaded
    // twice at once if static data was already loaded.
    Loader.initializeAll(this, this, this);
  }

  @Override
  public void onLoaded()
  {
    load++;

    // Finishes once both listeners have reported.
    if (load >= 2)
      finish();
  }
}
