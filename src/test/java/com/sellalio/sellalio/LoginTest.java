/*
 * Robolectric tests of the sign-in screen. Valid input leads through the mode choice to the
 * dashboard, and bad fields only set errors. After a failed try under offline, the last user who
 * signed in is used, or a toast shows when there is none. A connected user is signed in again when
 * the screen opens, and each user is asked for the mode once. The helpers build a new
 * LoginActivity with the connected flag cleared, fill its email and age fields and click sign in.
 * The tests then wait on the result with inherited helpers such as idleUntil and offline.
 */
package com.sellalio.sellalio;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.sellalio.sellalio.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppRun {

    @Test
    public void loginOpensModeChoiceThenDashboard() throws Exception {
        MainActivity main = login("alice@example.org", true);

        assertEquals("alice@example.org", User.getUser().getEmail());
        assertTrue(shownTab(main) instanceof DashboardFragment);
    }

    @Test
    public void badFieldsShowErrorsAndSendNothing() throws Exception {
        // The email here has no at sign while age 30 is valid, so only the email field gets an
        // error and nothing starts.
        LoginActivity activity = tryLogin("bob.example.org", "30");
        assertNotNull(field(activity, R.id.login_email).getError());
        assertNull(field(activity, R.id.login_age).getError());
        assertNothingSent(activity);

        // An empty age, 1 and 99 are all refused with the same message while the email is valid;
        // ages 30, 40 and 41 pass elsewhere in this file.
        for (String age : new String[] {"", "1", "99"}) {
            activity = tryLogin("bob@example.org", age);
            assertEquals(activity.getString(R.string.login_error_invalid_age), field(activity, R.id.login_age).getError().toString());
            assertNull(field(activity, R.id.login_email).getError());
            assertNothingSent(activity);
        }
    }

    @Test
    public void serverErrorLogsInSavedUserElseShowsToast() throws Exception {
        // With no saved user, the offline try is waited on until a toast appears, and the form
        // then stays visible with no user set.
        LoginActivity failed = offline(() -> tryLogin("carol@example.org", "30"), a -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(failed.isFinishing());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.login_form).getVisibility());
        assertNull(User.getUser());

        // A successful login of the same user first gives a saved user for the next failure to
        // fall back on.
        idleUntil(tryLogin("carol@example.org", "30")::isFinishing);
        // A different email failing offline still finishes the screen, but the user set is the
        // earlier one, not the one typed.
        offline(() -> tryLogin("dave@example.org", "40"), LoginActivity::isFinishing);
        assertEquals("carol@example.org", User.getUser().getEmail());
        started(SelectModeActivity.class);
    }

    @Test
    public void connectedUserIsLoggedInAgainAtStart() throws Exception {
        // Signs in with the female radio checked, then clears only the current user.
        LoginActivity first = loginForm("erin@example.org", "41");
        ((RadioButton) first.findViewById(R.id.login_radio_female)).setChecked(true);
        first.findViewById(R.id.login_btn_signin).performClick();
        idleUntil(first::isFinishing);
        User.disconnect();

        // Built without loginForm, the connected flag from the first sign-in stays set, so the
        // screen refills email, age and sex and finishes by itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("erin@example.org", field(again, R.id.login_email).getText().toString());
        assertEquals("41", field(again, R.id.login_age).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.login_radio_female)).isChecked());
        idleUntil(again::isFinishing);
        assertEquals("erin@example.org", User.getUser().getEmail());
        assertEquals(User.SEX_FEMALE, User.getUser().getSex());
    }

    @Test
    public void modeIsAskedOncePerUser() throws Exception {
        // Two users pick different modes; the stored flag follows the last pick, watch, so it
        // reads false.
        modeScreen("fay@example.org").findViewById(R.id.select_mode_btn_smartphone).performClick();
        modeScreen("gus@example.org").findViewById(R.id.select_mode_btn_watch).performClick();
        assertFalse(ValueStorage.getIsSmartphoneOnly(app()));

        // Signing in again as the first user skips the choice and restores that user's
        // smartphone-only flag.
        SelectModeActivity again = modeScreen("fay@example.org");
        assertTrue(again.isFinishing());
        started(MainActivity.class);
        assertTrue(ValueStorage.getIsSmartphoneOnly(app()));
    }

    /** A new LoginActivity, as for a user not connected yet, with its fields filled. */
    private static LoginActivity loginForm(String mail, String age) {
        // Clearing the flag before setup keeps the screen from signing in a stored user at
        // creation, as connectedUserIsLoggedInAgainAtStart shows.
        ValueStorage.setIsConnected(app(), false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        field(activity, R.id.login_email).setText(mail);
        field(activity, R.id.login_age).setText(age);
        return activity;
    }

    /**
     * Clicks sign in without idling; callers wait through idleUntil or offline when the outcome
     * matters.
     */
    private static LoginActivity tryLogin(String mail, String age) {
        LoginActivity activity = loginForm(mail, age);
        activity.findViewById(R.id.login_btn_signin).performClick();
        return activity;
    }

    /**
     * Uses age 30, waits for the login screen to finish, and returns the mode screen it started.
     */
    private static SelectModeActivity modeScreen(String mail) throws Exception {
        LoginActivity login = tryLogin(mail, "30");
        idleUntil(login::isFinishing);
        return next(SelectModeActivity.class);
    }

    /**
     * Checks that no request began: progress hidden, screen open, no activity started and no user
     * set.
     */
    private static void assertNothingSent(LoginActivity activity) {
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(User.getUser());
    }

    private static EditText field(LoginActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }
}
