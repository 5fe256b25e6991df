/*
 * Drives the two mindfulness browsing screens under Robolectric: a theme screen that lists
 * sub-themes, and a sub-theme screen that lists exercises. Each screen is opened from an Intent
 * extra that names the item to show. The helpers build view id names from a screen prefix plus a
 * suffix, so the same assertions work on both screens. open waits until the header image is
 * visible and already written to the cache directory, and only then are texts checked. clickRow
 * taps a row's button and returns the Intent that the tap started, so a test can check the next
 * screen and its extras.
 */
package com.sellalio.sellalio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseThemesTest extends AppRun {

    /**
     * Prefix joined to suffixes such as "_list" or "_img" to form view id names: THEME for the
     * sub-theme list screen, SUB for the exercise list screen.
     */
    private static final String THEME = "mindfulness_subtheme_selection";
    private static final String SUB = "mindfulness_exercise_selection";

    private static View view(Activity a, String screen, String name) {
        // The id is resolved by name at run time, so THEME + "_img" looks up
        // mindfulness_subtheme_selection_img; getIdentifier returns 0 when no such name exists.
        return a.findViewById(a.getResources().getIdentifier(screen + name, "id", a.getPackageName()));
    }

    /** Opens the screen and waits for its image, downloaded (then cached) from the server. */
    private static Activity open(Class<? extends Activity> type, String key, String id, String screen, String image) throws Exception {
        // setup() takes the activity through create, start and resume, so its loading has begun
        // when this returns.
        Activity a = Robolectric.buildActivity(type, new Intent().putExtra(key, id)).setup().get();
        // The image becomes visible only once its download has finished, so this wait also covers
        // the progress and cache checks that follow.
        idleUntil(() -> view(a, screen, "_img").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(a, screen, "_progress").getVisibility());
        assertTrue(new File(a.getCacheDir(), image).exists());
        // Runs one more second of main-looper time so that work posted after the image appeared
        // has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private static void assertTexts(Activity a, String screen, String title, String description) {
        assertEquals(title, ((TextView) view(a, screen, "_txt_title")).getText().toString());
        assertEquals(description, ((TextView) view(a, screen, "_txt1")).getText().toString());
    }

    private static Intent clickRow(Activity a, String screen, int row, int count, String name) {
        ListView list = (ListView) view(a, screen, "_list");
        assertEquals(count, list.getAdapter().getCount());
        // getChildAt counts only the rows the ListView has laid out, so row is a position among
        // the visible rows.
        TextView button = list.getChildAt(row).findViewById(R.id.multiple_button_item_btn);
        assertEquals(name, button.getText().toString());
        button.performClick();
        // Returns the Intent the tap started and takes it off the shadow's queue; it is null if
        // the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Read to check where the list is anchored: below the description with a margin, or not.
     */
    private static ConstraintLayout.LayoutParams listParams(Activity a) {
        return (ConstraintLayout.LayoutParams) view(a, THEME, "_list").getLayoutParams();
    }

    @Test
    public void themeThenSubThemeThenExercise() throws Exception {
        login("browse@example.org", true);
        Activity themes = open(MindfulnessSubThemeSelectionActivity.class, "themeId", "theme_respiration", THEME, "theme_respiration.png");
        assertTexts(themes, THEME, "Respiration", "Des exercices guidés autour du souffle.\n");
        // Row 1 of the 4 sub-themes is "Respiration abdominale"; its tap must open the exercise
        // list for sub_ventre.
        Intent started = clickRow(themes, THEME, 1, 4, "Respiration abdominale");
        assertEquals(MindfulnessExerciseSelectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sub_ventre", started.getStringExtra("subThemeId"));
        // With 4 sub-themes, a second list is filled with 3 items. With 2 sub-themes, as in the
        // next test, its adapter stays null and the real list has a top margin of 0.
        ListView fake = themes.findViewById(R.id.mindfulness_subtheme_fake_selection_list);
        assertEquals(3, fake.getAdapter().getCount());
        assertEquals("Respiration carrée", fake.getAdapter().getItem(2));
        // topToBottom holding txt1's id means the list's top is constrained to the bottom of the
        // description text.
        assertEquals(R.id.mindfulness_subtheme_selection_txt1, listParams(themes).topToBottom);
        assertNotEquals(0, listParams(themes).topMargin);

        // Opened directly from an extra rather than from the Intent above, and with a different
        // sub-theme (sub_carree).
        Activity exercises = open(MindfulnessExerciseSelectionActivity.class, "subThemeId", "sub_carree", SUB, "sub_carree.png");
        assertTexts(exercises, SUB, "Respiration carrée", "Inspirer, retenir, expirer et retenir sur le même compte.");
        started = clickRow(exercises, SUB, 1, 3, "Carré de cinq");
        assertEquals(MindfulnessActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ex_carree_2", started.getStringExtra("exerciseId"));
        // The exercise screen receives trigger 0 when it is started from this list.
        assertEquals(0, started.getIntExtra("trigger", -1));
    }

    @Test
    public void themeWithFewSubThemesKeepsItsList() throws Exception {
        login("browse@example.org", true);
        Activity themes = open(MindfulnessSubThemeSelectionActivity.class, "themeId", "theme_attention", THEME, "theme_attention.png");
        assertEquals(2, ((ListView) view(themes, THEME, "_list")).getAdapter().getCount());
        assertNull(((ListView) themes.findViewById(R.id.mindfulness_subtheme_fake_selection_list)).getAdapter());
        assertEquals(0, listParams(themes).topMargin);

        // A download that is not an image is not cached, so the next load asks the server again.
        boolean[] done = new boolean[1];
        // done is set only when the task hands back null, so the wait below also asserts that
        // outcome; any other result would leave it waiting.
        new ImageDownloadTask(app(), result -> done[0] = result == null).execute("anchor_tone.wav");
        idleUntil(() -> done[0]);
        assertFalse(new File(app().getCacheDir(), "anchor_tone.wav").exists());
    }
}
