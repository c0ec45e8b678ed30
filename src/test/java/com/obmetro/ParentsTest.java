/*
 * Tests the parents' home screen by seeding records through AppFixture, signing a parent in,
 * building the activity under Robolectric and then checking dialogs, list rows and started
 * intents. The helpers share one flow: notice seeds a record, open signs in and builds the screen,
 * and press clicks a button on the newest alert dialog. Each of these steps idles afterwards, so
 * listener callbacks and writes have run before anything is asserted.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The parents' home: the invite check, the notices meant for them, their buttons, the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ParentsTest {
    /**
     * The signed-in parent; its invite key is the address with every dot turned into "_DOT_", as
     * in mom@home_DOT_example.
     */
    static final String EMAIL = "mom@home.example";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so records and sign-in from one test do not reach the next.
        AppFixture.reset();
    }

    /** A notice as SendAlerts2 stores it; apps null leaves Apps out, time null leaves Time out. */
    static void notice(String key, String title, String message, String time, String apps) {
        AppFixture.write("org1/Notifications/" + key + "/Title", title);
        AppFixture.write("org1/Notifications/" + key + "/Message", message);
        AppFixture.write("org1/Notifications/" + key + "/Time", time);
        AppFixture.write("org1/Notifications/" + key + "/Apps", apps);
    }

    /**
     * Calling setup() runs create, start and resume; the idle afterwards lets the invite check and
     * notice listeners deliver before the caller asserts.
     */
    private static MainActivityParentsApp open() {
        AppFixture.signIn("Parent", EMAIL);
        MainActivityParentsApp home = Robolectric.buildActivity(MainActivityParentsApp.class).setup().get();
        AppFixture.idle();
        return home;
    }

    /**
     * The button argument is a DialogInterface.BUTTON_* constant. Idling after the click makes its
     * writes and activity starts visible to the next assertion.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppFixture.idle();
    }

    @Test
    public void aParentNotInvitedGetsInvalidUserAndNobodySignedInGoesToLogin() {
        // Only dad is invited, so the signed-in mom has no invite under her own key.
        AppFixture.write("org1/Invites/dad@home_DOT_example/Email", "dad@home.example");
        MainActivityParentsApp home = open();
        assertEquals("Invalid User", MedicsTest.dialogTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button of "Invalid User" leads to Profile; the positive one closes the
        // home.
        assertEquals(Profile.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());

        // With nobody signed in, the redirect to Login already happens inside setup(), so no idle
        // is needed before checking it.
        FirebaseAuth.getInstance().signOut();
        home = Robolectric.buildActivity(MainActivityParentsApp.class).setup().get();
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void anInvitedParentSeesTheNoticesForTheTypeOrEmailWithTheirButtons() {
        AppFixture.write("org1/Invites/mom@home_DOT_example/Email", EMAIL);
        notice("n1", "Closed", "School closed today", "t1", "Teacher Parent");
        notice("n2", "Staff", "Staff meeting", "t2", "Teacher");
        notice("n3", "Help", "Need help\nSent at 10:00\nCall back# 5551234\nEmail: kid@school.example\nLocation: https://www.google.com/maps/?q=1,2", "t3", EMAIL);
        notice("n4", "kid@school.example", "Picked up\nSent at 11:00\nCall back# 5559876\nLocation: not found", "t4", null);
        // n5 has neither Time nor Apps and n6 targets an address that merely ends with EMAIL. Both
        // are expected absent, so an address must match whole, not as a substring.
        notice("n5", "Untimed", "No time", null, null);
        notice("n6", "Grandmom", "For someone else", "t6", "grand" + EMAIL);
        MainActivityParentsApp home = open();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Only n1, n3 and n4 show. n2 is for Teacher alone. The message's first line is shown as
        // the message, and its "Sent at" line is appended to the time. n3 gets Map, Contact and
        // Delete, while n4, with no Apps and "Location: not found", gets only Contact.
        assertEquals(Arrays.asList(
                "Closed|School closed today|t1",
                "Help|Need help|t3\nSent at 10:00|Map|Contact|Delete",
                "kid@school.example|Picked up|t4\nSent at 11:00|Contact"),
                MedicsTest.rows(list));

        // Child 1 is the n3 row, the one with every button.
        View help = list.getChildAt(1);
        help.findViewById(R.id.btnMap).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://www.google.com/maps/?q=1,2", map.getDataString());

        // Item 0 of n4's Contact dialog dials the number from its "Call back#" line, giving
        // tel:5559876.
        list.getChildAt(2).findViewById(R.id.btnContact).performClick();
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Contact", shadowOf(contact).getTitle().toString());
        shadowOf(contact).clickOnItem(0);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5559876", dial.getDataString());

        help.findViewById(R.id.btnDelete).performClick();
        AppFixture.idle();
        assertEquals("Remove Report", MedicsTest.dialogTitle());
        // Confirming "Remove Report" deletes the whole n3 record, and the list drops to two rows
        // with n4 second.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(AppFixture.read("org1/Notifications/n3"));
        List<String> rows = MedicsTest.rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).startsWith("kid@school.example|"));
    }

    @Test
    public void aDisabledOrOutdatedAppAndABlockedStatusShowTheirDialogs() {
        AppFixture.write("org1/Invites/mom@home_DOT_example/Email", EMAIL);
        // The parent screen reads the org1Teachers entry. Version "1" and status "enable" are
        // taken as current, so no dialog appears at first.
        AppFixture.write("App_Versions/org1Teachers/version", "1");
        AppFixture.write("App_Versions/org1Teachers/reason", "Closed for the summer");
        AppFixture.write("App_Versions/org1Teachers/status", "enable");
        AppFixture.signIn("Parent", EMAIL);
        ActivityController<MainActivityParentsApp> controller = Robolectric.buildActivity(MainActivityParentsApp.class).setup();
        MainActivityParentsApp home = controller.get();
        AppFixture.idle();
        assertNull(MedicsTest.dialogTitle());

        // Writing while the screen is open proves it listens live: a new version raises "Update
        // Requested", and "disable" raises "Access Denied" with the stored reason as its message.
        AppFixture.write("App_Versions/org1Teachers/version", "2");
        assertEquals("Update Requested", MedicsTest.dialogTitle());
        AppFixture.write("App_Versions/org1Teachers/status", "disable");
        assertEquals("Access Denied", MedicsTest.dialogTitle());
        assertEquals("Closed for the summer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A screen left and come back to still shows one dialog per change.
        controller.pause().resume();
        AppFixture.idle();
        // The dialogs are counted after a pause and resume, so a Blocked status must add exactly
        // one more. Two would mean a second listener was registered on resume.
        int shown = ShadowDialog.getShownDialogs().size();
        AppFixture.write("org1/Users/Parent/mom@home_DOT_example/Status", "Blocked");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Your account status is blocked. Please Contact to admin.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button of the blocked dialog closes the home.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }
}
