/*
 * Robolectric tests of the main screen's bottom navigation. Each tab button shows its own
 * fragment. An Intent extra named menu selects the tab at creation and again when a new Intent
 * arrives, even one that arrives while the static data is still loading. The Intent sent by the
 * reminder screen's add-mindfulness button is used to reach the training tab.
 */
package com.sellalio.sellalio;

import android.content.Intent;

import com.sellalio.sellalio.data.MindExerciseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTabsTest extends AppRun {

    @Test
    public void tabButtonsShowTheirFragments() throws Exception {
        MainActivity main = login("hal@example.org", true);
        // The two arrays pair by index: clicking buttons[i] must show an instance of tabs[i].
        int[] buttons = {R.id.navigation_training, R.id.navigation_stats, R.id.navigation_parameters, R.id.navigation_dashboard};
        Class<?>[] tabs = {TrainingFragment.class, StatsFragment.class, ParametersFragment.class, DashboardFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(tabs[i], shownTab(main).getClass());
        }
    }

    @Test
    public void menuExtraPicksTheTabAtStartAndOnNewIntent() throws Exception {
        login("ida@example.org", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("menu", R.id.navigation_stats)).setup();
        // The tab may not be shown right after setup, so the check waits until some fragment is
        // present.
        idleUntil(() -> shownTab(controller.get()) != null);
        assertTrue(shownTab(controller.get()) instanceof StatsFragment);

        controller.newIntent(trainingFromReminders());
        assertTrue(shownTab(controller.get()) instanceof TrainingFragment);
    }

    @Test
    public void newIntentWhileLoadingIsShownOnceLoaded() throws Exception {
        login("jon@example.org", true);
        // Resetting the loaded flag and the exercise singleton makes creation start unloaded, so
        // no tab is shown yet.
        Loader.setStaticDataInitialized(false);
        setStatic(MindExerciseManager.class, "instance", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertNull(shownTab(controller.get()));

        // The Intent that arrives before loading ends must still select training once loading
        // completes.
        controller.newIntent(trainingFromReminders());
        idleUntil(() -> shownTab(controller.get()) != null);
        assertTrue(shownTab(controller.get()) instanceof TrainingFragment);
    }

    /** The intent ReminderActivity's "add mindfulness" button sends to the main screen. */
    private static Intent trainingFromReminders() {
        ReminderActivity reminders = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        reminders.findViewById(R.id.reminder_btn_add_mindfullness).performClick();
        Intent intent = shadowOf(reminders).getNextStartedActivity();
        // The reorder-to-front flag brings an existing MainActivity forward, which is why it is
        // delivered through newIntent rather than a new launch.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        return intent;
    }
}
