/*
 * Tests the notices history, how MyFirebaseMessaging turns a data push into a posted notification,
 * and the daily reminder alarm, all under Robolectric. Each test resets AppFixture and signs in as
 * a Teacher; notifications is the system NotificationManager, whose shadow lists what was posted.
 * Pushes are fed straight to onMessageReceived, and each posted notification's channel, text and
 * content intent show which screen a tap would open.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The notices history, a push received, and the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        // Taken from the application after the reset, so each test reads only the notifications it
        // posted.
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void historyListsTheNoticesForTheStoredTypeAndNobodySignedInGoesToLogin() {
        AppFixture.signIn("Teacher", "ann@school.example");
        // The fifth argument decides listing for a Teacher: "Teacher Parent" and null are listed,
        // "Parent" alone is not, and n4, with no time, is left out, giving two rows each ending in
        // its "Remove" text.
        ParentsTest.notice("n1", "Closed", "School closed today", "t1", "Teacher Parent");
        ParentsTest.notice("n2", "Evening", "Parents evening", "t2", "Parent");
        ParentsTest.notice("n3", "Drill", "Fire drill at noon", "t3", null);
        ParentsTest.notice("n4", "Untimed", "No time", null, null);
        Notifications_History history = Robolectric.buildActivity(Notifications_History.class).setup().get();
        AppFixture.idle();
        assertEquals(Arrays.asList("Closed|School closed today|t1|Remove", "Drill|Fire drill at noon|t3|Remove"),
                MedicsTest.rows(history.findViewById(R.id.notificationRecyclerView)));

        // With nobody signed in, a newly built history starts Login and finishes instead of
        // loading.
        FirebaseAuth.getInstance().signOut();
        history = Robolectric.buildActivity(Notifications_History.class).setup().get();
        assertEquals(Login.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }

    @Test
    public void historyListensOnlyWhileShown() throws Exception {
        AppFixture.signIn("Teacher", "ann@school.example");
        ActivityController<Notifications_History> controller = Robolectric.buildActivity(Notifications_History.class).setup();
        // Two pause and resume rounds still leave exactly one listener, so resuming does not stack
        // a second one; destroy then removes it.
        controller.pause().resume().pause().resume();
        Field registrations = com.google.firebase.database.FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        assertEquals(1, ((List<?>) registrations.get(null)).size());
        controller.pause().stop().destroy();
        assertEquals(0, ((List<?>) registrations.get(null)).size());
    }

    @Test
    public void aPushPostsOnItsChannelAndOpensTheScreenItNames() {
        AppFixture.signIn("Teacher", "ann@school.example");
        // The organisation's channels, as Profile registers them.
        new NotificationChannel(RuntimeEnvironment.getApplication());
        Set<String> channels = new HashSet<>();
        for (android.app.NotificationChannel channel : notifications.getNotificationChannels()) channels.add(channel.getId());
        assertTrue(channels.containsAll(Arrays.asList("notify3_org1", "lockdown3_org1", "lockin3_org1", "prelockdown3_org1", "injured3_org1", "shotsfired3_org1")));

        // intent, message, channel sent; the screen and channel expected.
        String[][] pushes = {
                {"Notification", "Fire drill at noon", "notify3_org1", "SendAlerts2", "notify3_org1"},
                {"ChatAdmin", "A perimeter lock-down has been issued", "notify3_org1", "ChatAdmin", "prelockdown3_org1"},
                {"Chat", "A lock in has been issued", "notify3_org1", "Chat", "lockin3_org1"},
                {"UsersList Teacher", "Lockdown lockdown now", "notify3_org1", "UsersList", "lockdown3_org1"},
                {"SplashMain", "Reporting an Injured Person", "injured3_org1", "SplashMain", "injured3_org1"},
        };
        // One service instance handles all the pushes in turn.
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
        // The channel follows the message text where it names an alert: "perimeter lock-down"
        // gives prelockdown3, "lock in" gives lockin3 and "Lockdown" gives lockdown3, while other
        // text keeps the channel sent; "Notification" opens SendAlerts2 and "UsersList Teacher"
        // opens UsersList with "Teacher" as input1.
        for (String[] push : pushes) {
            // Cleared before each push so the single notification asserted is the one just posted.
            notifications.cancelAll();
            Map<String, String> data = new HashMap<>();
            data.put("title", "Alert");
            data.put("message", push[1]);
            data.put("channel", push[2]);
            data.put("intent", push[0]);
            data.put("sound", "notify.mp3");
            service.onMessageReceived(new RemoteMessage(data));
            List<Notification> posted = shadowOf(notifications).getAllNotifications();
            assertEquals(1, posted.size());
            assertEquals(push[4], posted.get(0).getChannelId());
            assertEquals(push[1], shadowOf(posted.get(0)).getContentText().toString());
            Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
            assertEquals("com.obmetro." + push[3], opens.getComponent().getClassName());
            if (push[3].equals("UsersList")) assertEquals("Teacher", opens.getStringExtra("input1"));
        }
    }

    @Test
    public void aPushWithoutIntentSoundMessageOrChannelStillPosts() {
        AppFixture.signIn("Teacher", "ann@school.example");
        new NotificationChannel(RuntimeEnvironment.getApplication());
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
        // The field the sender left out; the screen opened.
        String[][] pushes = {{"intent", "SplashMain"}, {"sound", "SendAlerts2"}, {"message", "SendAlerts2"}, {"channel", "SendAlerts2"}};
        for (String[] push : pushes) {
            notifications.cancelAll();
            Map<String, String> data = new HashMap<>();
            data.put("title", "Alert");
            data.put("message", "Fire drill at noon");
            data.put("channel", "notify3_org1");
            data.put("intent", "Notification");
            data.put("sound", "notify.mp3");
            // Each round leaves out one field: without intent the tap opens SplashMain, and
            // without sound, message or channel it still opens SendAlerts2 on notify3_org1.
            data.remove(push[0]);
            service.onMessageReceived(new RemoteMessage(data));
            List<Notification> posted = shadowOf(notifications).getAllNotifications();
            // push[0] names the missing field in a failure message.
            assertEquals(push[0], 1, posted.size());
            assertEquals(push[0], "notify3_org1", posted.get(0).getChannelId());
            assertEquals(push[0], "com.obmetro." + push[1], shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void theDailyReminderPostsNotification100ThatOpensMainActivity() throws Exception {
        AppFixture.signIn("Teacher", "ann@school.example");
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Setting up MainActivity schedules the reminder; the alarm's operation is the
        // PendingIntent the system would fire.
        android.app.PendingIntent reminder = shadowOf(alarms).getNextScheduledAlarm().operation;
        // The alarm fires in a fresh process, where no organisation is loaded yet.
        AppProfileInfo.orgID = "";
        reminder.send();
        AppFixture.idle();
        // The reminder posts under the fixed id 100, titled "Ob Metro".
        Notification posted = shadowOf(notifications).getNotification(100);
        assertEquals("Ob Metro", shadowOf(posted).getContentTitle().toString());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The intent carries FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opens.getFlags());
    }
}
