/*
 * Shows, edits and saves the signed-in user's profile for the organisation in AppProfileInfo.
 * onCreate fills the form from the Realtime Database record at <orgID>/Users/<role>/<email key>.
 * It also adapts hints and visibility to the role. btnUpdate validates the form and writes the
 * profile to two Firestore documents and to several Realtime Database nodes. Once the Firestore
 * user document is saved, a snapshot listener caches the profile locally and opens the home screen
 * for the role. Logout clears push-token records, signs out and removes the cached profile. The
 * static AppProfileInfo.profile flag is set on create and cleared on destroy, so only one profile
 * screen stays open at a time.
 */
package com.obmetro;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NOTIFICATION_POLICY;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.CHANGE_NETWORK_STATE;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_SETTINGS;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most form state is kept in fields because it is read again inside Firebase and dialog callbacks
 * that run after onCreate or btnUpdate has returned.
 */
public class Profile extends AppCompatActivity {

    /**
     * email is set only at logout, before sign-out, so removeToken can still post it afterwards;
     * token comes from the instance-id service in onCreate and may be null.
     */
    String email,name,phoneNumber,school,token,app_name_spaces;
    /**
     * edtGrade holds whatever the role's location value is: Grade, Area, Bus Number or Duty Area,
     * depending on the hint set for the role.
     */
    EditText edtName,edtGrade,edtPhoneNumber,edtSchool,edtType,txtPrecinct,edtID;
    private FirebaseAuth firAuth;
    /**
     * appType is resolved in onCreate and compared with string resources to choose the UI and the
     * routing. status starts as PENDING and is replaced by any stored Status; it is written back
     * on update, and PENDING triggers the approval notification.
     */
    String appType,status;
    TextView txtEmail;
    RadioButton radSchool,radBuses;
    LinearLayout radUsage;
    // Stays true when nobody is signed in: there is no account to update, so back may leave.
    Boolean finFlag = true;
    TextInputLayout txtGradeLayout,txtIDLayout,txtPhoneLayout;
    ImageView profile;

    private static final int REQUEST_READ_PERMISSION = 120;
    private StringRequest request;
    /**
     * Assigned on each call to send, from Common.getFCMService().
     */
    IFCMService mService;
    private RequestQueue requestQueue;
    private String id;
    String app_path_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        permissions();
        // The token can be null if none has been issued yet; removeTokens and the logout handler
        // check for that before using it as a key.
        token = FirebaseInstanceId.getInstance().getToken();
        appType = "";
        requestQueue = Volley.newRequestQueue(this);
        status = "PENDING";
        app_name_spaces = AppProfileInfo.orgName;
        app_path_name = AppProfileInfo.orgID;
        firAuth = FirebaseAuth.getInstance();
        // If a profile screen is already marked open, this instance finishes; finish() only
        // schedules the close, so the rest of onCreate still runs.
        if(!AppProfileInfo.profile){
            AppProfileInfo.profile = true;
        }else{
            finish();
        }

        NotificationChannel channel = new NotificationChannel(Profile.this);
        DBHelper dbHelper = new DBHelper(Profile.this);
        edtName = findViewById(R.id.txtName);
        edtGrade = findViewById(R.id.txtGrade);
        edtPhoneNumber = findViewById(R.id.edtPhoneNum);
        txtEmail = findViewById(R.id.txtEmail);
        edtSchool = findViewById(R.id.txtSchool);
        edtType = findViewById(R.id.txtAppType);
        txtPrecinct = findViewById(R.id.txtPrecinct);
        txtGradeLayout = findViewById(R.id.txtLayoutGrade);
        edtID = findViewById(R.id.txtID);
        txtIDLayout = findViewById(R.id.txtLayoutID);
        txtPhoneLayout = findViewById(R.id.txtLayoutPnoneNum);
        radUsage = findViewById(R.id.radUsage);
        radSchool = findViewById(R.id.radSchool);
        radBuses = findViewById(R.id.radBuses);

