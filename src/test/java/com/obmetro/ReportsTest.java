/*
 * Robolectric tests for the admin's reports screens, driven through AppFixture. Most tests sign a
 * user in, write report maps under org1/Reports, open ViewReports or Map_Admin, and run a layout
 * pass so the RecyclerView binds its cards. They then check the card text, what a tap writes back,
 * and how listeners follow their reports or detach when a screen closes. The report helper builds
 * each report node, layout and row give access to bound cards, and openReports combines building
 * and layout. The class-level tall-screen qualifier keeps every card of the small lists bound at
 * once, while the scrolling tests switch to a short screen so cards get recycled.
 */
package com.obmetro;

import static com.obmetro.AppFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The admin's reports list (ViewReports, ViewReportsAdapter) and the single-report map (Map_Admin). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ReportsTest {

    @Before
    public void setUp() throws Exception {
        // AppFixture's write, read and signIn are static, so their state is reset before every
        // test to keep tests independent.
        AppFixture.reset();
    }

    /** A report with the children SubmitReportFinal.onlineReport stores. */
    static Map<String, Object> report(String name, String room, String id, double lat) {
        Map<String, Object> r = new HashMap<>();
        r.put("Name", name);
        r.put("Type", "Emergency");
        r.put("Message", name + " needs help");
        r.put("Email", name.toLowerCase() + "@school.example");
        r.put("Room_Number", room);
        r.put("Lat", lat);
        r.put("Lon", -98.19);
        r.put("UserID", "uid-" + name);
        // The phone number ends in the name's length: Amy gives 5550103, which the first test
        // expects on Amy's card.
        r.put("mobile", "555010" + name.length());
        r.put("image_url", "NOT_ATTACHED");
        r.put("Time", "01-02-2027 10:00:00 AM");
        r.put("Speed", "Not-Available");
        r.put("Battery", "Not-Available");
        r.put("School", "North High");
        r.put("App", "Teacher");
        // A null id leaves the ID child out entirely, which is what makes a card hide its ID line;
        // every other child is always written.
        if (id != null) r.put("ID", id);
        return r;
    }

    /** Lays the screen out so the RecyclerViews bind their rows. */
    static void layout(Activity activity) {
        // Lets queued work finish first, so the measure and layout pass sees the adapter's latest
        // data.
        AppFixture.idle();
        View root = activity.getWindow().getDecorView();
        // Measures at exactly the window's current size and then lays out, which is what makes the
        // RecyclerView bind view holders; after a scroll or tap the tests call layout again before
        // reading cards.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // this throws a NullPointerException if the row is off screen or layout has not run.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ViewReports openReports() {
        // setup() takes the activity through create, start and resume, so its listeners are
        // attached before the layout pass.
        ViewReports screen = Robolectric.buildActivity(ViewReports.class).setup().get();
        layout(screen);
        return screen;
    }

    @Test
    public void adminSeesTheReportsAndTappingOneStampsItSeenAndShowsIt() {
        AppFixture.signIn("Admin", "boss@school.example");
        // Amy has an ID and Bob has none, so one card shows the ID line and the other hides it.
        AppFixture.write("org1/Reports/r1", report("Amy", "B12", "7", 26.30));
        AppFixture.write("org1/Reports/r2", report("Bob", "C3", null, 26.31));
        ViewReports screen = openReports();
        RecyclerView list = screen.findViewById(R.id.rcl);
        assertEquals(2, list.getAdapter().getItemCount());
        View amy = row(list, 0), bob = row(list, 1);
        // The username line is the name and the message on two lines.
        assertEquals("Amy\nAmy needs help", text(amy, R.id.txtUsername));
        // The live Room_Number listener replaces "◉ room\ntime" with the room as soon as it attaches.
        assertEquals("B12", text(amy, R.id.txtArea));
        // The phone line joins the App child and the mobile number.
        assertEquals("Teacher\n5550103", text(amy, R.id.txtPhoneNumber));
        assertEquals("@ amy@school.example", text(amy, R.id.txtEmail));
        assertEquals("ID: 7", text(amy, R.id.txtID));
        assertEquals(View.GONE, bob.findViewById(R.id.txtID).getVisibility());
        // Bob has no SeenTime child, so his card reads Not Seen.
        assertEquals("Seen: Not Seen", text(bob, R.id.txtTimeSeen));

        // Tapping a card's main layout stamps SeenTime on that report, copies its Lat and Lon into
        // the screen's lat and lon fields and marks it selected; layout runs again so the rebound
        // cards can be read.
        bob.findViewById(R.id.layoutMain).performClick();
        layout(screen);
        assertEquals(26.31, screen.lat, 0);
        assertEquals(-98.19, screen.lon, 0);
        String seen = (String) AppFixture.read("org1/Reports/r2/SeenTime");
        // The stamp holds day-month-year, hour, minute and AM or PM, with no seconds, unlike the
        // report's Time child.
        assertTrue(seen.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M"));
        // Only the tapped report gets a stamp.
        assertNull(AppFixture.read("org1/Reports/r1/SeenTime"));
        assertTrue(screen.masterList.get(1).isSelected());
        assertFalse(screen.masterList.get(0).isSelected());

        // A room change shows on the card as it happens.
        AppFixture.write("org1/Reports/r1/Room_Number", "Gym");
        // The card is read right after the write with no layout pass, so the room change has to
        // reach the already bound view directly.
        assertEquals("Gym", text(row(list, 0), R.id.txtArea));
    }

    @Test
    public void aSeenReportKeepsItsTimeTheSelectionMovesAndSecurityStampsItsOwnBranch() {
        // A Security user's stamps go to a separate SecurityReports branch instead of the report
        // itself.
        AppFixture.signIn("Security", "guard@school.example");
        Map<String, Object> seen = report("Amy", "B12", "7", 26.30);
        seen.put("SeenTime", "01-02-2027 10:05 AM");
        AppFixture.write("org1/Reports/r1", seen);
        AppFixture.write("org1/Reports/r2", report("Bob", "C3", "8", 26.31));
        ViewReports screen = openReports();
        RecyclerView list = screen.findViewById(R.id.rcl);
        // An existing SeenTime is shown unchanged.
        assertEquals("Seen: 01-02-2027 10:05 AM", text(row(list, 0), R.id.txtTimeSeen));

        // Tapping a report that already has a SeenTime leaves that value alone and writes nothing
        // under SecurityReports.
        row(list, 0).findViewById(R.id.layoutMain).performClick();
        layout(screen);
        assertEquals("01-02-2027 10:05 AM", AppFixture.read("org1/Reports/r1/SeenTime"));
        assertNull(AppFixture.read("org1/SecurityReports"));
        assertEquals(26.30, screen.lat, 0);

        // Moving to Bob moves the selection and the coordinates; Bob was never seen, so he gets a
        // stamp under org1/SecurityReports/r2 and none on his report.
        row(list, 1).findViewById(R.id.layoutMain).performClick();
        layout(screen);
        assertEquals(26.31, screen.lat, 0);
        assertFalse(screen.masterList.get(0).isSelected());
        assertTrue(screen.masterList.get(1).isSelected());
        assertNull(AppFixture.read("org1/Reports/r2/SeenTime"));
        assertTrue(AppFixture.read("org1/SecurityReports/r2/SeenTime") instanceof String);
    }

    /**
     * The short screen fits only some of the 40 cards, so scrolling rebinds recycled cards, and
     * each one must show or hide its ID from its own report, not from the report it showed before.
     */
    @Test
    @Config(qualifiers = "h640dp")
    public void scrolledCardsShowTheIdOfEachReportThatHasOne() {
        AppFixture.signIn("Admin", "boss@school.example");
        // Keys run r00 to r39, and only indices divisible by 3 get an ID: 14 of the 40 reports (0,
        // 3, ..., 39).
        for (int i = 0; i < 40; i++) AppFixture.write(String.format("org1/Reports/r%02d", i), report("N" + i, "A1", i % 3 == 0 ? "" + i : null, 26.3));
        ViewReports screen = openReports();
        RecyclerView list = screen.findViewById(R.id.rcl);
        for (int step = 0; step < 30; step++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                View card = list.getChildAt(c);
                // The key gives the index (r05 gives 5), so each card's expected ID visibility
                // comes from its adapter position in masterList.
                int i = Integer.parseInt(screen.masterList.get(list.getChildAdapterPosition(card)).getKey().substring(1));
                assertEquals("r" + i, i % 3 == 0 ? View.VISIBLE : View.GONE, card.findViewById(R.id.txtID).getVisibility());
            }
            // Thirty scrolls of 200 pixels walk past the end of the list, and the on-screen cards
            // are checked before every step.
            list.scrollBy(0, 200);
            layout(screen);
        }
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void scrolledCardsFollowOnlyTheirOwnReportAndADeletedOneKeepsItsRoom() {
        AppFixture.signIn("Admin", "boss@school.example");
        // Each report gets its own room, A0 to A39, so a card showing another report's room is
        // easy to spot.
        for (int i = 0; i < 40; i++) AppFixture.write(String.format("org1/Reports/r%02d", i), report("N" + i, "A" + i, null, 26.3));
        ViewReports screen = openReports();
        RecyclerView list = screen.findViewById(R.id.rcl);
        // Scrolling first recycles cards many times, so each card has shown many reports along the
        // way.
        for (int step = 0; step < 30; step++) {
            list.scrollBy(0, 200);
            layout(screen);
        }
        List<String> shown = new ArrayList<>();
        for (int c = 0; c < list.getChildCount(); c++) shown.add(screen.masterList.get(list.getChildAdapterPosition(list.getChildAt(c))).getKey());
        // Every report that is not on screen is moved to the Gym; a card still listening to a
        // report it showed earlier would switch to Gym.
        for (int i = 0; i < 40; i++) if (!shown.contains(String.format("r%02d", i))) AppFixture.write(String.format("org1/Reports/r%02d/Room_Number", i), "Gym");
        // Each shown card must still show its own report's room, A followed by its index.
        for (int c = 0; c < list.getChildCount(); c++) assertEquals("A" + Integer.parseInt(shown.get(c).substring(1)), text(list.getChildAt(c), R.id.txtArea));

        // Writing null deletes the first shown report; its card keeps the last room instead of
        // being cleared.
        AppFixture.write("org1/Reports/" + shown.get(0), null);
        assertEquals("A" + Integer.parseInt(shown.get(0).substring(1)), text(list.getChildAt(0), R.id.txtArea));
    }

    @Test
    public void closingTheReportsListOrTheReportsMapDetachesTheirListeners() throws Exception {
        AppFixture.signIn("Admin", "boss@school.example");
        AppFixture.write("org1/Reports/r1", report("Amy", "B12", "7", 26.30));
        ActivityController<ViewReports> reports = Robolectric.buildActivity(ViewReports.class).setup();
        layout(reports.get());
        // With one report on screen, two listeners are attached, as counted by
        // MedicsTest.listeners.
        assertEquals(2, MedicsTest.listeners());
        // Taking the activity through pause, stop and destroy must remove both.
        reports.pause().stop().destroy();
        assertEquals(0, MedicsTest.listeners());

        ActivityController<Map_Admin> map = Robolectric.buildActivity(Map_Admin.class).setup();
        // onMapReady needs a GoogleMap, built here on a dynamic proxy of its delegate interface. A
        // primitive return gets that type's default value (0 or false), read from a fresh
        // one-element array, and every other method returns null, so map calls do nothing.
        map.get().onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                        ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null)));
        // Once the map is ready, the map screen has exactly one listener attached.
        assertEquals(1, MedicsTest.listeners());
        map.pause().stop().destroy();
        assertEquals(0, MedicsTest.listeners());
    }

    @Test
    public void aReportRowShowsItsTypeAndTimeAndOnlyASecurityRowTheClassroomIcon() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // No layout of the app holds all the views main_listview_adapter looks up, so the row is built here.
        RelativeLayout row = new RelativeLayout(screen);
        // The first five ids get these views in order, so img_classRoom is an ImageView and
        // rltLocation a clickable layout; every remaining id gets a TextView.
        View[] views = {new Button(screen), new Button(screen), new ImageView(screen), new ImageView(screen), new RelativeLayout(screen)};
        int[] ids = {R.id.btnRemove, R.id.btnViewImage, R.id.imgPicture, R.id.img_classRoom, R.id.rltLocation, R.id.txtName, R.id.txtEmail, R.id.txtType,
                R.id.txtTime, R.id.txtLat, R.id.txtLon, R.id.txtID, R.id.txtImage, R.id.txtRoom_, R.id.txtMobile, R.id.txtSeenTime, R.id.txtSpeed, R.id.txtMessage};
        for (int i = 0; i < ids.length; i++) {
            View view = i < views.length ? views[i] : new TextView(screen);
            view.setId(ids[i]);
            row.addView(view);
        }
        // The first row is a Security user's report and the second a Teacher's, differing in type,
        // time and role fields.
        main_listview_adapter adapter = new main_listview_adapter(screen, 0, Arrays.asList(
                new main_listview_setters("Emergency", "amy@school.example", "7", "NOT_ATTACHED", "26.3", "-98.19", "B12", "Amy", "10:00 AM", "r1", "5550103", "North High", "Guard", "Not Seen", "", "", "Security"),
                new main_listview_setters("Medical", "bob@school.example", "8", "NOT_ATTACHED", "26.3", "-98.19", "C3", "Bob", "11:00 AM", "r2", "5550104", "North High", "Teacher", "Not Seen", "", "", "Teacher")));
        // getView fills the given convertView in place, so the results are read from row itself.
        adapter.getView(0, row, null);
        assertEquals("Emergency", text(row, R.id.txtType));
        assertEquals("10:00 AM", text(row, R.id.txtTime));
        // The Security row sets a classroom icon.
        assertNotNull(((ImageView) row.findViewById(R.id.img_classRoom)).getDrawable());
        row.findViewById(R.id.rltLocation).performClick();
        // The location tap starts an activity whose Type extra carries the row's type.
        assertEquals("Emergency", shadowOf(screen).getNextStartedActivity().getStringExtra("Type"));

        // The same view reused for a teacher's report.
        adapter.getView(1, row, null);
        assertEquals("Medical", text(row, R.id.txtType));
        // Reusing the same row for the Teacher's report must clear the icon, not keep the Security
        // row's drawable.
        assertNull(((ImageView) row.findViewById(R.id.img_classRoom)).getDrawable());
    }

    @Test
    public void onlyTheLast200ReportsAreListed() {
        AppFixture.signIn("Principal", "pat@school.example");
        // Writes r000 to r200, which is 201 reports; the oldest, r000, is the one left out, so the
        // list runs r001 to r200.
        for (int i = 0; i <= 200; i++) AppFixture.write(String.format("org1/Reports/r%03d", i), report("N" + i, "A1", "", 26.3));
        ViewReports screen = openReports();
        assertEquals(200, screen.masterList.size());
        assertEquals("r001", screen.masterList.get(0).getKey());
        assertEquals("r200", screen.masterList.get(199).getKey());
    }

    @Test
    public void reportMapShowsTheReportFromItsExtrasAndOpensItsImage() {
        AppFixture.signIn("Admin", "boss@school.example");
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), Map_Admin.class)
                .putExtra("Lat", "26.3").putExtra("Lon", "-98.19").putExtra("Name", "Amy")
                .putExtra("Room", "B12").putExtra("Image", "NOT_ATTACHED").putExtra("Email", "amy@school.example")
                .putExtra("Phone", "5550103").putExtra("Type", "Emergency");
        // Map_Admin fills its fields from the string extras.
        Map_Admin map = Robolectric.buildActivity(Map_Admin.class, extras).setup().get();
        assertEquals("Amy", ((TextView) map.findViewById(R.id.txtName)).getText().toString());
        assertEquals("5550103", ((TextView) map.findViewById(R.id.txtPhone)).getText().toString());
        assertEquals("B12", ((TextView) map.findViewById(R.id.txtRoomNum)).getText().toString());
        assertEquals("amy@school.example", ((TextView) map.findViewById(R.id.txtEmail)).getText().toString());
        assertEquals("Emergency", ((TextView) map.findViewById(R.id.txtStatusBar)).getText().toString());
        // An Image of NOT_ATTACHED hides the view-image button as INVISIBLE, so it keeps its place
        // in the layout.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.btnViewImage).getVisibility());

        String link = "http://localhost:8095/images/amy.jpg";
        // The same extras with a link as Image show the button, and a tap opens that link with
        // ACTION_VIEW.
        map = Robolectric.buildActivity(Map_Admin.class, extras.putExtra("Image", link)).setup().get();
        View viewImage = map.findViewById(R.id.btnViewImage);
        assertEquals(View.VISIBLE, viewImage.getVisibility());
        viewImage.performClick();
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }
}
