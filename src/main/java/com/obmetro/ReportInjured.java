/*
 * Lets a user mark injured body parts with a set of toggles and files an injury report for the
 * organization's medics. btnReport turns the checked toggles into a comma list. If any are set,
 * reportOnline first asks sendNotification to push an alert to each medic with a stored token. It
 * then writes the report under a per-day node in the Realtime Database and closes the screen once
 * that write succeeds. The injured person's name, age and details come from the launching intent's
 * extras. The notification and the report write run independently, so either can succeed without
 * the other.
 */
package com.obmetro;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportInjured extends AppCompatActivity {
    /**
     * Fetched again from Common on every send call.
     */
    IFCMService mService;
    ToggleButton tglLeftHand,tglLeftArm,tglLeftLeg,tglLeftFoot,
            tglRightArm,tglRightFoot,tglRightHand,tglRightLeg,
            tglHead,tglChest,tglStomach;
    /**
     * Defaults used when the screen opens without extras; injuries is rebuilt on each btnReport.
     */
    String injuries="",name="Not Filled",age="Not Filled",details="-";

    private RequestQueue requestQueue;
    private StringRequest request;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_injured);
        requestQueue = Volley.newRequestQueue(ReportInjured.this);
        tglLeftHand = findViewById(R.id.tglLeftHand);
        tglLeftArm = findViewById(R.id.tglLeftArm);
        tglLeftLeg = findViewById(R.id.tglLeftLeg);
        tglLeftFoot = findViewById(R.id.tglLeftFoot);
        tglRightArm = findViewById(R.id.tglRightArm);
        tglRightFoot = findViewById(R.id.tglRightFoot);
        tglRightHand = findViewById(R.id.tglRightHand);
        tglRightLeg = findViewById(R.id.tglRightLeg);
        tglHead= findViewById(R.id.tglHead);
        tglChest = findViewById(R.id.tglChest);
        tglStomach = findViewById(R.id.tglStomach);


        // When extras exist, each value replaces its default even if its key is absent, in which
        // case Bundle.getString gives null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            age = extras.getString("age");
            details = extras.getString("details");
        }

    }

    /**
     * Bound to the report button. Toggles are read in a fixed order, each adding its part plus a
     * comma. For example, left hand and head checked gives "left hand,head,", and the trailing
     * comma is then cut to give "left hand,head".
     */
    public void btnReport(View view){
        // Reset first so repeated taps do not append to the previous list.
        injuries="";
        if(tglLeftHand.isChecked())
            injuries+="left hand,";
        if(tglLeftArm.isChecked())
            injuries+="left arm,";
        if(tglLeftLeg.isChecked())
            injuries+="left leg,";
        if(tglLeftFoot.isChecked())
            injuries+="left foot,";
        if(tglRightArm.isChecked())
            injuries+="right arm,";
        if(tglRightFoot.isChecked())
            injuries+="right foot,";
        if(tglRightHand.isChecked())
            injuries+="right hand,";
        if(tglRightLeg.isChecked())
            injuries+="right leg,";
        if(tglHead.isChecked())
            injuries+="head,";
        if(tglChest.isChecked())
            injuries+="chest,";
        if(tglStomach.isChecked())
            injuries+="stomach,";

        // With nothing checked the string is empty and substring(0, -1) throws. The exception is
        // caught and printed, leaving injuries as the empty literal assigned above.
        try {
            injuries = injuries.substring(0, injuries.length() -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d("injuries",injuries);

        // In that case injuries still refers to the literal assigned at the top, so this test
        // takes the missing-input dialog branch.
        if(injuries=="")
            showDialog("Missing Input","Please select injury and continue. ");
        else
            reportOnline();
    }

    //report to the online database
    public void reportOnline(){


//***************   Notifying Medics    **************


        sendNotification("Reporting an Injured Person in " + AppProfileInfo.orgName + "\n Name: " + name, getString(R.string.medicsNotification));

        //get Gps coordinates
        GPSTracker gps = new GPSTracker(ReportInjured.this);
        // The medic alert has already been started at this point, whatever happens to the write
        // below.
        DBHelper dbHelper = new DBHelper(ReportInjured.this);
        // The single child call gets a slash-separated path, which nests as
        // orgID/<medicsLink>/Reports/<yyyy-MM-dd>, grouping reports by day.
        DatabaseReference db = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID + "/" + getString(R.string.medicsLink) + "/Reports/" + date());
        // push().getKey() makes a unique, time-ordered key on the device, so reports filed on the
        // same day do not overwrite each other.
        String key = db.push().getKey();
        Map newPort = new HashMap();

        // Reporter fields come from the signed-in account, so this screen needs a current user.
        // PersonName, PersonAge and Details describe the injured person from the extras.
        newPort.put("Name", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        newPort.put("Email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        newPort.put("Lat", gps.getLatitude());
        newPort.put("Lon", gps.getLongitude());
        newPort.put("UserID", FirebaseAuth.getInstance().getCurrentUser().getUid());
        newPort.put("mobile", dbHelper.getPhoneProfile());
        newPort.put("Time", time());
        newPort.put("School", AppProfileInfo.orgName);
        newPort.put("Injuries", injuries);
        newPort.put("PersonName", name);
        newPort.put("Details", details);
        newPort.put("PersonAge", age);
        newPort.put("App", AppProfileInfo.getAppType());
        // Only success closes the screen; on failure nothing is shown and the user stays here.
        db.child(key).setValue(newPort).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                finish();
            }
        });


    }


    public void sendNotification(final String report, final String pageID) {
        // Reads the medics list once, rather than through a live listener, under
        // orgID/Users/<Medics>. It calls send for every child that has a Token, using the channel
        // injured3_<orgID>.
        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(getString(R.string.Medics));
        databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    if (postSnapshot.hasChild("Token")) {
                        String token = postSnapshot.child("Token").getValue().toString();
                        send("Alert", report, "injured3_" + AppProfileInfo.orgID, token);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only shows a toast; no medic is notified.
                Toast.makeText(ReportInjured.this, "Failed", Toast.LENGTH_LONG).show();
            }
        });
    }


    //send notifications
    public void send(String title, String message, String channel, String token) {
        // Builds a data payload and posts it through the FCM service. The message is stored under
        // both message and body.
        Log.d("token", token);

        mService = Common.getFCMService();

        //Create data payload...

        Map<String, String> content = new HashMap<>();
        content.put("title", "Alert");
        content.put("message", message);
        content.put("senderEmail", "test");
        content.put("senderName", "test");
        content.put("senderPhotoUrl", "test");
        content.put("receiverGender", "test");
        content.put("channel", channel);

        content.put("intent", "SplashMain");
        //set the sound of the notification

            content.put("sound", "notify_alert_principal.mp3");



        // Overwrites the fixed Alert title put above, so the caller's title is what gets sent.
        content.put("title",title);
        content.put("body",message);
        // The channel also goes under android_channel_id, so the same value appears under both
        // keys.
        content.put("android_channel_id",channel);


        // The token addresses a single device; sendNotification calls this once per medic.
        DataMessage dataMessage = new DataMessage(token,content );
        mService.sendMessage(dataMessage)
                .enqueue(new Callback<FCMResponse>() {
                    // Server responses, including error statuses, are not inspected; only
                    // transport failures reach onFailure.
                    @Override
                    public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<FCMResponse> call, Throwable t) {
                        Log.e("112233", String.valueOf(t.getMessage()));
                        Toast.makeText(ReportInjured.this, "Failed", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue created in onCreate.
        requestQueue.stop();
    }

    /**
     * Same 12-hour day-month-year format as the Register screen uses, stored in the Time field.
     */
    public String time(){
        //reading the current date
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        return df.format(c.getTime());
    }
    /**
     * Day stamp used as the child key under Reports, in sortable year-month-day form.
     */
    public String date(){
        //reading the current date
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }
    /**
     * Shows an info dialog with the given title and message; here it is used for the missing-input
     * case.
     */
    public void showDialog(String Title,String message){
        //show the dialog box
        LovelyInfoDialog lovelyInfoDialog = new LovelyInfoDialog(this);
        lovelyInfoDialog.setTitle(Title)
                .setMessage(message)
                .setIcon(R.drawable.reports_sample_icon)
                .setTopColorRes(R.color.colorMintDark)
                .show();
    }
}
