package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the README's start command does: the launcher, and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashMainTest {

    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    static String launch() {
        SplashMain splash = Robolectric.buildActivity(SplashMain.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        String screen = next.getComponent().getShortClassName().replaceFirst("^\\.", "");
        System.out.println("SplashMain opened " + screen);
        return screen;
    }

    static void saveOrgAndProfile(String type, String email) {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        AppProfileInfo.orgName = "North High";
        AppProfileInfo.orgID = "org1";
        db.setupOrg();
        db.inserProfile(1, "Ann Lee", email, "true", "5550100", "2", "North High", type);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
    }

    @Test
    public void freshInstallOpensChooseOrg() {
        assertEquals("ChooseOrg", launch());
    }

    @Test
    public void signedInUserOpensTheHomeOfTheSavedType() {
        saveOrgAndProfile("Teacher", "ann@school.example");
        assertEquals("MainActivity", launch());
        saveOrgAndProfile("Medics", "nurse@school.example");
        assertEquals("Medics", launch());
    }
}
