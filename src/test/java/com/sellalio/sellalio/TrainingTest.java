/*
 * Checks the training tab. Each anchor button and each theme row starts its activity with the
 * matching id extra. The flag passed to login picks between the phone description and the visible
 * watch web page with its text.
 */
package com.sellalio.sellalio;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrainingTest extends AppRun {

    /**
     * The flag decides the layout: true hides the watch views and false shows them, as the two
     * tests check.
     */
    private static View trainingTab(boolean smartphoneOnly) throws Exception {
        MainActivity main = login("train@example.org", smartphoneOnly);
        main.selectItemMenu(R.id.navigation_training);
        idleUntil(() -> shownTab(main) instanceof TrainingFragment);
        return shownTab(main).getView();
    }

    @Test
    public void anchorButtonsAndThemeRowsOpenTheirExercises() throws Exception {
        View tab = trainingTab(true);
        int[] buttons = {R.id.training_btn_anchor1, R.id.training_btn_anchor2, R.id.training_btn_anchor3};
        String[] names = {"Relaxation", "Motivation", "Confiance"};
        for (int i = 0; i < 3; i++) {
            Button button = tab.findViewById(buttons[i]);
            assertEquals(names[i], button.getText().toString());
            button.performClick();
            Intent started = started(AnchorExerciseActivity.class);
            // Button i starts the exercise with anchorId i, so Relaxation is 0, Motivation 1 and
            // Confiance 2; the -1 default makes the check fail if the extra is missing.
            assertEquals(i, started.getIntExtra("anchorId", -1));
        }

        ListView themes = tab.findViewById(R.id.training_themes_list);
        String[] themeIds = {"theme_respiration", "theme_attention"};
        // Runs work queued on the main looper over one simulated second before the rows are
        // counted, so rows added by that work are present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, themes.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Each row's button starts the sub-theme screen with its theme id, in list order.
            themes.getChildAt(i).findViewById(R.id.multiple_button_item_btn).performClick();
            Intent started = started(MindfulnessSubThemeSelectionActivity.class);
            assertEquals(themeIds[i], started.getStringExtra("themeId"));
        }

        assertEquals(View.GONE, tab.findViewById(R.id.training_txt_wear).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.training_layout_watch).getVisibility());
        assertEquals(app().getString(R.string.training_anchor_description_smartphone), text(tab, R.id.training_txt_anchor));
    }

    @Test
    public void watchModeLoadsTheWatchPage() throws Exception {
        View tab = trainingTab(false);
        WebView web = tab.findViewById(R.id.training_txt_wear);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.training_layout_watch).getVisibility());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Avec votre montre connectée"));
        // This base URL lets the page refer to app drawables by relative names.
        assertEquals("file:///android_res/drawable/", page.baseUrl);
    }
}
