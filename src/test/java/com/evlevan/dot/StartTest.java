/*
 * Checks where SplashScreen routes at launch by building each splash with Robolectric and
 * comparing the component class of the intent that started returns with the expected screen.
 */
package com.evlevan.dot;

import static org.junit.Assert.assertEquals;

import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.MainSplashScreenNew;
import com.evlevan.dot.common.PrefManager;
import com.evlevan.dot.common.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends JobTest {

    @Test
    public void firstLaunchPassesTheStoreCheckAndShowsTheTour() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(MainSplashScreenNew.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithoutCredentialsLandsOnLogin() {
        // Setting the first-launch flag to false before the splash is built is the only thing that
        // separates this case from the first test, which leaves the flag untouched.
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(Login.class.getName(), started(splash).getComponent().getClassName());
    }
}
