/*
 * Tests SendSMS, which counts down and then posts the alert text and contact numbers to
 * sms/sendsms.php on WebAlertBackend. It checks the success reply, an error reply, a queue that
 * cannot connect, refused and empty recipients, and cancelling. setUp resets MainActivity's flags,
 * starts and clears the backend, turns the network on and seeds two emergency contacts whose
 * numbers become the recipient list. smsFromHome follows the real path from a teacher's home
 * button to the intent that opens SendSMS, and countdown advances the main looper past the
 * countdown.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.WebAlertBackend;

/** SendSMS: the countdown, the post to sms/sendsms.php and what each reply or failure leads to. */
@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        ShadowSettings.setCanDrawOverlays(true);
        // MainActivity's flags are static and must be reset: flagTimer turns true when the
        // countdown ends, and flagInternet turns false after a failed post.
        MainActivity.flagTimer = false;
        MainActivity.flagInternet = true;
        WebAlertBackend.start();
        WebAlertBackend.clear();
        SubmitReportTest.network(true);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // The two contacts' numbers, joined by a comma, fill edtNumbers and go out as the contacts
        // field.
        db.insertEmergency2(2, "Mom", "+15550001", "Emergency Contact", "mom@home.example");
        db.insertEmergency2(2, "Dad", "+15550002", "Emergency Contact", "dad@home.example");
    }

    /** The home's report button opens SendSMS on top (and the report screen below it): it comes up. */
    static ActivityController<SendSMS> smsFromHome(int button) {
        MainActivity home = StaffHomeTest.home("Teacher");
        home.findViewById(button).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        StaffHomeTest.started(home);
        return Robolectric.buildActivity(SendSMS.class, sms).setup();
    }

    static void countdown() {
        // 1.3 seconds of main-looper time is enough for the countdown to end and the send to
        // begin, as the flagTimer check after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    @Test
    public void afterTheCountdownTheReportIsTextedToTheContacts() throws Exception {
        SendSMS sms = smsFromHome(R.id.btnFire).get();
        assertEquals("+15550001,+15550002", ((EditText) sms.findViewById(R.id.edtNumbers)).getText().toString());
        countdown();
        assertTrue(MainActivity.flagTimer);
        SubmitReportTest.waitFor(sms::isFinishing);
        assertEquals(1, WebAlertBackend.posts().size());
        WebAlertBackend.Post post = WebAlertBackend.posts().get(0);
        assertEquals("/sms/sendsms.php", post.path);
        // The posted message is the alert text with each line break turned into " ... ".
        assertEquals(ReportSetter.getAlertMessage().replace("\n", " ... "), post.fields.get("message"));
        assertTrue(post.fields.get("message").startsWith("Requesting for EMS. ... Ann Lee ... https://maps.google.com/maps/?q="));
        assertEquals("+15550001,+15550002", post.fields.get("contacts"));
        assertEquals("Sent Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorReplyIsShownAndAFailedPostOpensTheSmsApp() throws Exception {
        ActivityController<SendSMS> controller = smsFromHome(R.id.btnFirst);
        SendSMS emptied = controller.get();
        ((EditText) emptied.findViewById(R.id.edtSMS)).setText("");
        emptied.btnSnd(null);
        SubmitReportTest.waitFor(emptied::isFinishing);
        controller.pause();
        assertEquals("Error\nmissing message", ShadowToast.getTextOfLatestToast());

        SendSMS offline = smsFromHome(R.id.btnSecond).get();
        // The host loses its network: every request of the screen's queue fails.
        RequestQueue failing = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        failing.start();
        // The screen's private requestQueue field is swapped before the countdown, so the send
        // goes through the failing queue.
        ReflectionHelpers.setField(offline, "requestQueue", failing);
        countdown();
        SubmitReportTest.waitFor(offline::isFinishing);
        // A failed post clears flagInternet and falls back to the phone's SMS app, addressed to
        // the same numbers with the alert text, line breaks kept, as the body.
        assertFalse(MainActivity.flagInternet);
        Intent app = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("sms:+15550001,+15550002", app.getDataString());
        assertEquals(ReportSetter.getAlertMessage(), app.getStringExtra("sms_body"));
        // Only the empty-message post reached the backend.
        assertEquals(1, WebAlertBackend.posts().size());
    }

    @Test
    public void number911IsRefusedAndNoNumberOrCancelJustCloses() throws Exception {
        SubmitReportFinal submit = SubmitReportTest.report("Teacher", R.id.btnFirst);
        // The report screen opens this SendSMS with no numbers, so it just closes after the
        // countdown.
        SendSMS empty = Robolectric.buildActivity(SendSMS.class, shadowOf(submit).getNextStartedActivity()).setup().get();
        countdown();
        assertTrue(empty.isFinishing());
        // btnSend911 opens SendSMS for 911, which is refused with a Disabled dialog and stays
        // open.
        submit.btnSend911(null);
        SendSMS to911 = Robolectric.buildActivity(SendSMS.class, shadowOf(submit).getNextStartedActivity()).setup().get();
        countdown();
        assertEquals("Disabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(to911.isFinishing());
        SendSMS cancelled = smsFromHome(R.id.btnFire).get();
        // Cancelling before the countdown ends closes the screen without starting anything.
        cancelled.btnCancel(null);
        countdown();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        // The pause gives any stray send time to reach the backend before the count is checked.
        Thread.sleep(300);
        // Only the report screen's two posts: no text went out.
        SubmitReportTest.waitFor(() -> WebAlertBackend.posts().size() == 2);
    }
}
