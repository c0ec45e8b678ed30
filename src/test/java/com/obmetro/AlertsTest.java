/*
 * Robolectric tests of the notices screen SendAlerts2. setUp empties the database and stores two
 * notices: n1 for "Teacher Student" and n2 for "Security". open starts the screen and lays out its
 * list, newAlert drives the floating menu and the title and message dialog, and storedTitles reads
 * back what the database holds. The tests check which notices each signed-in type sees, that a new
 * alert or a Fire Drill is stored and pushed to the right tokens, that an empty field sends
 * nothing, and that trash removes a notice.
 */
package com.obmetro;

import static com.obmetro.AppFixture.text;
import static com.obmetro.ReportsTest.layout;
import static com.obmetro.ReportsTest.row;
import static com.obmetro.UsersListTest.addUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Notices (SendAlerts2, SendAlerts2Adapter): the list, a new alert, Fire Drill, removal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class AlertsTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        // pushedTokens reads the "token" log, so the log is cleared to keep tokens logged by
        // earlier tests out of these assertions.
        ShadowLog.clear();
        AppFixture.write("org1/Notifications/n1", notice("Bus late", "Teacher Student"));
        AppFixture.write("org1/Notifications/n2", notice("Gate closed", "Security"));
    }

    static Map<String, Object> notice(String title, String apps) {
        // Message is always the title plus " today" and Time is fixed. Apps holds space-separated
        // app types, which is what the txtUsers assertions compare against.
        Map<String, Object> n = new HashMap<>();
        n.put("Title", title);
        n.put("Message", title + " today");
        n.put("Time", "01-02-2027 08:00:00 AM");
        n.put("Apps", apps);
        return n;
    }

    static SendAlerts2 open() {
        SendAlerts2 screen = Robolectric.buildActivity(SendAlerts2.class).setup().get();
        // The list is laid out so that row() has child views to read.
        layout(screen);
        return screen;
    }

    /** The Title of each stored notice, sorted. */
    @SuppressWarnings("unchecked")
    static List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        for (Object n : ((Map<String, Object>) AppFixture.read("org1/Notifications")).values()) {
            titles.add((String) ((Map<String, Object>) n).get("Title"));
        }
        // Sorting makes the result independent of the order in which the database map returns its
        // entries.
        Collections.sort(titles);
        return titles;
    }

    /** Opens the FAB menu, taps New Alert and fills the dialog's two fields. */
    static void newAlert(SendAlerts2 screen, String title, String message) {
        ((FloatingActionMenu) screen.findViewById(R.id.material_design_android_floating_action_menu)).open(false);
        // Advances the main looper clock one second so that anything the menu posted runs before
        // add_new is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.add_new).performClick();
        // The entry dialog is the androidx AlertDialog with the two fields. The type chooser that
        // opens after it is read later through ShadowAlertDialog as an android.app.AlertDialog.
        androidx.appcompat.app.AlertDialog entry = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.EditText1)).setText(title);
        ((EditText) entry.findViewById(R.id.EditText2)).setText(message);
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the Send click run before the caller looks for the next dialog.
        AppFixture.idle();
    }

    @Test
    public void adminSendsANewAlertToTheChosenTypes() {
        AppFixture.signIn("Admin", "boss@school.example");
        addUser("Teacher", "Tina", "allowed");
        addUser("Student", "Sam", "allowed");
        addUser("Security", "Sid", "allowed");
        SendAlerts2 screen = open();
        RecyclerView list = screen.findViewById(R.id.rcl);
        // An Admin sees both seeded notices. Row 1 is n2, "Gate closed", for Security, and its
        // trash button shows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Gate closed", text(row(list, 1), R.id.title));
        assertEquals("Security", text(row(list, 1), R.id.txtUsers));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btnTrash).getVisibility());

        newAlert(screen, "Lockdown drill", "Stay in your rooms");
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing items 0 and 1 gives the Apps value "Teacher Student", as row 2 shows below.
        // Only Tina and Sam are pushed to, not Sid, who is Security.
        shadowOf(types).clickOnItem(0);
        shadowOf(types).clickOnItem(1);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout(screen);
        assertEquals(List.of("Bus late", "Gate closed", "Lockdown drill"), storedTitles());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Teacher Student", text(row(list, 2), R.id.txtUsers));
        assertEquals(List.of("token-Tina", "token-Sam"), AppFixture.pushedTokens());
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void aRemovedAlertsCardShowsOtherAlertsWholeAndAClosedScreenStopsListening() {
        AppFixture.signIn("Admin", "boss@school.example");
        // Adds 30 notices, n10 to n39, on a 640dp screen, so the list is taller than the screen
        // and has to be scrolled. With the two seeded notices there are 32 rows, so last is 31.
        for (int i = 10; i < 40; i++) AppFixture.write("org1/Notifications/n" + i, notice("Notice " + i, "Teacher"));
        ActivityController<SendAlerts2> controller = Robolectric.buildActivity(SendAlerts2.class).setup();
        SendAlerts2 screen = controller.get();
        layout(screen);
        RecyclerView list = screen.findViewById(R.id.rcl);
        int last = list.getAdapter().getItemCount() - 1;
        // After the last card is trashed, 30 upward scrolls of 200 pixels bring every other card
        // on screen. Each one must still show its title, so the removed card's look does not carry
        // over to recycled views.
        row(list, last).findViewById(R.id.btnTrash).performClick();
        layout(screen);
        for (int step = 0; step < 30; step++) {
            list.scrollBy(0, -200);
            layout(screen);
            for (int c = 0; c < list.getChildCount(); c++) {
                View card = list.getChildAt(c);
                if (list.getChildAdapterPosition(card) != last) assertEquals(View.VISIBLE, card.findViewById(R.id.title).getVisibility());
            }
        }

        // After the screen is destroyed, a new notice n99 must not reach arrayList, which stays at
        // last + 1 entries, that is 32.
        controller.pause().stop().destroy();
        AppFixture.write("org1/Notifications/n99", notice("Late", "Teacher"));
        assertEquals(last + 1, screen.arrayList.size());
    }

    @Test
    public void otherTypesSeeOnlyTheirNoticesWithNoMenuOrTrash() {
        AppFixture.signIn("Teacher", "tina@school.example");
        SendAlerts2 screen = open();
        RecyclerView list = screen.findViewById(R.id.rcl);
        // A Teacher gets only n1, whose Apps "Teacher Student" contains Teacher, and sees neither
        // the trash button nor the menu.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bus late", text(row(list, 0), R.id.title));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btnTrash).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.material_design_android_floating_action_menu).getVisibility());

        AppFixture.signIn("Security", "sid@school.example");
        // A Security user gets only n2.
        list = open().findViewById(R.id.rcl);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Gate closed", text(row(list, 0), R.id.title));
    }

    @Test
    public void fireDrillGoesToEveryTokenAnEmptyFieldSendsNothingAndTrashRemoves() {
        AppFixture.signIn("Principal", "pat@school.example");
        // Two stored tokens whose values are user paths of different types. The Fire Drill below
        // pushes to both of them.
        AppFixture.write("org1/Tokens/tokA", "org1/Users/Teacher/tina@school_DOT_example");
        AppFixture.write("org1/Tokens/tokB", "org1/Users/Parent/pam@school_DOT_example");
        SendAlerts2 screen = open();
        RecyclerView list = screen.findViewById(R.id.rcl);

        // An empty message, and then an empty title, must open no type chooser. So the latest
        // alert dialog stays the same object, and nothing new is stored.
        newAlert(screen, "Lockdown drill", "");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        newAlert(screen, "", "Stay in your rooms");
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("Bus late", "Gate closed"), storedTitles());

        screen.findViewById(R.id.send1).performClick();
        layout(screen);
        assertEquals(List.of("Bus late", "Fire Drill", "Gate closed"), storedTitles());
        // The Fire Drill's Apps lists all eight types in this order, and it shows as the third
        // row.
        assertEquals("Teacher Student Security Driver Admin Assess_and_assist Medics Parent", text(row(list, 2), R.id.txtUsers));
        assertEquals(List.of("tokA", "tokB"), AppFixture.pushedTokens());

        // Trash on n1 deletes it from the database. Its row stays in the list but reads "Alert
        // Removed", and its trash button is hidden.
        row(list, 0).findViewById(R.id.btnTrash).performClick();
        layout(screen);
        assertNull(AppFixture.read("org1/Notifications/n1"));
        assertEquals("Alert Removed", text(row(list, 0), R.id.txtDetails));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btnTrash).getVisibility());
    }
}
