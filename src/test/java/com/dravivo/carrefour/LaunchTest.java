/*
 * Robolectric test of the launch path, run with frames paused and the main looper clock moved by
 * hand. It checks that the splash animation parses, and that the splash is still open at 3.9 s but
 * has started LoginActivity and is finishing by 4.1 s. It then checks that LoginActivity stays
 * when no login is stored and forwards to HomeActivity once one is. The @After hook unpauses
 * frames because ShadowChoreographer's paused flag is set through a static call and would
 * otherwise carry into later tests.
 */
package com.dravivo.carrefour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.login.LoginActivity;
import com.dravivo.carrefour.login.SplashActivity;
import com.dravivo.carrefour.util.AppData;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Job "launch": the splash plays its animation, and after 4 s LoginActivity follows, which goes straight
 * on to HomeActivity when a login is stored. It is also the app's start here: `mvn test -Dtest=LaunchTest`
 * prints the screens it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void framesRunAgain() {
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void splashOpensLoginAfterFourSecondsAndAStoredLoginGoesHome() {
        // Resets the shared stub server to its seed before the screens can send requests.
        TestSupport.server();
        // Frames only as the clock moves: otherwise each idle runs the next frame at once and moves the clock on.
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        LottieAnimationView animation = splash.get().findViewById(R.id.lottieAnimationView);
        assertTrue(animation.isShown());
        // fromRawResSync parses on the test thread, so a malformed raw animation shows up here as
        // a null value.
        assertNotNull("the splash animation parses", LottieCompositionFactory.fromRawResSync(splash.get(), R.raw.splash_animation).getValue());

        // 3900 ms is just under the 4 s delay, and 3900 + 200 = 4100 is just past it, so the two
        // idles bracket the hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertTrue("still on the splash before 4 s", !splash.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        System.out.println("Launch: SplashActivity -> " + next.getComponent().getShortClassName());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertTrue("no stored login: the login screen stays", !login.get().isFinishing());

        // The flag is stored in app data, so a fresh LoginActivity built without the splash's
        // intent takes the stored-login branch.
        AppData.setLoggedIn(RuntimeEnvironment.getApplication(), true);
        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent home = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(again.get().isFinishing());
        System.out.println("Launch with a stored login: LoginActivity -> " + home.getComponent().getShortClassName());
    }
}
