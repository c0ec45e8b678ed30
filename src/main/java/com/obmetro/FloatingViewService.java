/*
 * Runs a movable on-screen widget inside a foreground service so the user can raise emergency
 * reports and hear alert sounds for recent organisation notifications. onCreate inflates the
 * overlay, adds it to the window manager, attaches a Firebase listener on the organisation's
 * Notifications node and wires the touch and button handlers, and onStartCommand then promotes the
 * service to the foreground with a notification. Each button ends in report, which fills static
 * ReportSetter fields and opens the activity chosen by AppProfileInfo.appType. For Admin or
 * Principal it also runs lockdownNotify, which writes a notification record and pushes FCM
 * messages through sendAlert, sendNotificationPush and send. The code relies on shared static
 * state in AppProfileInfo, ReportSetter and MainActivity, and on the "type" value stored in
 * DBHelper, while onDestroy undoes the listener, the player and the overlay.
 */
package com.obmetro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so the expanded layout and the buttonClose view share the single
 * onClick handler near the end of the class.
 */
public class FloatingViewService extends Service implements View.OnClickListener {
    Button btnFirst, btnSecond, btnFire, btnThird;
    IFCMService mService;
    ImageView imgOpen;
    /**
     * Recomputed from the ringer mode on every child-added event: true for silent and vibrate,
     * false for normal.
     */
    boolean silentMode = false;
    /**
     * Replaced in onCreate by App.CHANNEL_ID, so onStartCommand builds its channel and
     * notification with that value once the service exists.
     */
    public static String  CHANNEL_ID = "jhfdhjdhjd45565";

    private WindowManager mWindowManager;
    private View mFloatingView;
    private View collapsedView;
    private View expandedView;
    MediaPlayer mediaPlayer;
    /**
     * Kept together with the listener so onDestroy can detach the same listener from the same
     * reference that loadLastMessage attached it to.
     */
    DatabaseReference notificationsRef;
    ChildEventListener notificationsListener;

    public FloatingViewService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because onCreate runs before onStartCommand on a new instance, and
        // onStartCommand reads the static field when it creates the channel.
        CHANNEL_ID = App.CHANNEL_ID;
        //getting the widget layout from xml using layout inflater
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        //setting the layout parameters
        final int LAYOUT_FLAG;
        // From API 26 on, apps must use TYPE_APPLICATION_OVERLAY for windows drawn over other
        // apps, and older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE lets key input pass to whatever window is underneath, while touches
        // on the widget itself still reach its listeners.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);


