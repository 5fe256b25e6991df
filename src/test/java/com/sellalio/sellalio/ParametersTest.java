/*
 * Robolectric tests of the parameters tab. They cover the mindfulness objective radios, the
 * profile lines, logout, the buttons that open screens or chooser Intents, the comment form, and
 * the mode dialog that resets anchors. parameters() signs in and opens the tab. startedBy clicks a
 * button and takes the next Intent the main screen started, and chosen returns the Intent wrapped
 * in an ACTION_CHOOSER. Each startedBy call consumes one started Intent, so the calls must follow
 * the clicks in order.
 */
package com.sellalio.sellalio;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.sellalio.sellalio.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParametersTest extends AppRun {

    @Test
    public void objectiveIsStoredAndCheckedAgainWithTheProfile() throws Exception {
        MainActivity main = parameters("kim@example.org", true);
        View screen = main.getWindow().getDecorView();
        // A new profile has the 10-minute objective; age is shown with the suffix ans and sex in
        // capitals.
        assertTrue(radio(main, R.id.parameters_radio_10mn).isChecked());
        assertEquals("kim@example.org", text(screen, R.id.parameters_txt_mail));
        assertEquals("30 ans", text(screen, R.id.parameters_txt_age));
        assertEquals("HOMME", text(screen, R.id.parameters_txt_gender));

        // A click stores the minutes at once; reopening the tab must check the stored value and
        // leave the others unchecked.
        radio(main, R.id.parameters_radio_15mn).performClick();
        assertEquals(15, ValueStorage.getMindObjective(app()));
        main.findViewById(R.id.navigation_parameters).performClick();
        shownTab(main);
        assertTrue(radio(main, R.id.parameters_radio_15mn).isChecked());
        assertFalse(radio(main, R.id.parameters_radio_20mn).isChecked());
    }

    @Test
    public void logoutClearsTheUserStateAndOpensLogin() throws Exception {
        MainActivity main = parameters("lea@example.org", true);
        User user = User.getUser();
        // An anchor flag is set first so the test can see logout clear it.
        ValueStorage.setIsAnchorInitialized(app(), 1, true);

        Intent login = startedBy(main, R.id.parameters_btn_logout);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(User.getUser());
        assertFalse(ValueStorage.isConnected(app()));
        // The user taken before logout is set back before the per-user storage reads, which expect
        // the mode, anchor 1 and init-message flags all cleared.
        User.setUser(user);
        assertFalse(ValueStorage.hasIsSmartphoneOnly(app()));
        assertFalse(ValueStorage.getIsAnchorInitialized(app(), 1));
        assertFalse(ValueStorage.hasSeenInitMessage(app()));
    }

    @Test
    public void buttonsStartTheirScreensAndIntents() throws Exception {
        MainActivity main = parameters("max@example.org", true);
        assertEquals(CommentActivity.class.getName(), startedBy(main, R.id.parameters_btn_comment).getComponent().getClassName());
        Intent vision = startedBy(main, R.id.parameters_btn_vision);
        // The vision Intent is checked by building VisionActivity from it and finding its web
        // view.
        assertNotNull(Robolectric.buildActivity(VisionActivity.class, vision).setup().get().findViewById(R.id.vision_web_view));

        // Contact and share go through a chooser; the inner Intents carry the send-to action with
        // a mail address, and a send text beginning with the app name.
        Intent contact = chosen(startedBy(main, R.id.parameters_btn_contact));
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("mailto:support@contact.example", contact.getDataString());
        Intent share = chosen(startedBy(main, R.id.parameters_btn_share));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sellalio"));

        // The tutorial and legal buttons open their link strings as Intent data.
        assertEquals(main.getString(R.string.tutorials_link), startedBy(main, R.id.parameters_btn_youtube).getDataString());
        assertEquals(main.getString(R.string.legal_link), startedBy(main, R.id.parameters_btn_legal).getDataString());
    }

    @Test
    public void commentIsRequiredThenMailedToSupport() throws Exception {
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                startedBy(parameters("ned@example.org", true), R.id.parameters_btn_comment)).setup().get();
        // An empty comment only sets a field error: nothing starts and the screen stays open.
        comment.findViewById(R.id.comment_btn_send).performClick();
        EditText field = comment.findViewById(R.id.comment_txt);
        assertEquals(comment.getString(R.string.comment_error_empty), field.getError().toString());
        assertNull(shadowOf(comment).getNextStartedActivity());
        assertFalse(comment.isFinishing());

        // With text, the mail Intent carries the comment as EXTRA_TEXT and the screen finishes.
        field.setText("Merci");
        comment.findViewById(R.id.comment_btn_send).performClick();
        Intent mail = chosen(shadowOf(comment).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@contact.example", mail.getDataString());
        assertEquals("Merci", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(comment.isFinishing());
    }

    @Test
    public void modeChangeResetsAnchorsAndReturnsToDashboard() throws Exception {
        MainActivity main = parameters("ola@example.org", true);
        ValueStorage.setIsAnchorInitialized(app(), 2, true);

        // The dialog opens on the current smartphone mode, so confirming it changes nothing:
        // hasChangedConfig stays false, the tab stays and anchor 2 keeps its flag.
        Dialog config = openConfig(main);
        assertTrue(((RadioButton) config.findViewById(R.id.config_radio_smartphone)).isChecked());
        config.findViewById(R.id.config_btn_valid).performClick();
        idleUntil(() -> !config.isShowing());
        assertFalse(((ConfigSellalioDialog) config).hasChangedConfig);
        assertTrue(shownTab(main) instanceof ParametersFragment);
        assertTrue(ValueStorage.getIsAnchorInitialized(app(), 2));

        // Switching to watch stores the mode, clears anchor flags, returns to the dashboard and
        // shows the smartwatch start message in a dialog.
        Dialog change = openConfig(main);
        ((RadioButton) change.findViewById(R.id.config_radio_watch)).setChecked(true);
        change.findViewById(R.id.config_btn_valid).performClick();
        idleUntil(() -> shownTab(main) instanceof DashboardFragment);
        assertFalse(ValueStorage.getIsSmartphoneOnly(app()));
        assertFalse(ValueStorage.getIsAnchorInitialized(app(), 2));
        assertEquals(main.getString(R.string.init_message_smartwatch), text(dialogView(), android.R.id.message));
    }

    private static MainActivity parameters(String mail, boolean smartphoneOnly) throws Exception {
        MainActivity main = login(mail, smartphoneOnly);
        main.findViewById(R.id.navigation_parameters).performClick();
        assertTrue(shownTab(main) instanceof ParametersFragment);
        return main;
    }

    /**
     * The mode button must open a ConfigSellalioDialog, read as the latest dialog shown.
     */
    private static Dialog openConfig(MainActivity main) {
        main.findViewById(R.id.parameters_btn_config).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfigSellalioDialog);
        return dialog;
    }

    /**
     * Clicks through the decor view so views inside the fragment are found too, then takes the
     * next started Intent off the queue.
     */
    private static Intent startedBy(MainActivity main, int button) {
        click(main.getWindow().getDecorView(), button);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The chooser keeps its target Intent in EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static RadioButton radio(MainActivity main, int id) {
        return main.findViewById(id);
    }
}
