/*
 * Robolectric tests of both sides of the chat: Chat, where a signed-in user writes to the school,
 * and ChatAdmin, with its contact list and message pane. Helpers write messages and ChatList
 * contacts in the stored shape and read threads back in key order. The tests cover the error on
 * blank input, messages stored under both the user's thread and the Admin thread, unread and read
 * flags, pushes to tokens, and picking a contact through UsersList in select mode. They also cover
 * skipping a contact that has no id, and listeners stopping after a screen is destroyed or after
 * the admin switches contacts.
 */
package com.obmetro;

import static com.obmetro.AppFixture.text;
import static com.obmetro.AppFixture.texts;
import static com.obmetro.ReportsTest.layout;
import static com.obmetro.ReportsTest.row;
import static com.obmetro.UsersListTest.addUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The admin's chat (ChatAdmin, Chat_Main_Adapter, Chat_Rcl_Adapter) and the user's chat (Chat). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.reset();
        ShadowLog.clear();
        // The selected* fields are static, so they are cleared to keep a contact chosen in one
        // test from being preselected in the next.
        AppProfileInfo.selectedEmail = AppProfileInfo.selectedID = AppProfileInfo.selectedName = AppProfileInfo.selectedType = "";
    }

    /**
     * Signs in with the email that UsersListTest.email builds from the name, then sets that name
     * as the Firebase user's display name.
     */
    static void signIn(String type, String name) {
        AppFixture.signIn(type, UsersListTest.email(name));
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
    }

    /** A chat message as Chat.btnSend and ChatAdmin.btnSend store it. */
    static void message(String thread, String from, String text) {
        Map<String, Object> m = new HashMap<>();
        m.put("Message", text);
        m.put("SenderName", from);
        m.put("SenderUID", "uid-" + from);
        // SenderEmail is stored with "." replaced by "_DOT_". The RecieverEmail field name and
        // value are fixed.
        m.put("SenderEmail", UsersListTest.email(from).replace(".", "_DOT_"));
        m.put("RecieverEmail", "receiver@mail.example");
        m.put("SentTime", "01-02-2027 09:00:00 AM");
        m.put("SeenTime", "Not Seen");
        // Each message goes under a new push key in the thread. Keys made later sort later, so
        // thread() returns messages in the order they were written.
        AppFixture.write("org1/Chat/" + thread + "/" + FirebaseDatabase.getInstance().getReference().push().getKey(), m);
    }

    /** A ChatList entry under a new push key, which it returns. */
    static String contact(String type, String name, String status) {
        // push() only creates the key; the write below stores the entry under it.
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        Map<String, Object> c = new HashMap<>();
        c.put("id", "id-" + name);
        c.put("email", UsersListTest.email(name));
        c.put("name", name);
        c.put("type", type);
        c.put("status", status);
        AppFixture.write("org1/ChatList/" + key, c);
        return key;
    }

    /** The messages a thread holds, in key order. */
    @SuppressWarnings("unchecked")
    static List<String> thread(String path) {
        List<String> texts = new ArrayList<>();
        // A missing thread reads as null and gives an empty list. Otherwise the TreeMap orders
        // messages by key.
        Map<String, Object> all = (Map<String, Object>) AppFixture.read("org1/Chat/" + path);
        if (all != null) {
            for (Object m : new java.util.TreeMap<>(all).values()) texts.add((String) ((Map<String, Object>) m).get("Message"));
        }
        return texts;
    }

    /** The ChatList entries, as "name:status". */
    @SuppressWarnings("unchecked")
    static List<String> chatList() {
        List<String> entries = new ArrayList<>();
        // Entries come back in key order, which here is the order in which contact() created them.
        for (Object c : new java.util.TreeMap<>((Map<String, Object>) AppFixture.read("org1/ChatList")).values()) {
            entries.add(((Map<String, Object>) c).get("name") + ":" + ((Map<String, Object>) c).get("status"));
        }
        return entries;
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static void send(Activity screen, String text, int field) {
        type(screen, field, text);
        screen.findViewById(R.id.btnSend).performClick();
        // Lays the screen out after the tap so the list shows the new message.
        layout(screen);
    }

    @Test
    public void userSendsToTheSchoolAndTheThreadIsMarkedUnread() {
        signIn("Teacher", "Tina");
        addUser("Admin", "Boss", "allowed");
        addUser("Principal", "Pat", "allowed");
        Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
        layout(chat);
        // txtEmpty shows while the thread holds no messages.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.txtEmpty).getVisibility());

        // A spaces-only message sets the error on the field and writes nothing, so org1/Chat stays
        // null.
        send(chat, "   ", R.id.txtPhoneNumber);
        assertEquals("Empty spaces are not allowed", ((EditText) chat.findViewById(R.id.txtPhoneNumber)).getError());
        assertNull(AppFixture.read("org1/Chat"));

        send(chat, "Door is stuck", R.id.txtPhoneNumber);
        send(chat, "Room B2", R.id.txtPhoneNumber);
        // Each message is stored twice: under the user's own thread and under Admin/ with the same
        // email key.
        assertEquals(List.of("Door is stuck", "Room B2"), thread("tina@school_DOT_example"));
        assertEquals(List.of("Door is stuck", "Room B2"), thread("Admin/tina@school_DOT_example"));
        // Two sends leave a single ChatList entry for Tina, marked Unread.
        assertEquals(List.of("Tina:Unread"), chatList());
        // Each send pushes to Pat and then to Boss, the Principal and the Admin, so two messages
        // give four tokens.
        assertEquals(List.of("token-Pat", "token-Boss", "token-Pat", "token-Boss"), AppFixture.pushedTokens());
        assertEquals("", ((EditText) chat.findViewById(R.id.txtPhoneNumber)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, chat.findViewById(R.id.txtEmpty).getVisibility());
        // The user's own messages show on the right.
        assertEquals(List.of("Door is stuck", "Room B2"), texts(list, R.id.txtMessageRight));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layoutRight).getVisibility());

        // The school's answer shows on the left, with its sender.
        message("tina@school_DOT_example", "Boss", "On my way");
        // A message from another sender is row 2, after the two sent ones, and shows on the left
        // with the sender's name.
        assertEquals("On my way", text(row(list, 2), R.id.txtMessageLeft));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.layoutLeft).getVisibility());
        assertEquals("Boss", text(row(list, 2), R.id.txtSender));
    }

    @Test
    public void adminOpensAContactsConversationAndReplies() {
        signIn("Admin", "Boss");
        addUser("Teacher", "Tina", "allowed");
        contact("Teacher", "Tom", "read");
        contact("Admin", "Boss", "read");
        String tina = contact("Teacher", "Tina", "Unread");
        message("Admin/tina@school_DOT_example", "Tina", "Door is stuck");
        ChatAdmin admin = Robolectric.buildActivity(ChatAdmin.class).setup().get();
        layout(admin);
        RecyclerView contacts = admin.findViewById(R.id.rcl), messages = admin.findViewById(R.id.rcl2);
        // Three entries are stored, but Boss's own entry is left out of the contact list.
        assertEquals(List.of("Tina", "Tom"), texts(contacts, R.id.txtName));
        // Only Tina's entry is Unread, so only her row shows the status dot.
        assertEquals(View.VISIBLE, row(contacts, 0).findViewById(R.id.imgStatus).getVisibility());
        assertEquals(View.INVISIBLE, row(contacts, 1).findViewById(R.id.imgStatus).getVisibility());

        // Opening Tina's conversation hides her dot and also writes "read" to her ChatList entry.
        row(contacts, 0).performClick();
        layout(admin);
        assertEquals("Contact with Tina", text(admin.getWindow().getDecorView(), R.id.txtEmptyChat));
        assertEquals(List.of("Door is stuck"), texts(messages, R.id.txtMessageLeft));
        assertEquals(View.INVISIBLE, row(contacts, 0).findViewById(R.id.imgStatus).getVisibility());
        assertEquals("read", AppFixture.read("org1/ChatList/" + tina + "/status"));

        send(admin, "   ", R.id.edtMessage);
        assertEquals("Empty spaces are not allowed", ((EditText) admin.findViewById(R.id.edtMessage)).getError());
        send(admin, "On my way", R.id.edtMessage);
        // The reply goes into both threads. Tina's own thread holds only the reply, because the
        // helper wrote her message only under Admin.
        assertEquals(List.of("Door is stuck", "On my way"), thread("Admin/tina@school_DOT_example"));
        assertEquals(List.of("On my way"), thread("tina@school_DOT_example"));
        assertEquals("", ((EditText) admin.findViewById(R.id.edtMessage)).getText().toString());
        // Replying marks Tina read and adds no new ChatList entry.
        assertEquals(List.of("Tom:read", "Boss:read", "Tina:read"), chatList());
        assertEquals(List.of("Door is stuck", "On my way"), texts(messages, R.id.txtMessageLeft));
        // The admin's reply, row 1, shows its right-hand layout.
        assertEquals(View.VISIBLE, row(messages, 1).findViewById(R.id.layoutRight).getVisibility());

        // Tina logged out, so she has no token: the reply is stored all the same, without a push.
        AppFixture.write("org1/Users/Teacher/tina@school_DOT_example/Token", null);
        // Without Tina's token the reply is still stored and the field is still cleared.
        send(admin, "Still there?", R.id.edtMessage);
        assertEquals(List.of("On my way", "Still there?"), thread("tina@school_DOT_example"));
        assertEquals("", ((EditText) admin.findViewById(R.id.edtMessage)).getText().toString());
    }

    @Test
    public void adminAddsAContactThroughUsersListSelect() {
        signIn("Admin", "Boss");
        addUser("Teacher", "Tina", "allowed");
        addUser("Teacher", "Tom", "allowed");
        ChatAdmin admin = Robolectric.buildActivity(ChatAdmin.class).setup().get();
        // The add item opens UsersList with input1 set to "select".
        admin.onOptionsItemSelected(new RoboMenuItem(R.id.btn_add));
        Intent pick = shadowOf(admin).getNextStartedActivity();
        assertEquals("select", pick.getStringExtra("input1"));

        UsersList users = UsersListTest.open(pick);
        // Taps type row 0 and then user row 1, which picks Tom, as chatList shows. The list then
        // finishes itself.
        UsersListTest.tap(users, R.id.rcl, 0);
        UsersListTest.tap(users, R.id.rcl2, 1);
        assertTrue(users.isFinishing());
        // The pick is delivered as RESULT_CANCELED with no data, and Tom is still added. So
        // ChatAdmin takes the chosen contact from something other than the result code or data.
        shadowOf(admin).receiveResult(pick, Activity.RESULT_CANCELED, null);
        layout(admin);
        assertEquals(List.of("Tom:read"), chatList());
        assertEquals(List.of("Tom"), texts(admin.findViewById(R.id.rcl), R.id.txtName));
        assertEquals("Contact with Tom", text(admin.getWindow().getDecorView(), R.id.txtEmptyChat));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.btnSend).getVisibility());

        // A list opened later without extras shows a user's details again instead of picking.
        users = UsersListTest.open(new Intent(RuntimeEnvironment.getApplication(), UsersList.class));
        UsersListTest.tap(users, R.id.rcl, 0);
        UsersListTest.tap(users, R.id.rcl2, 0);
        assertFalse(users.isFinishing());
    }

    @Test
    public void aContactWithoutAnIdIsSkippedAndClosedChatsStopListening() {
        signIn("Admin", "Boss");
        contact("Teacher", "Tom", "read");
        // This entry has only an email and no id or name, and the contact list below leaves it
        // out.
        AppFixture.write("org1/ChatList/" + FirebaseDatabase.getInstance().getReference().push().getKey() + "/email", "ned@school.example");
        contact("Teacher", "Tina", "read");
        ActivityController<ChatAdmin> admin = Robolectric.buildActivity(ChatAdmin.class).setup();
        layout(admin.get());
        assertEquals(List.of("Tina", "Tom"), texts(admin.get().findViewById(R.id.rcl), R.id.txtName));
        // After the screen is destroyed, a new contact Tara must not reach the screen's list,
        // which stays at two.
        admin.pause().stop().destroy();
        contact("Teacher", "Tara", "read");
        assertEquals(2, admin.get().chat_main_settersArrayList.size());

        // Chat.messageList is static. Once the Chat screen is destroyed, Tina's later "Hi" must
        // not join it, so it keeps only the earlier "Hello".
        message("boss@school_DOT_example", "Boss", "Hello");
        ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class).setup();
        chat.pause().stop().destroy();
        message("boss@school_DOT_example", "Tina", "Hi");
        assertEquals(1, Chat.messageList.size());
    }

    @Test
    public void afterSwitchingContactsTheOldContactsMessagesStayOut() {
        signIn("Admin", "Boss");
        contact("Teacher", "Tom", "read");
        contact("Teacher", "Tina", "read");
        message("Admin/tina@school_DOT_example", "Tina", "Door is stuck");
        message("Admin/tom@school_DOT_example", "Tom", "Bus is late");
        ChatAdmin admin = Robolectric.buildActivity(ChatAdmin.class).setup().get();
        layout(admin);
        RecyclerView contacts = admin.findViewById(R.id.rcl), messages = admin.findViewById(R.id.rcl2);
        // Opening Tina's conversation and then Tom's must leave only Tom's messages on screen.
        row(contacts, 0).performClick();
        layout(admin);
        row(contacts, 1).performClick();
        layout(admin);
        assertEquals(List.of("Bus is late"), texts(messages, R.id.txtMessageLeft));

        // A new message in Tina's thread after the switch must not show in Tom's pane, so the
        // listener on the earlier conversation no longer adds to the list.
        message("Admin/tina@school_DOT_example", "Tina", "Still stuck");
        layout(admin);
        assertEquals(List.of("Bus is late"), texts(messages, R.id.txtMessageLeft));
    }
}
