/*
 * Runs an admin chat screen on Firebase Realtime Database under the org ID, with a contact list
 * (rcl1) read live from the org's ChatList node and a message pane (rcl2) for the selected
 * contact. The selected contact lives in the static AppProfileInfo.selected* fields. addnewKey
 * copies them here and rewrites that contact's ChatList entry. readChatList's live listener then
 * rebuilds the list and calls selectUser, which attaches readChat to that contact's Admin message
 * node. btnSend stores each message under two chat paths, moves the contact to the top of the
 * list, and pushes a notification when the contact has a Token. onDestroy clears the shared
 * selection and detaches both listeners.
 */
package com.obmetro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatAdmin extends AppCompatActivity {
    RecyclerView rcl1,rcl2;

    Button btnSend;
    TextInputEditText edtMessage;
    /**
     * Request code for the UsersList pick; onActivityResult checks only this code, not the result
     * code, so returning from that screen in any way runs addnewKey.
     */
    int LOAD_USER=12213;
    TextView txtEmptyChat;
    /**
     * Local copies of AppProfileInfo's selection, empty until a contact is chosen; selectedEmail
     * decides which list row is marked and which message path readChat and btnSend use.
     */
    String selectedName="";
    String selectedEmail="";
    String selectedType="";
    String selectedID="";

    /**
     * The same list instance is handed to Chat_Main_Adapter, so clearing, filling and notifying it
     * is how the contact list is redrawn.
     */
    ArrayList<Chat_Main_Setters> chat_main_settersArrayList=new ArrayList<>();
    Chat_Main_Adapter chat_main_adapter;
    ArrayList<ChatAdminUnique> keys=new ArrayList<>();
    /**
     * Messages for the selected contact, shared with Chat_Rcl_Adapter in the same way.
     */
    ArrayList<Chat_Rcl_Setters> chat_rcl_settersArrayList=new ArrayList<>();
    Chat_Rcl_Adapter chat_rcl_adapter;
    /**
     * Kept with chatRef so readChat and onDestroy can detach the message listener before another
     * is attached or the screen ends.
     */
    ValueEventListener chatListener;
    DatabaseReference chatRef;
    /**
     * Kept with chatListRef so onDestroy can detach the live ChatList listener.
     */
    ValueEventListener chatListListener;
    DatabaseReference chatListRef;
    /**
     * Set by selectUser to the ChatList key of the row whose email matches.
     */
    String selectedKey="";
    IFCMService mService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_admin);

        DBHelper db=new DBHelper(this);
        db.getOrg();
        db.getProfileInfo();

        Toolbar toolbar = this.findViewById(R.id.AEC_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        rcl1=findViewById(R.id.rcl);
        rcl2=findViewById(R.id.rcl2);
        btnSend=findViewById(R.id.btnSend);
        edtMessage=findViewById(R.id.edtMessage);
        txtEmptyChat=findViewById(R.id.txtEmptyChat);



        chat_main_adapter=new Chat_Main_Adapter(ChatAdmin.this, chat_main_settersArrayList);
        rcl1.setLayoutManager(new LinearLayoutManager(this));
        rcl1.setAdapter(chat_main_adapter);

        chat_rcl_adapter=new Chat_Rcl_Adapter(ChatAdmin.this, chat_rcl_settersArrayList);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        // Stacking from the end fills the message list from the bottom, so the newest messages sit
        // just above the input.
        manager.setStackFromEnd(true);
        rcl2.setLayoutManager(manager);
        rcl2.setAdapter(chat_rcl_adapter);

        // Stays disabled until the text watcher sees text.
        btnSend.setEnabled(false);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSend(view);
            }
        });

        loadChatUsers();



        // All three callbacks run the same test; afterTextChanged runs last and sees the edited
        // text, so its outcome is the button state that remains (beforeTextChanged still sees the
        // old text).
        edtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (edtMessage.getText().toString().equals("") == false && edtMessage.getText().toString().equals(null) == false && edtMessage.getText().toString().isEmpty() == false) {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_color));
                    btnSend.setEnabled(true);
                } else {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_disabled));
                    btnSend.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtMessage.getText().toString().equals("") == false && edtMessage.getText().toString().equals(null) == false && edtMessage.getText().toString().isEmpty() == false) {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_color));
                    btnSend.setEnabled(true);
                } else {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_disabled));
                    btnSend.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtMessage.getText().toString().equals("")==false&&edtMessage.getText().toString().equals(null)==false&&edtMessage.getText().toString().isEmpty()==false) {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_color));
                    btnSend.setEnabled(true);
                } else {
                    btnSend.setBackground(getResources().getDrawable(R.drawable.btn_send_disabled));
                    btnSend.setEnabled(false);
                }

            }
        });


        // When the screen opens with a contact already selected, that contact's ChatList entry is
        // rewritten at once, and the list listener then selects it.
        if(AppProfileInfo.selectedEmail.equals("")==false){
            addnewKey();
        }

    }

    /**
     * Builds an FCM data message for one device token and enqueues it through Retrofit; a
     * successful response is not read, and a failure is only logged.
     */
    public void send(String title,String message,String channel,String token){
        mService= Common.getFCMService();

        Map<String,String> content=new HashMap<>();
        content.put("title",AppProfileInfo.getName());
        content.put("message",message);
        content.put("senderEmail","test");
        content.put("senderName","test");
        content.put("senderPhotoUrl","test");
        content.put("receiverGender","test");
        content.put("channel",channel);
        content.put("intent","Chat");
        content.put("sound","default_.mp3");


        // This put replaces the profile name set above, so "title" ends up as the title argument.
        content.put("title",title);
        content.put("body",message);
        content.put("android_channel_id",channel);
        // Pairs the target token with the content map as the request body.
        DataMessage dataMessage = new DataMessage(token, content);

        mService.sendMessage(dataMessage)
                .enqueue(
                        new Callback<FCMResponse>() {
                            @Override
                            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {

                            }

                            @Override
                            public void onFailure(Call<FCMResponse> call, Throwable t) {
                                Log.e("112233",String.valueOf(t.getMessage()));
                            }
                        }
                );

    }

    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message);

        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static selection keeps the next opening of this screen from auto-selecting
        // this contact through the check in onCreate.
        AppProfileInfo.selectedEmail="";
        AppProfileInfo.selectedID="";
        AppProfileInfo.selectedName="";
        AppProfileInfo.selectedType="";
        // Detaching stops Firebase from calling back into a finished activity; chatListener is
        // null-checked because no contact may have been opened.
        chatListRef.removeEventListener(chatListListener);
        if (chatListener != null) {
            chatRef.removeEventListener(chatListener);
        }
        super.onDestroy();
    }

    public void loadChatUsers(){




        readChatList();
    }

    private void setupArrayList() {



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_chatadmin, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; btn_add opens UsersList with input1 set to "select" and waits
        // for its result under LOAD_USER.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }else if(item.getItemId()==R.id.btn_add){


            Intent intent=new Intent(ChatAdmin.this,UsersList.class);
            intent.putExtra("input1","select");
            startActivityForResult(intent,LOAD_USER);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==LOAD_USER){
            addnewKey();
        }

    }

    /**
     * Moves the selected contact to the top of ChatList: it deletes every entry whose email
     * matches, then writes a new one under a fresh push key with the ID appended. Push keys sort
     * by creation time, so the new entry comes last in the node, and readChatList's reversal shows
     * it first.
     */
    private void addnewKey() {
        selectedName=AppProfileInfo.selectedName;
        selectedEmail=AppProfileInfo.selectedEmail;
        selectedType=AppProfileInfo.selectedType;
        selectedID=AppProfileInfo.selectedID;

        // Position 0 is where the reversed list puts the newest entry.
        rcl1.scrollToPosition(0);
        DatabaseReference database=FirebaseDatabase.getInstance().getReference()
                .child(AppProfileInfo.getOrgID())
                .child("ChatList");

        //checking and deleting duplicate
        database.orderByChild("email").equalTo(selectedEmail).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for(DataSnapshot postSnap:dataSnapshot.getChildren()){

                    // Removes every matching entry, so a contact with several entries ends with at
                    // most the one written below.
                    database.child(postSnap.getKey()).removeValue();

                }
                // Writes only when an ID is selected; with an email but no ID, the matching
                // entries are just removed.
                if(AppProfileInfo.selectedID.equals("")==false){
                    String UID=database.push().getKey()+selectedID;
                    // Each field is a separate write, so the list listener can see a partial
                    // entry; readChatList's inner try skips such a row until the rest arrives.
                    database.child(UID).child("id").setValue(selectedID);
                    database.child(UID).child("email").setValue(selectedEmail);
                    database.child(UID).child("name").setValue(selectedName);
                    database.child(UID).child("type").setValue(selectedType);
                    database.child(UID).child("status").setValue("read");
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



    }

    /**
     * Attaches a live listener that rebuilds the whole contact list on every ChatList change.
     */
    public void readChatList(){
        DatabaseReference database=FirebaseDatabase.getInstance().getReference()
                .child(AppProfileInfo.getOrgID())
                .child("ChatList");
        chatListRef = database;
        chatListListener = database.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                chat_main_settersArrayList.clear();

                try {
                    for(DataSnapshot postSnapshot:dataSnapshot.getChildren()) {
                        // Rows without a status child get "", which the adapter treats like read
                        // (no unread dot).
                        String status="";
                        Boolean statusSelected=false;
                        if(selectedEmail.equals(String.valueOf(postSnapshot.child("email").getValue()))){
                            statusSelected=true;
                            // selectUser walks only rows added earlier in this pass, so the
                            // matching row gets its flag from statusSelected instead. Every
                            // ChatList change therefore reattaches readChat for the selected
                            // contact.
                            selectUser(postSnapshot.getKey(),0,postSnapshot.child("name").getValue().toString(),postSnapshot.child("email").getValue().toString());
                        }

                        if(postSnapshot.hasChild("status")){
                            status=postSnapshot.child("status").getValue().toString();
                        }
                        // The signed-in admin's own entry is left out of the list.
                        if(String.valueOf(postSnapshot.child("email").getValue()).equals(FirebaseAuth.getInstance().getCurrentUser().getEmail())==false){
                            try {

                                // A missing name, email, id or type throws on toString; the inner
                                // catch drops only that row.
                                Chat_Main_Setters chat_main_setters=new Chat_Main_Setters(postSnapshot.child("name").getValue().toString(),postSnapshot.child("email").getValue().toString()
                                        ,postSnapshot.child("id").getValue().toString(),postSnapshot.child("type").getValue().toString(),postSnapshot.getKey(),status,statusSelected);
                                chat_main_settersArrayList.add(chat_main_setters);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Firebase returns children in key order (oldest push key first); reversing
                    // puts the newest entry at the top.
                    Collections.reverse(chat_main_settersArrayList);
                    chat_main_adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Flags the row whose email equals Email as selected and stores its key, then shows the chat
     * pane. It recopies the selection from AppProfileInfo, which the adapter sets before calling,
     * and streams that contact's messages through readChat.
     */
    public void selectUser(String key,int position,String name,String Email) {
        for(Chat_Main_Setters chatMainSetters:chat_main_settersArrayList){
            chatMainSetters.setSelectStatus(false);
            if(chatMainSetters.getEmail().equals(Email)){
                chatMainSetters.setSelectStatus(true);
                selectedKey=chatMainSetters.getKey();
            }
            chat_main_adapter.notifyDataSetChanged();
        }
        rcl2.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.VISIBLE);
        findViewById(R.id.textInputLayout3).setVisibility(View.VISIBLE);
        findViewById(R.id.imageView6).setVisibility(View.GONE);
        // txtEmptyChat works as a header until readChat finds messages and hides it.
        txtEmptyChat.setText("Contact with "+name);
        txtEmptyChat.setVisibility(View.VISIBLE);

        selectedName=AppProfileInfo.selectedName;
        selectedEmail=AppProfileInfo.selectedEmail;
        selectedType=AppProfileInfo.selectedType;
        selectedID=AppProfileInfo.selectedID;
        readChat();


    }

    private void readChat() {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()).child("Chat")
                .child("Admin").child(
                        selectedEmail.replace(".", "_DOT_"));
        // Detaching the previous listener keeps messages of the previous contact from streaming
        // into the list.
        if (chatListener != null) {
            chatRef.removeEventListener(chatListener);
        }

        Log.d("Path", database.toString());
        // Clearing at once stops the previous contact's messages from showing while the new data
        // loads.
        chat_rcl_settersArrayList.clear();
        chat_rcl_adapter.notifyDataSetChanged();
        chatRef = database;
        chatListener = database.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnap) {
                chat_rcl_settersArrayList.clear();
                for (DataSnapshot dataSnapshot : dataSnap.getChildren()) {
                    try {
                        // The header is hidden as soon as any message child has fields.
                        if(dataSnapshot.getChildrenCount()>0){
                            txtEmptyChat.setVisibility(View.GONE);
                        }
                        // A message missing any of these seven fields throws and is skipped by the
                        // catch; the others still show.
                        String message = dataSnapshot.child("Message").getValue().toString();
                        String SenderName = dataSnapshot.child("SenderName").getValue().toString();
                        String SenderUID = dataSnapshot.child("SenderUID").getValue().toString();
                        String SenderEmail = dataSnapshot.child("SenderEmail").getValue().toString();
                        String RecieverEmail = dataSnapshot.child("RecieverEmail").getValue().toString();
                        String SentTime = dataSnapshot.child("SentTime").getValue().toString();
                        String SeenTime = dataSnapshot.child("SeenTime").getValue().toString();
                        Chat_Rcl_Setters chat_rcl_setters = new Chat_Rcl_Setters(SenderName, SenderEmail, SentTime, SeenTime, message, SenderUID, RecieverEmail);
                        chat_rcl_settersArrayList.add(chat_rcl_setters);
                        chat_rcl_adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * The first check rejects an empty field; the second rejects a field of only whitespace, such
     * as three spaces, which trims to empty.
     */
    public void btnSend(View view) {

        Log.d("email",selectedEmail);
        if(edtMessage.getText().toString().equals("")==false&&edtMessage.getText().toString().equals(null)==false&&edtMessage.getText().toString().isEmpty()==false){
            if(edtMessage.getText().toString().trim().isEmpty()){
                edtMessage.setError("Empty spaces are not allowed");
            }else{

                // The same message map goes to two paths: Chat/Admin/<email>, which readChat
                // listens to, and Chat/<email>. Each copy gets its own push key.
                DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()+"/Chat/Admin/" + selectedEmail.replace(".", "_DOT_"));
                DatabaseReference databaseRef2 = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID() +"/Chat/"+selectedEmail.replace(".", "_DOT_"));
                String UID=databaseRef.push().getKey();
                Map newPort=new HashMap();
                newPort.put("SenderName",AppProfileInfo.getName());
                newPort.put("SenderUID",FirebaseAuth.getInstance().getCurrentUser().getUid());
                // The sender email uses AppProfileInfo's dotted form, while RecieverEmail keeps
                // the raw selectedEmail.
                newPort.put("SenderEmail",AppProfileInfo.getEmailDOT());
                newPort.put("RecieverEmail",selectedEmail);
                newPort.put("Message",edtMessage.getText().toString());
                newPort.put("SentTime",time());
                // New messages start as "Not Seen"; nothing in this file changes that value.
                newPort.put("SeenTime","Not Seen");

                databaseRef.child(UID).setValue(newPort);
                databaseRef2.child(databaseRef2.push().getKey()).setValue(newPort);

                // Looks up the contact's record under Users/<type>/<email> once, to find a device
                // token for the push.
                FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()+"/Users/"+selectedType+"/"+selectedEmail.replace(".","_DOT_")).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // A contact without a Token (logged out) gets no push; the message is
                        // stored all the same. send reads the message from edtMessage, so the
                        // field is cleared only after this call. The failure path clears it too.
                        if (dataSnapshot.hasChild("Token")) {
                            String token=dataSnapshot.child("Token").getValue().toString();
                            send(AppProfileInfo.getName(),edtMessage.getText().toString(),"default",token);
                        }
                        edtMessage.setText("");
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        edtMessage.setText("");
                    }
                });
                // Runs right away, without waiting for the token lookup; it rewrites the contact's
                // ChatList entry as read and moves it to the top of the list.
                addnewKey();

            }
        }else{
            edtMessage.setError("Empty spaces are not allowed");
        }


    }

    /**
     * Formats the current time as day-month-year, then 24-hour clock time with an AM/PM marker,
     * e.g. 14:05:09 PM after the date; it also prints the raw time to standard output.
     */
    public String time(){
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
        return df.format(c.getTime());
    }
}
