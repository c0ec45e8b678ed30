/*
 * Robolectric tests walk a user from the home screen to Settings, then to the contact list, then
 * to the add screen. Each screen is built from the intent that the screen before it started. Saved
 * rows are read back through a DBHelper on the same application context. Parent invites are read
 * from the fixture's database tree through AppFixture.read. Every test starts from
 * AppFixture.reset with overlay drawing reported as permitted.
 */
package com.obmetro;

import static com.obmetro.AppFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Emergency and parent contacts: adding, listing, inviting, removing and resetting them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Opened on the application context the screens use, so a test can seed rows with
     * insertEmergency2 and read back the rows the screens saved.
     */
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        // Overlay drawing is reported as permitted for every screen built in these tests.
        ShadowSettings.setCanDrawOverlays(true);
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /** The home's Settings window comes up. */
    static Settings_ settings(String type) {
        // StaffHomeTest.home gives the home screen for the given user type; its Settings button is
        // pressed with a null view.
        MainActivity home = StaffHomeTest.home(type);
        home.btnSettings(null);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Robolectric only records a started activity, so the recorded intent is replayed into a
        // freshly built Settings_ window.
        return Robolectric.buildActivity(Settings_.class, next).setup().get();
    }

    static AddReportCrimeCotacts add(EmergencyContactsList list) {
        list.findViewById(R.id.btnAdd).performClick();
        // The Add click is recorded the same way, and the add screen is built from that intent.
        return Robolectric.buildActivity(AddReportCrimeCotacts.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills all three fields and presses Save. The caller reads the toast and stored rows only
     * after AppFixture.idle returns. The same add screen can be saved again with new values.
     */
    static void save(AddReportCrimeCotacts add, String name, String phone, String email) {
        ((EditText) add.findViewById(R.id.txtName)).setText(name);
        ((EditText) add.findViewById(R.id.txtPhone)).setText(phone);
        ((EditText) add.findViewById(R.id.txtEmail1)).setText(email);
        add.findViewById(R.id.btnSave).performClick();
        AppFixture.idle();
    }

    /** Without the spaces and dashes the phone field's formatter may add; a list as its only entry. */
    static String plain(Object value) {
        // A list of exactly one entry is unwrapped, so a one-row getAllCotacts result compares as
        // that row's text. Lists of any other size keep their own toString.
        if (value instanceof java.util.List) value = ((java.util.List<?>) value).size() == 1 ? ((java.util.List<?>) value).get(0) : value;
        // Only a space or dash between two digits is removed, e.g. "+1 202 555 0101" becomes
        // "+12025550101". Separators next to letters, as in an email or in "Emergency Contact",
        // stay.
        return value.toString().replaceAll("(?<=\\d)[ -](?=\\d)", "");
    }

    @Test
    public void emergencyContactsAreCheckedSavedListedAndRemoved() {
        Settings_ settings = settings("Teacher");
        settings.rltAddEmergency(null);
        // The controller is kept so the list can be paused and resumed after the add screen has
        // saved.
        ActivityController<EmergencyContactsList> controller = Robolectric.buildActivity(EmergencyContactsList.class, shadowOf(settings).getNextStartedActivity()).setup();
        EmergencyContactsList list = controller.get();
        assertEquals("Emergency Contacts", text(list, R.id.txtTitle));
        AddReportCrimeCotacts add = add(list);
        // An empty name, and then an empty phone, are each refused with "Invalid Input". The email
        // can be empty, as Dad's save shows.
        save(add, "", "+12025550101", "");
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
        save(add, "Mom", "", "");
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
        save(add, "Mom", "+12025550101", "mom@home.example");
        assertEquals("Emergency Contact added Successfully...!", ShadowToast.getTextOfLatestToast());
        // A successful save clears the name field, so the same screen is reused for the next
        // contact.
        assertEquals("", text(add, R.id.txtName));
        save(add, "Dad", "+12025550102", "");
        // The list is cycled through pause and resume before its adapter is read, so it shows the
        // rows saved on the add screen.
        controller.pause().resume();
        ListView contacts = list.findViewById(R.id.listContacts);
        assertEquals(2, contacts.getAdapter().getCount());
        // Each item joins name, phone, email and kind with newlines.
        assertEquals("Mom\n+12025550101\nmom@home.example\nEmergency Contact", plain(contacts.getAdapter().getItem(0)));

        // Tapping a row brings up a confirmation dialog, and its positive button removes that row.
        shadowOf(contacts).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        // The remaining row has an empty email, which shows as two newlines in a row.
        assertEquals("Dad\n+12025550102\n\nEmergency Contact", plain(db.getAllCotacts()));
        assertEquals(1, contacts.getAdapter().getCount());
    }

    @Test
    public void theSimCountryPrefillsItsDialCode() {
        // Each case gives a SIM country and the dial code expected in the phone field; the unknown
        // country "zz" leaves the field blank after trimming.
        String[][] cases = {{"us", "+1"}, {"gb", "+44"}, {"zz", ""}};
        EmergencyContactsList list = Robolectric.buildActivity(EmergencyContactsList.class).setup().get();
        for (String[] c : cases) {
            // The SIM country is set before each new add screen is built, and the country code is
            // the assertion message.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso(c[0]);
            assertEquals(c[0], c[1], text(add(list), R.id.txtPhone).trim());
        }
    }

    /** The phone's contacts: one person, Mom, with one number and a home and a work address. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows;
            // Phone.CONTENT_URI's path starts under "/data", so it falls past this branch to the
            // equality check.
            if (uri.getPath().startsWith("/contacts")) {
                rows = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                rows.addRow(new Object[]{"7", "1"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
                rows.addRow(new Object[]{"+1 202 555 0101", "Mom"});
            } else {
                rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE});
                rows.addRow(new Object[]{"mom@home.example", 1});
                rows.addRow(new Object[]{"mom@work.example", 2});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aPickedContactFillsItsNumberAndFirstAddress() {
        // Registered under ContactsContract.AUTHORITY, so the add screen's resolver queries reach
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        AddReportCrimeCotacts add = add(Robolectric.buildActivity(EmergencyContactsList.class).setup().get());
        add.btnBrowseClick(null);
        Intent pick = shadowOf(add).getNextStartedActivity();
        // The picker result carries the contacts URI ending in 7, the id PhoneBook reports.
        shadowOf(add).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Mom", text(add, R.id.txtName));
        assertEquals("+12025550101", plain(text(add, R.id.txtPhone)));
        // The home address, the first email row, is used rather than the work one.
        assertEquals("mom@home.example", text(add, R.id.txtEmail1));
    }

    @Test
    public void aStudentsParentIsInvitedOnceAndAgainAppended() {
        Settings_ settings = settings("Student");
        // For a student the third Settings row is the parent contact, and rltAbout opens the list
        // in parent mode. The list title is spaced differently from the Settings label.
        assertEquals("Parent/ Guardians Contact", text(settings, R.id.txtThird));
        settings.rltAbout(null);
        EmergencyContactsList list = Robolectric.buildActivity(EmergencyContactsList.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Parent / Guardians Contact", text(list, R.id.txtTitle));
        AddReportCrimeCotacts add = add(list);
        assertEquals("Save and Send Invite", text(add, R.id.btnSave));
        save(add, "Mom", "+12025550101", "");
        // In parent mode the email is required as well.
        assertEquals("Please fill Email also", ShadowToast.getTextOfLatestToast());

        // The invite node is keyed by the invited email with its dot written as "_DOT_".
        String path = AppFixture.ORG + "/Invites/mom@home_DOT_example";
        for (int invite = 1; invite <= 2; invite++) {
            // The phone is "+120255501" plus invite+10, so it is +12025550111 first and then
            // +12025550112.
            save(add, "Mom", "+120255501" + (invite + 10), "mom@home.example");
            assertEquals("Emergency Contact added Successfully...!", ShadowToast.getTextOfLatestToast());
            Intent chooser = shadowOf(add).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // Each save starts a chooser that wraps a mail intent addressed to the parent and
            // carrying the greeting text.
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("mom@home.example", mail.getData().getSchemeSpecificPart());
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi Mom, \nYou are invited to use Ob Metro app as Parent/Guardian"));
        }
        Map<?, ?> node = (Map<?, ?>) AppFixture.read(path);
        assertEquals("Mom", node.get("Name"));
        // The node keeps the first save's phone even though the second save used 0112.
        assertEquals("+12025550111", plain(node.get("Phone")));
        // Inviter and date are each appended once per invite as comma-separated lists, so two
        // invites give two entries.
        assertEquals("ann@school.example,ann@school.example", node.get("Invited_By"));
        assertEquals(2, node.get("Date_Invited").toString().split(",").length);
        // The parent row is kept once: the second replaces the first.
        assertEquals("Mom\n+12025550112\nmom@home.example\nParent / Guardian", plain(db.getAllCotacts()));
    }

    @Test
    public void resetRemovesEveryContact() {
        // Two rows of different kinds are seeded straight into the database, so the reset is shown
        // to clear both kinds.
        db.insertEmergency2(2, "Mom", "+12025550101", "Emergency Contact", "");
        db.insertEmergency2(2, "Dad", "+12025550102", "Parent / Guardian", "dad@home.example");
        Settings_ settings = settings("Teacher");
        // Reset asks for confirmation first; only the positive button clears the rows.
        settings.rltReset(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        assertEquals("All Emergency Contacts Removed Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllCotacts().isEmpty());
    }
}
