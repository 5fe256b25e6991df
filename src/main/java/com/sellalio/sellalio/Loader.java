/*
 * Process-wide set-up of user data managers and shared exercise data, guarded by two static flags
 * so each part runs once. initializeAll sets up the user managers if needed, then either starts
 * loading mind exercises and anchors or, if that was already started, calls both listeners at
 * once. Either way each listener is called back, so callers such as LoadActivity can count to two.
 */
package com.sellalio.sellalio;

import android.content.Context;

import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.user.UserMindReminderManager;
import com.sellalio.sellalio.user.UserMindSessionManager;
import com.sellalio.sellalio.user.UserPlaceManager;
import com.sellalio.sellalio.user.UserScheduledAnchorManager;
import com.sellalio.sellalio.user.UserTriggeredAnchorManager;

public class Loader
{
  /**
   * Static, so each flag stays set for the whole process unless its setter resets it.
   */
  private static boolean userDataInitialized;
  private static boolean staticDataInitialized;

  public static void initializeAll(Context context,
                        MindExerciseManager.LoadedListener mindListener,
                        AnchorExercice.LoadedListener anchorListener)
  {
    if (!isUserDataInitialized())
      initializeUserData(context);

    if (!isStaticDataInitialized())
    {
      MindExerciseManager.getInstance().loadAll(context, mindListener);
      AnchorExercice.loadAll(context, anchorListener);
      // Set right after the loads start, not when they finish, so a call during loading skips
      // straight to the else branch.
      setStaticDataInitialized(true);
    }
    else
    {
      // Called synchronously, before initializeAll returns.
      mindListener.onLoaded();
      anchorListener.onLoaded();
    }
  }

  /**
   * All five user managers are opened with the same storage name from ValueStorage.
   */
  public static void initializeUserData(Context context)
  {
    UserMindReminderManager.initialize(context,
        ValueStorage.getStorageName());
    UserMindSessionManager.initialize(context,
        ValueStorage.getStorageName());
    UserPlaceManager.initialize(context,
        ValueStorage.getStorageName());
    UserScheduledAnchorManager.initialize(context,
        ValueStorage.getStorageName());
    UserTriggeredAnchorManager.initialize(context,
        ValueStorage.getStorageName());
    // Set even if called directly, so a later initializeAll skips this step.
    setUserDataInitialized(true);
  }

  public static boolean isStaticDataInitialized()
  {
    return staticDataInitialized;
  }

  public static void setStaticDataInitialized(boolean staticDataInitialized)
  {
    Loader.staticDataInitialized = staticDataInitialized;
  }

  public static boolean isUserDataInitialized()
  {
    return userDataInitialized;
  }

  public static void setUserDataInitialized(boolean userDataInitialized)
  {
    Loader.userDataInitialized = userDataInitialized;
  }
}
