/*
 * Tests Restricted, the waiting screen, by writing a user's Status node through AppFixture. Each
 * test checks the title and details the screen shows and which home screen it starts once the
 * status reads allowed. open builds the screen and idles so its status listener has attached,
 * while title, details and opened read its text and the name of the next started activity. For a
 * Principal, the status is read from the district branch and mirrored into the school branch.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The waiting screen (Restricted) for users whose status is not "allowed". */
@RunWith(RobolectricTestRunner.class)
public class RestrictedTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
    }

    static Restricted open() {
        Restricted screen = Robolectric.buildActivity(Restricted.class).setup().get();
        AppFixture.idle();
        return screen;
    }

    static String title(Restricted screen) {
        return AppFixture.text(screen, R.id.txtTitle);
    }

    static String details(Restricted screen) {
        return AppFixture.text(screen, R.id.txtDetails);
    }

    static String opened(Restricted screen) {
        return AppFixture.screen(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aPendingTeacherWaitsIsToldWhenBlockedAndGoesHomeWhenAllowed() {
        AppFixture.signIn("Teacher", "tina@school.example");
        // The path uses the user type and the email with its dot written as _DOT_.
        String status = "org1/Users/Teacher/tina@school_DOT_example/Status";
        AppFixture.write(status, "PENDING");
        Restricted screen = open();
        assertEquals("Status Pending", title(screen));
        assertEquals("Your account is waiting for admin approval.", details(screen));

        // A status change while the screen is open updates it live.
        AppFixture.write(status, "Blocked");
        assertEquals("Status Blocked", title(screen));
        assertTrue(details(screen).startsWith("Your Profile status is blocked by admin."));

        // allowed starts the teacher's home and finishes this screen.
        AppFixture.write(status, "allowed");
        assertEquals("MainActivity", opened(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachTypeGoesToItsOwnHomeAndAMissingStatusKeepsItWaiting() {
        // Pairs of user type and expected home activity; each status is allowed before the screen
        // opens, so it leaves at once.
        String[][] homes = {{"Medics", "Medics"}, {"Parent", "MainActivityParentsApp"}, {"Assess_and_assist", "MainActivityAssess"}};
        for (String[] home : homes) {
            AppFixture.signIn(home[0], "sam@school.example");
            AppFixture.write("org1/Users/" + home[0] + "/sam@school_DOT_example/Status", "allowed");
            assertEquals(home[1], opened(open()));
        }
        AppFixture.signIn("Driver", "dan@school.example");
        // Dan has a Name but no Status child, which is shown as pending and keeps the screen open.
        AppFixture.write("org1/Users/Driver/dan@school_DOT_example/Name", "Dan");
        Restricted screen = open();
        assertEquals("Status Pending", title(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPrincipalFollowsTheDistrictStatusAndCopiesItToTheSchool() {
        AppFixture.signIn("Principal", "pat@school.example");
        // A Principal's status lives under the district node, keyed by email alone.
        String district = "ObMetroOrg/Users/pat@school_DOT_example/Status";
        AppFixture.write(district, "PENDING");
        Restricted screen = open();
        assertTrue(details(screen).contains("pending for Dist. Admin approval"));
        // Each district status is copied to the principal's node in the school branch.
        assertEquals("PENDING", AppFixture.read("org1/Users/Principal/pat@school_DOT_example/Status"));

        AppFixture.write(district, "Blocked");
        assertEquals("Status Blocked", title(screen));
        assertTrue(details(screen).contains("blocked by Dist. Admin"));
        assertEquals("Blocked", AppFixture.read("org1/Users/Principal/pat@school_DOT_example/Status"));

        AppFixture.write(district, "allowed");
        assertEquals("ViewReports", opened(screen));
        assertTrue(screen.isFinishing());
        assertEquals("allowed", AppFixture.read("org1/Users/Principal/pat@school_DOT_example/Status"));
    }
}
