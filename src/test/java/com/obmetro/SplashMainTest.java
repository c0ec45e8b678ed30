package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the README's start command does: the launcher, and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashMainTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
    }

    static String launch() {
        SplashMain splash = Robolectric.buildActivity(SplashMain.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        String screen = next.getComponent().getShortClassName().replaceFirst("^\\.", "");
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
}
