/*
 * Tests the settings screens for each user type: which entries Settings2 lists and where each tap
 * leads, how test mode toggles, what the about entry and the Service support page open, and what
 * the QR screen encodes. settings2 signs a user in and builds the screen, titles reads the row
 * titles, and tap clicks the row at a title's index. decode reads the QR image's pixels back into
 * text with ZXing.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The settings screens (Settings2, Settings_), the tech support page (Service) and the QR code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        // Test mode and the contacts setting are static, so they are reset to off and emergency
        // before each test.
        MainActivity.flagTestMode = false;
        AppProfileInfo.setContactsSettings("emergency");
    }

    static Settings2 settings2(String type) {
        AppFixture.signIn(type, "ann@school.example");
        return Robolectric.buildActivity(Settings2.class).setup().get();
    }

    static List<String> titles(Settings2 settings) {
        return AppFixture.texts(settings.findViewById(R.id.rcl), R.id.title);
    }

    static void tap(Settings2 settings, String title) {
        RecyclerView rows = settings.findViewById(R.id.rcl);
        // The child index is taken from the titles list, which holds only while every row of the
        // short list is laid out in order.
        rows.getChildAt(titles(settings).indexOf(title)).performClick();
    }

    @Test
    public void eachTypeSeesItsEntriesAndEachOpensItsScreen() {
        assertEquals(List.of("Emergency Contacts", "Profile", "Technical Support", "Turn ON Test Mode"), titles(settings2("Teacher")));
        assertEquals(List.of("Profile", "Technical Support"), titles(settings2("Medics")));
        assertEquals(List.of("Profile", "Technical Support"), titles(settings2("Host")));
        Settings2 student = settings2("Student");
        // Only a Student gets the Parent/ Guardians entry.
        assertEquals(List.of("Emergency Contacts", "Parent/ Guardians Contact", "Profile", "Technical Support", "Turn ON Test Mode"), titles(student));
        String[][] opens = {{"Emergency Contacts", "EmergencyContactsList"}, {"Profile", "Profile"}, {"Technical Support", "Service"}, {"Parent/ Guardians Contact", "EmergencyContactsList"}};
        for (String[] entry : opens) {
            tap(student, entry[0]);
            // The entry name is the failure message, so a wrong mapping names its row.
            assertEquals(entry[0], entry[1], StaffHomeTest.started(student));
        }
        // The last entry tapped was the parent one, which switches the contacts setting to parent;
        // tapping Emergency Contacts switches it back.
        assertEquals("parent", AppProfileInfo.getContactsSettings());
        tap(student, "Emergency Contacts");
        assertEquals("emergency", AppProfileInfo.getContactsSettings());
    }

    @Test
    public void testModeTogglesAndCloses() {
        Settings2 on = settings2("Driver");
        // The entry's title follows the current mode: Turn ON sets the flag, and the next screen
        // offers Turn OFF.
        tap(on, "Turn ON Test Mode");
        assertTrue(MainActivity.flagTestMode);
        assertTrue(on.isFinishing());
        // The toggle only finishes the screen; no other screen is started.
        assertEquals("", StaffHomeTest.started(on));
        Settings2 off = settings2("Driver");
        tap(off, "Turn OFF Test Mode");
        assertFalse(MainActivity.flagTestMode);
        assertTrue(off.isFinishing());
    }

    @Test
    public void theStaffHomeTurnsTestModeOnInSettingsAndOffInMoreSettings() {
        SubmitReportTest.network(true);
        MainActivity home = StaffHomeTest.home("Teacher");
        // The home's Settings button leads to Settings_, whose test mode entry turns it on; More
        // Settings leads to Settings2, which turns it off.
        AppFixture.click(home.getWindow().getDecorView(), Button.class, "Settings");
        Robolectric.buildActivity(Settings_.class, shadowOf(home).getNextStartedActivity()).setup().get().rltTestMode(null);
        assertTrue(MainActivity.flagTestMode);
        AppFixture.click(home.getWindow().getDecorView(), Button.class, "More Settings");
        tap(Robolectric.buildActivity(Settings2.class, shadowOf(home).getNextStartedActivity()).setup().get(), "Turn OFF Test Mode");
        assertFalse(MainActivity.flagTestMode);

        // With test mode off again, a report carries the real message, Requesting for EMS., under
        // the main admin's key.
        home.findViewById(R.id.btnFire).performClick();
        shadowOf(home).getNextStartedActivity(); // SendSMS, on top
        Robolectric.buildActivity(SubmitReportFinal.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals("Requesting for EMS.", AppFixture.read(AppFixture.ORG + "/Reports/" + ReportSetter.getUidMainAdmin() + "/Message"));
    }

    @Test
    public void aboutOpensTheContactPageOrAStudentsParents() {
        AppFixture.signIn("Security", "ann@school.example");
        Settings_ settings = Robolectric.buildActivity(Settings_.class).setup().get();
        // For a non-student, the about entry opens the contact string with ACTION_VIEW; for a
        // Student it opens the parents' contacts list instead.
        settings.rltAbout(null);
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(settings.getString(R.string.contact), page.getDataString());

        AppFixture.signIn("Student", "ann@school.example");
        settings = Robolectric.buildActivity(Settings_.class).setup().get();
        settings.rltAbout(null);
        assertEquals("EmergencyContactsList", StaffHomeTest.started(settings));
        assertEquals("parent", AppProfileInfo.getContactsSettings());
    }

    @Test
    public void supportPageLoadsStepsBackAndGoesHome() {
        AppFixture.signIn("Teacher", "ann@school.example");
        Service support = Robolectric.buildActivity(Service.class).setup().get();
        WebView page = support.findViewById(R.id.wbContact);
        // Without a link extra the page loads the requested_Web string; with one, it loads that
        // link.
        assertEquals(support.getString(R.string.requested_Web), page.getUrl());
        Service linked = Robolectric.buildActivity(Service.class, new Intent().putExtra("link", "https://example.org/faq")).setup().get();
        WebView linkedPage = linked.findViewById(R.id.wbContact);
        assertEquals("https://example.org/faq", linkedPage.getUrl());
        // The host's page history: both pages loaded.
        shadowOf(linkedPage).pushEntryToHistory(support.getString(R.string.requested_Web));
        shadowOf(linkedPage).pushEntryToHistory("https://example.org/faq");
        // Back steps to the previous page while the history has one; once none is left, it
        // finishes the screen.
        linked.btnBack(null);
        assertEquals(support.getString(R.string.requested_Web), linkedPage.getUrl());
        assertFalse(linked.isFinishing());
        linked.btnBack(null);
        assertTrue(linked.isFinishing());

        // The same Service object is reused while the sign-in changes; btnMainOnClick starts the
        // signed-in type's home and finishes.
        String[][] homes = {{"Teacher", "MainActivity"}, {"Medics", "Medics"}, {"Principal", "ViewReports"}, {"Assess_and_assist", "MainActivityAssess"}};
        for (String[] home : homes) {
            AppFixture.signIn(home[0], "ann@school.example");
            support.btnMainOnClick(null);
            assertEquals(home[0], home[1], StaffHomeTest.started(support));
            assertTrue(support.isFinishing());
        }
    }

    /**
     * Reads the ImageView's bitmap pixels into a luminance source and decodes them with ZXing;
     * PURE_BARCODE tells the reader the image holds only the code.
     */
    static String decode(QRCode screen) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgQr)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    public void qrCodeCarriesTheProfileAndAStudentsPhone() throws Exception {
        StaffHomeTest.home("Teacher").btnQRCode(null);
        // btnQRCode starts QRCode through the application context, so the intent is taken from the
        // application's queue rather than the activity's.
        QRCode teacher = Robolectric.buildActivity(QRCode.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The text is newline-separated: type, true, name and email, with a Student's code also
        // ending in the phone number.
        assertEquals("Teacher\ntrue\nAnn Lee\nann@school.example", decode(teacher));
        AppFixture.signIn("Student", "ann@school.example");
        QRCode student = Robolectric.buildActivity(QRCode.class).setup().get();
        assertEquals("Student\ntrue\nAnn Lee\nann@school.example\n5550100", decode(student));
    }
}
