/*
 * Exercises the medic home screen under Robolectric. Each test writes reports under
 * org1/Medics/Reports/<day>/<key> and the medic's Status at NURSE through AppFixture, builds
 * Medics, then reads back the days list, the day's reports list, the body-map count labels,
 * dialogs and started screens. rows and texts turn each list row into one "|"-joined string of its
 * visible texts, shown reads one body-map label, and listeners counts live database registrations
 * by reflection. Data written before open() is present at start, while writes made afterwards
 * check that the screen follows changes live.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The medic's home: report days, the day's reports, the body map, status and menu. */
@RunWith(RobolectricTestRunner.class)
public class MedicsTest {
    /**
     * Status node of the signed-in medic; the "." of the email is stored as "_DOT_" in keys.
     * Writing "allowed" lets the screen load, while "Blocked" or "pending" send it to Restricted,
     * as the last test checks.
     */
    static final String NURSE = "org1/Users/Medics/nurse@school_DOT_example/Status";

    @Before
    public void setUp() throws Exception {
        // The reset runs before Medics.key is cleared, so every test starts with empty data and no
        // key left from the test before.
        AppFixture.reset();
        // The app's statics start afresh in each process.
        Medics.key = "";
    }

    /** Lays the list out and gives each row's shown texts joined by "|". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // substring(1) drops the "|" that texts puts before the first text, so a row reads
        // "Bob|Age: 12..."; a row with no visible text would give "" and make substring(1) throw.
        for (View row : AppFixture.rows(list)) rows.add(texts(row, new StringBuilder()).substring(1));
        return rows;
    }

    private static String texts(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE ends the walk for its whole subtree, so texts hidden by
        // a parent layout are left out even when the TextView itself is visible.
        if (view.getVisibility() != View.VISIBLE) return out.toString();
        if (view instanceof TextView) out.append("|").append(((TextView) view).getText());
        // Children are visited depth first in index order, so the joined texts follow the layout's
        // hierarchy order rather than their position on screen.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out.toString();
    }

    static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null both when no dialog was ever shown and when the latest one was dismissed, so
        // a test can assert that nothing is on screen.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle().toString();
    }

    /** An injury report in the form ReportInjured stores it. */
    static Map<String, Object> report(String person, String injuries, String seenTime) {
        // Only person, injuries and seenTime vary; a null seenTime puts a null value in the map,
        // which the tests use for a report the medic has not seen yet. Injuries is a
        // comma-separated list of body parts such as "left hand,head".
        Map<String, Object> report = new HashMap<>();
        report.put("Name", "Ann Lee");
        report.put("Email", "ann@school.example");
        report.put("App", "Teacher");
        report.put("UserID", "u1");
        report.put("Lat", 0.0);
        report.put("Lon", 0.0);
        report.put("mobile", "5550100");
        report.put("Time", "04-03-2024 10:00 AM");
        report.put("School", "North High");
        report.put("Injuries", injuries);
        report.put("PersonName", person);
        report.put("PersonAge", "12");
        report.put("Details", "-");
        report.put("SeenTime", seenTime);
        return report;
    }

    static String today() {
        // Formats in the default time zone as yyyy-MM-dd, the same form as the day keys under
        // Reports, so a report written at today() lands on the day the screen treats as today.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static Medics open() {
        // Signing in comes before the activity is built, and idle() follows setup so that database
        // callbacks queued at start have run before the test reads the views.
        AppFixture.signIn("Medics", "nurse@school.example");
        Medics medics = Robolectric.buildActivity(Medics.class).setup().get();
        AppFixture.idle();
        return medics;
    }

    /** How many database listeners are attached now, by any screen. */
    static int listeners() throws Exception {
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        // registrations is a static field, hence get(null); its size counts every listener
        // attached by any activity still alive in the test.
        registrations.setAccessible(true);
        return ((List<?>) registrations.get(null)).size();
    }

    private static String shown(Medics medics, int id) {
        TextView count = medics.findViewById(id);
        // Any label that is not VISIBLE reads as "hidden", so a body part with no injury compares
        // as "hidden" rather than as an empty or zero count.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "hidden";
    }

