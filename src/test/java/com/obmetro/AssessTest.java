/*
 * Robolectric tests of MainActivityAssess, the assess-and-assist home screen, and of
 * MainActivityAssessAdapter on its own. The first test seeds injury reports under two date keys
 * plus one without its reporter's name. It then checks the rows, the three menu items, and the
 * move to Restricted once the user's status becomes "Blocked". The second test gives the adapter
 * setters directly to check which optional parts of a row show and that a reused row shows them
 * again.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** The assess-and-assist home: the injury reports through MainActivityAssessAdapter, menu, status. */
@RunWith(RobolectricTestRunner.class)
public class AssessTest {
    static final String STATUS = "org1/Users/Assess_and_assist/aa@school_DOT_example/Status";

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
    }

    private static MainActivityAssess open() {
        AppFixture.signIn("Assess_and_assist", "aa@school.example");
        MainActivityAssess home = Robolectric.buildActivity(MainActivityAssess.class).setup().get();
        AppFixture.idle();
        return home;
    }

    @Test
    public void allowedUserSeesTheReportsOfEveryDayAndTheMenuOpensItsScreens() {
        AppFixture.write("org1/Medics/Reports/2024-03-04/k1", MedicsTest.report("Bob", "head", null));
        Map<String, Object> detailed = MedicsTest.report("Cy", "chest", null);
        detailed.put("Details", "fell off the stage");
        detailed.put("Time", "05-03-2024 09:30 AM");
        AppFixture.write("org1/Medics/Reports/2024-03-05/k2", detailed);
        // A report without its reporter's name is passed over.
        AppFixture.write("org1/Medics/Reports/2024-03-05/k3/PersonName", "Di");
        // Status is "allowed" before the screen opens. Changing it later to "Blocked" shows that
        // the screen keeps listening to this path while it is open.
        AppFixture.write(STATUS, "allowed");
        MainActivityAssess home = open();

        // Injury reports have no grade, image or comments: those rows stay hidden.
        assertEquals(Arrays.asList(
                "Ann Lee|ann@school.example|04-03-2024 10:00 AM |Bob|-|Comment",
                "Ann Lee|ann@school.example|05-03-2024 09:30 AM |Cy|fell off the stage|Comment"),
                MedicsTest.rows(home.findViewById(R.id.recyclerView)));

        // Menu items and expected screens are paired by index.
        int[] items = {R.id.btnAlert, R.id.btnChat, R.id.profile};
        Class<?>[] screens = {SendAlerts2.class, Chat.class, Profile.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass checks only the
            // screen that its own click started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        AppFixture.write(STATUS, "Blocked");
        // write already idles the looper, so the redirect to Restricted and finish have run by the
        // time this line checks them.
        assertEquals(Restricted.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void gradeImageAndCommentsShowOnlyWhenTheReportHasThem() {
        MainActivityAssess home = open();
        // A bare RecyclerView that is not part of the screen, so the adapter is tested apart from
        // the database.
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        list.setAdapter(new MainActivityAssessAdapter(home, Arrays.asList(
                new MainActivityAssessReportSetters("k1", "Ann Lee", "Bob", "7", "-", "Seen twice", "t1", "https://img.example/1.png", "ann@school.example", "2024-03-04"),
                new MainActivityAssessReportSetters("k2", "Ann Lee", "Cy", " ", "-", "-", "t2", "NOT_ATTACHED", "ann@school.example", "2024-03-04"))));
        assertEquals(Arrays.asList(
                "Ann Lee|ann@school.example|t1 |Bob|Grade: 7|-|Read comments|Comment|View Image",
                "Ann Lee|ann@school.example|t2 |Cy|-|Comment"),
                MedicsTest.rows(list));

        // A row that showed no grade shows the grade of the report it is reused for.
        MainActivityAssessAdapter adapter = (MainActivityAssessAdapter) list.getAdapter();
        // One holder is bound first to k2, which shows no grade, and then to k1. Its grade must be
        // VISIBLE again, so binding has to restore visibility as well as hide it.
        MainActivityAssessAdapter.ReportViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.txtPersonGrade.getVisibility());
    }
}
