/*
 * Exercises MainActivity, the staff home: the service and daily alarm it starts, what its report
 * buttons leave in the static ReportSetter, the screens they open, the MIN and EXIT extras, and
 * its reaction when the user's status changes. The helper home signs a user in, marks them allowed
 * and sets the activity up; started drains the queue of started intents into a comma-separated
 * list. ReportSetter is static and shared, so each assertion reads what the latest click or launch
 * left there.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** The staff home (MainActivity): its widget, reminder, report buttons and the extras it honours. */
@RunWith(RobolectricTestRunner.class)
public class StaffHomeTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        // Overlay permission is granted before any home is built; the teacher test expects
        // FloatingViewService to have been started.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Signs in a user of the type, allowed by the admins, and opens the home. */
    static MainActivity home(String type) {
        AppFixture.signIn(type, "ann@school.example");
        // Written before the activity exists; aUserWhoIsNoLongerAllowedIsSentToRestricted later
        // overwrites this same path with blocked while the home is running.
        AppFixture.write(AppFixture.ORG + "/Users/" + type + "/ann@school_DOT_example/Status", "allowed");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets queued work settle before the caller inspects the home.
        AppFixture.idle();
        return home;
    }

    /** The short class names of the screens the activity started, the latest first. */
    static String started(android.content.ContextWrapper activity) {
        StringBuilder names = new StringBuilder();
        // Each getNextStartedActivity call removes one intent and returns null once none are left,
        // so the loop also empties the queue; a second call straight after returns an empty
        // string.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.append(names.length() == 0 ? "" : ",").append(AppFixture.screen(next));
        }
        return names.toString();
    }

    @Test
    public void teacherReportFillsReportSetterAndOpensTheReportAndSms() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertEmergency2(2, "Mom", "+15550001", "Emergency Contact", "mom@home.example");
        // Dad has an empty email, yet both numbers are expected in the SMS list at the end, joined
        // in insertion order.
        db.insertEmergency2(2, "Dad", "+15550002", "Emergency Contact", "");
        MainActivity home = home("Teacher");

        assertEquals(FloatingViewService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) home.getSystemService(AlarmManager.class);
        // The reminder is a daily repeating alarm whose pending intent targets
        // Notification_Reciever.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        assertEquals(Notification_Reciever.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        home.findViewById(R.id.btnFirst).performClick();
        assertEquals("shooter", ReportSetter.getType());
        assertEquals("SHOTS FIRED I have visual of the shooter within 50yrds of me.", ReportSetter.getMessage());
        assertTrue(ReportSetter.getAlertMessage().startsWith("SHOTS FIRED I have visual of the shooter within 50yrds of me.\nAnn Lee\nhttps://maps.google.com/maps/?q="));
        assertEquals(ReportSetter.getAlertMessage(), ReportSetter.getSms());
        // All three media fields must be unattached: once the NOT_ATTACHED marker is removed from
        // audio and video, only the image's marker may remain in the joined string.
        assertEquals("NOT_ATTACHED", ReportSetter.getImage() + ReportSetter.getAudio().replace("NOT_ATTACHED", "") + ReportSetter.getVideo().replace("NOT_ATTACHED", ""));
        assertEquals("2", ReportSetter.getFloor());
        assertFalse(ReportSetter.getFlagTestMode());
        assertEquals("+15550001,+15550002", ReportSetter.getPhonNemuber());
        // In the helper's latest-first order, SendSMS was started after SubmitReportFinal.
        assertEquals("SendSMS,SubmitReportFinal", started(home));
    }

    @Test
    public void buttonsFollowTheStaffType() {
        // A null label skips the label check; a null second report type is passed to
        // AppFixture.assertReportTypes as it is.
        String[][] cases = {
                // type, first button's label, its report type, second button's report type
                {"Security", "Possible Threat! Recommending Lockdown", "lockdown_Reports", null},
                {"Driver", "Active Shooter on Bus", "shooter_bus", "hijack"},
                {"Student", null, "shooter", "need-security"},
                {"Host", null, "shooter", "need-security"},
        };
        for (String[] c : cases) {
            MainActivity home = home(c[0]);
            Button first = home.findViewById(R.id.btnFirst), second = home.findViewById(R.id.btnSecond);
            if (c[1] != null) assertEquals(c[1], first.getText().toString());
            AppFixture.assertReportTypes(c[0], first, c[2], second, c[3]);
            // btnFire is the EMS request for every listed type, including Security and Driver,
            // whose other buttons differ.
            home.findViewById(R.id.btnFire).performClick();
            assertEquals("Medics", ReportSetter.getType());
            assertEquals("Requesting for EMS.", ReportSetter.getMessage());
        }
    }

    @Test
    public void aReportTheWidgetAskedForIsSentOnce() {
        AppFixture.signIn("Driver", "ann@school.example");
        // ReportSetter is filled before the activity exists, as a widget request leaves it, with
        // the send flag set so the home sends on startup.
        ReportSetter.setSms("Shots fired on my Bus.");
        ReportSetter.setType("shooter_bus");
        ReportSetter.setFlagSendReport(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        assertEquals("shooter_bus", ReportSetter.getType());
        assertEquals("Shots fired on my Bus.", ReportSetter.getMessage());
        assertEquals("SendSMS,SubmitReportFinal", started(home));
        // A later pause and resume starts nothing, so one request is sent once, not once per
        // resume.
        controller.pause().resume();
        assertEquals("", started(home));
    }

    @Test
    public void minSendsTheTaskBackAndExitCloses() {
        AppFixture.signIn("Teacher", "ann@school.example");
        // Only create runs, so MIN is acted on during creation: the task goes to the back while
        // the activity stays alive.
        MainActivity min = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("MIN", true)).create().get();
        assertTrue(shadowOf(min).isTaskMovedToBack());
        assertFalse(min.isFinishing());
        MainActivity exit = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("EXIT", true)).create().get();
        assertTrue(exit.isFinishing());
        // EXIT finishes the home without routing to any screen.
        assertNull(shadowOf(exit).getNextStartedActivity());
    }

    @Test
    public void aUserWhoIsNoLongerAllowedIsSentToRestricted() {
        MainActivity home = home("Student");
        // Drains the startup intents so the next read shows only what the status change caused.
        started(home);
        // The home is already running when this is written, so it reacts to changes of its own
        // status rather than reading it once.
        AppFixture.write(AppFixture.ORG + "/Users/Student/ann@school_DOT_example/Status", "blocked");
        assertEquals("Restricted", started(home));
        assertTrue(home.isFinishing());
    }
}
