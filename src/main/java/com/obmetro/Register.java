/*
 * Signs up a new account by email and password, stores its profile in two places, then hands off
 * to the login screen. btnReg chains asynchronous steps: the auth account is created, its display
 * name is set, a record is written to the Realtime Database, and only after that write succeeds is
 * a matching Firestore document written. The verification email is requested only after both
 * writes succeed. The shared progress dialog stays up across the chain and is dismissed in each of
 * its four terminal callbacks. onPause, onBackPressed and btnLogin all sign out, so a session
 * exists only while this screen is in front.
 */
package com.obmetro;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Register extends AppCompatActivity {
    /**
     * Created once in onCreate and reused by every btnReg call; each callback that ends the
     * registration chain dismisses it.
     */
    ProgressDialog pd;
    EditText edtName, edtPhoneNum,edtGrade,edtSchoolName,edtEmail,edtPassword;
    private FirebaseAuth firAuth;
    private FirebaseAuth.AuthStateListener firebaseAuthStateListener;
    /**
     * name and phoneNum are fields rather than locals because the completion callbacks read them
     * after btnReg has returned. app_path_name holds the org ID that roots both storage paths.
     */
    String name, phoneNum,app_name_spaces,app_path_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        // Both org values are copied once here; app_path_name becomes the first segment of the
        // Realtime Database path and of the Firestore document path.
        app_name_spaces = AppProfileInfo.orgName;
        app_path_name = AppProfileInfo.orgID;
        pd = new ProgressDialog(this);

        edtEmail = findViewById(R.id.txtUsername);
        edtPassword = findViewById(R.id.txtPassword);
        edtName = findViewById(R.id.txtName);
        edtPhoneNum = findViewById(R.id.edtPhoneNum);
        edtGrade = findViewById(R.id.txtGrade);
        edtSchoolName = findViewById(R.id.txtSchoolName);

        // Asks for the full permission set with request code 1. The call below asks again for
        // coarse location alone and reuses the same code.
        ActivityCompat.requestPermissions(this, new String[]
                {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.ACCESS_NOTIFICATION_POLICY, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        final String[] PERMISSIONS = {
                Manifest.permission.ACCESS_COARSE_LOCATION

        };

        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);

        // btnReg and its callbacks use this instance to create the account and to read the new
        // current user.
        firAuth = FirebaseAuth.getInstance();
    }

    /**
     * Bound to the register button from the layout, since it takes a View. Reads the form, shows
     * the dialog and starts the chain. The password goes only to account creation and is stored in
     * neither record.
     */
    public void btnReg(View view) {
        // The tracker is made before the network calls and captured by the callbacks. They read
        // latitude and longitude again when building each record, so the stored values come from
        // the tracker at write time.
        final GPSTracker gpsTracker = new GPSTracker(Register.this);
        gpsTracker.getLatitude();
        gpsTracker.getLongitude();
        final String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();
         name = edtName.getText().toString();
        phoneNum = edtPhoneNum.getText().toString();


        pd.setMessage("Please Wait\n");
        pd.show();

        // A successful account creation also signs the account in, which is why the success branch
        // can read getCurrentUser.
        firAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(!task.isSuccessful()){

                            Exception e = task.getException();
                            Toast.makeText(Register.this, "Failed Registeration: "+e.getMessage(), Toast.LENGTH_LONG).show();
                            FirebaseAuth.getInstance().signOut();//if not registared log out or signout
                            pd.dismiss();


                        }else{
                            // On success the new account is the current user; getCurrentUser is
                            // read again below for the email used in the database key.
                            String Uid = firAuth.getCurrentUser().getUid();
                            FirebaseUser user =   firAuth.getCurrentUser();
                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                    .setDisplayName(name).build();
                            // The profile update is not awaited, and the records below take the
                            // name from the form rather than from this update.
                            user.updateProfile(profileUpdates);



                            // Record path is orgID/Users/<app type>/<account email>, with the
                            // email's dots written as _DOT_ as every reader looks it up.
                            final DatabaseReference currentUserDB = FirebaseDatabase.getInstance().getReference().child(app_path_name).child("Users").child(AppProfileInfo.getAppType()).child(firAuth.getCurrentUser().getEmail().replace(".", "_DOT_"));
                            // Realtime Database record. Status starts as PENDING. The app type is
                            // not a field here because it is already a path segment.
                            Map newpost = new HashMap();
                            newpost.put("Name",name);
                            newpost.put("PhoneNumber",phoneNum);
                            newpost.put("Email",email);
                            newpost.put("School",edtSchoolName.getText().toString());
                            newpost.put("Grade",edtGrade.getText().toString());
                            newpost.put("Status","PENDING");
                            newpost.put("Lat",gpsTracker.getLatitude());
                            newpost.put("Lon",gpsTracker.getLongitude());
                            // time() is called separately for each record, so the two Reg-time
                            // values can differ if the minute changes between the writes.
                            newpost.put("Reg-time",time());

                            // The Firestore write starts only from this success callback, so a
                            // failed database write leaves no Firestore document. The auth account
                            // already exists at this point either way.
                            currentUserDB.setValue(newpost).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {

                                    //access the documents
                                    DocumentReference documentReference = FirebaseFirestore.getInstance().document(app_path_name+"/school/users/"+
                                            user.getEmail().replace(".", "_DOT_"));

                                    Map<String, Object> newuser = new HashMap<>();

                                    newuser.put("Name", name);
                                    newuser.put("PhoneNumber", phoneNum);
                                    newuser.put("Email",email);
                                    newuser.put("Grade",edtGrade.getText().toString());
                                    newuser.put("School",edtSchoolName.getText().toString());
                                    newuser.put("Type",AppProfileInfo.getAppType());
                                    newuser.put("Status","PENDING");
                                    newuser.put("Lat",gpsTracker.getLatitude());
                                    newuser.put("Lon",gpsTracker.getLongitude());
                                    newuser.put("Reg-time",time());

                                    // Set Document data
                                    documentReference.set(newuser)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {

                                                    // Reached only after both writes have succeeded.
                                                    Toast.makeText(Register.this, "Registered Successfully", Toast.LENGTH_SHORT).show();
                                                    startActivity(new Intent(Register.this, Login.class));
                                                    // The verification request needs the user still
                                                    // signed in, and onPause signs out when this screen
                                                    // is paused, so the request is made inside this
                                                    // callback.
                                                    senVerificationEmail();
                                                    pd.dismiss();
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    // A failed Firestore write is only logged. The
                                                    // dialog closes, but the user sees no message and
                                                    // stays on this screen, and the database record and
                                                    // auth account remain.
                                                    Log.w("Firestore Error:", "Document Not Saved", e);

                                                    pd.dismiss();
                                                }
                                            });





                                 }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // The database write failed. The auth account created above is
                                    // kept, and no Firestore write is attempted.
                                    Toast.makeText(Register.this, "Sorry something went wrong...!", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                    pd.dismiss();
                                }
                            });

                        }


                    }
                });
    }
    /**
     * Formats the current time as day-month-year, then a 12-hour hour, minutes and an AM/PM
     * marker, using the default locale and time zone. It also prints the raw time to standard
     * output.
     */
    public String time(){
        //reading the current date
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        return df.format(c.getTime());
    }

    /**
     * Bound to the login button. Opens Login, signs out so no session carries over, then closes
     * this screen.
     */
    public void btnLogin(View view) {
        startActivity(new Intent(Register.this,Login.class));
        FirebaseAuth.getInstance().signOut();
        finish();
    }
    /**
     * Does nothing when no user is signed in. On success it signs out and closes this screen, so
     * the user must log in after verifying. On failure it signs out but leaves the screen open.
     */
    public void senVerificationEmail() {

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser != null) {

            firebaseUser.sendEmailVerification()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(getApplicationContext(),
                                        "Please open your email and click on verify email",
                                        Toast.LENGTH_LONG).show();

                                FirebaseAuth.getInstance().signOut();
                                finish();
                            } else {
                                Exception e = task.getException();
                                Toast.makeText(Register.this, "Sorry Cannot sent verification email: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                FirebaseAuth.getInstance().signOut();
                            }
                        }
                    });
        }
    }
    /**
     * Signs out on back as well, so leaving this screen by any route ends the session.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        FirebaseAuth.getInstance().signOut();
        finish();
    }

    /**
     * Runs whenever the screen loses the foreground, including when btnReg or btnLogin starts
     * Login, so the account is signed out then too.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FirebaseAuth.getInstance().signOut();
    }
}
