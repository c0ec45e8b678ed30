package com.obmetro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Home of Teacher, Student, Security, Driver and Host. Its report buttons send the same reports as
 * the floating widget, and a report chosen on the widget is sent when this screen comes up.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set by Settings_ and Settings2; copied into each report.
     */
    public static boolean flagTestMode = false, flagSchool = false;
    /**
     * Set by the floating widget for its shooter buttons.
     */
    public static boolean reportPosition = false;
    public static int btnPosition = 0;
    /**
     * Set by SendSMS: the countdown ran out / the online send failed.
     */
    public static boolean flagTimer = false, flagInternet = true;

    Button btnFirst, btnSecond, btnFire;
    String appType;
    DatabaseReference currentUserDB;
    ValueEventListener valueEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent with CLEAR_TOP by AddReportCrimeCotacts to close the app.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        DBHelper db = new DBHelper(this);
        db.getOrg();
        db.getProfileInfo();
        appType = AppProfileInfo.getAppType();

        btnFirst = findViewById(R.id.btnFirst);
        btnSecond = findViewById(R.id.btnSecond);
        btnFire = findViewById(R.id.btnFire);
        // Same labels and reports as FloatingViewService.setupUI and its buttons.
        if (appType.equals("Security")) {
            btnFirst.setText("Possible Threat! Recommending Lockdown");
            btnSecond.setVisibility(View.GONE);
        } else if (appType.equals("Driver")) {
            btnFirst.setText("Active Shooter on Bus");
            btnSecond.setText("Hijacked");
        }
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appType.equals("Security")) {
                    report(MainActivity.this, "Possible Threat! Recommending Lockdown.", "lockdown_Reports");
                } else if (appType.equals("Driver")) {
                    report(MainActivity.this, "Shots fired on my Bus.", "shooter_bus");
                } else {
                    report(MainActivity.this, "SHOTS FIRED I have visual of the shooter within 50yrds of me.", "shooter");
                }
            }
        });
        btnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appType.equals("Driver")) {
                    report(MainActivity.this, getString(R.string.firstButtonTextDriver), getString(R.string.firstButtonTypeDriver));
                } else {
                    report(MainActivity.this, "Please Help me, I need  Security.", "need-security");
                }
            }
        });
        btnFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(MainActivity.this, "Requesting for EMS.", "Medics");
            }
        });

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        AppProfileInfo.UID = user.getUid();
        currentUserDB = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(AppProfileInfo.getAppType()).child(user.getEmail().replace(".", "_DOT_"));
        valueEventListener = watchStatus(this, currentUserDB, null);

        askForWidget(this);

        // Daily reminder posted by Notification_Reciever. Reopening the app moves it a day on.
        Intent reminder = new Intent(getApplicationContext(), Notification_Reciever.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, reminder, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);

        // Sent with CLEAR_TOP by AddReportCrimeCotacts to put the app in the background.
        if (getIntent().getBooleanExtra("MIN", false)) {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startWidget(this);
        sendWidgetReport(this);
    }

    /**
     * As in Medics: any status other than "allowed" stops the widget and leaves for Restricted,
     * and "allowed" runs onAllowed when there is one. MainActivityAssess follows its user so too.
     */
    static ValueEventListener watchStatus(final Activity home, DatabaseReference userDB, final Runnable onAllowed) {
        return userDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    String status = dataSnapshot.child("Status").getValue().toString();
                    Log.d("Status User", status);
                    if (!status.equals("allowed")) {
                        try {
                            home.stopService(new Intent(home, FloatingViewService.class));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        home.startActivity(new Intent(home, Restricted.class));
                        home.finish();
                    } else if (onAllowed != null) {
                        onAllowed.run();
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

    /**
     * The widget is an overlay, which needs this permission from Android M on. Each home that
     * starts the widget (this one, ViewReports, MainActivityAssess) asks for it when created.
     */
    static void askForWidget(Activity home) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(home)) {
            home.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + home.getPackageName())));
        }
    }

    /** Starts the floating widget once the overlay permission is given. */
    static void startWidget(Activity home) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(home)) {
            home.startService(new Intent(home, FloatingViewService.class));
        }
    }

    /** A widget button stored its message and type and opened the home: send that report once. */
    static void sendWidgetReport(Activity home) {
        if (ReportSetter.getFlagSendReport()) {
            ReportSetter.setFlagSendReport(false);
            report(home, ReportSetter.getSms(), ReportSetter.getType());
        }
    }

    /**
     * Fills ReportSetter for SubmitReportFinal (online report) and SendSMS (text to the saved
     * emergency contacts), then opens both; SendSMS on top sends first.
     */
    static void report(Activity home, String msg, String type) {
        DBHelper db = new DBHelper(home);
        GPSTracker gps = new GPSTracker(home);
        String alertMessage = msg + "\n" + AppProfileInfo.name + "\nhttps://maps.google.com/maps/?q=" + gps.getLatitude() + "," + gps.getLongitude();
        new ReportSetter(alertMessage, msg, type, "NOT_ATTACHED", "NOT_ATTACHED", "NOT_ATTACHED", db.getGradeProfile());
        ReportSetter.setImage("NOT_ATTACHED");
        ReportSetter.setFlagTestMode(flagTestMode);
        ReportSetter.setSms(alertMessage);
        String numbers = "";
        for (String contact : db.getAllCotacts()) {
            String phone = contact.split("\n")[1];
            numbers = numbers.equals("") ? phone : numbers + "," + phone;
        }
        ReportSetter.setPhonNemuber(numbers);
        home.startActivity(new Intent(home, SubmitReportFinal.class));
        home.startActivity(new Intent(home, SendSMS.class));
    }

    public void btnOtherReports(View view) {
        startActivity(new Intent(MainActivity.this, OtherReports.class));
    }

    /**
     * Asks for the injured person's name, age and details, as OtherReports.inputDialog asks for
     * its message, and hands all three on. A blank one keeps ReportInjured's default.
     */
    public void btnReportInjured(View view) {
        final String[] keys = {"name", "age", "details"}, blanks = {"Not Filled", "Not Filled", "-"};
        final String[] hints = {"Name", "Age", "Details"};
        final EditText[] inputs = new EditText[keys.length];
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < keys.length; i++) {
            inputs[i] = new EditText(this);
            inputs[i].setHint(hints[i]);
            form.addView(inputs[i]);
        }
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setIcon(R.drawable.icon)
                .setTitle("Injured Person:")
                .setView(form)
                .setPositiveButton("Next", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(MainActivity.this, ReportInjured.class);
                        for (int i = 0; i < keys.length; i++) {
                            String value = inputs[i].getText().toString().trim();
                            intent.putExtra(keys[i], value.equals("") ? blanks[i] : value);
                        }
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void btnChat(View view) {
        startActivity(new Intent(MainActivity.this, Chat.class));
    }

    public void btnNotifications(View view) {
        startActivity(new Intent(MainActivity.this, Notifications_History.class));
    }

    public void btnQRCode(View view) {
        startActivity(new Intent(MainActivity.this, QRCode.class));
    }

    public void btnSettings(View view) {
        startActivity(new Intent(MainActivity.this, Settings_.class));
    }

    /**
     * Settings2 holds what Settings_ lacks for staff, such as turning test mode off.
     */
    public void btnSettings2(View view) {
        startActivity(new Intent(MainActivity.this, Settings2.class));
    }

    @Override
    protected void onDestroy() {
        if (currentUserDB != null)
            currentUserDB.removeEventListener(valueEventListener);
        super.onDestroy();
    }
}
