/*
 * Tests the admin's users screen: a list of types (rcl) above the users of the chosen type (rcl2).
 * setUp resets state and signs in an Admin as ME; tests write users under org1/Users with addUser,
 * open the screen with an input1 extra naming a type, and lay the screen out again after each tap
 * so rows can be read. Tapping a user opens a dialog whose buttons set Status or open a chat, with
 * the status buttons hidden for Admin rows. The h3000dp qualifier gives the lists a 3000dp-tall
 * screen to lay out in.
 */
package com.obmetro;

import static com.obmetro.AppFixture.text;
import static com.obmetro.ReportsTest.layout;
import static com.obmetro.ReportsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The admin's users screen (UsersList, UserTypeAdapter, Users_Adapter). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class UsersListTest {
    /**
     * Stored under Users/Admin as boss@school_DOT_example, which the first test writes so the list
     * can label the signed-in account.
     */
    static final String ME = "boss@school.example";

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        AppFixture.signIn("Admin", ME);
    }

    /** A user as Profile stores it under Users/<type>/<email with _DOT_>. */
    static Map<String, Object> user(String type, String name, String status) {
        Map<String, Object> u = new HashMap<>();
        u.put("Name", name);
        u.put("Type", type);
        // Phone and grade end in the name's length, e.g. Tina gives 5550204 and B4.
        u.put("PhoneNumber", "555020" + name.length());
        u.put("Email", email(name));
        u.put("School", "North High");
        u.put("Grade", "B" + name.length());
        u.put("Status", status);
        u.put("ID", "id-" + name);
        u.put("Lat", 26.3);
        u.put("Lon", -98.19);
        u.put("Reg-time", "01-02-2027 09:00:00 AM");
        u.put("Token", "token-" + name);
        return u;
    }

    static String email(String name) {
        return name.toLowerCase() + "@school.example";
    }

    static void addUser(String type, String name, String status) {
        AppFixture.write("org1/Users/" + type + "/" + email(name).replace(".", "_DOT_"), user(type, name, status));
    }

    /** Opens the list as the app does: a push's "UsersList <type>" or ChatAdmin's "select". */
    static UsersList open(String input1) {
        return open(new Intent(RuntimeEnvironment.getApplication(), UsersList.class).putExtra("input1", input1));
    }

    static UsersList open(Intent intent) {
        UsersList screen = Robolectric.buildActivity(UsersList.class, intent).setup().get();
        // Laid out once after setup so rows exist before any assertion.
        layout(screen);
        return screen;
    }

    static void tap(UsersList screen, int list, int position) {
        row(screen.findViewById(list), position).performClick();
        // Laid out again so the rows bound after the tap can be read.
        layout(screen);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void adminListsATypeAndApprovesAndBlocksItsUsers() {
        AppFixture.write("org1/Users/Admin/boss@school_DOT_example", user("Admin", "Boss", "allowed"));
        addUser("Teacher", "Tina", "PENDING");
        addUser("Teacher", "Tom", "PENDING");
        addUser("Principal", "Pat", "allowed");
        UsersList screen = open("Teacher");
        RecyclerView types = screen.findViewById(R.id.rcl), users = screen.findViewById(R.id.rcl2);
        // Admin, Principal and Teacher give three type rows; Teacher is row 2, with a count of 2.
        assertEquals(3, types.getAdapter().getItemCount());
        assertEquals("Teacher", text(row(types, 2), R.id.txtTitle));
        assertEquals("2", text(row(types, 2), R.id.txtCount));
        assertEquals(2, users.getAdapter().getItemCount());
        assertEquals("Tina", text(row(users, 0), R.id.title));
        assertEquals("PENDING", text(row(users, 0), R.id.txtStatus));

        tap(screen, R.id.rcl2, 0);
        // Approving stores allowed in the database while the row shows Approved.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout(screen);
        assertEquals("allowed", AppFixture.read("org1/Users/Teacher/tina@school_DOT_example/Status"));
        assertEquals("Approved", text(row(users, 0), R.id.txtStatus));
        // Once approved, the user's dialog offers a chat with them.
        UsersList again = open("Teacher");
        tap(again, R.id.rcl2, 0);
        // Neutral is the chat button: it records the user's email in AppProfileInfo.selectedEmail
        // and starts ChatAdmin.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppFixture.idle();
        assertEquals("tina@school.example", AppProfileInfo.selectedEmail);
        assertEquals(ChatAdmin.class.getName(), OnboardingTest.started(again).getComponent().getClassName());

        // Back on the first screen, where row 1 is Tom.
        tap(screen, R.id.rcl2, 1);
        // Blocking stores Blocked and the row shows the same word.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        layout(screen);
        assertEquals("Blocked", AppFixture.read("org1/Users/Teacher/tom@school_DOT_example/Status"));
        assertEquals("Blocked", text(row(users, 1), R.id.txtStatus));

        // The Admin type: the signed-in account is labelled, and Admin rows get no status buttons.
        tap(screen, R.id.rcl, 0);
        // Boss is the only Admin user; the details open with the signed-in label, the type and the
        // ID.
        assertEquals(1, users.getAdapter().getItemCount());
        assertTrue(text(row(users, 0), R.id.txtDetails).startsWith("Currently Using this Account\nAdmin\nID: id-Boss"));
        tap(screen, R.id.rcl2, 0);
        // Both status buttons are hidden, and the message ends with a note instead.
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()
                .endsWith("Only Dist. Admin can Change Status."));
    }

    @Test
    public void aUserWithAMissingChildIsSkippedAndAnOldTypeNoLongerAddsRows() {
        addUser("Teacher", "Tina", "PENDING");
        Map<String, Object> noId = user("Teacher", "Ned", "PENDING");
        // Ned has every field except ID.
        noId.remove("ID");
        AppFixture.write("org1/Users/Teacher/ned@school_DOT_example", noId);
        addUser("Principal", "Pat", "allowed");
        UsersList screen = open("Teacher");
        RecyclerView users = screen.findViewById(R.id.rcl2);
        // The Teacher count includes Ned, giving 2, while the user list shows only Tina.
        assertEquals("2", text(row(screen.findViewById(R.id.rcl), 1), R.id.txtCount));
        assertEquals(1, users.getAdapter().getItemCount());
        assertEquals("Tina", text(row(users, 0), R.id.title));

        // Row 0 is Principal, whose only user is Pat.
        tap(screen, R.id.rcl, 0);
        assertEquals("Pat", text(row(users, 0), R.id.title));
        // Added after switching types: the Principal list keeps one row while the Teacher count
        // rises to 3.
        addUser("Teacher", "Tom", "PENDING");
        layout(screen);
        assertEquals(1, users.getAdapter().getItemCount());
        assertEquals("3", text(row(screen.findViewById(R.id.rcl), 1), R.id.txtCount));
    }
}