    @Test
    public void medicSeesTheDaysAndTheNewestDaysReportsOnTheBodyMap() {
        // reportInjured files both reports under today's date, so today sorts above the two March
        // days and is the day shown on open; Bob names two parts and Cy one.
        ReportInjuredTest.reportInjured("Bob", R.id.tglLeftHand, R.id.tglHead);
        ReportInjuredTest.reportInjured("Cy", R.id.tglHead);
        AppFixture.write("org1/Medics/Reports/2024-03-04/k1", report("Di", "chest", "04-03-2024 11:00 AM"));
        AppFixture.write("org1/Medics/Reports/2024-03-05/k2", report("Ed", "stomach", null));
        AppFixture.write(NURSE, "allowed");
        Medics medics = open();

        // Today's weekday is computed in the default locale, while the March rows use fixed
        // English names: 2024-03-05 was a Tuesday and 2024-03-04 a Monday.
        String weekday = new SimpleDateFormat("EEEE").format(new Date());
        List<String> days = rows(medics.findViewById(R.id.recyclerView2));
        // Days come newest first: today, holding Bob and Cy, gives "2 Reports", then 2024-03-05
        // and 2024-03-04 with one each.
        assertEquals(3, days.size());
        assertEquals(today() + "|" + weekday + "|2 Reports", days.get(0));
        assertEquals("2024-03-05|Tuesday|1 Reports", days.get(1));
        assertEquals("2024-03-04|Monday|1 Reports", days.get(2));

        assertEquals(today(), ((TextView) medics.findViewById(R.id.txtTitleMain)).getText().toString());
        List<String> reports = rows(medics.findViewById(R.id.recyclerView1));
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).startsWith("Bob|Age: 12\nDetails: fell\nNorth High|"));
        assertTrue(reports.get(1).startsWith("Cy|"));
        // Head counts 2 because both Bob and Cy reported it, left hand 1 from Bob alone; chest and
        // stomach belong to other days, so their labels stay hidden.
        assertEquals("2", shown(medics, R.id.txtHead));
        assertEquals("1", shown(medics, R.id.txtHandLeft));
        assertEquals("hidden", shown(medics, R.id.txtChest));
        assertEquals("hidden", shown(medics, R.id.txtStomach));

        // Opened for the first time: each of today's reports now has its SeenTime.
        Map<?, ?> todays = (Map<?, ?>) AppFixture.read("org1/Medics/Reports/" + today());
        for (Object stored : todays.values()) assertNotNull(((Map<?, ?>) stored).get("SeenTime"));
    }

    @Test
    public void aTappedDayStaysShownAReportFiltersAndViewAllClears() {
        AppFixture.write("org1/Medics/Reports/2024-03-04/k1", report("Bob", "left hand,head", "04-03-2024 10:05 AM"));
        AppFixture.write("org1/Medics/Reports/2024-03-04/k2", report("Cy", "chest", null));
        AppFixture.write("org1/Medics/Reports/2024-03-06/k3", report("Ed", "stomach", null));
        AppFixture.write(NURSE, "allowed");
        Medics medics = open();
        // With no report today, the newest stored day, 2024-03-06, is the one shown on open.
        assertEquals("2024-03-06", ((TextView) medics.findViewById(R.id.txtTitleMain)).getText().toString());

        AppFixture.click(medics.findViewById(R.id.recyclerView2), TextView.class, "2024-03-04");
        RecyclerView list = medics.findViewById(R.id.recyclerView1);
        assertEquals("2024-03-04", ((TextView) medics.findViewById(R.id.txtTitleMain)).getText().toString());
        assertEquals(2, rows(list).size());
        assertEquals("1", shown(medics, R.id.txtChest));
        assertEquals("hidden", shown(medics, R.id.txtStomach));
        // A seen report keeps its SeenTime, an unseen one gets it, each under its own day.
        assertEquals("04-03-2024 10:05 AM", AppFixture.read("org1/Medics/Reports/2024-03-04/k1/SeenTime"));
        assertNotNull(AppFixture.read("org1/Medics/Reports/2024-03-04/k2/SeenTime"));
        // A report added to the tapped day after the tap appears at once and is marked seen too,
        // so the list keeps following the tapped day.
        AppFixture.write("org1/Medics/Reports/2024-03-04/k4", report("Flo", "head", null));
        assertEquals(3, rows(list).size());
        assertNotNull(AppFixture.read("org1/Medics/Reports/2024-03-04/k4/SeenTime"));
        // 2024-03-06 still holds only k3, so marking 2024-03-04 seen wrote nothing under the other
        // day's node.
        assertEquals(1, ((Map<?, ?>) AppFixture.read("org1/Medics/Reports/2024-03-06")).size());

        // Tapping a report's name narrows the list to it and the body map shows only that report's
        // parts: Cy's chest toggle stays visible and the head toggle goes INVISIBLE.
        AppFixture.click(list, TextView.class, "Cy");
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).startsWith("Cy|"));
        assertEquals(View.VISIBLE, medics.findViewById(R.id.tglChest).getVisibility());
        assertEquals(View.INVISIBLE, medics.findViewById(R.id.tglHead).getVisibility());

        // View All lies outside the list, so it is found from the decor view; it restores all
        // three rows and the head toggle and leaves btnReport INVISIBLE.
        AppFixture.click(medics.getWindow().getDecorView(), TextView.class, "View All");
        assertEquals(3, rows(list).size());
        assertEquals(View.VISIBLE, medics.findViewById(R.id.tglHead).getVisibility());
        assertEquals(View.INVISIBLE, medics.findViewById(R.id.btnReport).getVisibility());
    }

    @Test
    public void theBodyMapCountsInjuriesThroughTapsNewReportsAndAnotherScreen() {
        // Trailing commas check that an empty last item adds no count. The School "Westchester
        // Prep" contains "chest" and the Details "cut on forehead" contain "head", yet the chest
        // and head labels stay hidden, so counts come from Injuries only.
        Map<String, Object> hand = report("Bob", "left hand,", null), stomach = report("Cy", "stomach,", null);
        hand.put("School", "Westchester Prep");
        stomach.put("Details", "cut on forehead");
        AppFixture.write("org1/Medics/Reports/" + today() + "/k1", hand);
        AppFixture.write("org1/Medics/Reports/" + today() + "/k2", stomach);
        AppFixture.write(NURSE, "allowed");
        Medics medics = open();
        // Expected values in the order of labels: left hand 1, stomach 1, chest and head hidden.
        String[] parts = {"1", "1", "hidden", "hidden"};
        int[] labels = {R.id.txtHandLeft, R.id.txtStomach, R.id.txtChest, R.id.txtHead};
        for (int i = 0; i < labels.length; i++) assertEquals(parts[i], shown(medics, labels[i]));

        RecyclerView list = medics.findViewById(R.id.recyclerView1);
        assertEquals(2, rows(list).size());
        AppFixture.click(list, TextView.class, "Bob");
        // While Bob is selected, Cy's stomach label is hidden; View All then brings back the
        // counts from before the tap.
        assertEquals("hidden", shown(medics, R.id.txtStomach));
        AppFixture.click(medics.getWindow().getDecorView(), TextView.class, "View All");
        for (int i = 0; i < labels.length; i++) assertEquals(parts[i], shown(medics, labels[i]));

        AppFixture.click(list, TextView.class, "Cy");
        // A report arriving while Cy is selected brings back all three rows and raises chest to 1
        // from Di.
        AppFixture.write("org1/Medics/Reports/" + today() + "/k3", report("Di", "chest,", null));
        assertEquals(3, rows(list).size());
        assertEquals("1", shown(medics, R.id.txtChest));

        // Opened again in the same process, as from an injury push.
        Medics again = Robolectric.buildActivity(Medics.class).setup().get();
        AppFixture.idle();
        assertEquals(3, rows(again.findViewById(R.id.recyclerView1)).size());
        // The second screen reuses the signed-in user and the data already written, and counts
        // Di's chest as well.
        parts[2] = "1";
        for (int i = 0; i < labels.length; i++) assertEquals(parts[i], shown(again, labels[i]));
    }

    @Test
    public void changesKeepOneListenerPerDayAndClosingDetachesThemAll() throws Exception {
        AppFixture.write("org1/Medics/Reports/2024-03-04/k1", report("Bob", "head", null));
        AppFixture.write("org1/Medics/Reports/2024-03-05/k2", report("Cy", "chest", null));
        AppFixture.write(NURSE, "allowed");
        AppFixture.signIn("Medics", "nurse@school.example");
        ActivityController<Medics> screen = Robolectric.buildActivity(Medics.class).setup();
        AppFixture.idle();
        // The status, the days, each day's count and the shown day's reports.
        assertEquals(5, listeners());
        AppFixture.write("org1/Medics/Reports/2024-03-05/k3", report("Di", "head", null));
        AppFixture.write("org1/Medics/Reports/2024-03-06/k4", report("Ed", "head", null));
        AppFixture.write("org1/Users/Medics/nurse@school_DOT_example/Token", "t1");
        // Only the new day 2024-03-06 adds a listener, for its count; the extra report in an
        // existing day and the Token written beside the Status add none, so 5 becomes 6.
        assertEquals(6, listeners());
        assertEquals(3, rows(screen.get().findViewById(R.id.recyclerView2)).size());

        screen.pause().stop().destroy();
        // Destroying the one screen leaves 0, so every listener it attached, including the per-day
        // one added after start, is removed.
        assertEquals(0, listeners());
    }

    @Test
    public void anotherStatusOpensRestrictedAndTheMenuOpensItsScreens() throws Exception {
        // A Status other than "allowed", here "Blocked", starts Restricted and finishes Medics.
        AppFixture.write(NURSE, "Blocked");
        Medics medics = open();
        assertEquals(Restricted.class.getName(), shadowOf(medics).getNextStartedActivity().getComponent().getClassName());
        assertTrue(medics.isFinishing());

        // A user record without a Status is passed over: nothing opens and nothing loads.
        AppFixture.reset();
        AppFixture.write("org1/Users/Medics/nurse@school_DOT_example/Name", "Nan");
        medics = open();
        assertNull(shadowOf(medics).getNextStartedActivity());
        assertNull(dialogTitle());

        // Once the Status turns "allowed" while the screen is open, loading starts; with no
        // reports at all the screen shows the "Reports" dialog with "No Record Found".
        AppFixture.write(NURSE, "allowed");
        assertEquals("Reports", dialogTitle());
        assertEquals("No Record Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        int[] items = {R.id.btnAlert, R.id.btnChat, R.id.profile};
        Class<?>[] screens = {SendAlerts2.class, Chat.class, Profile.class};
        // Each menu item opens its own screen while Medics stays open, as the isFinishing check
        // after the loop shows.
        for (int i = 0; i < items.length; i++) {
            shadowOf(medics).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(medics).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(medics.isFinishing());

        // The Status stays watched while the screen is open: changing it to "pending" starts
        // Restricted again.
        AppFixture.write(NURSE, "pending");
        assertEquals(Restricted.class.getName(), shadowOf(medics).getNextStartedActivity().getComponent().getClassName());
    }
}
