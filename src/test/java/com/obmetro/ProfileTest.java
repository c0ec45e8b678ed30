/*
 * Tests the Profile screen for a signed-in user. user() seeds the sign-in and a database record,
 * profile() opens the screen the way Login does, and update() presses "Update Profile". Results
 * are checked in the written trees (org1/Users/<type>, ObMetroCity/Precinct, ObMetroOrg/Users,
 * org1/Tokens), in DBHelper's local values and in the home activity started. The static
 * AppProfileInfo.profile and orgPrecinct fields are shared across tests, so setUp and tearDown
 * reset them together with Firestore listeners and the recorded web posts.
 */
package com.obmetro;

import static com.obmetro.AppFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.WebAlertBackend;

/** The Profile screen as a signed-in user runs it: the form, the update, the type's home, Logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The install's push token, read once when the class loads. Tests expect it as the record's
     * Token and as the key under org1/Tokens.
     */
    static final String TOKEN = FirebaseInstanceId.getInstance().getToken();
    /**
     * A fresh DBHelper on the application context each test, used to read the locally saved name,
     * type, profile info and org.
     */
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        // Calling tearDown here too clears listeners and the profile flag left behind by any test
        // that ran earlier in the same JVM.
        tearDown();
        WebAlertBackend.start();
        // The backend is cleared after start, so posts() holds only this test's requests, such as
        // the /logout.php call.
        WebAlertBackend.clear();
        // AppFixture.pushedTokens resets when the log is cleared, as
        // aPendingUserIsAnnouncedToTheAdminAndPrincipalTokens relies on, so the log must start
        // empty.
        ShadowLog.clear();
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Profile screens outlive a test: their Firestore snapshot listeners stay in the stand-in and
     * AppProfileInfo.profile (cleared in onDestroy) would close the next Profile at once.
     */
    @After
    public void tearDown() throws Exception {
        // The private "listeners" map is reached by reflection on the shared getInstance() object
        // and emptied in place.
        Field listeners = FirebaseFirestore.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(FirebaseFirestore.getInstance())).clear();
        AppProfileInfo.profile = false;
    }

    /** Signs the user in with a saved organisation (precinct "7") and their database record. */
    static String user(String type, String email, String status, String phone) {
        // Profile saves this as "Precinct 7", both in the record and in the
        // ObMetroCity/Precinct/Precinct 7 path.
        AppProfileInfo.orgPrecinct = "7";
        AppFixture.signIn(type, email);
        String key = email.replace(".", "_DOT_");
        Map<String, Object> record = new HashMap<>();
        record.put("Name", "Ann Lee");
        record.put("Email", email);
        record.put("PhoneNumber", phone);
        record.put("Grade", "Room 4");
        record.put("School", "North High");
        record.put("ID", "T-17");
        record.put("Status", status);
        AppFixture.write(AppFixture.ORG + "/Users/" + type + "/" + key, record);
        return key;
    }

    /** Opens Profile as Login does, with the app type. */
    static Profile profile(String type) {
        // The flag is reset before every build, so a Profile opened earlier in the same test
        // cannot close this one at once.
        AppProfileInfo.profile = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile.class).putExtra("AppType", type);
        Profile profile = Robolectric.buildActivity(Profile.class, intent).setup().get();
        // Idling lets the record load into the form before callers read or edit fields.
        AppFixture.idle();
        return profile;
    }

    static void update(Profile profile) {
        // Finds the Button by its text anywhere under the decor view and clicks it; the idle lets
        // the save and its follow-up writes finish.
        AppFixture.click(profile.getWindow().getDecorView(), Button.class, "Update Profile");
        AppFixture.idle();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(String path) {
        // Returns null for an absent path, so callers only use get() on records they expect to
        // exist.
        return (Map<String, Object>) AppFixture.read(path);
    }

    @Test
    public void updatingTheFilledFormSavesTheProfileAndOpensTheHome() {
        String key = user("Teacher", "ann.lee@school.example", "PENDING", "5550100");
        // The same key under Student lets the test check that update removes the user from other
        // types' trees.
        AppFixture.write("org1/Users/Student/" + key + "/Name", "Ann Lee");
        Profile profile = profile("Teacher");
        assertEquals("Ann Lee", text(profile, R.id.txtName));
        assertEquals("5550100", text(profile, R.id.edtPhoneNum));
        assertEquals("Room 4", text(profile, R.id.txtGrade));
        assertEquals("T-17", text(profile, R.id.txtID));
        assertEquals("ann.lee@school.example", text(profile, R.id.txtEmail));

        ((EditText) profile.findViewById(R.id.txtName)).setText("Ann Lee-Moss");
        update(profile);
        Map<String, Object> record = read("org1/Users/Teacher/" + key);
        assertEquals("Ann Lee-Moss", record.get("Name"));
        // The update keeps the stored status rather than resetting it.
        assertEquals("PENDING", record.get("Status"));
        assertEquals("Precinct 7", record.get("Precinct"));
        assertEquals(TOKEN, record.get("Token"));
        assertEquals("Ann Lee-Moss", read("ObMetroCity/Precinct/Precinct 7/" + key).get("Name"));
        // Teacher is not among the types copied to ObMetroOrg/Users; see
        // eachTypeIsSavedWhereItsReadersLookAndOpensItsHome.
        assertNull(AppFixture.read("ObMetroOrg/Users/" + key));
        assertNull(AppFixture.read("org1/Users/Student/" + key));
        assertEquals("org1/Users/Teacher/" + key, AppFixture.read("org1/Tokens/" + TOKEN));
        assertEquals("Ann Lee-Moss", db.getNameProfile());
        assertEquals("Teacher", db.getname("type"));
        // opened gives the simple name of the activity the screen started, or "" when it started
        // none.
        assertEquals("MainActivity", OnboardingTest.opened(profile));

        // A later change to the document does not save the profile or open the home again.
        db.Logout();
        FirebaseFirestore.getInstance().document("org1/school/users/" + key).set(Map.<String, Object>of("Name", "Other"));
        AppFixture.idle();
        assertEquals("", OnboardingTest.opened(profile));
        assertEquals("Not Found", db.getNameProfile());
    }

    @Test
    public void updatingClearsTheTokenOfWhoeverLastUsedThisInstallButNotTheUsersOwn() {
        // An earlier Driver holds this install's token, and org1/Tokens maps the token back to
        // that Driver.
        AppFixture.write("org1/Users/Driver/old_DOT_x/Token", TOKEN);
        AppFixture.write("org1/Tokens/" + TOKEN, "org1/Users/Driver/old_DOT_x");
        String key = user("Teacher", "hal@school.example", "allowed", "5550100");
        update(profile("Teacher"));
        // Updating marks the earlier holder's Token as "-" and points the token's entry at the new
        // user.
        assertEquals("-", AppFixture.read("org1/Users/Driver/old_DOT_x/Token"));
        assertEquals("org1/Users/Teacher/" + key, AppFixture.read("org1/Tokens/" + TOKEN));
        update(profile("Teacher"));
        // The second update finds the entry already pointing at this user, so its own Token is
        // kept, not blanked.
        assertEquals(TOKEN, AppFixture.read("org1/Users/Teacher/" + key + "/Token"));
    }

    @Test
    public void backKeepsAProfileToCompleteOpenAndLetsASignedOutOneClose() {
        user("Teacher", "gil@school.example", "PENDING", "5550100");
        // Opened with an AppType and a PENDING record, the screen refuses Back and shows a toast
        // instead.
        Profile fromLogin = profile("Teacher");
        fromLogin.onBackPressed();
        assertFalse(fromLogin.isFinishing());
        assertTrue(ShadowToast.showedToast("Please Update your account info before continue."));

        FirebaseAuth.getInstance().signOut();
        AppProfileInfo.profile = false;
        // Built without an intent and with nobody signed in, the screen lets Back close it.
        Profile signedOut = Robolectric.buildActivity(Profile.class).setup().get();
        signedOut.onBackPressed();
        assertTrue(signedOut.isFinishing());
    }

    @Test
    public void withoutAPushTokenYetUpdateAndLogoutStillWork() throws Exception {
        String key = user("Teacher", "ivy@school.example", "allowed", "5550100");
        // token(null) takes the push token away and returns the old one. The finally block
        // restores it even when an assertion fails, so later tests still see TOKEN.
        String token = OnboardingTest.token(null);
        try {
            Profile profile = profile("Teacher");
            update(profile);
            assertEquals("Ann Lee", read("org1/Users/Teacher/" + key).get("Name"));
            assertEquals("MainActivity", OnboardingTest.opened(profile));

            AppProfileInfo.profile = false;
            profile = Robolectric.buildActivity(Profile.class).setup().get();
            // The log-out confirmation is accepted on the next line.
            AppFixture.click(profile.getWindow().getDecorView(), Button.class, "Log out");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFixture.idle();
        } finally {
            OnboardingTest.token(token);
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Waits until the backend has recorded the post instead of reading posts() at once.
        SubmitReportTest.waitFor(() -> WebAlertBackend.posts().size() == 1);
        assertEquals("/logout.php", WebAlertBackend.posts().get(0).path);
    }

    @Test
    public void eachTypeIsSavedWhereItsReadersLookAndOpensItsHome() {
        // Each row holds a type, the home it must open, and whether a copy goes to
        // ObMetroOrg/Users. For example, Admin opens ViewReports and is copied, while Parent opens
        // MainActivityParentsApp and is not.
        String[][] cases = {{"Admin", "ViewReports", "yes"}, {"Medics", "Medics", "yes"}, {"Security", "MainActivity", "yes"},
                {"Parent", "MainActivityParentsApp", "no"}, {"Assess_and_assist", "MainActivityAssess", "no"}};
        for (String[] c : cases) {
            // Keys such as admin@school_DOT_example are unique per type, so the cases do not
            // overwrite each other.
            String key = user(c[0], c[0].toLowerCase() + "@school.example", "allowed", "5550100");
            Profile profile = profile(c[0]);
            update(profile);
            // The type is passed as the message, so a failure names the case.
            assertEquals(c[0], "allowed", read("org1/Users/" + c[0] + "/" + key).get("Status"));
            assertEquals(c[0], c[2].equals("yes"), AppFixture.read("ObMetroOrg/Users/" + key) != null);
            assertEquals(c[0], db.getname("type"));
            assertEquals(c[1], OnboardingTest.opened(profile));
        }
    }

    @Test
    public void anEmptyRequiredFieldIsMarkedAndNothingIsWritten() {
        String key = user("Teacher", "ben@school.example", "PENDING", "5550100");
        int[] fields = {R.id.txtName, R.id.txtID, R.id.txtGrade, R.id.edtPhoneNum};
        // Each field is emptied in its own fresh Profile, so exactly one field is blank per pass.
        for (int field : fields) {
            Profile profile = profile("Teacher");
            EditText edit = profile.findViewById(field);
            edit.setText("");
            update(profile);
            assertNotNull(edit.getError());
            // Only the blank field may carry an error.
            for (int other : fields) if (other != field) assertNull(((EditText) profile.findViewById(other)).getError());
            // No Reg-time and no home opened show that nothing was saved.
            assertNull(read("org1/Users/Teacher/" + key).get("Reg-time"));
            assertEquals("", OnboardingTest.opened(profile));
        }
        // The city tree is never written across all four failed attempts.
        assertNull(AppFixture.read("ObMetroCity"));
    }

    @Test
    public void aPendingUserIsAnnouncedToTheAdminAndPrincipalTokens() {
        // a1 and p1 have tokens and a2 has none, so exactly two pushes are expected for a PENDING
        // user.
        AppFixture.write("org1/Users/Admin/a1_DOT_x/Token", "tokA1");
        AppFixture.write("org1/Users/Admin/a2_DOT_x/Name", "No Token");
        AppFixture.write("org1/Users/Principal/p1_DOT_x/Token", "tokP1");
        user("Driver", "cy@school.example", "PENDING", "5550100");
        update(profile("Driver"));
        List<String> tokens = AppFixture.pushedTokens();
        assertEquals(2, tokens.size());
        assertTrue(tokens.containsAll(List.of("tokA1", "tokP1")));

        ShadowLog.clear();
        // Same user, now allowed: the update must push to nobody.
        user("Driver", "cy@school.example", "allowed", "5550100");
        update(profile("Driver"));
        assertEquals(List.of(), AppFixture.pushedTokens());
    }

    @Test
    public void hostShowsAreaOrBusNumberByTheRadioButtons() {
        String key = user("Host", "dee@school.example", "allowed", "5550100");
        Profile profile = profile("Host");
        // The Grade field's hint follows the Host's choice between Area and Bus Number.
        TextInputLayout layout = profile.findViewById(R.id.txtLayoutGrade);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.radUsage).getVisibility());
        assertEquals("Area", layout.getHint().toString());
        ((RadioButton) profile.findViewById(R.id.radBuses)).performClick();
        assertEquals("Bus Number", layout.getHint().toString());
        ((RadioButton) profile.findViewById(R.id.radSchool)).performClick();
        assertEquals("Area", layout.getHint().toString());
        ((RadioButton) profile.findViewById(R.id.radBuses)).performClick();
        ((EditText) profile.findViewById(R.id.txtGrade)).setText("12");
        update(profile);
        // The saved grade carries the chosen label as a prefix, so "12" becomes "Bus Number: 12".
        assertEquals("Bus Number: 12", read("org1/Users/Host/" + key).get("Grade"));

        user("Teacher", "eve@school.example", "allowed", "5550100");
        // For a type other than Host the choice is hidden entirely.
        assertEquals(View.GONE, profile("Teacher").findViewById(R.id.radUsage).getVisibility());
    }

    @Test
    public void logoutOnceConfirmedSignsOutAndForgetsTheTokenAndProfile() throws Exception {
        String key = user("Teacher", "fay@school.example", "allowed", "5550100");
        AppFixture.write("org1/Users/Teacher/" + key + "/Token", TOKEN);
        AppFixture.write("org1/Tokens/" + TOKEN, "org1/Users/Teacher/" + key);
        // Built without an intent, as a home screen would open it, so Log out is available.
        AppProfileInfo.profile = false;
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();

        AppFixture.click(profile.getWindow().getDecorView(), Button.class, "Log out");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling leaves the token, the sign-in and the screen as they were.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFixture.idle();
        assertEquals(TOKEN, AppFixture.read("org1/Users/Teacher/" + key + "/Token"));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(profile.isFinishing());

        AppFixture.click(profile.getWindow().getDecorView(), Button.class, "Log out");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        // Confirming removes only the token mapping and the user's Token field; the rest of the
        // record stays.
        assertNull(AppFixture.read("org1/Tokens/" + TOKEN));
        assertNull(AppFixture.read("org1/Users/Teacher/" + key + "/Token"));
        assertEquals("Ann Lee", read("org1/Users/Teacher/" + key).get("Name"));
        SubmitReportTest.waitFor(() -> !WebAlertBackend.posts().isEmpty());
        List<WebAlertBackend.Post> posts = WebAlertBackend.posts();
        assertEquals(1, posts.size());
        assertEquals("/logout.php", posts.get(0).path);
        // The logout post carries the user's email in its Email field.
        assertEquals("fay@school.example", posts.get(0).fields.get("Email"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // DBHelper then returns "logout" for both profile info and org.
        assertEquals("logout", db.getProfileInfo());
        assertEquals("logout", db.getOrg());
        assertEquals("SplashMain", OnboardingTest.opened(profile));
    }
}
