package com.evlevan.dot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evlevan.dot.common.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Base of the job tests: the app under Robolectric against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class JobTest {

    /** Seeded accounts of the backend stand-in (stubs/backend/data.json): login id, password. */
    protected static final String[] PATIENT = {"9000000001", "patient123"};
    protected static final String[] DOCTOR = {"9000000004", "doctor123"};
    protected static final String[] ASSISTANT = {"9000000005", "assist123"};
    protected static final String[] LAB = {"9000000006", "lab123"};
    protected static final String[] PHARMACY = {"9000000007", "pharm123"};
    protected static final String[] ADMIN = {"9000000008", "admin123"};

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** Each test starts signed out, on the stand-in's seeded state. */
    @Before
    public void startApp() {
        BackendServer.reset();
        Login.sessionId = null;
    }

    /** Lets the answers a test left in flight reach its app before the app is torn down. */
    @After
    public void settle() {
        long end = System.currentTimeMillis() + 2000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /** Drives the main looper (and the clock, a second a step) until the condition holds. */
    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds and shows the activity an intent names, as Android would on startActivity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in on the Login screen with a password and returns the home screen it starts. */
    protected static <T extends Activity> T loginAs(String loginId, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(loginId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return open(started(login));
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent started(Activity activity) {
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
