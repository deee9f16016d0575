package com.evlevan.dot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evlevan.dot.common.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The host's part of a start (README: mvn -q test -Dtest=StartApp -DredirectTestOutput=false): the application and the launcher
 * SplashScreen, the main looper driven, and each screen the app moves to printed, until one stays.
 */
public class StartApp extends JobTest {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("screen: " + screen.getClass().getName());
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = open(next);
                System.out.println("screen: " + screen.getClass().getName());
                step = 0;
            }
        }
    }
}