        //getting windows services and adding the floating view to it
        params.x = 800;
        // The same params object is captured by the touch listener and changed in place on every
        // drag, then handed back to updateViewLayout.
        params.y = 170;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // If the overlay cannot be added, the exception is only printed and setup continues with a
        // view that is not on screen, and that onDestroy leaves alone.
        try {
            mWindowManager.addView(mFloatingView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Attached once per service creation, and each attach replays the node's existing children
        // through onChildAdded before delivering new ones.
        loadLastMessage();

        //getting the collapsed and expanded view from the floating view
        collapsedView = mFloatingView.findViewById(R.id.layoutCollapsed);
        expandedView = mFloatingView.findViewById(R.id.layoutExpanded);
        //adding click listener to close button and expanded view
        btnFirst = mFloatingView.findViewById(R.id.btnFirst);
        btnSecond = mFloatingView.findViewById(R.id.btnSecond);
        btnFire = mFloatingView.findViewById(R.id.btnFire);
        btnThird = mFloatingView.findViewById(R.id.btnThird);
        imgOpen = mFloatingView.findViewById(R.id.buttonSimplifiedCodingExpanded);
        ImageView imgCollapsed = mFloatingView.findViewById(R.id.collapsed_iv);
        // The collapsed icon is drawn at 80% opacity.
        imgCollapsed.setAlpha(0.8f);
        // Both this view and the expanded layout go to this.onClick: buttonClose stops the
        // service, and tapping the expanded layout collapses it.
        mFloatingView.findViewById(R.id.buttonClose).setOnClickListener(this);
        expandedView.setOnClickListener(this);


        //adding an touchlistener to make drag movement of the floating widget
        mFloatingView.findViewById(R.id.relativeLayoutParent).setOnTouchListener(new View.OnTouchListener() {
            // A press released within 200 ms counts as a tap; anything longer is treated only as a
            // drag.
            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true for DOWN, UP and MOVE keeps the rest of the gesture coming to
                // this listener; any other action returns false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        //when the drag is starting getting the initial x and y coordinates
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap is decided by elapsed time alone, so a fast drag also counts.
                        // Example: down at 1000 ms and up at 1150 ms gives 150, which is below
                        // 200, so the widget expands.
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            // A signed-in user gets the expanded panel; with no signed-in user the
                            // SplashMain activity is opened instead.
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            if (user != null) {
                                collapsedView.setVisibility(View.GONE);
                                expandedView.setVisibility(View.VISIBLE);
                            }else {
                                Intent myIntent2 = new Intent(getApplicationContext(), SplashMain.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from a Service context rather than from an activity.
                                myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(myIntent2);
                            }
                            //react on click
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        //this code is helping the widget to move around the screen with fingers
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                return false;
            }
        });

        // Must come after the findViewById calls above, because setupUI changes the text, icons
        // and visibility of those buttons.
        setupUI();

        //setting up on click listeners for all the button on the floating view
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The MainActivity flags are cleared on every tap and set only in the Driver and
                // default branches, with btnPosition 4 or 2 marking which report was chosen,
                // before report starts an activity.
                MainActivity.reportPosition = false;
                // The stored type must be non-null, since equals is called on it; Security and
                // Driver are matched as literals while Principal is matched against a string
                // resource.
                String appType = new DBHelper(getApplicationContext()).getname("type");
                if (appType.equals("Security")) {
                    report("Possible Threat! Recommending Lockdown.", "lockdown_Reports", "", "");
                } else if (appType.equals("Driver")) {
                    MainActivity.btnPosition = 4;
                    MainActivity.reportPosition = true;
                    report("Shots fired on my Bus.", "shooter_bus", "", "");
                } else if (appType.equals(getString(R.string.Principal))) {
                    // Principal passes an empty type plus a receiver and title from resources.
                    // report uses those two only when AppProfileInfo.appType is Admin or
                    // Principal, which is a separate value from this stored type.
                    report(getString(R.string.principalFirstButtonText), "", getString(R.string.principalFirstRec), getString(R.string.principalFirstButton));
                } else {
                    MainActivity.reportPosition = true;
                    MainActivity.btnPosition = 2;
                    report("SHOTS FIRED I have visual of the shooter within 50yrds of me.", "shooter", "", "");
                }
            }
        });
        btnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.reportPosition = false;
                String appType = new DBHelper(getApplicationContext()).getname("type");
                // Security never reaches this handler through the UI, because setupUI hides this
                // button for that type.
                if (appType.equals("Driver")) {
                    MainActivity.reportPosition = true;
                    MainActivity.btnPosition = 1;
                    report(getString(R.string.firstButtonTextDriver), getString(R.string.firstButtonTypeDriver), "", "");
                } else if (appType.equals(getString(R.string.Principal))) {
                    report(getString(R.string.principalSecondButtonText), "", getString(R.string.principalSecondRec), getString(R.string.principalSecondButton));
                } else {
                    report("Please Help me, I need  Security.", "need-security", "", "");
                }
            }
        });
        btnFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.reportPosition = false;
                // The same EMS report is sent whatever the stored type is.
                report("Requesting for EMS.", "Medics", "", "");
            }
        });
        btnThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.reportPosition = false;
                String appType = new DBHelper(getApplicationContext()).getname("type");
                if (appType.equals(getString(R.string.Principal))) {
                    // The Principal's third button passes a literal title instead of a resource.
                    report(getString(R.string.principalThirdButtonText), "", getString(R.string.principalThirdRec), "Lockdown Lockdown Lockdown");
                } else {
                    report("Requesting for Fire Rescue.", "Fire", "", "");
                }
            }
        });
        imgOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent2 = new Intent(getApplicationContext(), SplashMain.class);
                myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent2);
            }
        });
        // Unlike buttonClose, this only collapses the panel and leaves the service running.
        mFloatingView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
            }
        });
        mFloatingView.findViewById(R.id.imgHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent2;
                // Maps the profile type to a home activity. The same mapping is repeated in report
                // and onStartCommand, so a new type has to be added in all three places.
                if (AppProfileInfo.appType.equals("Parent")) {
                    AppProfileInfo.setAppType("Parent");
                    myIntent2 = new Intent(getApplicationContext(), MainActivityParentsApp.class);
                } else if (AppProfileInfo.appType.equals("Medics")) {
                    myIntent2 = new Intent(getApplicationContext(), Medics.class);

                } else if (AppProfileInfo.appType.equals("Admin") || AppProfileInfo.appType.equals("Principal")) {
                    myIntent2 = new Intent(getApplicationContext(), ViewReports.class);
                } else if (AppProfileInfo.appType.equals("Assess_and_assist")) {
                    myIntent2 = new Intent(getApplicationContext(), MainActivityAssess.class);
                } else {
                    myIntent2 = new Intent(getApplicationContext(), MainActivity.class);
                }
                myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent2);
            }
        });
    }

    /**
     * Relabels the panel for the stored type. Security hides the second button, Driver swaps both
     * icons, Principal clears all icons and shows the third button, and every other type keeps the
     * layout defaults.
     */
    public void setupUI() {
        String appType = new DBHelper(this).getname("type");
        if (appType.equals("Security")) {
            btnFirst.setText("Possible Threat! Recommending Lockdown");
            Drawable top = getResources().getDrawable(R.drawable.rsc_lockdown);
            btnFirst.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            btnSecond.setVisibility(View.GONE);
        } else if (appType.equals("Driver")) {
            btnFirst.setText("Active Shooter on Bus");
            Drawable top = getResources().getDrawable(R.drawable.rsc_bus_shooting);
            btnFirst.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            btnSecond.setText("Hijacked");
            top = getResources().getDrawable(R.drawable.rsc_bus_hijacked);
            btnSecond.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        } else if (appType.equals(getString(R.string.Principal))) {
            btnFirst.setText(getString(R.string.principalFirstButton));
            btnSecond.setText(getString(R.string.principalSecondButton));
            btnThird.setText(getString(R.string.principalThirdButton));
            btnFirst.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            btnSecond.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            btnThird.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            btnThird.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens for notifications of the current organisation and plays a local alert sound for
     * recent ones aimed at this app type. It is called from onCreate, so a listener is attached
     * each time the service is created; onDestroy removes it.
     */
    public void loadLastMessage() {
        // Final so the listener callback can read the stored type and alert key long after this
        // method returns.
        final DBHelper db = new DBHelper(this);
        // The path is built from orgID when the listener is attached, so a later change to orgID
        // does not move the listener.
        DatabaseReference databaseRef2 = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID + "/Notifications");
        Log.d("Database address", databaseRef2.toString());
        notificationsRef = databaseRef2;
        // Because existing children are replayed on attach, the five-minute window and the
        // alert-key check below are what stop old notifications from sounding again.
        notificationsListener = databaseRef2.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Ringer modes other than the three listed leave silentMode at its previous value.
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        silentMode = true;
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        silentMode = false;
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        silentMode = true;
                        break;
                }
                try {

                    String key = dataSnapshot.getKey();
                    // A missing Title, Message or Time child makes getValue return null, and the
                    // toString call throws into the catch below, so that notification is skipped.
                    String title = dataSnapshot.child("Title").getValue().toString();
                    String message = dataSnapshot.child("Message").getValue().toString();
                    String time = dataSnapshot.child("Time").getValue().toString();
                    if (dataSnapshot.hasChild("Apps")) {
                        // Newlines become commas and the list is wrapped in parentheses before a
                        // substring test against the stored type. Example: "Teacher\nSecurity"
                        // becomes "(Teacher,Security)", which contains "Security"; the
                        // space-separated list written by lockdownNotify matches the same way.
                        String apps = "(" + dataSnapshot.child("Apps").getValue().toString().replace("\n", ",") + ")";
                        if (apps.contains(db.getname("type"))) {
                            Log.d("key", key);
                            // The first space-separated token is the dd-MM-yyyy day, so only
                            // notifications stamped with today's date go on to the full parse.
                            String[] timeMain = time.split(" ");
                            String[] timeNow = time().split(" ");
                            Date maindate;
                            long miliMain;
                            Date toDate;
                            long miliTwo;
                            if (timeMain[0].equals(timeNow[0])) {
                                //calculating difference in milliseconds
                                maindate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse(time);
                                miliMain = maindate.getTime();
                                toDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse(FloatingViewService.this.time());
                                miliTwo = toDate.getTime();
                                if ((miliTwo - miliMain) < 5 * 60 * 1000) {//only alerts from the last 5 minutes
                                    // Message kinds are tested by substring in this order and only
                                    // the first match acts; the test and fire-drill texts are
                                    // recognised only in this Apps branch.
                                    if (message.contains("Lockdown lockdown")) {
                                        // A key equal to the one returned by getAlertKey is
                                        // ignored; otherwise the key is recorded with
                                        // insertMessage, so a replay of the same notification is
                                        // not handled twice.
                                        if (!db.getAlertKey().equals(key)) {
                                            // The sound plays only while the ringer is silent or
                                            // vibrate, but the key is recorded whatever the mode.
                                            if (silentMode == true) {
                                                playSound(R.raw.lockdown);//starting the suggested alert sound
                                            }
                                            db.insertMessage(key);
                                        }
                                    } else if (message.contains("perimeter lock-down has been issued")) {
                                        if (!db.getAlertKey().equals(key)) {
                                            if (silentMode == true) {
                                                playSound(R.raw.perimeter_lockdown);
                                            }
                                            db.insertMessage(key);
                                        }
                                    } else if (message.contains("lock in has been issued")) {
                                        if (!db.getAlertKey().equals(key)) {
                                            if (silentMode == true) {
                                                playSound(R.raw.lockin);
                                            }
                                            db.insertMessage(key);
                                        }
                                    } else if (message.contains("this is a test of your inner school safety app")) {
                                        if (!db.getAlertKey().equals(key)) {
                                            if (silentMode == true) {
                                                playSound(R.raw.test);
                                            }
                                            db.insertMessage(key);
                                        }
                                    } else if (message.contains("Fire Safety Drill in campus")) {
                                        if (!db.getAlertKey().equals(key)) {
                                            if (silentMode == true) {
                                                playSound(R.raw.firedril);
                                            }
                                            db.insertMessage(key);
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        // Notifications without an Apps child apply to every type, skip the
                        // same-day check and go straight to the five-minute comparison, and only
                        // three message kinds are recognised here.
                        Date maindate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse(time);
                        long miliMain = maindate.getTime();
                        Date toDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse(time());
                        long miliTwo = toDate.getTime();
                        if ((miliTwo - miliMain) < 5 * 60 * 1000) {//only alerts from the last 5 minutes
                            if (message.contains("Lockdown lockdown")) {
                                if (!db.getAlertKey().equals(key)) {
                                    if (silentMode == true) {
                                        playSound(R.raw.lockdown);//starting the suggested alert sound
                                    }
                                    db.insertMessage(key);
                                }
                            } else if (message.contains("perimeter lock-down has been issued")) {
                                if (!db.getAlertKey().equals(key)) {
                                    if (silentMode == true) {
                                        playSound(R.raw.perimeter_lockdown);
                                    }
                                    db.insertMessage(key);
                                }
                            } else if (message.contains("lock in has been issued")) {
                                if (!db.getAlertKey().equals(key)) {
                                    if (silentMode == true) {
                                        playSound(R.raw.lockin);
                                    }
                                    db.insertMessage(key);
                                }
                            }
                        }
                    }


                } catch (Exception ex) {

                    // Parse failures and missing children end up here, so one bad record is logged
                    // and the listener keeps running for the next one.
                    ex.printStackTrace();
                }
            }

            // Only additions trigger alerts; changes, removals, moves and cancellation are
            // ignored.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * A new MediaPlayer is created for every sound and released when it ends, and the field keeps
     * only the latest one.
     */
    public void playSound(int sound) {
        mediaPlayer = MediaPlayer.create(getApplicationContext(), sound);
        // The player releases itself when playback finishes, and onDestroy also releases whichever
        // player the field still refers to.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }

    /**
     * Sets the shared ReportSetter state and collapses the panel before starting the activity for
     * the profile type. Only the Admin and Principal path uses title and reciever, through
     * lockdownNotify.
     */
    public void report(String msg, String type, String reciever, String title) {
        ReportSetter.setUpdateLiveLocation(true);
        collapsedView.setVisibility(View.VISIBLE);
        expandedView.setVisibility(View.GONE);
        ReportSetter.setSms(msg);
        ReportSetter.setType(type);
        ReportSetter.setFlagSendReport(true);
        Intent myIntent2;
        if (AppProfileInfo.appType.equals("Parent")) {
            AppProfileInfo.setAppType("Parent");
            myIntent2 = new Intent(getApplicationContext(), MainActivityParentsApp.class);
        } else if (AppProfileInfo.appType.equals("Medics")) {
            myIntent2 = new Intent(getApplicationContext(), Medics.class);

        } else if (AppProfileInfo.appType.equals("Admin") || AppProfileInfo.appType.equals("Principal")) {
            lockdownNotify(title, msg, reciever);
            myIntent2 = new Intent(getApplicationContext(), ViewReports.class);
        } else if (AppProfileInfo.appType.equals("Assess_and_assist")) {
            myIntent2 = new Intent(getApplicationContext(), MainActivityAssess.class);
        } else {
            myIntent2 = new Intent(getApplicationContext(), MainActivity.class);
        }
        myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent2);
    }

    /**
     * "Security" pushes to Security users only; any other value pushes to all eight user groups,
     * Security included.
     */
    public void sendAlert(String title, String msg, String apps) {
        if (apps.equals("Security")) {
            sendNotificationPush(title, msg, "Security");
        } else {
            //all
            sendNotificationPush(title, msg, "Teacher");
            sendNotificationPush(title, msg, "Admin");
            sendNotificationPush(title, msg, "Security");
            sendNotificationPush(title, msg, "Student");
            sendNotificationPush(title, msg, "Driver");
            sendNotificationPush(title, msg, "Medics");
            sendNotificationPush(title, msg, "Assess_and_assist");
            sendNotificationPush(title, msg, "Principal");
        }
    }

    /**
     * Reads Users/<app> under the organisation once. Every child with a Token gets a push, and the
     * channel is chosen by message substring and suffixed with orgID; for example, a lock-in
     * message in organisation X goes to channel "lockin3_X".
     */
    public void sendNotificationPush(String title, final String message, String app) {
        DatabaseReference databaseRef2 = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(app);
        databaseRef2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // Users with no Token child are skipped without error.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    if (postSnapshot.hasChild("Token")) {
                        String token = postSnapshot.child("Token").getValue().toString();
                        if (message.contains("perimeter lock-down has been issued")) {
                            send(title, message, "prelockdown3_" + AppProfileInfo.orgID, token);
                        } else if (message.contains("lock in has been issued")) {
                            send(title, message, "lockin3_" + AppProfileInfo.orgID, token);
                        } else if (message.contains("Lockdown lockdown")) {
                            send(title, message, "lockdown3_" + AppProfileInfo.orgID, token);
                        } else {
                            send(title, message, "notify3_" + AppProfileInfo.orgID, token);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Builds the FCM data payload and enqueues it asynchronously. The second put of "title"
     * replaces "Alert", since a HashMap keeps one value per key, and the channel goes under both
     * "channel" and "android_channel_id".
     */
    public void send(String title, String message, String channel, String token) {
        Log.d("token", token);
        // The service is fetched again from Common on every send and stored in the field.
        mService = Common.getFCMService();
        Map<String, String> content = new HashMap<>();
        content.put("title", "Alert");
        content.put("message", message);
        content.put("senderEmail", "test");
        content.put("senderName", "test");
        content.put("senderPhotoUrl", "test");
        content.put("receiverGender", "test");
        content.put("channel", channel);
        content.put("intent", "SplashMain");
        content.put("sound", "notify_alert_principal.mp3");

        content.put("title", title);
        content.put("body", message);
        content.put("android_channel_id", channel);


        DataMessage dataMessage = new DataMessage(token, content);
        // A successful response is ignored; a network failure is logged and shown as a "Failed"
        // toast.
        mService.sendMessage(dataMessage).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {
                Log.e("112233", String.valueOf(t.getMessage()));
                Toast.makeText(FloatingViewService.this, "Failed", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Writes a notification under a key generated by push() to the same node that loadLastMessage
     * listens on, so this device's listener also receives it when its type is listed. A reciever
     * of "all" targets every group; any other value, including empty, targets Security only.
     * Pushes are sent before the write completes, and SendAlerts2 opens only after the write
     * succeeds.
     */
    public void lockdownNotify(String title, String message, final String reciever) {
        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID() + "/Notifications");
        String UID = databaseRef.push().getKey();
        Map newPort = new HashMap();
        newPort.put("Title", title);
        newPort.put("Message", message);
        newPort.put("Time", time());

        // Space-separated list, matched by substring against the stored type in loadLastMessage.
        String apps = "Teacher Student Security Driver Assess_and_assist Principal Admin Medics";
        if (reciever.equals("all")) {
            sendAlert(title, message, "all");
        } else {
            apps = "Security";
            sendAlert(title, message, "Security");
        }
        newPort.put("Apps", apps);
        databaseRef.child(UID).setValue(newPort).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Intent myIntent2 = new Intent(getApplicationContext(), SendAlerts2.class);
                myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent2);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();

            }
        });
    }


    /**
     * Builds a maps query URL from the GPSTracker's current latitude and longitude.
     */
    public String createMapLink() {
        GPSTracker gps = new GPSTracker(FloatingViewService.this);
        return "https://maps.google.com/maps/?q=" + gps.getLatitude() + "," + gps.getLongitude();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // notificationsRef is non-null whenever the listener is, since loadLastMessage sets both
        // together.
        if (notificationsListener != null) notificationsRef.removeEventListener(notificationsListener);
        if (mediaPlayer != null) mediaPlayer.release();
        // Removed only if the view has a parent, which covers the case where addView failed in
        // onCreate.
        if (mFloatingView != null && mFloatingView.getParent() != null) mWindowManager.removeView(mFloatingView);
    }

    @Override
    public void onClick(View view) {
        // Only the expanded layout and buttonClose are registered with this handler, so no other
        // ids reach this switch.
        switch (view.getId()) {
            case R.id.layoutExpanded:
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
                break;
            case R.id.buttonClose:
                stopSelf();
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from API 26. This one has high importance, no sound and
        // no badge, and recreating an existing channel id does not change its importance or sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH); //Set the importance level
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent notificationIntent;
        // This routing matches the imgHome handler and report, so tapping the notification opens
        // the same home activity.
        if (AppProfileInfo.appType.equals("Parent")) {
            AppProfileInfo.setAppType("Parent");
            notificationIntent = new Intent(getApplicationContext(), MainActivityParentsApp.class);
        } else if (AppProfileInfo.appType.equals("Medics")) {
            notificationIntent = new Intent(getApplicationContext(), Medics.class);
        } else if (AppProfileInfo.appType.equals("Admin") || AppProfileInfo.appType.equals("Principal")) {
            notificationIntent = new Intent(getApplicationContext(), ViewReports.class);
        } else if (AppProfileInfo.appType.equals("Assess_and_assist")) {
            notificationIntent = new Intent(getApplicationContext(), MainActivityAssess.class);
        } else {
            notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        }

        // Request code 0 and no extras, so every start builds the same PendingIntent for the
        // chosen activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(null)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                .setContentIntent(pendingIntent).build();
        // Notification id 1 keeps the service in the foreground; START_STICKY asks the system to
        // recreate the service after it is killed, and onCreate then attaches the listener again.
        startForeground(1, notification);
        return START_STICKY;
    }

    /**
     * Returns the current local time in the same "dd-MM-yyyy HH:mm:ss" pattern that
     * loadLastMessage parses and lockdownNotify stores as Time, and also prints it to standard
     * output.
     */
    public String time() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return df.format(c.getTime());
    }
}
