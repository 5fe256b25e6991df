package com.sellalio.sellalio;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Wearable;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.user.User;
import com.sellalio.standin.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's runs: the stand-in server at the address the build gives the app, the app's
 * process-wide state cleared before each run, and the user's way in (login, mode, main screen).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    protected static StandInServer server;

    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            server = new StandInServer(new File("stubs/server-data"));
            server.start(URI.create(System.getProperty("sellalio.server")).getPort());
        }
        User.disconnect();
        Loader.setStaticDataInitialized(false);
        Loader.setUserDataInitialized(false);
        setStatic(MindExerciseManager.class, "instance", null);
        setStatic(GeofenceController.class, "instance", null);
        setStatic(StartupApplication.class, "resumedActivities", 0);
        Wearable.disconnectAll();
        LocationServices.clearGeofences();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, as a device would while the network answers. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached in time", condition.call());
    }

    /** Logs in through LoginActivity and SelectModeActivity, and returns the main screen once its tab shows. */
    static MainActivity login(String mail, boolean smartphoneOnly) throws Exception {
        final LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) loginActivity.findViewById(R.id.login_email)).setText(mail);
        ((EditText) loginActivity.findViewById(R.id.login_age)).setText("30");
        loginActivity.findViewById(R.id.login_btn_signin).performClick();
        idleUntil(() -> loginActivity.isFinishing());

        Intent selectIntent = shadowOf(loginActivity).getNextStartedActivity();
        SelectModeActivity select = Robolectric.buildActivity(SelectModeActivity.class, selectIntent).setup().get();
        if (!select.isFinishing()) {
            select.findViewById(smartphoneOnly ? R.id.select_mode_btn_smartphone : R.id.select_mode_btn_watch).performClick();
        }
        return openMain(shadowOf(select).getNextStartedActivity());
    }

    static MainActivity openMain(Intent intent) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> shownTab(main) != null);
        return main;
    }

    static Fragment shownTab(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
