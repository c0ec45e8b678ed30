/*
 * Runs a support chat screen for the signed-in user, backed by Firebase Realtime Database under
 * `<orgID>/Chat/<emailDOT>`. onCreate collects FCM tokens of Principal and Admin users and ties
 * the send button's enabled state to the text field. It also attaches chatListener to the user's
 * thread; once the thread exists, loadList attaches a second listener that rebuilds the shared
 * messageList and scrolls to the newest message. btnSend writes each message to the user's thread
 * and to a copy under Chat/Admin, then sends a data notification to every collected token. It then
 * refreshes the user's ChatList entry through addnewKey, and onDestroy removes both listeners.
 */
package com.obmetro;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shares state with other screens through static AppProfileInfo fields (org, current user,
 * selected chat partner, receiver). Database paths are built from orgID, which is read right after
 * the DBHelper calls in onCreate.
 */
public class Chat extends AppCompatActivity {
    private static final int PERMISSIONS_REQUEST = 100;
    private static final int REQUEST_LOCATION = 1;
    static Chat_Rcl_Adapter adapter;
    public static String body, imagelocalpath, recieptEmail, subject;
    private FirebaseAuth firAuth;

    private com.google.firebase.auth.FirebaseAuth.AuthStateListener firebaseAuthStateListener;
    private ValueEventListener mListener;
    TextView txtMessage, txtTitle, txtEmpty;
    StorageReference mstorage;
    ProgressDialog progressDialog;
    DatabaseReference databaseRef, databaseRef2;
    /**
     * Listener handles kept so onDestroy can detach them. listListener stays null until the thread
     * first exists, which is also the guard loadList uses.
     */
    ValueEventListener chatListener, listListener;
    /**
     * The selected* fields mirror AppProfileInfo and are filled by addnewKey or loadChatUsers just
     * before a ChatList entry is written.
     */
    String email, name, lattitude, longitude, alertMessage, selectedName = "", selectedEmail = "", selectedType = "", app_name_spaces, app_path_name, selectedID = "";
    String imageWebPath, receiverEmail;
    double lat, lon;
    ArrayList<String> list = new ArrayList<>();
    RecyclerView recyclerView;
    ArrayList<String> lstData = new ArrayList<>(), listKeys = new ArrayList<>();
    /**
     * Filled asynchronously by the two single-value reads in onCreate, so a message sent before
     * both reads return only notifies the tokens gathered so far.
     */
    ArrayList<AdminsTokens> adminsTokensArrayList = new ArrayList<>();
    Button button, btnSend;
    TextView textView;
    Context context;
    DBHelper dbHelper;
    File file;
    Uri fileUri;
    GPSTracker gps;
    ImageView imageView;
    LocationManager locationManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.AEC_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        DBHelper db = new DBHelper(this);
        db.getOrg();
        db.getProfileInfo();

        app_name_spaces = AppProfileInfo.orgName;
        app_path_name = AppProfileInfo.orgID;


        AppProfileInfo.selectedName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        AppProfileInfo.selectedID = FirebaseAuth.getInstance().getCurrentUser().getEmail().replace(".", "_DOT_");
        AppProfileInfo.selectedEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        AppProfileInfo.selectedType = AppProfileInfo.getAppType();
        progressDialog = new ProgressDialog(this);
        txtMessage = findViewById(R.id.txtPhoneNumber);
        txtEmpty = findViewById(R.id.txtEmpty);
        recyclerView = findViewById(R.id.recyclerView);
        btnSend = findViewById(R.id.btnSend);
        // A local reference that hides the field of the same name. It reads each Principal user
        // once and keeps only children that have a Token value.
        DatabaseReference databaseRef2 = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(getString(R.string.Principal));

