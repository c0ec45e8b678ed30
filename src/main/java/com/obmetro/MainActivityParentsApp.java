/*
 * Shows the notification feed for the signed-in user and keeps it in step with the Firebase
 * Realtime Database. onCreate builds the list and, if someone is signed in, checks the user's
 * invite entry before calling loadList. loadList holds a live listener on the organisation's
 * Notifications and filters them by the stored app type or the user's email. onResume runs after
 * onCreate and on every return: it sends a signed-out user to Login, watches the app's version
 * record and watches the user's Status for a block. The status listener is removed in onPause and
 * the list listener in onDestroy.
 */
package com.obmetro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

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
import com.yarolegovich.lovelydialog.LovelyProgressDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityParentsApp extends AppCompatActivity {

    RecyclerView recyclerView;
    LovelyProgressDialog lovelyProgressDialog;
    /**
     * Static, so the list outlives this activity and is shared by every instance. loadList clears
     * it on each delivery before refilling it, so entries left by an earlier instance go at the
     * first update.
     */
    static final List<ParentAppSetters> notificationList = new ArrayList<>();
    ParentAppRecyclerAdapter adapter1;
    /**
     * Each listener is kept beside the reference it was added to, because removeEventListener has
     * to be called on that same reference.
     */
    ValueEventListener listListener, statusListener;
    DatabaseReference listRef, statusRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_parents_app);
        recyclerView = findViewById(R.id.recyclerView);
        lovelyProgressDialog=new LovelyProgressDialog(this);
        adapter1 = new ParentAppRecyclerAdapter(this, notificationList);
        recyclerView.setAdapter(adapter1);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // With stack-from-end, layout starts at the bottom, so a short list sits at the foot of
        // the screen and the last item is the one in view at first.
        linearLayoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        // Nobody signed in: onResume opens Login.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
            DatabaseReference currentUserDB = FirebaseDatabase.getInstance().getReference().
                    child(AppProfileInfo.orgID+"/Invites/"+FirebaseAuth.getInstance().getCurrentUser().getEmail().replace(".", "_DOT_"));
            currentUserDB.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An existing invite node is the only way into loadList. A missing one shows a
                    // dialog whose OK button finishes the activity.
                    if (dataSnapshot.exists()) {
                        loadList();
                    } else {
                        showDialog("Invalid User", "Your email is not in the invited list from any Student. Please ask someone to add you in Parent/Guardians contact list. ");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        // The query's answer comes later on the main thread, so these lines run before loadList
        // can. getCurrentUser is non-null here because of the early return above.
        FirebaseAuth firAuth = FirebaseAuth.getInstance();
        DBHelper dbHelper = new DBHelper(this);
        AppProfileInfo.name = dbHelper.getNameProfile();
        // Uses the same dot encoding as the database keys, so emailDOT can be used directly as a
        // child name.
        AppProfileInfo.emailDOT = firAuth.getCurrentUser().getEmail().replace(".", "_DOT_");
        AppProfileInfo.UID = firAuth.getCurrentUser().getUid();
        AppProfileInfo.email = firAuth.getCurrentUser().getEmail();
    }

    public void btnSettingsAsses(View view) {
        startActivity(new Intent(MainActivityParentsApp.this, Profile.class));
    }

    /**
     * The dialog can't be cancelled, so the user has to choose. OK finishes this activity, and
     * Settings opens Profile.
     */
    public void showDialog(String Title, String message){
        LovelyStandardDialog lovelyInfoDialog = new LovelyStandardDialog(this);
        lovelyInfoDialog.setTitle(Title)
                .setMessage(message)
                .setIcon(R.drawable.reports_sample_icon)
                .setTopColorRes(R.color.colorMintDark)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setNegativeButton("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivityParentsApp.this, Profile.class));
                    }
                })
                .show();
    }

    public void loadList(){

        DBHelper db=new DBHelper(this);
        // orderByValue() yields a Query and getRef() goes back to its plain reference, so the
        // ordering is dropped and the listener is attached to Notifications itself.
        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference()
                .child(AppProfileInfo.orgID+"/Notifications")
                .orderByValue().getRef();

        // Shown before the listener is added. Both onDataChange and onCancelled dismiss it, so it
        // closes at the first result either way.
        lovelyProgressDialog
                .setCancelable(false)
                .setIcon(R.drawable.reports_sample_icon)
                .setTitle("Loading Reports")
                .setMessage("Please Wait")
                .setTopColorRes(R.color.colorFlowerDark)
                .show();

        // This listener stays registered until onDestroy, so it fires again on every change under
        // Notifications.
        listRef = databaseRef;
        listListener = databaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each delivery rebuilds the whole list from the snapshot. Clearing and notifying
                // first keeps the adapter from showing entries that were removed.
                notificationList.clear();
                adapter1.notifyDataSetChanged();
                for(DataSnapshot postSnapShot:dataSnapshot.getChildren()){
                    try {
                        String key = postSnapShot.getKey();
                        // Title, Message and Time must all exist. A missing one makes getValue()
                        // null and toString throws, so the catch skips only that notification.
                        String title = postSnapShot.child("Title").getValue().toString();
                        String message = postSnapShot.child("Message").getValue().toString();
                        String time = postSnapShot.child("Time").getValue().toString();
                        if (postSnapShot.hasChild("Apps")) {
                            // Newlines in Apps become commas inside parentheses, so
                            // "Parents\nTeachers" becomes "(Parents,Teachers)". The check is a
                            // substring match on the stored type, or a whole entry equal to the
                            // user's email.
                            String app_names = "(" + postSnapShot.child("Apps").getValue().toString().replace("\n", ",") + ")";
                            if (app_names.contains(db.getname("type"))||Arrays.asList(app_names.split("[(), ]")).contains(FirebaseAuth.getInstance().getCurrentUser().getEmail())){
                                ParentAppSetters notification = new ParentAppSetters(title, message, time, key);
                                // adding the newly created notification to notificationList
                                notificationList.add(notification);
                            }
                        } else {
                            ParentAppSetters notification = new ParentAppSetters(title, message, time, key);
                            // adding the newly created notification to notificationList
                            notificationList.add(notification);
                            Log.d("title", title + " size " + notificationList.size());
                        }
                    }catch (Exception ex){
                        try {
                            ex.printStackTrace();
                        }catch (Exception ex1){
                            ex1.printStackTrace();
                            lovelyProgressDialog.dismiss();
                        }
                    }
                }
                // Runs after the whole snapshot is processed, even if every child failed. The
                // adapter then shows exactly the entries that passed.
                adapter1.notifyDataSetChanged();
                Log.d("Size of adapter", ""+ recyclerView.getAdapter().getItemCount());
                lovelyProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancel the list keeps whatever it last held.
                lovelyProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAuth firAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firAuth.getCurrentUser();
        // Login is started and this activity is finished, so nothing else here runs for a
        // signed-out user. This branch handles the case that onCreate's early return skipped.
        if (user==null){
            startActivity(new Intent(MainActivityParentsApp.this, Login.class));
            finish();
        }

        else {
            DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child("App_Versions");
            // Reads every app record but acts only on the one keyed orgID + "Teachers".
            databaseRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                        try {
                            String key = postSnapShot.getKey();
                            if (key.equals(AppProfileInfo.orgID+"Teachers")) {
                                // version, reason and status must all exist. A missing one throws
                                // before any dialog is shown, and the catch only logs it.
                                String version = postSnapShot.child("version").getValue().toString();
                                String reason = postSnapShot.child("reason").getValue().toString();
                                String status = postSnapShot.child("status").getValue().toString();
                                // Any status other than exactly "enable" shows Access Denied with
                                // the stored reason and skips the version check. With "enable",
                                // any version other than "1" asks for an update. Both dialogs have
                                // no buttons and can't be cancelled, so they stay on the screen.
                                if (!status.equals("enable")) {
                                    firAuth.getCurrentUser().getUid();
                                    new LovelyStandardDialog(MainActivityParentsApp.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                            .setTopColorRes(R.color.pink)
                                            .setTitle("Access Denied")
                                            .setMessage(reason)
                                            .setCancelable(false)
                                            .show();
                                    continue;
                                } else {
                                    if (!version.equals("1")) {
                                        firAuth.getCurrentUser().getUid();
                                        new LovelyStandardDialog(MainActivityParentsApp.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                                .setTopColorRes(R.color.pink)
                                                .setTitle("Update Requested")
                                                .setMessage("Please Update your Application.")
                                                .setCancelable(false)
                                                .show();
                                        continue;
                                    }
                                }
                                Log.d("status, version, reason", status + "  " + version + "  " + reason);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // The path is orgID/Users/<app type>/<encoded email>. Its Status child is watched live
            // while the activity is resumed.
            DatabaseReference currentUserDB = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").
                    child(AppProfileInfo.getAppType()).child(firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
            statusRef = currentUserDB;
            statusListener = currentUserDB.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // A missing Status throws here and is only logged, so a user without one
                        // is never blocked.
                        String status = dataSnapshot.child("Status").getValue().toString();
                        Log.d("Status User", status);
                        // Only the exact value "Blocked" shows this dialog. The later
                        // setCancelable(false) overrides the earlier true, so Close is the only
                        // way out. Close finishes this activity and, on API 16 and up, the
                        // activities below it with the same affinity.
                        if (status.equals("Blocked")) {
                            LovelyStandardDialog lovelyStandardDialog = new LovelyStandardDialog(MainActivityParentsApp.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                    .setTopColorRes(R.color.MainColor)
                                    .setTitle("Access Denied")
                                    .setMessage("Your account status is blocked. Please Contact to admin." )
                                    .setCancelable(true)
                                    .setNegativeButton("Close", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                                finishAffinity();
                                        }
                                    })
                                    .setCancelable(false);
                            lovelyStandardDialog.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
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
        // onResume adds the status listener again.
        if (statusListener != null) {
            // statusRef is set together with statusListener in onResume, so it is non-null here.
            statusRef.removeEventListener(statusListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (listListener != null) {
            // The list listener is removed only here, so the list keeps updating while the
            // activity is paused or stopped.
            listRef.removeEventListener(listListener);
        }
        super.onDestroy();
    }
}
