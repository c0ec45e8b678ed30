package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.WebAlertBackend;

/** Submitting a report (SubmitReportFinal) as the staff home and the non-emergency screen open it. */
@RunWith(RobolectricTestRunner.class)
public class SubmitReportTest {
    static final String EMAIL_KEY = "ann@school_DOT_example";

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity.flagTestMode = false;
        ReportSetter.setFlagSendReport(false);
        WebAlertBackend.start();
        WebAlertBackend.clear();
        network(true);
    }

    /** The host's networks, named as SubmitReportFinal.isNetworkAvailable reads them: WIFI up or down, MOBILE down. */
    static void network(boolean wifiConnected) {
        ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        String[] names = {"MOBILE", "WIFI"};
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean up = wifiConnected && type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up);
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            cm.setNetworkInfo(type, info);
        }
    }

    /** Runs the main looper until the condition holds: web replies come from Volley's threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            AppFixture.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (WebAlertBackend.Post post : WebAlertBackend.posts()) paths.add(post.path);
        return paths;
    }

    /** A home of the type presses its button: the intent of the report screen it opened. */
    static Intent reportIntent(String type, int button) {
        MainActivity home = StaffHomeTest.home(type);
        home.findViewById(button).performClick();
        shadowOf(home).getNextStartedActivity(); // SendSMS, on top
        return shadowOf(home).getNextStartedActivity();
    }

    static SubmitReportFinal report(String type, int button) {
        return Robolectric.buildActivity(SubmitReportFinal.class, reportIntent(type, button)).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> node(String path) {
        return (Map<String, Object>) AppFixture.read(path);
    }

    @Test
    public void teacherShooterReportIsStoredEverywhereAndPostedToAdminsAndSecurity() throws Exception {
        SubmitReportFinal submit = report("Teacher", R.id.btnFirst);
        String key = ReportSetter.getUidMainAdmin();
        Map<String, Object> report = node(AppFixture.ORG + "/Reports/" + key);
        assertEquals("Ann Lee", report.get("Name"));
        assertEquals("shooter", report.get("Type"));
        assertEquals("SHOTS FIRED I have visual of the shooter within 50yrds of me.", report.get("Message"));
        assertEquals("ann@school.example", report.get("Email"));
        assertEquals("Room: 2", report.get("Room_Number"));
        assertEquals("Teacher", report.get("App"));
        assertEquals("North High", report.get("School"));
        assertEquals(0L, report.get("Lat"));
        assertEquals("NOT_ATTACHED", report.get("image_url"));
        assertTrue(report.containsKey("Time"));
        assertEquals(report, node(AppFixture.ORG + "/SecurityReports/" + ReportSetter.getUidSecurtiy()));
        assertEquals(report, node("ObMetroPolice/SecurityReports/" + ReportSetter.getUidPolice()));
        assertEquals(report, node(AppFixture.ORG + "/UserReports/" + EMAIL_KEY + "/" + ReportSetter.getUid()));
        assertEquals(report, node("ObMetroOrg/Reports/" + ReportSetter.getUidCompanyAdmin()));
        assertEquals(0L, node(AppFixture.ORG + "/LiveUpdates/" + EMAIL_KEY + "/" + key).get("Lat"));
        assertEquals("Reported Successfully", ((TextView) submit.findViewById(R.id.txtTitle)).getText().toString());

        waitFor(() -> WebAlertBackend.posts().size() == 2);
        for (WebAlertBackend.Post post : WebAlertBackend.posts()) {
            assertEquals(report.get("Message"), post.fields.get("message"));
        }
        assertEquals("Select * from ObMetro where OrgID='org1' And (Type='admin' OR Type='Chief')", WebAlertBackend.posts().get(paths().indexOf("/sendtoadmin.php")).fields.get("query"));
        assertEquals("Select * from ObMetro where Type='Security' AND OrgID='org1'", WebAlertBackend.posts().get(paths().indexOf("/sendnotificationsSecurity.php")).fields.get("query"));
    }

    @Test
    public void placeFollowsTheTypeAndOnlySecurityReportsGoToSecurity() throws Exception {
        Object[][] cases = {
                // type, button, Room_Number, copied to SecurityReports
                {"Security", R.id.btnFirst, "Area: 2", false},
                {"Driver", R.id.btnSecond, "Bus# 2", false},
                {"Student", R.id.btnSecond, "Room: 2", true},
                {"Host", R.id.btnFire, "2", false},
        };
        for (Object[] c : cases) {
            String type = (String) c[0];
            AppFixture.reset();
            WebAlertBackend.clear();
            report(type, (Integer) c[1]);
            Map<String, Object> report = node(AppFixture.ORG + "/Reports/" + ReportSetter.getUidMainAdmin());
            assertEquals(type, c[2], report.get("Room_Number"));
            assertEquals(type, type, report.get("App"));
            assertEquals(type, c[3], AppFixture.read(AppFixture.ORG + "/SecurityReports") != null);
            assertNull(AppFixture.read("ObMetroPolice"));
            waitFor(() -> WebAlertBackend.posts().size() == ((Boolean) c[3] ? 2 : 1));
            assertTrue(paths().contains("/sendtoadmin.php"));
        }
    }

    @Test
    public void testModeMarksTheMessageAndNoNetworkIsShown() throws Exception {
        MainActivity.flagTestMode = true;
        network(false);
        SubmitReportFinal submit = Robolectric.buildActivity(SubmitReportFinal.class, reportIntent("Teacher", R.id.btnFire)).create().get();
        // Read before the database stand-in, which has no network to lose, confirms the write.
        assertEquals("No Internet Connection", ((TextView) submit.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Requesting for EMS. (This is Test Report)", node(AppFixture.ORG + "/Reports/" + ReportSetter.getUidMainAdmin()).get("Message"));
        AppFixture.idle();
        waitFor(() -> WebAlertBackend.posts().size() == 1);
    }

    @Test
    public void choosingAFloorRewritesTheRoomOfTheSameReport() throws Exception {
        SubmitReportFinal submit = report("Security", R.id.btnFirst);
        String key = ReportSetter.getUidMainAdmin();
        String[] floors = {"Floor: Fourth Floor", "Floor: Basement"};
        int[] items = {1, 5};
        for (int i = 0; i < items.length; i++) {
            submit.btnChooseFloor(null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(items[i]);
            AppFixture.idle();
            assertEquals(floors[i], node(AppFixture.ORG + "/Reports/" + key).get("Room_Number"));
            assertEquals("Selected Location: " + floors[i], ((TextView) submit.findViewById(R.id.txtFloor)).getText().toString());
        }
        assertEquals(1, node(AppFixture.ORG + "/Reports").size());
        waitFor(() -> WebAlertBackend.posts().size() == 1);
    }
}
