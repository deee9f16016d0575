package com.evlevan.dot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.bumptech.glide.Glide;

import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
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

    /**
     * Ends what a test started before the next one sets up: answers in flight are delivered, the dialogs and pop-ups
     * they leave are dismissed, and the app's ad timers, request queues and image loader are closed, so that no
     * late message lays out a screen of this test in the next one's setup. Every request the app sent went over TLS.
     */
    @After
    public void settle() throws Exception {
        do {
            answered();
        } while (dismissWindows());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().matches("Timer-\\d+")) cancelTimer(t);
            if (t instanceof NetworkDispatcher) ((NetworkDispatcher) t).quit();
            if (t instanceof CacheDispatcher) ((CacheDispatcher) t).quit();
        }
        Glide.tearDown();
        shadowOf(Looper.getMainLooper()).idle();
        for (String request : BackendServer.requests()) assertTrue("sent in clear text: " + request, request.startsWith("https "));
    }

    /** Waits until every answer the app asked for has arrived and been handled, with what those asked for in turn. */
    protected static void answered() {
        long end = System.currentTimeMillis() + 20000;
        while (!quiet()) assertTrue("work still in flight", System.currentTimeMillis() < end);
    }

    /** Runs what the main looper holds; true once it was idle and no worker of the app holds a task, twice running. */
    private static boolean quiet() {
        for (int round = 0; round < 2; round++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                busy |= busy(t.getKey(), t.getValue());
            }
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) return false;
        }
        return true;
    }

    /** Whether a Volley dispatcher, a Glide loader or an AsyncTask worker is doing or holding work. */
    private static boolean busy(Thread t, StackTraceElement[] stack) {
        String queue = t instanceof NetworkDispatcher ? "mQueue" : t instanceof CacheDispatcher ? "mCacheQueue" : null;
        if (queue == null && !t.getName().startsWith("glide-") && !t.getName().startsWith("AsyncTask #")) return false;
        if (t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TIMED_WAITING) return t.isAlive();
        if (queue != null && !((BlockingQueue<?>) field(t, queue)).isEmpty()) return true;
        for (StackTraceElement e : stack) {
            String at = e.getClassName() + "." + e.getMethodName();
            if (at.endsWith("BlockingQueue.take") || at.endsWith("ThreadPoolExecutor.getTask") || at.endsWith("ReferenceQueue.remove")) {
                return false;
            }
        }
        return true;
    }

    /** Dismisses the dialogs and pop-up windows (menus, drop-downs) still shown; true if there were any. */
    private static boolean dismissWindows() {
        boolean any = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss();
                any = true;
            }
        }
        for (View root : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            PopupWindow popup = root.getClass().getName().endsWith("PopupWindow$PopupDecorView") ? (PopupWindow) field(root, "this$0") : null;
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
                any = true;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return any;
    }

    /** Cancels a java.util.Timer that the app starts (an ad strip's) and cancels only when its screen is destroyed, as its cancel() would. */
    private static void cancelTimer(Thread timer) throws Exception {
        Object queue = field(timer, "queue");
        synchronized (queue) {
            Field more = timer.getClass().getDeclaredField("newTasksMayBeScheduled");
            more.setAccessible(true);
            more.setBoolean(timer, false);
            Method clear = queue.getClass().getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(queue);
            queue.notify();
        }
        timer.join(5000);
    }

    /** A field of the app's object (what the screen holds, as the user would see it act on). */
    protected static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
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

    /** No ad is active, and none is kept from an earlier sign-in (a new process). */
    protected static void noAds() throws Exception {
        JSONArray ads = BackendServer.state().list("ads");
        for (int i = 0; i < ads.length(); i++) ads.getJSONObject(i).put("status", "Inactive");
        PregAppApplication.setAdvertisement(null);
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent started(Activity activity) {
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
