/*
 * Shows injury reports to a signed-in user whose account status allows it. Without a user it hands
 * off to Login, and with any status other than "allowed" MainActivity.watchStatus sends it to
 * Restricted. onCreate asks for the overlay permission and starts watching the user's node. Only
 * an allowed status triggers loadReports, whose listener refills reportList and notifies the
 * adapter. The options menu opens alerts, chat or the profile.
 */
package com.obmetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Home of the Assess_and_assist app type. Lists the injury reports stored under
 * orgID/<medicsLink>/Reports/<yyyy-MM-dd>/<push key> (written by ReportInjured) once the user's
 * status is "allowed".
 */
public class MainActivityAssess extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * This is the same list object the adapter holds, so loadReports clears and refills it rather
     * than replacing it.
     */
    final List<MainActivityAssessReportSetters> reportList = new ArrayList<>();
    MainActivityAssessAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_assess);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MainActivityAssessAdapter(this, reportList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Newest reports are added last, so the list opens at its end.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        FirebaseAuth firAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firAuth.getCurrentUser();

        // With no signed-in user, nothing beyond the empty list is set up: no overlay request and
        // no status watch.
        if (user == null) {
            startActivity(new Intent(this, Login.class));
            finish();
        } else {
            MainActivity.askForWidget(this);
            DatabaseReference currentUserDB = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(AppProfileInfo.getAppType()).child(user.getEmail().replace(".", "_DOT_"));
            // onAllowed runs on every change of the user's node while the status is "allowed".
            // Each run calls loadReports again, which registers another listener on Reports.
            MainActivity.watchStatus(this, currentUserDB, new Runnable() {
                @Override
                public void run() {
                    loadReports();
                }
            });
        }
    }

    /**
     * Starts the floating widget and sends the report one of its buttons asked for, as
     * MainActivity does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.startWidget(this);
        MainActivity.sendWidgetReport(this);
    }

    /**
     * Rebuilds the list on every change of the Reports node, one date node after the other.
     * Injury reports carry no grade, image or comments, so those get the adapter's "none" values.
     */
    public void loadReports() {
        // The path is one slash-separated string: orgID, then the medicsLink resource string, then
        // Reports.
        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID() + "/" + getString(R.string.medicsLink) + "/Reports");
        databaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole Reports node, so the list is rebuilt from scratch
                // rather than added to.
                reportList.clear();
                for (DataSnapshot dateSnapShot : dataSnapshot.getChildren()) {
                    // The outer child's key is the report's date, and it is passed as the
                    // constructor's last argument.
                    String date = dateSnapShot.getKey();
                    for (DataSnapshot postSnapShot : dateSnapShot.getChildren()) {
                        // Each report has its own try block. If Name, Email, Time or PersonName is
                        // missing, getValue() gives null and toString() throws, so only that
                        // report is skipped and the rest are still listed.
                        try {
                            String name = postSnapShot.child("Name").getValue().toString();
                            String email = postSnapShot.child("Email").getValue().toString();
                            String time = postSnapShot.child("Time").getValue().toString();
                            String personName = postSnapShot.child("PersonName").getValue().toString();
                            String details = "-";
                            // Details is optional, and a report without it shows "-".
                            if (postSnapShot.hasChild("Details")) {
                                details = postSnapShot.child("Details").getValue().toString();
                            }
                            // The push key and the date key are both kept, and together they form
                            // the report's path under Reports.
                            reportList.add(new MainActivityAssessReportSetters(postSnapShot.getKey(), name, personName, "", details, "-", time, "NOT_ATTACHED", email, date));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // The adapter is notified once, after every date node has been read.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_assessment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.btnAlert) {
            startActivity(new Intent(MainActivityAssess.this, SendAlerts2.class));
        } else if (id == R.id.btnChat) {
            startActivity(new Intent(MainActivityAssess.this, Chat.class));
        } else if (id == R.id.profile) {
            startActivity(new Intent(MainActivityAssess.this, Profile.class));
        }

        // Every item, whether or not it matched one of the three ids, is reported as handled.
        return true;
    }
}
