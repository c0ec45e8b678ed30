/*
 * Tests SubmitReportFinal and the non-emergency OtherReports screen end to end: a staff home is
 * signed in and a button pressed, the report intent it starts builds SubmitReportFinal, and the
 * test checks what was written to the database paths read through AppFixture and what was posted
 * to WebAlertBackend. setUp resets app state, starts and clears the web backend and reports Wi-Fi
 * connected. Web replies arrive on other threads, so tests end with waitFor on the expected post
 * count. ReportSetter's static getters carry the generated report keys from the screen to the
 * assertions.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.WebAlertBackend;

/** Submitting a report (SubmitReportFinal) as the staff home and the non-emergency screen open it. */
@RunWith(RobolectricTestRunner.class)
public class SubmitReportTest {
    /**
     * The signed-in user's email with its dot replaced by _DOT_, as it appears in UserReports and
     * LiveUpdates paths.
     */
    static final String EMAIL_KEY = "ann@school_DOT_example";

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        ShadowSettings.setCanDrawOverlays(true);
        WebAlertBackend.start();
        // Clearing after start lets each test count posts from zero.
        WebAlertBackend.clear();
        network(true);
    }

    /** The host's networks, named as SubmitReportFinal.isNetworkAvailable reads them: WIFI up or down, MOBILE down. */
    static void network(boolean wifiConnected) {
        ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // Indexed by type: TYPE_MOBILE is 0 and TYPE_WIFI is 1 in Android, so names[type] gives
        // the matching label.
        String[] names = {"MOBILE", "WIFI"};
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Only Wi-Fi can be up; mobile is always disconnected, so network(false) leaves no
            // network connected.
            boolean up = wifiConnected && type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up);
            // newInstance takes no name argument, so the name goes into NetworkInfo's private
            // mTypeName field by reflection.
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            cm.setNetworkInfo(type, info);
        }
    }

    /** Runs the main looper until the condition holds: web replies come from Volley's threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, idling the main looper each round so callbacks
        // posted by the replies can run.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            AppFixture.idle();
        }
        // Checked again after the loop, so a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** A home of the type presses its button: the intent of the report screen it opened. */
    static Intent reportIntent(String type, int button) {
        MainActivity home = StaffHomeTest.home(type);
        home.findViewById(button).performClick();
        shadowOf(home).getNextStartedActivity(); // SendSMS, on top
        return shadowOf(home).getNextStartedActivity();
    }

    static SubmitReportFinal report(String type, int button) {
        // setup runs create, start and resume, and the report is already written by then, so
        // callers read the database straight away.
        return Robolectric.buildActivity(SubmitReportFinal.class, reportIntent(type, button)).setup().get();
    }

    static EditText editText(View view) {
        // Depth-first search of the view tree, returning the first EditText found, or null when no
        // view below holds one.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> node(String path) {
        // The cast expects a child map at the path; a missing path yields null, and a leaf value
        // would throw ClassCastException.
        return (Map<String, Object>) AppFixture.read(path);
    }

    @Test
    public void teacherShooterReportIsStoredEverywhereAndPostedToAdminsAndSecurity() throws Exception {
        SubmitReportFinal submit = report("Teacher", R.id.btnFirst);
        // This one key names the report under Reports and also its LiveUpdates entry; every other
        // copy uses its own ReportSetter key.
        String key = ReportSetter.getUidMainAdmin();
        Map<String, Object> report = node(AppFixture.ORG + "/Reports/" + key);
        assertEquals("Ann Lee", report.get("Name"));
        assertEquals("shooter", report.get("Type"));
        assertEquals("SHOTS FIRED I have visual of the shooter within 50yrds of me.", report.get("Message"));
        assertEquals("Room: 2", report.get("Room_Number"));
        assertEquals("Teacher", report.get("App"));
        assertTrue(report.containsKey("Time") && report.containsKey("Lat"));
        // Each copy must equal the Reports entry field for field, Time and Lat included.
        assertEquals(report, node(AppFixture.ORG + "/SecurityReports/" + ReportSetter.getUidSecurtiy()));
        assertEquals(report, node("ObMetroPolice/SecurityReports/" + ReportSetter.getUidPolice()));
        assertEquals(report, node(AppFixture.ORG + "/UserReports/" + EMAIL_KEY + "/" + ReportSetter.getUid()));
        assertEquals(report, node("ObMetroOrg/Reports/" + ReportSetter.getUidCompanyAdmin()));
        // LiveUpdates starts with latitude 0 stored as a long.
        assertEquals(0L, node(AppFixture.ORG + "/LiveUpdates/" + EMAIL_KEY + "/" + key).get("Lat"));
        assertEquals("Reported Successfully", ((TextView) submit.findViewById(R.id.txtTitle)).getText().toString());

        // Two posts, matching the next test's rule that a report copied to SecurityReports makes a
        // second post.
        waitFor(() -> WebAlertBackend.posts().size() == 2);
        for (WebAlertBackend.Post post : WebAlertBackend.posts()) {
            assertEquals(report.get("Message"), post.fields.get("message"));
            // The page picks the recipients: the app sends the organisation as a value, no SQL.
            assertEquals("org1", post.fields.get("OrgID"));
            assertNull(post.fields.get("query"));
        }
    }

    @Test
    public void placeFollowsTheTypeAndOnlySecurityReportsGoToSecurity() throws Exception {
        // Room_Number follows the type: an Area prefix for Security, Bus# for Driver, Room for
        // Student, and no prefix for Host's EMS button.
        Object[][] cases = {
                // type, button, Room_Number, copied to SecurityReports
                {"Security", R.id.btnFirst, "Area: 2", false},
                {"Driver", R.id.btnSecond, "Bus# 2", false},
                {"Student", R.id.btnSecond, "Room: 2", true},
                {"Host", R.id.btnFire, "2", false},
        };
        for (Object[] c : cases) {
            String type = (String) c[0];
            // Reset per case, so the absence checks on SecurityReports and ObMetroPolice see only
            // this case's writes.
            AppFixture.reset();
            WebAlertBackend.clear();
            report(type, (Integer) c[1]);
            Map<String, Object> report = node(AppFixture.ORG + "/Reports/" + ReportSetter.getUidMainAdmin());
            // The type is the failure message.
            assertEquals(type, c[2], report.get("Room_Number"));
            assertEquals(type, type, report.get("App"));
            assertEquals(type, c[3], AppFixture.read(AppFixture.ORG + "/SecurityReports") != null);
            // None of these cases writes under ObMetroPolice, which the teacher shooter report
            // does.
            assertNull(AppFixture.read("ObMetroPolice"));
            // Two posts for Student and one for the rest; one of them must go to /sendtoadmin.php.
            waitFor(() -> WebAlertBackend.posts().size() == ((Boolean) c[3] ? 2 : 1));
            assertTrue(WebAlertBackend.posts().stream().anyMatch(post -> post.path.equals("/sendtoadmin.php")));
        }
    }

    @Test
    public void closingTheReportStopsItsLocationUpdates() throws Exception {
        ActivityController<SubmitReportFinal> controller = Robolectric.buildActivity(SubmitReportFinal.class, reportIntent("Teacher", R.id.btnFire)).setup();
        ShadowLocationManager gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        // The report screen itself is the one location listener registered.
        assertEquals(Arrays.asList(controller.get()), gps.getLocationUpdateListeners());
        // Destroying must unregister it; the pause and stop come first as in a normal close.
        controller.pause().stop().destroy();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        // Waits for the post the report still sends.
        waitFor(() -> WebAlertBackend.posts().size() == 1);
    }

    @Test
    public void testModeFromSettingsMarksTheMessageAndNoNetworkIsShown() throws Exception {
        // Calling the Settings click handler directly with a null view turns test mode on for
        // later reports.
        Robolectric.buildActivity(Settings_.class).setup().get().rltTestMode(null);
        // Dropped before the report screen is built, so its network check finds nothing connected.
        network(false);
        SubmitReportFinal submit = Robolectric.buildActivity(SubmitReportFinal.class, reportIntent("Teacher", R.id.btnFire)).create().get();
        // Read before the database stand-in, which has no network to lose, confirms the write.
        assertEquals("No Internet Connection", ((TextView) submit.findViewById(R.id.txtTitle)).getText().toString());
        // Test mode appends (This is Test Report) to the message stored under Reports.
        assertEquals("Requesting for EMS. (This is Test Report)", node(AppFixture.ORG + "/Reports/" + ReportSetter.getUidMainAdmin()).get("Message"));
        AppFixture.idle();
        // network(false) only changes what ConnectivityManager reports, so the post is still
        // expected.
        waitFor(() -> WebAlertBackend.posts().size() == 1);
    }

    @Test
    public void choosingAFloorRewritesTheRoomOfTheSameReport() throws Exception {
        SubmitReportFinal submit = report("Security", R.id.btnFirst);
        String key = ReportSetter.getUidMainAdmin();
        String[] floors = {"Floor: Fourth Floor", "Floor: Basement"};
        // Dialog item 1 is Fourth Floor and item 5 Basement; the choice replaces Room_Number with
        // a Floor: label.
        int[] items = {1, 5};
        for (int i = 0; i < items.length; i++) {
            // Called directly with a null view, as a click would.
            submit.btnChooseFloor(null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(items[i]);
            AppFixture.idle();
            assertEquals(floors[i], node(AppFixture.ORG + "/Reports/" + key).get("Room_Number"));
            assertEquals("Selected Location: " + floors[i], ((TextView) submit.findViewById(R.id.txtFloor)).getText().toString());
        }
        // Both choices rewrite the one existing report instead of adding entries.
        assertEquals(1, node(AppFixture.ORG + "/Reports").size());
        waitFor(() -> WebAlertBackend.posts().size() == 1);
    }

    @Test
    public void aPhotoIsUploadedAndItsAddressStoredInTheReport() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A camera activity is registered with an ACTION_IMAGE_CAPTURE filter in the default
        // category, so the capture intent resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        SubmitReportFinal submit = report("Student", R.id.btnFire);
        AppFixture.idle();
        // Drains SendSMS, started on top of the report, so the next started intent is the
        // camera's.
        assertEquals("SendSMS", StaffHomeTest.started(submit));
        submit.findViewById(R.id.txtImage).performClick();
        Intent taken = shadowOf(submit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, taken.getAction());
        // Plays the camera's part: an 8x8 PNG is written to the screen's mCurrentPhotoPath before
        // RESULT_OK is returned.
        try (FileOutputStream photo = new FileOutputStream(submit.mCurrentPhotoPath)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        shadowOf(submit).receiveResult(taken, Activity.RESULT_OK, null);
        AppFixture.idle();
        String url = (String) node(AppFixture.ORG + "/Reports/" + ReportSetter.getUidMainAdmin()).get("image_url");
        // The file: address sits under Reported_Images, then organisation, type and the user's
        // name with its space removed, AnnLee.
        assertTrue(url, url.startsWith("file:") && url.contains("Reported_Images/org1/Student/AnnLee/"));
        // The uploaded file must not be empty.
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        assertEquals("Successfully Sent", ((TextView) submit.findViewById(R.id.txtImage)).getText().toString());
        waitFor(() -> WebAlertBackend.posts().size() == 1);
    }

    @Test
    public void aShortPressOnAudioAsksToHold() throws Exception {
        SubmitReportFinal submit = report("Teacher", R.id.btnSecond);
        View audio = submit.findViewById(R.id.btnSendAudio);
        // Down at 0 ms and up at 10 ms is a short tap, not a hold, so no recording is made and
        // audio_url stays NOT_ATTACHED.
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("Please tap and hold for recording.", ShadowToast.getTextOfLatestToast());
        assertEquals("Please tap and hold for recording.", ((TextView) submit.findViewById(R.id.txtAudio)).getText().toString());
        assertEquals("NOT_ATTACHED", node(AppFixture.ORG + "/Reports/" + ReportSetter.getUidMainAdmin()).get("audio_url"));
        waitFor(() -> WebAlertBackend.posts().size() == 2);
    }

    @Test
    public void smsAndEmailGoToTheSavedContacts() throws Exception {
        SubmitReportFinal alone = report("Teacher", R.id.btnFirst);
        alone.findViewById(R.id.txtSMS).performClick();
        // With no contacts saved, the SMS link shows a dialog with this title instead.
        assertEquals("No Emergency contact found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertEmergency2(2, "Mom", "+15550001", "Emergency Contact", "mom@home.example");
        db.insertEmergency2(2, "Dad", "+15550002", "Emergency Contact", "dad@home.example");
        SubmitReportFinal submit = report("Teacher", R.id.btnFirst);
        // Drains this report's own SendSMS start.
        StaffHomeTest.started(submit);
        submit.findViewById(R.id.txtSMS).performClick();
        assertEquals(SendSMS.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
        // Both numbers, comma-joined in insertion order.
        assertEquals("+15550001,+15550002", ReportSetter.getPhonNemuber());
        assertEquals(ReportSetter.getAlertMessage(), ReportSetter.getSms());
        // btnSend911 opens SendSMS again with 911 as the only number.
        submit.btnSend911(null);
        assertEquals(SendSMS.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
        assertEquals("911", ReportSetter.getPhonNemuber());

        submit.findViewById(R.id.txtEmail).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT.
        Intent email = shadowOf(submit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Both addresses in one mailto, comma separated; the subject pairs the school name with
        // the user's name.
        assertEquals("mailto:mom@home.example,dad@home.example", email.getDataString());
        assertEquals("North High (Ann Lee)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(ReportSetter.getAlertMessage() + "\nRoom: 2"));
        // Four posts: two per report screen, and two screens were opened.
        waitFor(() -> WebAlertBackend.posts().size() == 4);
    }

    @Test
    public void nonEmergencyCardsAreSentThroughTheDialogAndTheListReportsEachCheck() throws Exception {
        MainActivity home = StaffHomeTest.home("Student");
        home.btnOtherReports(null);
        OtherReports other = Robolectric.buildActivity(OtherReports.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView cards = other.findViewById(R.id.rclReports), types = other.findViewById(R.id.rclReportTypes);
        String[] edits = {null, "Bullying by the gym.", ""};
        int[] cardsTapped = {4, 1, 0};
        // Three rounds: card 4 sent with its own text, card 1 with edited text, and card 0 with
        // its text cleared, which sends nothing.
        String[] sent = {"A person with weapons", "Bullying by the gym.", null};
        for (int i = 0; i < edits.length; i++) {
            cards.scrollToPosition(cardsTapped[i]);
            AppFixture.idle();
            cards.findViewHolderForAdapterPosition(cardsTapped[i]).itemView.performClick();
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // A null edit keeps the dialog's text as shown.
            if (edits[i] != null) editText(dialog.getWindow().getDecorView()).setText(edits[i]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFixture.idle();
            Intent next = shadowOf(other).getNextStartedActivity();
            if (sent[i] == null) {
                // An empty message starts no report screen.
                assertNull(next);
                continue;
            }
            // Building the screen writes the report; its SendSMS start is drained.
            StaffHomeTest.started(Robolectric.buildActivity(SubmitReportFinal.class, next).setup().get());
            Map<String, Object> report = node(AppFixture.ORG + "/UserReports/" + EMAIL_KEY + "/" + ReportSetter.getUid());
            assertEquals(sent[i], report.get("Message"));
            assertEquals("suspecious_activity", report.get("Type"));
            assertEquals(report, node("ObMetroOrg/Reports/" + ReportSetter.getUidCompanyAdmin()));
            // These reports go under the user's and the company's paths but not under the
            // organisation's Reports.
            assertNull(AppFixture.read(AppFixture.ORG + "/Reports"));
        }
        // Row 0 is tapped on and off again, leaving only row 2, Vandalism, selected.
        for (int row : new int[]{0, 2, 0}) {
            types.scrollToPosition(row);
            AppFixture.idle();
            types.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        assertEquals(Arrays.asList("Vandalism"), other.selectedItems);
        assertEquals("Suspicious Activity removed", ShadowToast.getTextOfLatestToast());
        // Two posts, one per card that was sent.
        waitFor(() -> WebAlertBackend.posts().size() == 2);
    }

    @Test
    public void aRecycledTypeRowShowsTheCheckOfItsOwnType() {
        MainActivity home = StaffHomeTest.home("Student");
        home.btnOtherReports(null);
        OtherReports other = Robolectric.buildActivity(OtherReports.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView types = other.findViewById(R.id.rclReportTypes);
        // A list one row high that keeps no spare rows: each scroll binds another type to a used row.
        types.setItemViewCacheSize(0);
        int[] rows = {0, 5, 2, 0};
        // Row 0 is checked, rows 5 and 2 are then bound into recycled rows and must show
        // unchecked, and row 0 must show checked again; row 2 is checked only after its own
        // assertion.
        boolean[] shownChecked = {false, false, false, true};
        for (int i = 0; i < rows.length; i++) {
            types.scrollToPosition(rows[i]);
            // A 1-pixel-high layout shows one row at a time, so each scroll rebinds a row that
            // showed another type.
            types.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
            types.layout(0, 0, 480, 1);
            View row = types.findViewHolderForAdapterPosition(rows[i]).itemView;
            // The row's title is the failure message.
            assertEquals(OtherReports.titles[rows[i]], shownChecked[i], ((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
            if (i == 0 || i == 2) row.performClick();
        }
        // Selections are listed in tap order.
        assertEquals(Arrays.asList("Suspicious Activity", "Vandalism"), other.selectedItems);
    }
}
