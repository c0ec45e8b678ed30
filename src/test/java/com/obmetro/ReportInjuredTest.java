/*
 * Tests the ReportInjured screen. open() signs a teacher in under a display name and builds the
 * screen, with extras or without them as the home screen opens it. reportInjured() toggles body
 * parts and presses "Report Injury". todaysOnlyReport() reads the single report stored under
 * today's date, and the tests check its fields, that the screen closes, which medic tokens were
 * pushed and how the Medics list shows each report.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Reporting an injured person: the chosen body parts, the stored report, the medics' pushes. */
@RunWith(RobolectricTestRunner.class)
public class ReportInjuredTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so reports and pushes from one test do not reach the next.
        AppFixture.reset();
    }

    /** A teacher, named as Register names the account, opens the screen. */
    private static ReportInjured open(Intent extras) {
        AppFixture.signIn("Teacher", "ann@school.example");
        // The report's Name field is taken from this display name.
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ann Lee").build());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportInjured.class);
        // With null extras the person fields fall back to "Not Filled" and "-", as
        // noInputThenAReport... checks.
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(ReportInjured.class, intent).setup().get();
    }

    /** Reports person (age 12, details "fell") with the given parts toggled on. */
    static ReportInjured reportInjured(String person, int... parts) {
        ReportInjured screen = open(new Intent().putExtra("name", person).putExtra("age", "12").putExtra("details", "fell"));
        // Parts are checked directly with setChecked, not by clicking.
        for (int part : parts) ((ToggleButton) screen.findViewById(part)).setChecked(true);
        AppFixture.click(screen.getWindow().getDecorView(), TextView.class, "Report Injury");
        return screen;
    }

    private static Map<?, ?> todaysOnlyReport() {
        // Reports are grouped by MedicsTest.today(). A size of exactly 1 makes the single value
        // the report.
        Map<?, ?> day = (Map<?, ?>) AppFixture.read("org1/Medics/Reports/" + MedicsTest.today());
        assertEquals(1, day.size());
        return (Map<?, ?>) day.values().iterator().next();
    }

    @Test
    public void chosenPartsAreStoredUnderTodayAndEachMedicIsPushed() {
        AppFixture.write("org1/Users/Medics/nurse@school_DOT_example/Token", "tokenA");
        AppFixture.write("org1/Users/Medics/doc@school_DOT_example/Token", "tokenB");
        // This medic has a status but no token, so it must receive no push.
        AppFixture.write("org1/Users/Medics/new@school_DOT_example/Status", "allowed");
        ReportInjured screen = reportInjured("Bob", R.id.tglHead, R.id.tglLeftHand);

        Map<?, ?> report = todaysOnlyReport();
        // The parts were toggled head first, yet "left hand" comes first, so the order comes from
        // the screen, not from the toggling.
        assertEquals("left hand,head", report.get("Injuries"));
        assertEquals("Bob", report.get("PersonName"));
        assertEquals("12", report.get("PersonAge"));
        assertEquals("fell", report.get("Details"));
        assertEquals("Ann Lee", report.get("Name"));
        assertEquals("ann@school.example", report.get("Email"));
        assertEquals("Teacher", report.get("App"));
        assertEquals("North High", report.get("School"));
        assertEquals("5550100", report.get("mobile"));
        assertTrue(screen.isFinishing());
        // One push a medic with a token; the send itself needs a network.
        assertEquals(new HashSet<>(java.util.Arrays.asList("tokenA", "tokenB")), new HashSet<>(AppFixture.pushedTokens()));
    }

    @Test
    public void theStaffHomeAsksWhoIsInjuredAndMedicsSeeEachPerson() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = StaffHomeTest.home("Teacher");
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ann Lee").build());
        // Cy's details are a single blank, and the expected row shows no Details line for it.
        String[][] people = {{"Bob", "9", "fell"}, {"Cy", "11", " "}};
        for (String[] person : people) {
            AppFixture.click(home.getWindow().getDecorView(), Button.class, "Report Injured");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The form is the parent of the dialog's first EditText. Its children are filled in
            // order with name, age and details.
            ViewGroup form = (ViewGroup) SubmitReportTest.editText(dialog.getWindow().getDecorView()).getParent();
            for (int i = 0; i < person.length; i++) ((EditText) form.getChildAt(i)).setText(person[i]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFixture.idle();
            // The intent the home started carries the person's fields into ReportInjured.
            ReportInjured screen = Robolectric.buildActivity(ReportInjured.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ((ToggleButton) screen.findViewById(R.id.tglHead)).setChecked(true);
            AppFixture.click(screen.getWindow().getDecorView(), TextView.class, "Report Injury");
        }

        // Switches to an allowed medic so the Medics screen lists both reports.
        AppFixture.signIn("Medics", "nurse@school.example");
        AppFixture.write(MedicsTest.NURSE, "allowed");
        Medics medics = Robolectric.buildActivity(Medics.class).setup().get();
        List<String> rows = MedicsTest.rows(medics.findViewById(R.id.recyclerView1));
        // Each row shows the age, details when given, and the school.
        assertTrue(rows.get(0).startsWith("Bob|Age: 9\nDetails: fell\nNorth High|"));
        assertTrue(rows.get(1).startsWith("Cy|Age: 11\nNorth High|"));
    }

    @Test
    public void noPartChosenIsMissingInputThenAReportAsTheHomeScreenOpensIt() {
        ReportInjured screen = open(null);
        AppFixture.click(screen.getWindow().getDecorView(), TextView.class, "Report Injury");
        // Pressing with no part chosen shows "Missing Input", writes nothing and keeps the screen
        // open.
        assertEquals("Missing Input", MedicsTest.dialogTitle());
        assertNull(AppFixture.read("org1/Medics/Reports"));
        assertFalse(screen.isFinishing());

        ((ToggleButton) screen.findViewById(R.id.tglStomach)).setChecked(true);
        ((ToggleButton) screen.findViewById(R.id.tglRightFoot)).setChecked(true);
        AppFixture.click(screen.getWindow().getDecorView(), TextView.class, "Report Injury");
        Map<?, ?> report = todaysOnlyReport();
        // Stomach was chosen first, but "right foot" is stored first, matching the screen's own
        // order.
        assertEquals("right foot,stomach", report.get("Injuries"));
        assertEquals("Not Filled", report.get("PersonName"));
        assertEquals("Not Filled", report.get("PersonAge"));
        assertEquals("-", report.get("Details"));
        assertTrue(screen.isFinishing());
    }
}
