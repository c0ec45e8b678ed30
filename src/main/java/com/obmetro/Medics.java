/*
 * Shows the medics' injury reports for one day at a time, read from Firebase under the
 * organisation's medics path, with a day list in a bottom sheet and counts drawn as dots on a body
 * diagram. onCreate finds the views, wires the sheet and its toggle, and watches the signed-in
 * user's Status; only "allowed" leads on to loadSearchResults. That method lists each day under
 * Reports with its report count and, while reloadReports is on, calls loadMedicsReports for the
 * day held in the static key. The day's reports are packed into delimited strings in
 * mainArrayList, which filterRecord dedupes, filters, splits back into list rows and tallies by
 * body part. All Firebase listeners are kept in fields so they can be removed before re-adding and
 * in onDestroy.
 */
package com.obmetro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;
import com.yarolegovich.lovelydialog.LovelyProgressDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class Medics extends AppCompatActivity {

    LovelyProgressDialog lovelyProgressDialog;
    StorageReference mstorage;
    ProgressDialog progressDialog;
/**
 * One ToggleButton and one count label per body part; hideAllDots and showDot show or hide each
 * pair together.
 */
ToggleButton tglLeftHand,tglLeftArm,tglLeftLeg,tglLeftFoot,tglRightArm,tglRightFoot,tglRightHand,tglRightLeg,tglHead,tglChest,tglStomach;
TextView txtLeftHand,txtLeftArm,txtLeftLeg,txtLeftFoot,txtRightArm,txtRightFoot,txtRightHand, txtRightLeg, txtHead, txtChest, txtStomach,txtNameOfPerson,txtAgeOfPerson,txtSchool,txtReportedBy,txtTitleDescMan,txtTitleMan,txtTitleMain;
/**
 * Per-part tallies that filterRecord resets to zero and recounts on every call; totalReportsMain
 * and todayReportsMain are only ever increased in this class.
 */
int leftHand,leftArm,leftLeg,leftFoot,rightArm,rightFoot,rightHand, rightLeg, head, chest, stomach,totalReports,totalReportsMain,todayReportsMain;
Button btnRemove,btnDismis;
/**
 * Static, so the report adapters can turn them off. Each screen turns them on again in onCreate,
 * and each reload of the day's reports turns reloadImage on.
 */
public static Boolean reloadReports = true,reloadImage = true;

    private BottomSheetBehavior mBottomSheetBehavior;
    ToggleButton switch2;
    Context context;
    String app_path_name,app_name_spaces;
    private DatabaseReference databaseRef;
    /**
     * The listeners this screen attaches, so each is removed before it is added again and all of
     * them when the screen is destroyed: the user's status, the report days, each day's count and
     * the shown day's reports.
     */
    private DatabaseReference currentUserDB, dayRef;
    private ValueEventListener statusListener, reportsListener, dayListener;
    private final Map<DatabaseReference, ValueEventListener> dateListeners = new HashMap<>();
    SearchView edtSearch;
    ArrayList<String> list=new ArrayList<>();
    ArrayList<String> lstData=new ArrayList<>();
    ArrayList<String> listKeys=new ArrayList<>();

    TextView mTextViewState;

    RecyclerView recyclerView;

    GPSTracker gps;
    RecyclerView recyclerView2;

    TextView txtScreen;

    /**
     * Static lists handed to the report adapters, which keep the list itself, so each refresh
     * clears and refills the same instance before calling notifyDataSetChanged.
     */
    static final List<Report_setter> report_setters = new ArrayList<>();
    static final List<Date_Report_setter> date_report_settersList = new ArrayList<>();
 /**
  * mainArrayList holds one delimited record per report of the shown day; mainArrayList2 holds one
  * "date.,.,.,weekday.,.,.,count" entry per day node.
  */
 static   ArrayList<String> mainArrayList= new ArrayList<>();
 static   ArrayList<String> mainArrayList2= new ArrayList<>();
    ArrayList<String> filterArrayList= new ArrayList<>();
    ArrayList<String> filterArrayList2= new ArrayList<>();
    /**
     * The day node that loadMedicsReports reads; set in the Reports loop of loadSearchResults just
     * before that call.
     */
    public static String key="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medics);

        // defineItems must run first: every view field used below is null until it has looked them
        // up.
        defineItems();
        reloadReports = reloadImage = true;
        app_name_spaces=AppProfileInfo.orgName;
        app_path_name=AppProfileInfo.orgID;


        Toolbar toolbar= findViewById(R.id.AEC_toolbar);
        setSupportActionBar(toolbar);


        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // stackFromEnd starts the report list's layout from its last item, so the view opens at
        // the bottom of the list.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);


        recyclerView2.setHasFixedSize(true);
        // Both branches set a two-column grid, so the day list has two columns whether or not
        // txtScreen reads "tablet".
        if(txtScreen.getText().toString().equals("tablet")){
            recyclerView2.setLayoutManager(new GridLayoutManager(this,2));

        }else {
            recyclerView2.setLayoutManager(new GridLayoutManager(this,2));

        }

        mTextViewState.setText("All Reports");
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              filterRecord("");
            }
        });

        edtSearch.setFocusableInTouchMode(true);

            View bottomSheet = findViewById(R.id.bottom_sheet);
            btnDismis = findViewById(R.id.btnDismis);
            mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        switch2 = findViewById(R.id.switch2);

        // The toggle and the sheet drive each other: checking the toggle expands the sheet, and
        // the callback below sets the toggle whenever the sheet settles expanded or collapsed.
        // This also covers a drag by the user. setChecked with the current value fires no change,
        // so the two do not keep triggering each other.
        switch2.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(switch2.isChecked()){
                      mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    }else{

                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    }
                }
            });

            mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_HIDDEN:
                            btnDismis.setVisibility(View.GONE);
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED: {
                            btnDismis.setVisibility(View.VISIBLE);
                            switch2.setChecked(true);

                        }
                        break;
                        case BottomSheetBehavior.STATE_COLLAPSED: {
                            btnDismis.setVisibility(View.GONE);
                            switch2.setChecked(false);

                        }
                        break;
                        case BottomSheetBehavior.STATE_DRAGGING:

                            break;
                        case BottomSheetBehavior.STATE_SETTLING:
                            break;
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            });
            btnDismis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                }
            });



        FirebaseAuth firAuth= FirebaseAuth.getInstance();
        FirebaseUser user= firAuth.getCurrentUser();

                // With nobody signed in, the screen hands over to Login and finishes without
                // attaching any listener, so the null checks in onDestroy skip them.
                if(user==null){
                    startActivity(new Intent(this, Login.class));
                    finish();
                }else {
                    currentUserDB = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(AppProfileInfo.getAppType()).child(firAuth.getCurrentUser().getEmail().replace(".","_DOT_"));
                    statusListener = currentUserDB.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try{
                                // A user node with no Status child makes getValue() return null,
                                // and toString() throws; the catch below logs it and the screen
                                // loads nothing.
                                String status=dataSnapshot.child("Status").getValue().toString();
                                Log.d("Status User",status);

                                // Any status other than "allowed" stops the floating service and
                                // leaves for Restricted. The listener stays attached until the
                                // screen is destroyed, so a later status change also takes effect.
                                if(!status.equals("allowed")){
                                    try{
                                        stopService(new Intent(Medics.this, FloatingViewService.class));

                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }

                                    Intent intent=new Intent(Medics.this,Restricted.class);
                                    startActivity(intent);
                                    finish();
                                }else {
                                    // Runs on every change to the user node while the status stays
                                    // "allowed", so loadSearchResults re-attaches its Reports
                                    // listener each time.
                                    loadSearchResults();

                                }
                            }catch (Exception ex){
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_assessment, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, handled or not, returns true, so the menu event is always treated as
        // consumed.
        int id=item.getItemId();

        if (id==R.id.btnAlert){
            startActivity(new Intent(Medics.this,SendAlerts2.class));


        }
        else if(id==R.id.btnChat){
            startActivity((new Intent(Medics.this,Chat.class)));


        }
        else if(id==R.id.profile){
            startActivity((new Intent(Medics.this,Profile.class)));


        }


        return true;
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet; only a second press with the sheet collapsed
        // leaves the screen.
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Lists every day node under Reports and, per day, attaches a count listener that feeds
     * mainArrayList2 and redraws the day list. When there is no network it shows an error dialog
     * and attaches nothing.
     */
    public void loadSearchResults(){
        if(isNetworkAvailable()){
            lovelyProgressDialog.setCancelable(false)
                    .setIcon(R.drawable.reports_sample_icon)
                    .setTitle("Loading Reports")
                    .setMessage("Please Wait")
                    .setTopColorRes(R.color.colorFlowerDark)
                    .show();

            // The previous Reports listener is removed before databaseRef is replaced, otherwise
            // each call would stack one more listener on the node.
            if (reportsListener != null) databaseRef.removeEventListener(reportsListener);
            // getRef() on the ordered query gives back the plain reference, so the orderByValue
            // has no effect on what is listened to.
            databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()+"/"+getString(R.string.medicsLink)+"/Reports").orderByValue().getRef();

            reportsListener = databaseRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Rebuilt on every change of the Reports node, with a fresh count listener
                    // for each day in place of the last pass's.
                    mainArrayList2.clear();
                    removeDateListeners();


                    for (DataSnapshot postSnapShot : dataSnapshot.getChildren()){
                        final String key = postSnapShot.getKey();
                        // One-element arrays let the anonymous listener below write these values,
                        // since Java lambdas and inner classes can only capture effectively final
                        // locals.
                        final long[]  num = {0};
                        final String[] finalDay = {""};

                        // Each pass overwrites Medics.key, so after the loop it holds the last day
                        // the snapshot lists, or today's date from date() when that last key
                        // contains it; loadMedicsReports then opens that day.
                        if (key.contains(date())){
                            Medics.key=date();
                        }else {

                            Medics.key=key;
                        }

                        try{
                            DatabaseReference dbRefDate = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()+"/"+getString(R.string.medicsLink)+"/Reports").child(key).getRef();
                            // Each count listener is stored under its reference so
                            // removeDateListeners can detach it on the next rebuild or in
                            // onDestroy.
                            dateListeners.put(dbRefDate, dbRefDate.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    // The day's count is its number of direct children, one per
                                    // report.
                                    num[0] = dataSnapshot.getChildrenCount();
                                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                                    Date dt1=null;
                                    try {
                                        // Day keys are read as yyyy-MM-dd. The weekday comes from
                                        // the "EEEE" pattern, so a key falling on a Monday gives
                                        // "Monday" in the default locale.
                                        dt1 = format1.parse(key);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    DateFormat format2 = new SimpleDateFormat("EEEE");
                                    finalDay[0] = format2.format(dt1);

                                    // e.g. a Monday key with 3 reports becomes
                                    // "<key>.,.,.,Monday.,.,.,3"; the contains check keeps an
                                    // identical entry from being added twice.
                                    String allRecord = key + ".,.,.," + finalDay[0] + ".,.,.," + num[0];
                                    if(!mainArrayList2.contains(allRecord)){
                                        mainArrayList2.add(allRecord);
                                    }
                                    Log.d("Count Objects",mainArrayList2.size()+"");
                                    // Called once per day as each count arrives, so the day list
                                    // is rebuilt and re-sorted after each callback.
                                    showKeyData();

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            }));

                        }catch (Exception e){
                            lovelyProgressDialog.dismiss();

                        }


                    }
                    // Reports for a day load only while reloadReports is on; the adapters can turn
                    // it off (see the field's comment).
                    if(reloadReports){
                        loadMedicsReports();

                    }
                    // Dismissed once the loop has attached the listeners; the per-day counts
                    // arrive later in their own callbacks.
                    lovelyProgressDialog.dismiss();

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    lovelyProgressDialog.dismiss();
                }
            });

        }else {
            // With no network only an error dialog is shown, and any Reports listener already
            // attached stays in place.
            lovelyProgressDialog.dismiss();
            showDialog("Network Error","No Internet Connection");
        }
    }
    /**
     * Rebuilds the day list from mainArrayList2: binds a new adapter to the static list, empties
     * it, then refills it with one Date_Report_setter per entry.
     */
    public void showKeyData(){

        DateReportRecyclerAdapter adapter1 = new DateReportRecyclerAdapter(this, date_report_settersList);
        recyclerView2.setAdapter(adapter1);

        date_report_settersList.clear();

        // Sorts mainArrayList2 in place, newest date first (each entry starts with its yyyy-MM-dd
        // key), and filterArrayList2 then refers to that same list.
        Collections.sort(mainArrayList2, Collections.reverseOrder());
        filterArrayList2=mainArrayList2;

        for (String alldata:filterArrayList2){
            // Each entry yields date, weekday and count at indexes 0, 1 and 2 in the order written
            // in loadSearchResults.
            String[] separated = alldata.split(".,.,.,");

            String date = separated[0];
            String day = separated[1];
            String count = separated[2];
            Date_Report_setter dateReport = new Date_Report_setter( date, day , count);
            date_report_settersList.add(dateReport);
        }
        // A single notify after the loop covers every row added above.
        adapter1.notifyDataSetChanged();



    }
    /**
     * Looks up every view field and creates the dialogs, GPSTracker and storage reference;
     * onCreate calls it before any of them is used.
     */
    public void defineItems(){
        lovelyProgressDialog = new LovelyProgressDialog(this);

        context= this;
        progressDialog=new ProgressDialog(this);

        recyclerView= findViewById(R.id.recyclerView1);
        recyclerView2= findViewById(R.id.recyclerView2);
        txtScreen= findViewById(R.id.txtScreen);


        mTextViewState = findViewById(R.id.txtMessage);

        tglLeftHand = findViewById(R.id.tglLeftHand);
        tglLeftArm = findViewById(R.id.tglLeftArm);
        tglLeftLeg = findViewById(R.id.tglLeftLeg);
        tglLeftFoot = findViewById(R.id.tglLeftFoot);
        tglRightArm = findViewById(R.id.tglRightArm);
        tglRightFoot = findViewById(R.id.tglRightFoot);
        tglRightHand = findViewById(R.id.tglRightHand);
        tglRightLeg = findViewById(R.id.tglRightLeg);
        tglHead = findViewById(R.id.tglHead);
        tglChest = findViewById(R.id.tglChest);
        tglStomach = findViewById(R.id.tglStomach);


        txtLeftHand = findViewById(R.id.txtHandLeft);
        txtLeftArm = findViewById(R.id.txtArmLeft);
        txtLeftLeg = findViewById(R.id.txtLegLeft);
        txtLeftFoot = findViewById(R.id.txtLeftFoot);

        txtRightArm = findViewById(R.id.txtArmRight);
        txtRightFoot = findViewById(R.id.txtFootRight);
        txtRightHand = findViewById(R.id.txtHandRight);
        txtRightLeg = findViewById(R.id.txtLegRight);

        txtHead = findViewById(R.id.txtHead);
        txtChest = findViewById(R.id.txtChest);
        txtStomach = findViewById(R.id.txtStomach);

        txtNameOfPerson = findViewById(R.id.txtName);
        txtAgeOfPerson = findViewById(R.id.txtAge);
        txtSchool= findViewById(R.id.txtSchool);
        txtReportedBy = findViewById(R.id.txtReportedBy);
        btnRemove= findViewById(R.id.btnReport);
        txtTitleDescMan = findViewById(R.id.txtTitleDetails);
        txtTitleMan= findViewById(R.id.txtTitle);
        txtTitleMain= findViewById(R.id.txtTitleMain);

        edtSearch= findViewById(R.id.edtSearch);


      gps=new GPSTracker(this);

        mstorage = FirebaseStorage.getInstance().getReference();

    }



    public void newReport(View view){

    }
    public void viewAllSeen(View view){

    }

    /**
     * Hides every dot and count label; filterRecord calls it first so only parts counted in the
     * current pass reappear.
     */
    public void hideAllDots() {


        tglStomach.setVisibility(View.INVISIBLE);
        tglHead.setVisibility(View.INVISIBLE);
        tglLeftArm.setVisibility(View.INVISIBLE);
        tglChest.setVisibility(View.INVISIBLE);
        tglLeftHand.setVisibility(View.INVISIBLE);
        tglLeftLeg.setVisibility(View.INVISIBLE);
        tglRightArm.setVisibility(View.INVISIBLE);
        tglRightFoot.setVisibility(View.INVISIBLE);
        tglRightHand.setVisibility(View.INVISIBLE);
        tglRightLeg.setVisibility(View.INVISIBLE);
        tglLeftFoot.setVisibility(View.INVISIBLE);

        txtStomach.setVisibility(View.INVISIBLE);
        txtHead.setVisibility(View.INVISIBLE);
        txtLeftArm.setVisibility(View.INVISIBLE);
        txtChest.setVisibility(View.INVISIBLE);
        txtLeftHand.setVisibility(View.INVISIBLE);
        txtLeftLeg.setVisibility(View.INVISIBLE);
        txtRightArm.setVisibility(View.INVISIBLE);
        txtRightFoot.setVisibility(View.INVISIBLE);
        txtRightHand.setVisibility(View.INVISIBLE);
        txtRightLeg.setVisibility(View.INVISIBLE);
        txtLeftFoot.setVisibility(View.INVISIBLE);

    }

    public void showDot(ToggleButton tglButton, TextView textView){
        tglButton.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows an info dialog with the reports icon and the given title and message.
     */
    public void showDialog(String Title, String message){
        LovelyInfoDialog lovelyInfoDialog= new LovelyInfoDialog(this);
        lovelyInfoDialog.setTitle(Title)
                .setMessage(message)
                .setIcon(R.drawable.reports_sample_icon)
                .setTopColorRes(R.color.colorMintDark)
                .show();

    }


    /**
     * Returns true whenever getActiveNetworkInfo reports a network, without reading its connected
     * state.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }


    /**
     * Loads every report under Reports/<key>, packs each into one delimited string in
     * mainArrayList and redraws the list and body counts through filterRecord("").
     */
    public void loadMedicsReports(){
        if(isNetworkAvailable()){
            // Dismissing first replaces any progress dialog loadSearchResults left showing with
            // this one.
            lovelyProgressDialog.dismiss();
lovelyProgressDialog.setCancelable(false)
        .setIcon(R.drawable.reports_sample_icon)
        .setTitle("Loading Reports")
        .setMessage("Please Wait")
        .setTopColorRes(R.color.colorFlowerDark)
        .show();

            // Collapses the day sheet so the newly loaded day's list is in view.
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


            // Loads the reports under the date held in Medics.key, which loadSearchResults sets
            // before calling here, in place of the day loaded before.
            if (dayListener != null) dayRef.removeEventListener(dayListener);
            dayRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()+"/"+getString(R.string.medicsLink)+"/Reports/"+key).orderByValue().getRef();
            txtTitleMain.setText(key);
            txtTitleMan.setText(key+" Reports");
            // Hides the "View All" button and the details panel, which belong to a filtered or
            // selected view, not to a fresh load.
            btnRemove.setVisibility(View.INVISIBLE);
            txtTitleDescMan.setVisibility(View.GONE);
            findViewById(R.id.layoutDetails).setVisibility(View.GONE);
            dayListener = dayRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d("Starting Time",times());
                    // Cleared on every change so the day's reports are rebuilt from the snapshot,
                    // not appended to the last pass.
                    mainArrayList.clear();

                    for (DataSnapshot postSnapShot : dataSnapshot.getChildren()){
                        try {
                            // This local key is the report's own id and hides the static
                            // Medics.key inside this loop.
                            String key = postSnapShot.getKey();

                            // Each of these twelve children is required: if any is missing,
                            // getValue() returns null, toString() throws, and the catch below
                            // skips the whole report.
                            String Name = postSnapShot.child("Name").getValue().toString();
                            String App1 = postSnapShot.child("App").getValue().toString();
                            String email = postSnapShot.child("Email").getValue().toString();
                            String UserID = postSnapShot.child("UserID").getValue().toString();
                            String Lat = postSnapShot.child("Lat").getValue().toString();
                            String Lon = postSnapShot.child("Lon").getValue().toString();
                            String Time = postSnapShot.child("Time").getValue().toString();
                            String mobile = postSnapShot.child("mobile").getValue().toString();
                            String Injuries = postSnapShot.child("Injuries").getValue().toString();
                            String School = postSnapShot.child("School").getValue().toString();
                            String PersonAge = postSnapShot.child("PersonAge").getValue().toString();
                            String PersonName = postSnapShot.child("PersonName").getValue().toString();

                            try {
                                School = postSnapShot.child("School").getValue().toString();

                            }catch (Exception ex){
                                ex.printStackTrace();

                            }
                            // Details and SeenTime are optional, so defaults stand in when a
                            // report lacks them.
                            String SeenTime = "Some moments ago";
                            String Details = "-";

                            if(postSnapShot.hasChild("Details")){
                             Details = postSnapShot.child("Details").getValue().toString();
                            }


                            if(postSnapShot.hasChild("SeenTime")){
                                SeenTime = postSnapShot.child("SeenTime").getValue().toString();
                            }else{
                                // First time this report is opened: mark it as seen now
                                DatabaseReference reportRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()+"/"+getString(R.string.medicsLink)+"/Reports/"+dataSnapshot.getKey()+"/"+key);
                                // The path uses the listened date node's key and the local key
                                // (this report). Writing SeenTime changes data under the listened node,
                                // so onDataChange fires again and the next pass reads the stored
                                // value.
                                reportRef.child("SeenTime").setValue(time());

                            }

                                // Fifteen fields joined by ".,.,.,". filterRecord reads them back
                                // by position (0 App, 3 Injuries, 9 report id, 12 PersonName, 13
                                // SeenTime, 14 Details), so any change to this order must be made
                                // there too.
                                String allRecord = App1 + ".,.,.," + email + ".,.,.," + UserID + ".,.,.," + Injuries + ".,.,.," + Lat + ".,.,.," + Lon + ".,.,.," + PersonAge + ".,.,.," + Name + ".,.,.," + Time + ".,.,.," + key + ".,.,.," + mobile + ".,.,.," + School + ".,.,.," + PersonName + ".,.,.," + SeenTime + ".,.,.," + Details;
                                mainArrayList.add(allRecord);

                        }catch (Exception ex){
                            // A failing report is logged and skipped; the loop carries on with the
                            // rest of the day.
                            ex.printStackTrace();
                            lovelyProgressDialog.dismiss();
                        }



                   }
                    // Turning reloadImage on makes the filterRecord pass below rewrite every count
                    // label, not just the dots.
                    reloadImage = true;
                    filterRecord("");

                    lovelyProgressDialog.dismiss();
                    Log.d("Ending time",times());
                    // Checked after filtering, so a day whose reports were all skipped for missing
                    // fields also shows "No Record Found".
                    if(mainArrayList.isEmpty()){

showDialog("Reports","No Record Found");
                        }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    lovelyProgressDialog.dismiss();
                    Toast.makeText(Medics.this, "No Record Found", Toast.LENGTH_LONG).show();
                }
            });

        }else {
            lovelyProgressDialog.dismiss();
            showDialog("Network Error","No Internet Connection");
        }
    }
    /**
     * Dedupes mainArrayList, then lists every record whose text contains the filter,
     * case-insensitively, and tallies injuries by body part. An empty filter matches every record,
     * since any string contains "".
     */
    public void filterRecord(String text){
        hideAllDots();
        // A LinkedHashSet drops duplicates and keeps first-seen order, e.g. [A, B, A] becomes [A,
        // B]; both fields then refer to that one new list.
        filterArrayList = mainArrayList = new ArrayList<>(new LinkedHashSet<>(mainArrayList));
        totalReports=0;
        head=0;
        leftArm=0;
        leftHand=0;
        leftLeg=0;
        leftFoot=0;
        chest=0;
        stomach=0;
        rightArm=0;
        rightFoot = 0;
        rightHand=0;
        rightLeg=0;
        report_setters.clear();

        // A fresh adapter is bound to report_setters on every call, after the list was cleared
        // above.
        ReportRecyclerAdapter adapter1 = new ReportRecyclerAdapter(this, report_setters);
        recyclerView.setAdapter(adapter1);
        // Only a non-empty filter shows the button as "View All"; its click calls filterRecord("")
        // to show everything again.
        if(!text.equals("")){
            btnRemove.setVisibility(View.VISIBLE);
            btnRemove.setText("View All");
        }else{
            btnRemove.setVisibility(View.INVISIBLE);

        }

        for (String alldata:filterArrayList){
            // Both sides are lower-cased, so "HEAD" as the filter matches a record containing
            // "head". The test runs on the whole packed record, not only on names.
            if(alldata.toLowerCase().contains(text.toLowerCase())){
            // split takes a regex, so the separator's dots are escaped: a field ending in a comma,
            // as every Injuries value does, stays whole.
            String[] separated = alldata.split("\\.,\\.,\\.,");
            String App = separated[0];
            String email = separated[1];
            String UserID = separated[2];
            String injuries=separated[3];
            String Lat = separated[4];
            String Lon = separated[5];
            String PersonAge = separated[6];
            String Name = separated[7];
            String Time = separated[8];
            String key = separated[9];
            String mobile = separated[10];
            String school = separated[11];
            String Personname = separated[12];
            String seen = separated[13];
            // split drops trailing empty strings, so a record with empty Details has only 14
            // parts; separated[14] then throws and details stays "-".
            String details="-";

            try{
                  details = separated[14];
                  String extra = separated[16];


            }catch (Exception ex){

            }

                totalReportsMain++;

                // SeenTime is stored by time() as "dd-MM-yyyy hh:mm a", so its first
                // space-separated part is the date, compared with today's. The default "Some
                // moments ago" gives "Some" and never counts as today.
                String[] seenDate= seen.split(" ");
                String[] today=time().split(" ");

                if(seenDate[0].equals(today[0])){
                    todayReportsMain++;
                }





            // Each part counts matching records, not mentions: a record naming "head" twice adds
            // 1. The test runs on the Injuries field alone, and is case-sensitive, unlike the
            // search filter.
            if(injuries.contains("left hand")){
                leftHand++;
            }
            if(injuries.contains("left arm")){
                leftArm++;
            }
            if(injuries.contains("left leg")){
                leftLeg++;
            }
            if(injuries.contains("left foot")){
                leftFoot++;
            }
            if(injuries.contains("right arm")){
                rightArm++;
            }
            if(injuries.contains("right foot")){
                rightFoot++;
            }
            if(injuries.contains("right hand")){
                rightHand++;
            }
            if(injuries.contains("right leg")){
                rightLeg++;
            }
            if(injuries.contains("head")){
                head++;
            }
            if(injuries.contains("chest")){
                chest++;
            }
            if(injuries.contains("stomach")){
                stomach++;
            }

                // With details present, the second field reads "<age>\nDetails: <details>"; the
                // replacement below drops that suffix when details is "-" or empty.
                Report_setter report = new Report_setter (Personname, PersonAge + "\nDetails: "+details, school, Time,key);

                if(details.equals("-") || details.equals("")){

                    report = new Report_setter (Personname, PersonAge,school, Time,key);

                }

                report_setters.add(report);
                adapter1.notifyDataSetChanged();
            }

            // This block runs once per record, inside the loop, so after the last record the dots
            // reflect the full tallies. With no records at all it never runs: every dot stays
            // hidden and the labels keep their old text.
            if(reloadImage){

                txtLeftArm.setText(leftArm+"");
                txtLeftHand.setText(leftHand+"");
                txtLeftFoot.setText(leftFoot+"");
                txtLeftLeg.setText(leftLeg+"");
                txtRightArm.setText(rightArm+"");
                txtRightFoot.setText(rightFoot+"");
                txtRightHand.setText(rightHand+"");
                txtRightLeg.setText(rightLeg+"");
                txtHead.setText(head+"");
                txtStomach.setText(stomach+"");
                txtChest.setText(chest+"");
                if(head>0){
                    showDot(tglHead,txtHead);
                }

                if(chest>0){
                    showDot(tglChest,txtChest);
                }
                if(stomach>0){
                    showDot(tglStomach,txtStomach);
                }
                if(leftArm>0){
                    showDot(tglLeftArm,txtLeftArm);
                }
                if(leftHand>0){
                    showDot(tglLeftHand,txtLeftHand);
                }
                if(leftLeg>0){
                    showDot(tglLeftLeg,txtLeftLeg);
                }
                if(leftFoot>0){
                    showDot(tglLeftFoot,txtLeftFoot);
                }
                if(rightLeg>0){
                    showDot(tglRightLeg,txtRightLeg);
                }
                if(rightHand>0){
                    showDot(tglRightHand,txtRightHand);
                }
                if(rightArm>0){
                    showDot(tglRightArm,txtRightArm);
                }
                if(rightFoot>0){
                    showDot(tglRightFoot,txtRightFoot);
                }
            }else {


                // With reloadImage off, only the dots are updated; the labels keep the numbers
                // from the last pass that had it on, so a dot may sit beside a count from a wider
                // set of records.
                if (head > 0) {
                    showDot(tglHead, txtHead);
                }

                if (chest > 0) {
                    showDot(tglChest, txtChest);
                }
                if (stomach > 0) {
                    showDot(tglStomach, txtStomach);
                }
                if (leftArm > 0) {
                    showDot(tglLeftArm, txtLeftArm);
                }
                if (leftHand > 0) {
                    showDot(tglLeftHand, txtLeftHand);
                }
                if (leftLeg > 0) {
                    showDot(tglLeftLeg, txtLeftLeg);
                }
                if (leftFoot > 0) {
                    showDot(tglLeftFoot, txtLeftFoot);
                }
                if (rightLeg > 0) {
                    showDot(tglRightLeg, txtRightLeg);
                }
                if (rightHand > 0) {
                    showDot(tglRightHand, txtRightHand);
                }
                if (rightArm > 0) {
                    showDot(tglRightArm, txtRightArm);
                }
                if (rightFoot > 0) {
                    showDot(tglRightFoot, txtRightFoot);
                }
            }
        }

    }
    /**
     * Timestamp in "dd-MM-yyyy hh:mm a" (12-hour clock with AM/PM), used for SeenTime values and
     * for the today test in filterRecord.
     */
    public String time(){

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        return df.format(c.getTime());


    }

    /**
     * Today as yyyy-MM-dd, the same shape as the day keys, so loadSearchResults can spot today's
     * node.
     */
    public String date(){

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());


    }


    /**
     * Like time() but with seconds, used only to log when a day's reports start and finish
     * loading.
     */
    public String times(){

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        return df.format(c.getTime());


    }



    public void btnSettings(View view){

        startActivity(new Intent(Medics.this,Settings2.class));

    }

    /**
     * Detaches every per-day count listener and empties the map, so each Reports rebuild starts
     * with none attached.
     */
    private void removeDateListeners() {
        for (Map.Entry<DatabaseReference, ValueEventListener> dateListener : dateListeners.entrySet()) dateListener.getKey().removeEventListener(dateListener.getValue());
        dateListeners.clear();
    }

    @Override
    protected void onDestroy() {
        // Each listener is removed only if it was attached; the reference beside it is set at that
        // same point, so it is never null here when the listener is not.
        if (statusListener != null) currentUserDB.removeEventListener(statusListener);
        if (reportsListener != null) databaseRef.removeEventListener(reportsListener);
        if (dayListener != null) dayRef.removeEventListener(dayListener);
        removeDateListeners();
        super.onDestroy();
    }

}
