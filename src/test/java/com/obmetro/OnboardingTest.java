/*
 * Walks the onboarding screens under Robolectric: ChooseOrg lists buildings written under
 * ObMetroOrg/Buildings, ConfirmLocation saves the chosen one, Authenticate sets the app type, and
 * Register and Login lead to Profile. Each step is driven by tapping rows or clicking buttons
 * found by their text, and the screen it starts is read back with started or opened, which drain
 * Robolectric's record so later calls see only new starts. setUp resets AppFixture, starts and
 * empties WebAlertBackend, whose posts record each push-token registration, resets the app type
 * and opens the DBHelper through which tests read what screens saved locally.
 */
package com.obmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.WebAlertBackend;

/** The onboarding jobs as a new user runs them: building, app type, Register, Login. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Local store opened on the application; tests use it both to read back the saved organisation
     * and app type and to seed a profile.
     */
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        WebAlertBackend.start();
        WebAlertBackend.clear();
        // appType is static, so it is reset to "-" to keep a type set by one test out of the next.
        AppProfileInfo.appType = "-";
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /** The name of the screen that started gives, or "" when the activity opened none. */
    static String opened(Activity activity) {
        Intent last = started(activity);
        return last == null ? "" : AppFixture.screen(last);
    }

    /**
     * The first screen started since the last look, passing over intents without one such as permission
     * requests. The record is the app's, not the activity's, and gives the latest first.
     */
    static Intent started(Activity activity) {
        Intent last = null;
        // Draining the whole record leaves it empty for the next call; intents without a
        // component, such as permission requests, are skipped.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            if (next.getComponent() != null) last = next;
        return last;
    }

    static void building(String key, String name, String address, String type, String precinct, String zip) {
        Map<String, Object> b = new HashMap<>();
        b.put("BuildingName", name);
        b.put("Address", address);
        // The id is the lower-cased key, so "B2" is read back as "b2".
        b.put("BuildingID", key.toLowerCase());
        b.put("BuildingType", type);
        b.put("Precinct", precinct);
        b.put("Zip", zip);
        b.put("Time", "01-09-2026 08:00 AM");
        AppFixture.write("ObMetroOrg/Buildings/" + key, b);
    }

    static void tap(RecyclerView rcl, int id, String text) {
        for (View row : AppFixture.rows(rcl)) {
            // The first row whose text at id matches exactly is clicked on its layoutMain; if none
            // matches, the test fails with "no row".
            if (AppFixture.text(row, id).equals(text)) {
                row.findViewById(R.id.layoutMain).performClick();
                AppFixture.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void choosingABuildingSavesItAndOpensAuthenticate() {
        building("B1", "North High", "1 Elm St", "School", "7", "77002");
        building("B2", "Lake Middle", "9 Oak Ave", "Middle school", "12", "77010");
        ChooseOrg choose = Robolectric.buildActivity(ChooseOrg.class).setup().get();
        RecyclerView rcl = choose.findViewById(R.id.rcl);
        // Rows keep the order in which the buildings were written.
        assertEquals(List.of("North High", "Lake Middle"), AppFixture.texts(rcl, R.id.txtName));

        tap(rcl, R.id.txtName, "Lake Middle");
        assertEquals("ConfirmLocation", opened(choose));
        // ConfirmLocation is built with no intent, so the fields it shows come from the choice
        // saved when the row was tapped.
        ConfirmLocation confirm = Robolectric.buildActivity(ConfirmLocation.class).setup().get();
        assertEquals("Lake Middle", ((EditText) confirm.findViewById(R.id.edtOrgName)).getText().toString());
        assertEquals("9 Oak Ave", ((EditText) confirm.findViewById(R.id.edtOrgAddress)).getText().toString());
        assertEquals("12", ((EditText) confirm.findViewById(R.id.edtOrgPrecinct)).getText().toString());
        assertEquals("77010", ((EditText) confirm.findViewById(R.id.edtOrgZip)).getText().toString());
        assertEquals("b2", ((EditText) confirm.findViewById(R.id.edtId)).getText().toString());
        confirm.findViewById(R.id.btnContinue).performClick();
        assertEquals("Authenticate", opened(confirm));
        // Clearing orgName first shows that getOrg reloads it from the local store; it returns
        // "done" and prefixes the two-digit precinct, so "12" becomes "Precinct 12".
        AppProfileInfo.orgName = "";
        assertEquals("done", db.getOrg());
        assertEquals("Lake Middle", AppProfileInfo.orgName);
        assertEquals("b2", AppProfileInfo.orgID);
        assertEquals("Precinct 12", AppProfileInfo.orgPrecinct);
    }

    @Test
    public void aClosedChooseOrgStopsFollowingTheBuildings() {
        building("B1", "North High", "1 Elm St", "School", "7", "77002");
        ActivityController<ChooseOrg> controller = Robolectric.buildActivity(ChooseOrg.class).setup();
        AppFixture.idle();
        controller.pause().stop().destroy();
        building("B2", "Lake Middle", "9 Oak Ave", "Middle school", "12", "77010");
        // The second building, written after destroy, is not added, so the list keeps the single
        // entry from before.
        assertEquals(1, controller.get().chooseOrgSettersArrayList.size());
    }

    @Test
    public void typingFiltersTheBuildingsOnEveryShownField() {
        building("B1", "North High", "1 Elm St", "School", "7", "77002");
        building("B2", "Lake Middle", "9 Oak Ave", "Middle school", "12", "77010");
        building("B3", "Public", "City Hall", "Civic", "Precinct 3", "88001");
        ChooseOrg choose = Robolectric.buildActivity(ChooseOrg.class).setup().get();
        SearchView search = choose.findViewById(R.id.searchView);
        RecyclerView rcl = choose.findViewById(R.id.rcl);
        // Matching ignores case and checks name, address, type, precinct and zip: "770" matches
        // both 77002 and 77010, "12" only Lake Middle's precinct, "precinct" only Public, whose
        // precinct field holds the word, and "" shows all three again.
        String[][] cases = {
                {"NORTH", "North High"}, {"oak", "Lake Middle"}, {"precinct", "Public"}, {"12", "Lake Middle"},
                {"middle SCHOOL", "Lake Middle"}, {"770", "North High,Lake Middle"}, {"zzz", ""},
                {"", "North High,Lake Middle,Public"}};
        for (String[] c : cases) {
            // Passing false submits nothing; the list filters as the query text changes.
            search.setQuery(c[0], false);
            assertEquals(c[0], c[1], String.join(",", AppFixture.texts(rcl, R.id.txtName)));
        }
    }

    @Test
    public void publicIsSavedAtOnceAndOpensLoginWhileBackReturnsToChooseOrg() {
        building("B3", "Public", "City Hall", "Civic", "3", "88001");
        ChooseOrg choose = Robolectric.buildActivity(ChooseOrg.class).setup().get();
        // Tapping Public skips ConfirmLocation, saves at once and goes straight to Login; its "3"
        // is read back as "Precinct 3".
        tap(choose.findViewById(R.id.rcl), R.id.txtName, "Public");
        assertEquals("Login", opened(choose));
        assertEquals("done", db.getOrg());
        assertEquals("Public", AppProfileInfo.orgName);
        assertEquals("Precinct 3", AppProfileInfo.orgPrecinct);

        ConfirmLocation confirm = Robolectric.buildActivity(ConfirmLocation.class).setup().get();
        // Back on ConfirmLocation returns to ChooseOrg and finishes the screen.
        confirm.findViewById(R.id.btnBack).performClick();
        assertEquals("ChooseOrg", opened(confirm));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void aOneOrTwoDigitPrecinctIsReadBackWithItsPrefix() {
        // One or two digits gain the "Precinct " prefix, while three digits and text already
        // prefixed are kept as they are.
        String[][] cases = {{"7", "Precinct 7"}, {"12", "Precinct 12"}, {"123", "123"}, {"Precinct 4", "Precinct 4"}};
        for (String[] c : cases) {
            AppProfileInfo.orgPrecinct = c[0];
            db.setupOrg();
            // Clearing the static between setupOrg and getOrg makes the asserted value come from
            // the store.
            AppProfileInfo.orgPrecinct = "";
            db.getOrg();
            assertEquals(c[1], AppProfileInfo.orgPrecinct);
        }
    }

    static Authenticate authenticate() {
        // orgID and orgName are static and are set before the screen is built.
        AppProfileInfo.orgID = AppFixture.ORG;
        AppProfileInfo.orgName = "North High";
        return Robolectric.buildActivity(Authenticate.class).setup().get();
    }

    @Test
    public void confirmingAnAppTypeSetsItAndOpensLogin() {
        // Each case gives the tapped title, the stored app type and a phrase from the confirm
        // dialog: Principal's dialog names "Dist. Admin/Sup.", the others "admin permission", and
        // "Assess and assist" is stored with underscores.
        String[][] cases = {{"Teacher", "Teacher", "admin permission"}, {"Principal", "Principal", "Dist. Admin/Sup."},
                {"Assess and assist", "Assess_and_assist", "admin permission"}};
        for (String[] c : cases) {
            Authenticate auth = authenticate();
            RecyclerView rcl = auth.findViewById(R.id.rcl);
            assertEquals(List.of("Teacher", "Student", "Security Team", "Driver", "Admin", "Principal",
                    "Assess and assist", "Medics", "Parents", "Host Edition"), AppFixture.texts(rcl, R.id.title));
            tap(rcl, R.id.title, c[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains(c[2]));
            // Confirming with the positive button sets the type, opens Login and finishes
            // Authenticate.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppFixture.idle();
            assertEquals(c[1], AppProfileInfo.appType);
            assertEquals("Login", opened(auth));
            assertTrue(auth.isFinishing());
        }
    }

    @SuppressWarnings("unchecked")
    static Set<String> topics() throws Exception {
        // topics is read from the messaging instance by reflection to see which topics this
        // install subscribed to.
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        return (Set<String>) topics.get(FirebaseMessaging.getInstance());
    }

    /** The count posts since the back end was cleared each registered this install's token for email and type. */
    static void assertTokenPosted(int count, String email, String type) throws InterruptedException {
        // Waits until at least count posts have arrived, then requires exactly count, so an extra
        // post already received fails the check.
        SubmitReportTest.waitFor(() -> WebAlertBackend.posts().size() >= count);
        List<WebAlertBackend.Post> posts = WebAlertBackend.posts();
        assertEquals(count, posts.size());
        for (WebAlertBackend.Post post : posts) {
            assertEquals("/registertoken.php", post.path);
            Map<String, String> f = post.fields;
            // The Token must be the one FirebaseInstanceId currently holds.
            assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), f.get("Token"));
            assertEquals(email, f.get("Email"));
            assertEquals(type, f.get("Type"));
            assertEquals(AppFixture.ORG, f.get("OrgID"));
            assertEquals("North High", f.get("Org"));
            assertFalse(f.get("Time").isEmpty());
        }
        // Clearing afterwards makes the next call count only new posts.
        WebAlertBackend.clear();
    }

    /** Signs in on the Login that opened and opens the Profile it starts. */
    static Profile signInToProfile(Activity opener, String email) {
        assertEquals("Login", opened(opener));
        Intent next = started(login(email, "secret1"));
        // AppProfileInfo.profile is set to false before Profile is built from the intent Login
        // started.
        AppProfileInfo.profile = false;
        Profile profile = Robolectric.buildActivity(Profile.class, next).setup().get();
        AppFixture.idle();
        return profile;
    }

    @Test
    public void aReturningParentSignsInThroughLoginAndReachesTheirHome() throws Exception {
        // Seeds a Parent with an empty Grade and a local profile marked PENDING; Authenticate then
        // reports getuniqID "true", keeps type Parent, subscribes to the org topic and posts the
        // token once.
        AppProfileInfo.appType = "Parent";
        register("Pat Doe", "pat@home.example", "secret1");
        AppFixture.write("org1/Users/Parent/pat@home_DOT_example/Grade", "");
        db.inserProfile(1, "Pat Doe", "pat@home.example", "PENDING", "5550111", "-", "North High", "Parent");
        Authenticate auth = authenticate();
        assertEquals("true", db.getuniqID());
        assertEquals("Parent", db.getname("type"));
        assertTrue(topics().contains(AppFixture.ORG));
        assertTokenPosted(1, "pat@home.example", "Parent");

        // Register wrote no ID, and the grade the parent left empty is a field their form hides:
        // the form fills and updates.
        Profile profile = signInToProfile(auth, "pat@home.example");
        assertEquals("Pat Doe", AppFixture.text(profile, R.id.txtName));
        ProfileTest.update(profile);
        // Updating the profile opens the parent home, and two token posts have been made since the
        // previous check.
        assertEquals("MainActivityParentsApp", opened(profile));
        assertTokenPosted(2, "pat@home.example", "Parent");
    }

    @Test
    public void theAuthenticateButtonSetsTheChosenTypeAndANewAccountReachesItsHome() throws Exception {
        Authenticate auth = authenticate();
        auth.findViewById(R.id.txtAppType).performClick();
        // Item 2 of the type list is Security, as the field then shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Security", ((EditText) auth.findViewById(R.id.txtAppType)).getText().toString());
        AppFixture.click(auth.getWindow().getDecorView(), Button.class, "Authenticate");
        assertEquals("Security", AppProfileInfo.getAppType());
        assertEquals("Security", db.getname("type"));
        assertEquals("true", db.getuniqID());
        // Nobody is signed in yet, and this install has no profile.
        assertTokenPosted(1, "Not Found", "Security");

        Register reg = register("Sam Roe", "sam@school.example", "secret1");
        // Register also copies the type into the Firestore user document.
        assertEquals("Security", firestore("org1/school/users/sam@school_DOT_example", "Type"));
        Profile profile = signInToProfile(reg, "sam@school.example");
        assertEquals("Sam Roe", AppFixture.text(profile, R.id.txtName));
        assertEquals("5550133", AppFixture.text(profile, R.id.edtPhoneNum));
        // Profile is filled from Register's form, phone "5550133" and grade "9", with an empty ID
        // since Register wrote none.
        assertEquals("9", AppFixture.text(profile, R.id.txtGrade));
        assertEquals("", AppFixture.text(profile, R.id.txtID));
        ((EditText) profile.findViewById(R.id.txtID)).setText("S-1");
        ProfileTest.update(profile);
        // The ID typed on Profile is written to the Realtime Database user record, and the
        // Security user goes to MainActivity.
        assertEquals("S-1", AppFixture.read("org1/Users/Security/sam@school_DOT_example/ID"));
        assertEquals("MainActivity", opened(profile));
        assertTokenPosted(1, "sam@school.example", "Security");
    }

    /** Sets the install's push token, null as before it is made on a first launch; returns the old one. */
    static String token(String value) throws Exception {
        // Reaches the private token of FirebaseInstanceId by reflection; the instance is shared,
        // so callers restore the old value in finally, as the next test does.
        Field token = FirebaseInstanceId.class.getDeclaredField("token");
        token.setAccessible(true);
        String old = (String) token.get(FirebaseInstanceId.getInstance());
        token.set(FirebaseInstanceId.getInstance(), value);
        return old;
    }

    @Test
    public void withoutAPushTokenYetTheAuthenticateButtonStillOpensLogin() throws Exception {
        Authenticate auth = authenticate();
        auth.findViewById(R.id.txtAppType).performClick();
        // Item 0 is Teacher.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String token = token(null);
        try {
            AppFixture.click(auth.getWindow().getDecorView(), Button.class, "Authenticate");
        } finally {
            token(token);
        }
        assertEquals("Teacher", AppProfileInfo.getAppType());
        assertEquals("Login", opened(auth));
    }

    static String firestore(String path, String field) {
        final String[] value = new String[1];
        // The listener sets value[0] once the snapshot arrives during idle(); if it has not
        // arrived, null is returned.
        FirebaseFirestore.getInstance().document(path).addSnapshotListener((snapshot, e) -> value[0] = snapshot.getString(field));
        AppFixture.idle();
        return value[0];
    }

    static Register register(String name, String email, String password) {
        // Clicking Register is followed by idle() so the account and record writes finish before
        // the caller checks them.
        Register reg = registerForm(name, email, password).get();
        AppFixture.click(reg.getWindow().getDecorView(), Button.class, "Register");
        AppFixture.idle();
        return reg;
    }

    static ActivityController<Register> registerForm(String name, String email, String password) {
        // The form gets the given name, email and password plus fixed phone "5550133", grade "9"
        // and school "North High", which later tests expect to see on Profile.
        AppProfileInfo.orgID = AppFixture.ORG;
        AppProfileInfo.orgName = "North High";
        ActivityController<Register> controller = Robolectric.buildActivity(Register.class).setup();
        Register reg = controller.get();
        ((EditText) reg.findViewById(R.id.txtName)).setText(name);
        ((EditText) reg.findViewById(R.id.txtUsername)).setText(email);
        ((EditText) reg.findViewById(R.id.txtPassword)).setText(password);
        ((EditText) reg.findViewById(R.id.edtPhoneNum)).setText("5550133");
        ((EditText) reg.findViewById(R.id.txtGrade)).setText("9");
        ((EditText) reg.findViewById(R.id.txtSchoolName)).setText("North High");
        return controller;
    }

    @Test
    public void leavingRegisterWhileTheUserIsWrittenStillSavesItAndOpensLogin() {
        AppProfileInfo.appType = "Student";
        ActivityController<Register> controller = registerForm("Lee Fox", "lee@school.example", "secret1");
        // btnReg(null) runs the Register button's handler directly, without a view.
        controller.get().btnReg(null);
        // The account is made; its record is written once its name is set. Then the user leaves.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Runs main-looper tasks one at a time, at most 100, only until the account's display name
        // is set, then pauses the screen part way; the rest of the write still finishes.
        for (int i = 0; i < 100 && user.getDisplayName() == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        controller.pause();
        AppFixture.idle();
        assertEquals("PENDING", firestore("org1/school/users/lee@school_DOT_example", "Status"));
        assertTrue(ShadowToast.showedToast("Registered Successfully"));
        assertEquals("Login", opened(controller.get()));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void registeringWritesThePendingUserAndOpensLogin() {
        AppProfileInfo.appType = "Teacher";
        Register reg = register("Nia Park", "nia.park@school.example", "secret1");
        // A "." inside the local part is stored as "_DOT_" too: "nia.park" becomes "nia_DOT_park".
        Map<String, Object> user = (Map<String, Object>) AppFixture.read("org1/Users/Teacher/nia_DOT_park@school_DOT_example");
        assertEquals("Nia Park", user.get("Name"));
        assertEquals("nia.park@school.example", user.get("Email"));
        assertEquals("PENDING", user.get("Status"));
        assertTrue(ShadowToast.showedToast("Registered Successfully"));
        assertTrue(ShadowToast.showedToast("Please open your email and click on verify email"));
        assertEquals("Login", opened(reg));
        // Registering leaves nobody signed in, while the password still works for a later sign-in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        final Object[] doc = new Object[1];
        com.google.firebase.firestore.FirebaseFirestore.getInstance().document("org1/school/users/nia_DOT_park@school_DOT_example")
                .addSnapshotListener((snapshot, e) -> doc[0] = snapshot.getString("Status"));
        AppFixture.idle();
        assertEquals("PENDING", doc[0]);
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("nia.park@school.example", "secret1").isSuccessful());
    }

    @Test
    public void anEmailAlreadyTakenIsRefusedAndStays() {
        // The taken email exists only as an account, with no user record.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@school.example", "other1");
        AppProfileInfo.appType = "Teacher";
        // tom registers as a Teacher first, so both addresses are already taken for the Student
        // attempts.
        assertEquals("Login", opened(register("Tom Ash", "tom@school.example", "secret1")));
        AppProfileInfo.appType = "Student";
        for (String email : new String[]{"taken@school.example", "tom@school.example"}) {
            ShadowToast.reset();
            Register reg = register("Tom Ash", email, "secret1");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed Registeration: "));
            assertEquals("", opened(reg));
            assertFalse(reg.isFinishing());
        }
        // Neither failed attempt writes a Student node.
        assertNull(AppFixture.read("org1/Users/Student"));
    }

    static Login login(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        // The button is found by its string resource text.
        AppFixture.click(login.getWindow().getDecorView(), Button.class, login.getString(R.string.login_button));
        AppFixture.idle();
        return login;
    }

    @Test
    public void signingInOpensProfileForTheChosenType() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("lu@school.example", "secret1");
        FirebaseAuth.getInstance().signOut();
        AppProfileInfo.appType = "Driver";
        Login login = login("lu@school.example", "secret1");
        // Login opens Profile with the chosen type in the AppType extra.
        Intent next = started(login);
        assertEquals(Profile.class.getName(), next.getComponent().getClassName());
        assertEquals("Driver", next.getStringExtra("AppType"));
        assertEquals("lu@school.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsAnErrorAndStays() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("mo@school.example", "secret1");
        FirebaseAuth.getInstance().signOut();
        // The cases are a wrong password, an unknown email, an empty email and an empty password.
        String[][] cases = {{"mo@school.example", "wrong"}, {"nobody@school.example", "secret1"}, {"", "secret1"}, {"mo@school.example", ""}};
        for (String[] c : cases) {
            ShadowToast.reset();
            Login login = login(c[0], c[1]);
            assertEquals("", opened(login));
            assertFalse(login.isFinishing());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            // An empty email or password is reported as an error on its field; a rejected sign-in
            // is reported as a toast.
            CharSequence error = c[0].isEmpty() ? ((EditText) login.findViewById(R.id.txtUsername)).getError()
                    : c[1].isEmpty() ? ((EditText) login.findViewById(R.id.txtPassword)).getError()
                    : ShadowToast.getTextOfLatestToast();
            assertNotNull(c[0] + "/" + c[1], error);
        }
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The register text on Login opens Register.
        AppFixture.click(login.getWindow().getDecorView(), Button.class, login.getString(R.string.login_register));
        assertEquals("Register", opened(login));
    }
}