        // For a Parent, the grade, type and ID fields are hidden but given placeholder text
        // ("Parent App", "Parent", "-"), so the empty-field checks in btnUpdate pass for them.
        if(AppProfileInfo.getAppType().equals("Parent")){
            appType = AppProfileInfo.getAppType();
            edtGrade.setVisibility(View.GONE);
            edtType.setVisibility(View.GONE);
            edtGrade.setText(appType+" App");
            edtType.setText(appType);
            txtIDLayout.setVisibility(View.GONE);
            edtID.setText("-");
        }
        // Builds the precinct label. Text that already contains "precinct" in any case is replaced
        // by the raw value; otherwise it is prefixed, e.g. "Precinct " + "3" gives "Precinct 3".
        // For a signed-in user, setUI later overwrites this field with appType.
        if(edtType.getText().toString().toLowerCase().contains("precinct")){
            edtType.setText(AppProfileInfo.orgPrecinct);
        }else{
            edtType.setText("Precinct "+AppProfileInfo.orgPrecinct);
        }

        firAuth = FirebaseAuth.getInstance();
        if(firAuth.getCurrentUser()!=null){

            FirebaseDatabase.getInstance().getReference()
                    .child(app_path_name)
                    .child("Users")
                    .child(AppProfileInfo.getAppType())
                    .child(firAuth.getCurrentUser().getEmail().replace(".","_DOT_"))
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {


                            try{


                                // getValue() returns null for a missing child, so a record without
                                // Name, Email, PhoneNumber, Grade or School throws here. The catch
                                // below then swallows it and leaves the form unfilled.
                                String userName =dataSnapshot.child("Name").getValue().toString();
                                String userEmail =dataSnapshot.child("Email").getValue().toString();
                                String userPhone =dataSnapshot.child("PhoneNumber").getValue().toString();
                                String grade =dataSnapshot.child("Grade").getValue().toString();
                                String school =dataSnapshot.child("School").getValue().toString();
                                // Keeps the field's current text, e.g. "-" for a Parent, when the
                                // record has no ID.
                                String id = edtID.getText().toString();
                                if(dataSnapshot.hasChild("ID")){
                                    id = dataSnapshot.child("ID").getValue().toString();
                                }

                                if(dataSnapshot.hasChild("Precinct")){
                                    String precinct =  dataSnapshot.child("Precinct").getValue().toString();

                                    txtPrecinct.setText(precinct);
                                }
                                if(dataSnapshot.hasChild("Status")){
                                    status = dataSnapshot.child("Status").getValue().toString();
                                }


                                // A PhoneNumber of "-" marks a record that was created but never
                                // completed, so the form is left empty and the user is asked to
                                // fill it.
                                if(!userPhone.equals("-")){

                                    edtName.setText(userName);
                                    edtPhoneNumber.setText(userPhone);
                                    // A Parent's grade field is hidden and keeps its own text.
                                    if(edtGrade.getVisibility() == View.VISIBLE){
                                        edtGrade.setText(grade);
                                    }
                                    edtSchool.setText(school);
                                    txtEmail.setText(userEmail);
                                    edtID.setText(id);

                                }else{
                                    showMessage("Please Fill you profile Info");

                                }



                            }catch (Exception ex){
                                ex.printStackTrace();

                            }


                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


            // Extras mean the screen was opened with an explicit AppType, and back is blocked
            // until the profile is saved. Without extras, back may leave.
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                appType = extras.getString("AppType");
                finFlag=false;
            }
            else{
                DBHelper db = new DBHelper(this);
                appType = db.getname("type");
                finFlag = true;
            }

            // Whatever the branch above chose, appType is replaced by the shared role; the local
            // DB "type" is used only when that role is "-". The branch above therefore only
            // affects finFlag.
            appType = AppProfileInfo.getAppType();
            if(appType.equals("-")){
                DBHelper db = new DBHelper(this);
                appType = db.getname("type");
            }

            // Runs after appType is final, because setUI picks hints from it and writes it into
            // edtType.
            setUI();
        }

