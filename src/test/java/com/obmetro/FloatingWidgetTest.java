/*
 * Robolectric tests of FloatingViewService, the floating overlay widget. Each test signs in a user
 * type, starts the service through create and startCommand, takes the overlay view it added to the
 * shadow window manager, and presses its buttons. Results are read from ReportSetter's static
 * fields, from activities started on the application, and from the fixture's database tree. The
 * tests also read DBHelper's alert key and the service's mediaPlayer field. setUp clears the
 * fixture and the send-report flag, and lets every media source play.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The floating widget (FloatingViewService): its overlay, buttons, lockdown notices and alert sounds. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        // The flag is static, so it is cleared here; a true reading then comes from this test's
        // own click.
        ReportSetter.setFlagSendReport(false);
        // The host plays any sound it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    static FloatingViewService widget(String type) {
        // The user is signed in before the service is created, so the widget is built for that
        // type.
        AppFixture.signIn(type, "ann@school.example");
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class).create().startCommand(0, 1).get();
        AppFixture.idle();
        return service;
    }

    /** The overlay the widget added last. */
    static View overlay(FloatingViewService service) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews();
        // Views are listed in the order they were added, so the last one is the newest overlay.
        // The call throws if the service added none.
        return views.get(views.size() - 1);
    }

    @Test
    public void teacherWidgetShowsAndItsButtonAsksTheHomeForTheReport() {
        FloatingViewService service = widget("Teacher");
        View overlay = overlay(service);
        // The service runs in the foreground with a notification titled "ObMetro".
        assertEquals("ObMetro", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle().toString());
        View parent = overlay.findViewById(R.id.relativeLayoutParent);
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A down and an up at the same point with no move in between count as a tap, which expands
        // the collapsed widget.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.layoutExpanded).getVisibility());

        // The first button collapses the widget again and stores the report type, text and send
        // flag in ReportSetter.
        overlay.findViewById(R.id.btnFirst).performClick();
        assertEquals(View.GONE, overlay.findViewById(R.id.layoutExpanded).getVisibility());
        assertEquals("shooter", ReportSetter.getType());
        assertEquals("SHOTS FIRED I have visual of the shooter within 50yrds of me.", ReportSetter.getSms());
        assertTrue(ReportSetter.getFlagSendReport());
        // The home is started from the application, not from an activity, so it has to carry
        // FLAG_ACTIVITY_NEW_TASK.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A teacher's third button stores the "Fire" report type.
        overlay.findViewById(R.id.btnThird).performClick();
        assertEquals("Fire", ReportSetter.getType());
    }

    /** A widget the system refuses the overlay to, as when the overlay permission is not granted. */
    public static class RefusedWidget extends FloatingViewService {
        @Override
        public Object getSystemService(String name) {
            Object service = super.getSystemService(name);
            if (!WINDOW_SERVICE.equals(name)) return service;
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("addView")) throw new WindowManager.BadTokenException("permission denied for window type 2038");
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
        }
    }

    @Test
    public void theWidgetClosesWithItsOverlayOrWithoutOne() {
        FloatingViewService shown = widget("Teacher");
        View overlay = overlay(shown);
        shown.onDestroy();
        // Destroying the service takes its overlay off the window manager.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(shown.getSystemService(WindowManager.class))).getViews().contains(overlay));

        // A widget whose overlay was refused must still get through create, start and destroy
        // without throwing.
        Robolectric.buildService(RefusedWidget.class).create().startCommand(0, 1).destroy();
    }

    @Test
    public void labelsAndReportsFollowTheStoredType() {
        String[][] cases = {
                // type, first label, first report type, second button's report type (null: hidden)
                {"Security", "Possible Threat! Recommending Lockdown", "lockdown_Reports", null},
                {"Driver", "Active Shooter on Bus", "shooter_bus", "hijack"},
                {"Student", "Active Shooter", "shooter", "need-security"},
        };
        for (String[] c : cases) {
            // No reset happens between cases; each case signs in again and starts a new widget,
            // whose overlay is the last one added.
            View overlay = overlay(widget(c[0]));
            Button first = overlay.findViewById(R.id.btnFirst), second = overlay.findViewById(R.id.btnSecond);
            assertEquals(c[1], first.getText().toString());
            // The third button is hidden for all three of these types.
            assertEquals(View.GONE, overlay.findViewById(R.id.btnThird).getVisibility());
            // AppFixture.assertReportTypes checks what each button stores; a null second type
            // means the second button is hidden.
            AppFixture.assertReportTypes(c[0], first, c[2], second, c[3]);
        }
    }

    @Test
    public void principalAndAdminButtonsStoreTheNoticeAndOpenSendAlerts() throws Exception {
        View overlay = overlay(widget("Principal"));
        assertEquals("Lockdown", ((Button) overlay.findViewById(R.id.btnThird)).getText().toString());
        // For a principal the third button stores a notice under the organisation's Notifications
        // and opens SendAlerts2 and then ViewReports.
        overlay.findViewById(R.id.btnThird).performClick();
        AppFixture.idle();
        Map<?, ?> notices = (Map<?, ?>) AppFixture.read(AppFixture.ORG + "/Notifications");
        // The first notice is taken; the fixture was reset before this widget started, so it comes
        // from this click.
        Map<?, ?> notice = (Map<?, ?>) notices.values().iterator().next();
        assertEquals("Lockdown Lockdown Lockdown", notice.get("Title"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.principalThirdButtonText), notice.get("Message"));
        // Apps lists every user type the notice is meant for, separated by spaces.
        assertEquals("Teacher Student Security Driver Assess_and_assist Principal Admin Medics", notice.get("Apps"));
        assertEquals("SendAlerts2,ViewReports", StaffHomeTest.started(RuntimeEnvironment.getApplication()));

        // The reset clears the stored notices, so the Admin check reads only its own notice.
        AppFixture.reset();
        overlay = overlay(widget("Admin"));
        overlay.findViewById(R.id.btnSecond).performClick();
        AppFixture.idle();
        notices = (Map<?, ?>) AppFixture.read(AppFixture.ORG + "/Notifications");
        notice = (Map<?, ?>) notices.values().iterator().next();
        // The doubled space is part of the stored message.
        assertEquals("Please Help me, I need  Security.", notice.get("Message"));
        assertEquals("Security", notice.get("Apps"));
        assertEquals("SendAlerts2,ViewReports", StaffHomeTest.started(RuntimeEnvironment.getApplication()));
    }

    /** The widget the screen started, built and showing. */
    static View startedWidget(android.app.Activity home) {
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(FloatingViewService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a started service, so the widget is built from the screen's own
        // start intent.
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class, start).create().startCommand(0, 1).get();
        AppFixture.idle();
        return overlay(service);
    }

    @Test
    public void principalAndAssessHomesStartTheWidgetAndItsButtonsGoThrough() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppFixture.signIn("Principal", "pat@school.example");
        SplashMain splash = Robolectric.buildActivity(SplashMain.class).setup().get();
        // After a principal signs in, the splash screen forwards to ViewReports, and that screen
        // starts the widget.
        ViewReports reports = Robolectric.buildActivity(ViewReports.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        View overlay = startedWidget(reports);
        assertEquals("Lock In", ((Button) overlay.findViewById(R.id.btnSecond)).getText().toString());
        overlay.findViewById(R.id.btnSecond).performClick();
        AppFixture.idle();
        Map<?, ?> notice = (Map<?, ?>) ((Map<?, ?>) AppFixture.read(AppFixture.ORG + "/Notifications")).values().iterator().next();
        assertEquals("Lock In", notice.get("Title"));
        assertEquals("SendAlerts2,ViewReports", StaffHomeTest.started(RuntimeEnvironment.getApplication()));

        AppFixture.reset();
        SubmitReportTest.network(true);
        AppFixture.signIn("Assess_and_assist", "ann@school.example");
        // The assess user's Status is set to "allowed" in the tree before its home is built.
        AppFixture.write(AppFixture.ORG + "/Users/Assess_and_assist/ann@school_DOT_example/Status", "allowed");
        MainActivityAssess assess = Robolectric.buildActivity(MainActivityAssess.class).setup().get();
        // The fire button on this widget relaunches MainActivityAssess. The relaunched home starts
        // SendSMS and then SubmitReportFinal, which stores a single report of type Medics.
        startedWidget(assess).findViewById(R.id.btnFire).performClick();
        Intent home = shadowOf(assess).getNextStartedActivity();
        assertEquals("MainActivityAssess", AppFixture.screen(home));
        MainActivityAssess again = Robolectric.buildActivity(MainActivityAssess.class, home).setup().get();
        shadowOf(again).getNextStartedActivity(); // SendSMS, on top
        Robolectric.buildActivity(SubmitReportFinal.class, shadowOf(again).getNextStartedActivity()).setup();
        Map<?, ?> stored = (Map<?, ?>) AppFixture.read(AppFixture.ORG + "/Reports");
        assertEquals(1, stored.size());
        assertEquals("Medics", ((Map<?, ?>) stored.values().iterator().next()).get("Type"));
    }

    static String notify(String message, String apps, long ago) {
        String key = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(AppFixture.ORG + "/Notifications").push().getKey();
        Map<String, Object> notice = new HashMap<>();
        notice.put("Title", "Alert");
        notice.put("Message", message);
        // Time is written in the dd-MM-yyyy HH:mm:ss pattern, backdated by ago milliseconds. For
        // example, 6 * 60000 gives a notice six minutes old.
        notice.put("Time", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - ago)));
        // A null apps value leaves the Apps field out of the notice altogether.
        if (apps != null) notice.put("Apps", apps);
        AppFixture.write(AppFixture.ORG + "/Notifications/" + key, notice);
        // The pushed key is returned so it can be compared with DBHelper.getAlertKey.
        return key;
    }

    @Test
    public void recentNoticesForTheTypeAreRecordedOnceAndSoundOnlyWhenSilenced() throws Exception {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The ringer is set to vibrate, the silenced case in which a recorded notice also sounds.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        FloatingViewService service = widget("Teacher");
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        Object[][] notices = {
                // message, apps (null: none), age in ms, recorded and sounded
                {"Lockdown lockdown lockdown. Lock the doors.", "Teacher Student", 0L, true},
                {"A perimeter lock-down has been issued.", "Teacher\nDriver", 0L, true},
                {"A lock in has been issued.", null, 0L, true},
                {"Hi, this is a test of your inner school safety app.", "Teacher", 0L, true},
                {"Fire Safety Drill in campus at ten.", "Teacher", 0L, true},
                {"Lockdown lockdown lockdown.", "Security", 0L, false},
                {"Lockdown lockdown lockdown.", "Teacher", 6 * 60000L, false},
                {"The bus is late today.", "Teacher", 0L, false},
        };
        for (Object[] n : notices) {
            // Clearing the player before each notice means a non-null player afterwards was
            // started by that notice.
            service.mediaPlayer = null;
            String key = notify((String) n[0], (String) n[1], (Long) n[2]);
            if ((Boolean) n[3]) {
                // A recorded notice becomes the stored alert key; for a notice that is not
                // recorded, the stored key stays different from its key.
                assertEquals((String) n[0], key, db.getAlertKey());
                assertTrue((String) n[0], service.mediaPlayer.isPlaying());
            } else {
                assertNotEquals((String) n[0], key, db.getAlertKey());
                // Not recorded here: a notice for Security only, one six minutes old, and one
                // whose text has no lockdown, lock-in, test or drill wording.
                assertNull((String) n[0], service.mediaPlayer);
            }
        }

        // Started again, a widget is handed the stored notices again: the one last recorded stays quiet.
        AppFixture.reset();
        // The first widget plays this notice and records its key. The second widget finds the key
        // already stored and starts no player.
        String once = notify("Lockdown lockdown lockdown. Again.", "Teacher", 0L);
        assertTrue(widget("Teacher").mediaPlayer.isPlaying());
        assertEquals(once, db.getAlertKey());
        assertNull(widget("Teacher").mediaPlayer);

        AppFixture.reset();
        // With a normal ringer the notice is still recorded, but no player is started.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        String loud = notify("A lock in has been issued.", "Teacher", 0L);
        assertNull(widget("Teacher").mediaPlayer);
        assertEquals(loud, db.getAlertKey());
    }
}
