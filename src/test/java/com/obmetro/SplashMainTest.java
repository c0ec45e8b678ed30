/*
 * Drives the launcher SplashMain under Robolectric and checks which screen it starts for each
 * sign-in state. Each test starts from state reset through AppFixture, may sign a user in or out,
 * then calls launch, which builds a fresh SplashMain and names the first screen it started.
 * Sign-in state lasts across launches within a test, so one test can sign in, sign out and
 * relaunch in turn.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the README's start command does: the launcher, and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashMainTest {

    @Before
    public void setUp() throws Exception {
        // Clears whatever earlier tests left, so a test with no sign-in sees the fresh-install
        // route to ChooseOrg.
        AppFixture.reset();
    }

    static String launch() {
        SplashMain splash = Robolectric.buildActivity(SplashMain.class).setup().get();
        // setup has run create, start and resume, so the routing decision is already queued here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        String screen = AppFixture.screen(next);
        System.out.println("SplashMain opened " + screen);
        return screen;
    }

    @Test
    public void freshInstallOpensChooseOrg() {
        assertEquals("ChooseOrg", launch());
    }

    @Test
    public void signedInUserOpensTheHomeOfTheSavedType() {
        AppFixture.signIn("Teacher", "ann@school.example");
        assertEquals("MainActivity", launch());
        AppFixture.signIn("Medics", "nurse@school.example");
        assertEquals("Medics", launch());
    }

    @Test
    public void launchRoutesToLoginWithoutASignedInUserAndToEachTypesHome() {
        AppFixture.signIn("Teacher", "ann@school.example");
        FirebaseAuth.getInstance().signOut();
        assertEquals("Login", launch());
        AppFixture.signIn("Teacher", "ann@school.example");
        // The Firebase user is signed in again above, so only this local DBHelper logout can be
        // what routes to Login.
        new DBHelper(RuntimeEnvironment.getApplication()).Logout();
        assertEquals("Login", launch());
        String[][] homes = {{"Parent", "MainActivityParentsApp"}, {"Admin", "ViewReports"}, {"Principal", "ViewReports"},
                {"Assess_and_assist", "MainActivityAssess"}, {"Host", "MainActivity"}};
        for (String[] home : homes) {
            AppFixture.signIn(home[0], "ann@school.example");
            // The type is the failure message, so a failing case names the type that routed
            // wrongly.
            assertEquals(home[0], home[1], launch());
        }
    }
}
