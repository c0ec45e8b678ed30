/*
 * Shows, in a window sized to part of the screen, the notifications stored under the
 * organisation's Notifications node in Firebase Realtime Database. onCreate sizes the window, sets
 * up the RecyclerView and builds the database reference. onResume sends a signed-out user to
 * Login; otherwise it binds an adapter to the static notificationList and attaches a value
 * listener that rebuilds that list on every change. onPause detaches the listener, so each resume
 * attaches a fresh one. An entry that carries an Apps value is kept only when that value contains
 * the type read from the local DBHelper.
 */
package com.obmetro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Notifications_History extends AppCompatActivity {

    ArrayList<String> list = new ArrayList();
    ArrayList<String> lstData = new ArrayList();
    static ListView lv;
    String name;
    double lat,lon;
    String lattitude,longitude;
    TextView textView;
    ImageView imageView;
    Uri fileUri;

    String email;
    String alertMessage;



    File file;




    /**
     * Static, so the list outlives this activity and is shared by every instance of it; the
     * listener clears and refills it on each update.
     */
    static final List<Notifications_listview_setters> notificationList
            = new ArrayList<Notifications_listview_setters>();

    private ProgressDialog progressDialog;

    LocationManager locationManager;
    DBHelper dbHelper;
    StorageReference mstorage;
    Button button;



    private static final int REQUEST_LOCATION = 1;

    GPSTracker gps;
    RecyclerView recyclerView;

    static NotificationRecyclerAdapter adapter;
    Context context;

    DatabaseReference databaseRef;
    /**
     * Kept so onPause can detach the same listener that onResume attached.
     */
    ValueEventListener notificationsListener;

    /**
     * Receives the key of every child the listener sees, kept or filtered out; nothing here clears
     * it, so keys build up across updates and resumes.
     */
    ArrayList<String> listKeys = new ArrayList<>();

    public static String body,subject,recieptEmail,imagelocalpath;
    private static final int PERMISSIONS_REQUEST = 100;
    String imageWebPath,app_name_spaces,app_path_name;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications__history);

        app_name_spaces= AppProfileInfo.orgName;
        app_path_name= AppProfileInfo.orgID;

        context = Notifications_History.this;
        recyclerView = findViewById(R.id.notificationRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(Notifications_History.this));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int hieght = dm.heightPixels;

        // The window takes 90% of the screen width and 75% of its height: on a 1080 x 1920 screen
        // that is 972 x 1440 pixels.
        getWindow().setLayout((int) (width * .9), (int) (hieght * .75));
        new DBHelper(Notifications_History.this);
        lv = findViewById(R.id.lv);





        // getRef() turns the ordered query back into the plain reference at
        // "<orgID>/Notifications"; the listener is attached to and removed from that reference.
        databaseRef = FirebaseDatabase.getInstance().getReference().child(app_path_name + "/Notifications").orderByValue().getRef();


    }

    private FirebaseAuth firAuth;

    private FirebaseAuth.AuthStateListener firebaseAuthStateListener;

    @Override
    protected void onResume() {
        super.onResume();

        firAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firAuth.getCurrentUser();
        final DBHelper db= new DBHelper(Notifications_History.this);
        // With no signed-in user, this goes to Login and closes this screen without attaching a
        // listener.
        if(firebaseUser == null) {

            startActivity(new Intent(Notifications_History.this, Login.class));
            finish();
        }
        else {

            // This local adapter is the one the listener below notifies; it wraps the shared
            // static list, so clearing or filling the list changes what it shows.
            final NotificationRecyclerAdapter adapter = new NotificationRecyclerAdapter(this, notificationList);
            recyclerView.setAdapter(adapter);






            // A value listener receives the whole Notifications node, once on attach and again on
            // every change below it, until onPause removes it.
            notificationsListener = databaseRef.addValueEventListener(new ValueEventListener() {


                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Clearing first makes each callback a full rebuild from the snapshot rather
                    // than an append to the old rows.
                    notificationList.clear();
                    adapter.notifyDataSetChanged();

                    for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {

                        // If Title, Message or Time is missing, getValue() returns null and
                        // toString() throws; the catch skips that child and the loop goes on with
                        // the next one.
                        try {
                            String key = postSnapShot.getKey();
                            listKeys.add(postSnapShot.getKey());
                            String title = postSnapShot.child("Title").getValue().toString();
                            String message = postSnapShot.child("Message").getValue().toString();
                            String time = postSnapShot.child("Time").getValue().toString();


                            if(postSnapShot.hasChild("Apps")) {
                                String apps = postSnapShot.child("Apps").getValue().toString();
                                // Newline-separated app types become a bracketed list, e.g.
                                // "Parent\nStudent" becomes "(Parent,Student)", which is then
                                // tested as a substring for this device's type.
                                apps = "("+apps.replace("\n",",")+")";
                                if (apps.contains(db.getname("type"))) {
                                    // Message is passed as the first argument and title as the
                                    // second, so for these rows getEmail() holds the message and
                                    // getName1() holds the title.
                                    Notifications_listview_setters notification = new Notifications_listview_setters(message, title, time, key);
                                    notificationList.add(notification);
                                }
                            }
                            else{
                                // With no Apps value, the notification is shown for every app
                                // type.
                                Notifications_listview_setters notification = new Notifications_listview_setters(message, title, time, key);
                                notificationList.add(notification);

                            }





                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This runs once per child, so the view refreshes and scrolls to the last
                        // row after each one. While no row has been kept, the position is -1, and
                        // the catch keeps any failure from ending the loop.
                        try {
                            adapter.notifyDataSetChanged();
                            int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
                            recyclerView.smoothScrollToPosition(lastPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }



    @Override
    protected void onPause() {
        super.onPause();
        // Guards a pause that comes before any listener was attached, as when the first onResume
        // sent the user to Login.
        if (notificationsListener != null)
            databaseRef.removeEventListener(notificationsListener);
    }

    /**
     * Only finishes the activity; the database listener is detached in onPause as it closes.
     */
    public void btnCloseClick(View view)
    {
        finish();

    }



}