        databaseRef2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    if (postSnapshot.hasChild("Token")) {
                        String token = postSnapshot.child("Token").getValue().toString();
                        adminsTokensArrayList.add(new AdminsTokens(postSnapshot.getKey(), token));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Same one-time scan for Admin users, appending to the same list, so the list holds tokens
        // from both groups in whatever order the reads finish.
        DatabaseReference databaseRef3 = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(getString(R.string.Admin));

        databaseRef3.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    if (postSnapshot.hasChild("Token")) {
                        String token = postSnapshot.child("Token").getValue().toString();
                        adminsTokensArrayList.add(new AdminsTokens(postSnapshot.getKey(), token));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        context = this;


        // All three callbacks apply the same empty-text rule. beforeTextChanged sees the old text,
        // so the state left after an edit is the one set by onTextChanged and afterTextChanged.
        // Whitespace-only text still enables the button; btnSend rejects it with trim.
        txtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (txtMessage.getText().toString().equals("") || txtMessage.getText().toString().equals(null) || txtMessage.getText().toString().isEmpty()) {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_disabled));
                    btnSend.setEnabled(false);
                } else {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_color));
                    btnSend.setEnabled(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (txtMessage.getText().toString().equals("") || txtMessage.getText().toString().equals(null) || txtMessage.getText().toString().isEmpty()) {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_disabled));
                    btnSend.setEnabled(false);
                } else {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_color));
                    btnSend.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (txtMessage.getText().toString().equals("") || txtMessage.getText().toString().equals(null) || txtMessage.getText().toString().isEmpty()) {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_disabled));
                    btnSend.setEnabled(false);
                } else {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_color));
                    btnSend.setEnabled(true);
                }
            }
        });
        // messageList is static, so it outlives this activity and is shared by every Chat
        // instance. loadList clears it before each refill.
        adapter1 = new Chat_Rcl_Adapter(this, messageList);
        recyclerView.setAdapter(adapter1);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, next to the input field.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);

        // The slash-separated string addresses the same `<orgID>/Chat/<emailDOT>` thread that
        // btnSend writes to and loadList reads.
        databaseRef = FirebaseDatabase.getInstance().getReference().child(app_path_name + "/Chat/" + AppProfileInfo.getEmailDOT());
        db = new DBHelper(this);
        name = db.getNameProfile();
        email = db.getEmailProfile();
        receiverEmail = AppProfileInfo.receiverEmail;
        // A value listener fires once with the current data and again on every change. The first
        // time the thread exists, loadList attaches the list listener; later calls return at its
        // guard, so only the empty-text visibility is toggled here.
        chatListener = databaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    loadList();
                    txtEmpty.setVisibility(View.GONE);
                } else {
                    txtEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both listeners sit on the thread path this reference points to; btnSend rebuilds
        // databaseRef to that same path. Removing them stops callbacks from touching views after
        // the activity is gone.
        databaseRef.removeEventListener(chatListener);
        if (listListener != null) {
            databaseRef.removeEventListener(listListener);
        }
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow (android.R.id.home) closes the screen; any other item goes to the
     * default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes one ChatList entry for the selected user under a push key, with no status field. It
     * then clears selectedID and selectedType in AppProfileInfo, so a second call writes nothing
     * until they are set again.
     */
    public void loadChatUsers() {
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()).child("ChatList");

        if (!AppProfileInfo.selectedID.equals("")) {
            selectedName = AppProfileInfo.selectedName;
            selectedEmail = AppProfileInfo.selectedEmail;
            selectedType = AppProfileInfo.selectedType;
            selectedID = AppProfileInfo.selectedID;
            AppProfileInfo.selectedID = "";
            AppProfileInfo.selectedType = "";
            String UID = database.push().getKey();
            database.child(UID).child("id").setValue(selectedID);
            database.child(UID).child("email").setValue(selectedEmail);
            database.child(UID).child("name").setValue(selectedName);
            database.child(UID).child("type").setValue(selectedType);
        }
    }

    /**
     * Copies the selected user into fields now, but the single-value query answers later. The
     * delete-then-write in the callback therefore uses these copies, while the guard re-reads
     * AppProfileInfo.selectedID at callback time. If that has been cleared meanwhile, old entries
     * are removed and none is added.
     */
    private void addnewKey() {
        selectedName = AppProfileInfo.selectedName;
        selectedEmail = AppProfileInfo.selectedEmail;
        selectedType = AppProfileInfo.selectedType;
        selectedID = AppProfileInfo.selectedID;
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()).child("ChatList");

        // Replace any existing chat-list entry for this email with a fresh, unread one
        database.orderByChild("email").equalTo(selectedEmail)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnap : dataSnapshot.getChildren()) {
                            database.child(postSnap.getKey()).removeValue();
                        }
                        if (!AppProfileInfo.selectedID.equals("")) {
                            // Push keys sort by creation time, so push key K plus selectedID
                            // a_DOT_b@x_DOT_com gives a key that orders after older entries and
                            // still carries the user id.
                            String UID = database.push().getKey() + selectedID;
                            database.child(UID).child("id").setValue(selectedID);
                            database.child(UID).child("email").setValue(selectedEmail);
                            database.child(UID).child("name").setValue(selectedName);
                            database.child(UID).child("type").setValue(selectedType);
                            database.child(UID).child("status").setValue("Unread");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Click handler bound from the layout. Empty text does nothing; text such as "   " passes the
     * first checks but fails trim and shows an error instead of sending.
     */
    public void btnSend(View view) {
        if (!txtMessage.getText().toString().equals("") && !txtMessage.getText().toString().equals(null) && !txtMessage.getText().toString().isEmpty()) {
            if (txtMessage.getText().toString().trim().isEmpty()) {
                txtMessage.setError("Empty spaces are not allowed");
            } else {
                databaseRef = FirebaseDatabase.getInstance().getReference().child(app_path_name + "/Chat/" + AppProfileInfo.getEmailDOT());
                // Admin-side copy of the thread. The replace converts any '.' left in the id into
                // _DOT_ so the segment is a valid key.
                DatabaseReference databaseRef2 = FirebaseDatabase.getInstance().getReference().child(app_path_name + "/Chat/Admin/" + AppProfileInfo.getEmailDOT().replace(".", "_DOT_"));
                // The same map goes to both locations, but each copy gets its own push key, so the
                // user's and the admin's message keys differ.
                String UID = databaseRef.push().getKey();
                Map newPort = new HashMap<>();
                newPort.put("SenderName", AppProfileInfo.getName());
                newPort.put("SenderUID", AppProfileInfo.getUID());
                newPort.put("SenderEmail", AppProfileInfo.getEmailDOT());
                newPort.put("RecieverEmail", receiverEmail);
                newPort.put("Message", txtMessage.getText().toString());
                newPort.put("SentTime", time());
                // Every new message starts as "Not Seen"; nothing in this class updates SeenTime.
                newPort.put("SeenTime", "Not Seen");
                databaseRef.child(UID).setValue(newPort);
                databaseRef2.child(databaseRef2.push().getKey()).setValue(newPort);
                // One notification per collected token, each sent as a separate asynchronous call
                // with the current text and channel "default".
                for (AdminsTokens adminsTokens : adminsTokensArrayList) {
                    send(AppProfileInfo.getName(), txtMessage.getText().toString(), "default", adminsTokens.getToken());

                }
                addnewKey();
                // Clearing the field fires the TextWatcher, which disables the send button again.
                txtMessage.setText("");
            }
        }
    }


    IFCMService mService;

    /**
     * Builds a data-only payload for one device token and sends it through the service from
     * Common.getFCMService(). The second put of "title" replaces the first, so the title argument
     * is what is sent. The response is ignored and a failure is only logged.
     */
    public void send(String title, String message, String channel, String token) {
        Log.d("token", token);
        mService = Common.getFCMService();

        Map<String, String> content = new HashMap<>();
        content.put("title", AppProfileInfo.getName());
        content.put("message", message);
        content.put("senderEmail", "test");
        content.put("senderName", "test");
        content.put("senderPhotoUrl", "test");
        content.put("receiverGender", "test");
        content.put("channel", channel);
        content.put("intent", "ChatAdmin");
        content.put("sound", "default_.mp3");


        content.put("title", title);
        content.put("body", message);
        content.put("android_channel_id", channel);


        // The token passed in is the single recipient of this message.
        DataMessage dataMessage = new DataMessage(token, content);

        mService.sendMessage(dataMessage)
                .enqueue(new Callback<FCMResponse>() {
                    @Override
                    public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<FCMResponse> call, Throwable t) {
                        Log.e("112233", String.valueOf(t.getMessage()));
                    }
                });

    }

    /**
     * Returns local time as day-month-year with a 24-hour clock followed by an AM/PM marker, in
     * the default locale and time zone. The value is stored as text, so messages are ordered by
     * their push keys, not by this string.
     */
    public String time() {

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
        return df.format(c.getTime());
    }


    static ListView lv;

    /**
     * Backing list for adapter1; it is only changed inside the list listener.
     */
    static final List<Chat_Rcl_Setters> messageList = new ArrayList<>();

    Chat_Rcl_Adapter adapter1;

    /**
     * Attaches at most one listener on the thread. That listener receives the whole thread on
     * every change and rebuilds messageList from it.
     */
    public void loadList() {
        DBHelper db = new DBHelper(this);
        DatabaseReference databaseRef2 = FirebaseDatabase.getInstance().getReference().child(app_path_name + "/Chat/" + AppProfileInfo.getEmailDOT());

        // Each change of the thread calls loadList again, but the listener attached the first time
        // already rebuilds the list on every change.
        if (listListener != null) {
            return;
        }
        listListener = databaseRef2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot holds every message, so the list is emptied first; otherwise each
                // change would append the whole thread again.
                messageList.clear();
                adapter1.notifyDataSetChanged();
                for (final DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                    try {


                        // A child missing any of these seven fields gives a null getValue(), and
                        // toString throws. The catch below skips that one message while the rest
                        // still load.
                        String message = postSnapShot.child("Message").getValue().toString();
                        String SenderName = postSnapShot.child("SenderName").getValue().toString();
                        String SenderUID = postSnapShot.child("SenderUID").getValue().toString();
                        String SenderEmail = postSnapShot.child("SenderEmail").getValue().toString();
                        String RecieverEmail = postSnapShot.child("RecieverEmail").getValue().toString();
                        String SentTime = postSnapShot.child("SentTime").getValue().toString();
                        String SeenTime = postSnapShot.child("SeenTime").getValue().toString();
                        Chat_Rcl_Setters chatMessage = new Chat_Rcl_Setters(SenderName, SenderEmail, SentTime, SeenTime, message, SenderUID, RecieverEmail);
                        messageList.add(chatMessage);


                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                }
                adapter1.notifyDataSetChanged();
                // Index of the last row, so with 5 messages the view scrolls to position 4, the
                // newest.
                int n = recyclerView.getAdapter().getItemCount()-1;
                recyclerView.smoothScrollToPosition(n);
                Log.d("Size of adapter", "" + recyclerView.getAdapter().getItemCount());

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Layout click handler that closes the screen, the same as the toolbar's up arrow.
     */
    public void btnCloseClick(View view) {
        finish();
    }
}