        // Only a Host gets the usage choice: the location field starts as Area and can switch to
        // Bus Number. Users who are not signed in have appType "" or Parent here, so the choice
        // stays hidden.
        if(appType.equals(getString(R.string.Host))){
            radUsage.setVisibility(View.VISIBLE);
            txtGradeLayout.setHint("Area");
            edtGrade.setCompoundDrawablesWithIntrinsicBounds(R.drawable.src_postion,0,0,0);

        }else{
            radUsage.setVisibility(View.GONE);
        }

        if(appType.equals(getString(R.string.Student))){
            txtPhoneLayout.setHint("Parents/Guardians Mobile#");

        }

        // The hint set here is what btnUpdate later prefixes to a Host's location value, e.g. "Bus
        // Number: 12".
        radBuses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    txtGradeLayout.setHint("Bus Number");
                    edtGrade.setCompoundDrawablesWithIntrinsicBounds(R.drawable.text_bus,0,0,0);
                }else{
                    txtGradeLayout.setHint("Area");
                    edtGrade.setCompoundDrawablesWithIntrinsicBounds(R.drawable.src_postion,0,0,0);
                }
            }
        });

        // Mirrors the bus listener: a checked school option means Area, and an unchecked one means
        // Bus Number.
        radSchool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    txtGradeLayout.setHint("Area");
                    edtGrade.setCompoundDrawablesWithIntrinsicBounds(R.drawable.src_postion,0,0,0);
                }else{
                    txtGradeLayout.setHint("Bus Number");
                    edtGrade.setCompoundDrawablesWithIntrinsicBounds(R.drawable.text_bus,0,0,0);
                }
            }
        });

    }

    /**
     * Shows a list of five precinct names and writes the chosen one into txtPrecinct; nothing is
     * saved until the profile is updated.
     */
    public void chooseAppType(){
        final String[] types = new String[]{"Precinct 1","Precinct 2","Precinct 3","Precinct 4","Precinct 5"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Profile.this,R.style.AlertDialogCustom);
        builder.setTitle("Select app Type");
        builder.setItems(types, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if("Security Team".equals(types[item])){
                    txtPrecinct.setText("Security");
                }else{
                    txtPrecinct.setText(types[item]);
                }
            }
        });
        builder.show();
    }
    public void btnUpdate(View view) {


        // For a Host, the location text is prefixed with the current hint unless it already
        // contains it. With hint "Area" and text "North", it becomes "Area: North"; pressing again
        // leaves it unchanged. This runs before validation, so an empty field becomes "Area: " and
        // is not caught as empty below.
        if(appType.equals(getString(R.string.Host))) {
            if (edtGrade.getText().toString().contains(txtGradeLayout.getHint())) {

            }
            else{

                edtGrade.setText(txtGradeLayout.getHint()+": "+edtGrade.getText().toString());
            }
        }
        // Every field is checked before returning, so all missing fields show their errors at
        // once.
        Boolean error = false;
        if (edtName.getText().toString().equals("") || edtName.getText().toString().equals(null)) {
            edtName.setError("Please Enter Valid Name");
            error = true;
        }

       if (edtID.getText().toString().equals("") || edtID.getText().toString().equals(null)) {
            edtID.setError("Please Enter Valid ID");
            error = true;
        }
        if (edtGrade.getText().toString().equals("") || edtGrade.getText().toString().equals(null)) {
            edtGrade.setError("Please Enter Valid Location");
            error = true;
        }

        if (edtPhoneNumber.getText().toString().equals("") || edtPhoneNumber.getText().toString().equals(null)) {
            edtPhoneNumber.setError("Please Enter Valid Mobile#");
            error = true;
        }

        // Nothing is written to any store unless all four fields have text.
        if (error)
            return;

        NotificationChannel channel = new NotificationChannel(Profile.this);
        // Subscribes to the organisation topic and registers the current token with the user's
        // email and role, before any profile write starts.
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.app_short_path_org));
        registerToken(FirebaseInstanceId.getInstance().getToken());
        // Requires a signed-in user; every getCurrentUser() call below dereferences the result
        // directly.
        String userID = firAuth.getCurrentUser().getUid();
        FirebaseUser user = firAuth.getCurrentUser();
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(edtName.getText().toString())
                .build();
        // The display-name change is not awaited; it runs alongside the writes below.
        user.updateProfile(profileUpdates);

        // Writes a summary to <orgID>/Admin/admin/<email key>; its Email comes from txtEmail,
        // which is filled only from a loaded record.
        DocumentReference document = FirebaseFirestore.getInstance().document(app_path_name + "/Admin/admin/" + firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));

        Map<String, Object> data = new HashMap<>();
        data.put("Name", edtName.getText().toString());
        data.put("PhoneNumber", edtPhoneNumber.getText().toString());
        data.put("Email", txtEmail.getText().toString());
        data.put("Type", appType);
        data.put("area",app_path_name);
        document.set(data)
        .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Log.w("Firestore Error:", "Document Not Saved", e);
            }
        });
        // Writes the full profile to <orgID>/school/users/<email key>; this document is the one
        // whose saved state drives caching and routing.
        DocumentReference documentReference = FirebaseFirestore.getInstance().document(app_path_name+ "/school/users/" + firAuth.getCurrentUser().getEmail().replace(".","_DOT_"));

        Map<String, Object> task = new HashMap<>();
        task.put("Name", edtName.getText().toString());
        task.put("PhoneNumber", edtPhoneNumber.getText().toString());
        task.put("Email", firAuth.getCurrentUser().getEmail());

        task.put("Grade", edtGrade.getText().toString());
        task.put("School", AppProfileInfo.orgName);
        task.put("ID", edtID.getText().toString());
        task.put("Status", status);
        task.put("Token", token);
        // The location text was already prefixed at the top of this method, so this check normally
        // finds the hint and keeps the value as it is.
        if(appType.equals(getString(R.string.Host))) {
            if (edtGrade.getText().toString().contains(txtGradeLayout.getHint())) {

            }else{

                task.put("Grade",txtGradeLayout.getHint() + ": " + edtGrade.getText().toString());
            }
        }

        // Only after this write succeeds is the document watched; its first snapshot caches the
        // profile and leaves for the role's home screen.
        documentReference.set(task)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        Toast.makeText(Profile.this, "Updated Successfully", Toast.LENGTH_SHORT).show();

                    FirebaseFirestore.getInstance().document(app_path_name + "/school/users/" + firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"))
                            .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                            // The listener stays attached; once the first snapshot has closed this
                            // screen, later ones must not save the profile or open the home again.
                            if (isFinishing()) {
                                return;
                            }

                            try {

                                if (documentSnapshot.exists()) {


                                    String userName = documentSnapshot.getString("Name");
                                    String userEmail = documentSnapshot.getString("Email");
                                    String userPhone = documentSnapshot.getString("PhoneNumber");
                                    String grade = documentSnapshot.getString("Grade");
                                    String school = documentSnapshot.getString("School");

                                    DBHelper dbHelper = new DBHelper(Profile.this);
                                    // Caches the profile as local row 1. Only the name and school
                                    // come from the snapshot; the other values come from the form
                                    // fields as they were at save time.
                                    dbHelper.inserProfile(1, userName, firAuth.getCurrentUser().getEmail(), edtID.getText().toString(), edtPhoneNumber.getText().toString(), edtGrade.getText().toString(), school, edtType.getText().toString());
                                    // Closes this screen and the activities below it in the task
                                    // before the home screen starts, so back does not return to
                                    // the form.
                                    finishAffinity();


                                    // Routes by role: Parent goes to the parents' app, Medics to
                                    // Medics, Admin or Principal to reports, Assess_and_assist to
                                    // the assessment screen, and any other role to MainActivity.
                                    // The second branch covers a Parent set only in the appType
                                    // field and copies it into the shared role.
                                    if(AppProfileInfo.getAppType().equals("Parent")){
                                        startActivity(new Intent(Profile.this,MainActivityParentsApp.class));
                                    }
                                    else if( AppProfileInfo.appType.equals("Parent")){
                                        AppProfileInfo.setAppType("Parent");
                                        startActivity(new Intent(Profile.this,MainActivityParentsApp.class));

                                    }
                                  else  if(AppProfileInfo.appType.equals("Medics")){
                                        startActivity(new Intent(Profile.this,Medics.class));

                                    }
                                    else  if(AppProfileInfo.appType.equals("Admin") || AppProfileInfo.appType.equals("Principal")){
                                        startActivity(new Intent(Profile.this,ViewReports.class));

                                    }
                                    else if(AppProfileInfo.appType.equals("Assess_and_assist")){
                                        startActivity(new Intent(Profile.this,MainActivityAssess.class));

                                    }

                                    else {
                                        startActivity(new Intent(Profile.this, MainActivity.class));
                                    }


                                }

                            }catch (Exception ex){
                            ex.printStackTrace();


                            }



                        }
                    });

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Log.w("Firestore Error:", "Document Not Saved", e);
            }
        });



        // The position at save time is stored as Lat and Lon in the record below.
        GPSTracker gps = new GPSTracker(Profile.this);

        DatabaseReference currentUserDB = FirebaseDatabase.getInstance().getReference()
                .child(app_path_name)
                .child("Users")
                .child(AppProfileInfo.getAppType())
                .child(firAuth.getCurrentUser().getEmail().replace(".","_DOT_"));
        // One map is reused for every Realtime Database copy of the profile, so all copies carry
        // the same fields.
        Map newPort = new HashMap();

        newPort.put("Name", edtName.getText().toString());
        newPort.put("Type", appType);
        newPort.put("PhoneNumber", edtPhoneNumber.getText().toString());
        newPort.put("Email", firAuth.getCurrentUser().getEmail());
        newPort.put("School", AppProfileInfo.orgName);
        newPort.put("Grade", edtGrade.getText().toString());
        newPort.put("Status", status);
        newPort.put("Org", AppProfileInfo.orgName);
        newPort.put("ID", edtID.getText().toString());
        newPort.put("Lat", gps.getLatitude());
        newPort.put("Lon", gps.getLongitude());
        // Stored as day-month-year and a 12-hour time with AM/PM from time(), then a newline and
        // "Updated".
        newPort.put("Reg-time", time() + "\nUpdated");
        newPort.put("Precinct", AppProfileInfo.getOrgPrecinct());
        newPort.put("Path",app_path_name);
        newPort.put("Token",token);

        if(appType.equals(getString(R.string.Host))) {
            if (edtGrade.getText().toString().contains(txtGradeLayout.getHint())) {

            }else{

                newPort.put("Grade",txtGradeLayout.getHint() + ": " + edtGrade.getText().toString());
            }
        }
        // A copy is kept per precinct under the city path, keyed by the email key.
        FirebaseDatabase.getInstance().getReference().child(getString(R.string.app_short_path_city)).child("Precinct").child(AppProfileInfo.getOrgPrecinct()).child(firAuth.getCurrentUser().getEmail().replace(".", "_DOT_")).setValue(newPort);
        // Admin, Principal, Medics and Security users also get a copy in the organisation-wide
        // Users list.
        if (AppProfileInfo.getAppType().equals(getString(R.string.Admin)) || AppProfileInfo.getAppType().equals(getString(R.string.Principal))
                || AppProfileInfo.getAppType().equals(getString(R.string.Medics)) || AppProfileInfo.getAppType().equals(getString(R.string.Security))) {

            FirebaseDatabase.getInstance().getReference().child(getString(R.string.app_short_path_org)).child("Users").child(firAuth.getCurrentUser().getEmail().replace(".", "_DOT_")).setValue(newPort);
        }

        // The main role record is written last; its success callback does the clean-up that
        // depends on the record existing.
        currentUserDB.setValue(newPort)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                            // Deletes this email's record under every role except the current one,
                            // so a user who changed role is listed under one role only.
                            removeOther((getString(R.string.Admin)), firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
                            removeOther((getString(R.string.Principal)), firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
                            removeOther((getString(R.string.Medics)), firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
                            removeOther((getString(R.string.Assess_and_assist)), firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
                            removeOther((getString(R.string.Teacher)), firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
                            removeOther((getString(R.string.Security)), firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
                            removeOther((getString(R.string.Driver)), firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
                            removeOther((getString(R.string.Parent)), firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
                            removeOther((getString(R.string.Student)), firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
                            // Links this install's token to the record just saved.
                            removeTokens();


                    }
                })
                .addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();

                    }
                });

        // Admins and principals are asked to approve only while the status is still PENDING; a
        // status loaded from the record, such as an approved one, skips the request.
        if(status.equals("PENDING")){
        sendNotification(edtName.getText().toString()+" Requested for Account Approval \nUser Type: "+appType+"\n Email: "+firAuth.getCurrentUser().getEmail(),"sendtoadmin.php");}

        // Parents also join the topic named after the organisation path and register the token
        // again.
        if(AppProfileInfo.getAppType().equals("Parent")){
            FirebaseMessaging.getInstance().subscribeToTopic(app_path_name);
            registerToken(FirebaseInstanceId.getInstance().getToken());
        }
    }

    /**
     * Removes <orgID>/Users/<type>/<email>; it does nothing for the current role. For example, a
     * Teacher called with "Admin" loses only the Admin entry.
     */
    public void removeOther(String type, String email){
        if(!type.equals(AppProfileInfo.getAppType())){
            FirebaseDatabase.getInstance().getReference()
                    .child(app_path_name).child("Users")
                    .child(type).child(email)
                    .removeValue();
        }
    }



    public void removeTokens(){
        // Without a push token this install has nothing to map to the user.
        if (token == null) {
            return;
        }
        // The token owner is stored as a slash-joined path, e.g.
        // "<orgID>/Users/Teacher/a_DOT_b@x_DOT_com".
        final String userPath = app_path_name+"/Users/"+AppProfileInfo.getAppType()+"/"+firAuth.getCurrentUser().getEmail().replace(".", "_DOT_");
        // Tokens/<token> holds the path of the user who last used this install: that user's
        // Token is cleared, unless it is this user's own.
        FirebaseDatabase.getInstance().getReference()
                .child(app_path_name).child("Tokens").child(token)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing mapping gives the string "null", which isUserPath rejects, so
                        // nothing is cleared on a first registration.
                        String path = String.valueOf(dataSnapshot.getValue());
                        if (isUserPath(path) && !path.equals(userPath)) {
                            FirebaseDatabase.getInstance().getReference().child(path).child("Token").setValue("-");
                        }
                        FirebaseDatabase.getInstance().getReference()
                                .child(app_path_name).child("Tokens").child(token)
                                .setValue(userPath);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        // These two writes run at once, without waiting for the read above; the read's callback
        // writes the same mapping again when it completes.
        FirebaseDatabase.getInstance().getReference()
                .child(app_path_name).child("Tokens").child(token)
                .setValue(app_path_name+"/Users/"+AppProfileInfo.getAppType()+"/"+firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
        // child() accepts a slash-separated path, so this sets Token on the current user's record.
        FirebaseDatabase.getInstance().getReference()
                .child(app_path_name+"/Users/"+AppProfileInfo.getAppType()+"/"+firAuth.getCurrentUser().getEmail().replace(".", "_DOT_")).child("Token").setValue(token);
    }

    /**
     * The path must start with "<orgID>/Users/" and have at least one more character. Without that
     * check, a bare prefix would point the Token write at the Users node itself.
     */
    private boolean isUserPath(String path) {
        String prefix = app_path_name + "/Users/";
        return path != null && path.startsWith(prefix) && path.length() > prefix.length();
    }

    /**
     * Two independent single reads fetch all Admin and all Principal records of the organisation.
     * Each record that has a Token receives the report through send on the "default3_<orgID>"
     * channel.
     */
    public void sendNotification(String report,String pageID) {

        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child("Admin");
        databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot pst : dataSnapshot.getChildren()) {
                    if(pst.hasChild("Token")){

                        // Sends whatever value is stored under Token, converted to a string.
                        String your_token = pst.child("Token").getValue().toString();
                        send("New User Request",report,"default3_"+AppProfileInfo.orgID,your_token);

                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        DatabaseReference rootRef2 = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(getString(R.string.Principal));
        rootRef2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot pst : dataSnapshot.getChildren()) {

                    if(pst.hasChild("Token")){

                        String your_token = pst.child("Token").getValue().toString();
                        send( "New User Request",report,"default3_"+AppProfileInfo.orgID,your_token);
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Builds a data message for one device token; the token parameter hides the field of the same
     * name. "title" is put twice, and the second put replaces "Alert" with the given title. The
     * call is asynchronous: success is ignored, and failure is logged and shown as a toast.
     */
    public void send(String title,String message,String topic,String token) {
        Log.d("token", token);
        mService = Common.getFCMService();
        Map<String,String> content = new HashMap<>();
        content.put("title", "Alert");
        content.put("message", message);
        content.put("senderEmail", "test");
        content.put("senderName", "test");
        content.put("senderPhotoUrl", "test");
        content.put("receiverGender", "test");
        content.put("channel", topic);
        // Carries the sender's role so the receiving app can open the users list for it.
        content.put("intent","UsersList "+AppProfileInfo.getAppType());
        content.put("sound", "default_.mp3");

        content.put("title",title);
        content.put("body",message);
        content.put("android_channel_id",topic);


        DataMessage dataMessage = new DataMessage(token,content);

        mService.sendMessage(dataMessage)
                .enqueue(new Callback<FCMResponse>() {
                    @Override
                    public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<FCMResponse> call, Throwable t) {

                        Log.e("112233", String.valueOf(t.getMessage()));
                        Toast.makeText(Profile.this, "Failed", Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Looks up the file path stored in the MediaStore DATA column for the uri, reading the first
     * row. It assumes the query returns a cursor with at least one row; getColumnIndexOrThrow
     * throws if the column is absent.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        int idx_img = cursor.getColumnIndex(projection[0]);
        String imgpath = cursor.getString(idx_img);

        cursor.close();
        return imgpath;


    }

    /**
     * The on-screen back button applies the same rule as the system back key.
     */
    public void btnBack(View v){
        checkDataBeforeExit();
    }

    /**
     * After confirmation, removes the token mapping and the user's Token, stops the floating view
     * service, signs out and clears the cached profile. It then restarts at the splash screen.
     */
    public void btnLogout(View v){

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Profile.this,R.style.AlertDialogCustom);
        builder.setTitle("Are you sure you want to Logout?");
        builder.setPositiveButton("Logout",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The token is the mapping's key, so this step is skipped when no token
                        // was issued.
                        if (token != null) {
                            FirebaseDatabase.getInstance().getReference()

                                    .child(AppProfileInfo.getOrgID())
                                    .child("Tokens")
                                    .child(token)
                                    .removeValue();
                        }

                        FirebaseDatabase.getInstance().getReference()

                                .child(app_path_name)
                                .child("Users")
                                .child(AppProfileInfo.getAppType())
                                .child(AppProfileInfo.getEmailDOT())
                                .child("Token")
                                .removeValue();


                        Intent myService = new Intent(Profile.this, FloatingViewService.class);
                        stopService(myService);
                        FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        // The email must be read before signOut, because getCurrentUser() returns
                        // null afterwards and removeToken needs it.
                        email = mAuth.getCurrentUser().getEmail();
                        mAuth.signOut();
                        DBHelper db = new DBHelper(Profile.this);
                        db.removeProfile();
                        removeToken();


                        startActivity(new Intent(Profile.this,SplashMain.class));
                        finish();
                        // finishAffinity exists from API 16, so older devices only finish this
                        // screen.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        }

                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }



    /**
     * Posts the form field Email to <webalert>/logout.php. The thread policy is set to permit all
     * before the call is queued asynchronously with the shared failure-logging callback. On API 8
     * and below nothing is sent.
     */
    private void removeToken() {
        final OkHttpClient client = new OkHttpClient();

        final RequestBody body = new FormBody.Builder()
                .add("Email",email)
                .build();
        Log.d("Token",getString(R.string.webalert)+"/logout.php");
        final Request request = new Request.Builder()
                .url(getString(R.string.webalert)+"/logout.php")
                .post(body)
                .build();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
        {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            client.newCall(request).enqueue(Authenticate.LOG_FAILURE_AND_CLOSE);


        }
    }
    /**
     * Formats the current time in the default time zone and locale as day-month-year and a 12-hour
     * time with an AM/PM marker.
     */
    public String time(){
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => "+c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        return df.format(c.getTime());
    }

    /**
     * Security gets a Duty Area field and Driver a Bus Number field; any other role keeps the
     * layout's hint. Every role has edtType set to appType.
     */
    public void setUI(){
        if(appType.equals("Security")){
            txtGradeLayout.setHint("Duty Area");
            edtGrade.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_security,0,0,0);

        }else if(appType.equals("Driver")){
            txtGradeLayout.setHint("Bus Number");
            edtGrade.setCompoundDrawablesWithIntrinsicBounds(R.drawable.text_bus,0,0,0);
        }
        edtType.setText(appType);
    }

    /**
     * The system back key follows finFlag through checkDataBeforeExit.
     */
    @Override
    public void onBackPressed() {
        checkDataBeforeExit();

    }
    /**
     * Leaves only when finFlag allows it; otherwise a toast asks the user to save first.
     */
    public void checkDataBeforeExit(){
        if(finFlag){
            finish();
        }else{
            showMessage("Please Update your account info before continue.");
        }
    }

    public void showMessage(String m){
        Toast.makeText(this, m, Toast.LENGTH_LONG).show();

    }

    /**
     * Requires a signed-in user; it passes that user's email and the current appType with the
     * token.
     */
    private void registerToken(String token) {
        Authenticate.registerToken(this, token, firAuth.getCurrentUser().getEmail(), appType);
    }
    /**
     * Requests the runtime permissions in one call with request code 1. On Android M and later, it
     * then shows up to two dialogs: one for Do Not Disturb access and one for modifying system
     * settings, each only if it is not yet granted.
     */
    public void permissions(){

        ActivityCompat.requestPermissions(this, new String[]
                {ACCESS_FINE_LOCATION,ACCESS_COARSE_LOCATION,CHANGE_NETWORK_STATE,SEND_SMS,WRITE_SETTINGS,READ_CONTACTS,ACCESS_NOTIFICATION_POLICY,CAMERA,WRITE_EXTERNAL_STORAGE,WRITE_SETTINGS},1);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&!mNotificationManager.isNotificationPolicyAccessGranted()) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Profile.this,R.style.AlertDialogCustom);
            //Our dialog title here
            builder.setTitle("Do not disturb Access");
            //The dialog message here
            builder.setMessage("Please Allow application to turn on silent mode automatically.");
            builder.setCancelable(true);
            //This defines our Allow button in the dialog window
            builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(Profile.this, "Sorry settings are not available for you device", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            //This defines the Deny button in the dialog window
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Cancel the dialog window
                                dialog.cancel();
                        }
                    }
            );
            //With the above code we have defined our builder with all our properties, now we create our alert dialog from the builder

            androidx.appcompat.app.AlertDialog alert = builder.create();
            //And then we show it!
            alert.show();

        }
            // Nothing is needed below Android M or when settings may already be written; otherwise
            // a dialog leads to the app's settings-permission page.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(Profile.this)) {


            } else {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Profile.this,R.style.AlertDialogCustom);
                //Our dialog title here
                builder.setTitle("Reduce Brightness Automatically");
                //The dialog message here
                builder.setMessage("Please Allow application to modify settings for Reduce Brightness Feature.");
                builder.setCancelable(true);
                //This defines our Allow button in the dialog window
                builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            // The settings screen is started as a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            dialog.cancel();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(Profile.this, "Sorry you device doesn't allow access permissions", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                //This defines the Deny button in the dialog window
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //Cancel the dialog window
                                dialog.cancel();
                            }
                        }
                );
                //With the above code we have defined our builder with all our properties, now we create our alert dialog from the builder
                androidx.appcompat.app.AlertDialog alert = builder.create();
                //And then we show it!
                alert.show();

            }


    }

    /**
     * Clears the open-screen flag so a later profile screen is not closed as a duplicate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppProfileInfo.profile = false;
    }
}
