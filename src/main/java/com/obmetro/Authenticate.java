/*
 * Lets the user pick an app role, then registers the device for push alerts and moves on to Login.
 * onCreate fills a two-column grid of ten roles through AppTypeAdapter, whose confirm tap sets the
 * type and closes this activity. A text field offers a smaller four-role picker whose choice
 * btnAuthenticateClick uses. When the stored type is already Parent, onCreate skips the choice: it
 * rewrites the profile, subscribes to the org topic, posts the token and goes straight to Login.
 * Otherwise it only checks that the device has a screen lock.
 */
package com.obmetro;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Authenticate extends AppCompatActivity {
    EditText edtKey;

    RecyclerView rcl;
    ArrayList<AppTypeSetters> appTypeSettersArrayList=new ArrayList<>();
    AppTypeAdapter appTypeAdapter;
    TextView txtGuide;
    String app_name_spaces, app_path_name, key;
    private FirebaseAuth firAuth;
    ProgressDialog pd;
    EditText txtAppType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate);

        app_name_spaces = AppProfileInfo.orgName;
        app_path_name = AppProfileInfo.orgID;
        edtKey = findViewById(R.id.edtKey);

        txtGuide=findViewById(R.id.txtGuide);
        rcl=findViewById(R.id.rcl);

        // The adapter is built before any loadList call and keeps this same list, so each later
        // add shows once loadList notifies it.
        appTypeAdapter=new AppTypeAdapter(this,appTypeSettersArrayList);
        rcl.setAdapter(appTypeAdapter);
        // With two columns, the ten roles lay out in five rows.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,2);
        rcl.setLayoutManager(gridLayoutManager);

        // Each call passes the shown title, the tile image and the id stored as the app type. The
        // id, not the title, drives the dialog text and the Parent check, e.g. "Security Team" is
        // stored as "Security".
        loadList("Teacher",R.drawable.type_teacher,"Teacher");
        loadList("Student",R.drawable.type_student,"Student");
        loadList("Security Team",R.drawable.type_security,"Security");
        loadList("Driver",R.drawable.type_driver,"Driver");
        loadList("Admin",R.drawable.type_admin,"Admin");

        loadList("Principal",R.drawable.type_principal,"Principal");
        loadList("Assess and assist",R.drawable.type_assessassist,"Assess_and_assist");
        loadList("Medics",R.drawable.type_medics,"Medics");
        loadList("Parents",R.drawable.btn_parents_normal,"Parent");


        loadList("Host Edition",R.drawable.el_temperature2,"Host");


        firAuth = FirebaseAuth.getInstance();
        pd = new ProgressDialog(Authenticate.this);
        txtAppType = findViewById(R.id.txtAppType);

        // Gaining focus sets TYPE_NULL so no keyboard edits the field, and shows the role picker.
        // Leaving the field while it is still empty shows the picker again.
        txtAppType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtAppType.setInputType(InputType.TYPE_NULL);
                    chooseAppType();
                } else {
                    if (txtAppType.getText().toString().equals("") || txtAppType.getText().toString().equals(null)) {
                        chooseAppType();
                    }
                }
            }
        });


        // Tapping a field that already has focus fires no focus change, so the click listener
        // opens the picker as well.
        txtAppType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtAppType.setInputType(InputType.TYPE_NULL);
                chooseAppType();
            }
        });

        // A stored Parent type skips the choice and runs the same steps as btnAuthenticateClick,
        // except that AppProfileInfo's type is not set again.
        if (AppProfileInfo.getAppType().equals("Parent")) {
            txtAppType.setText(AppProfileInfo.getAppType());
            NotificationChannel notificationChannel = new NotificationChannel(Authenticate.this);
            DBHelper db = new DBHelper(this);

            String name = db.getNameProfile();
            String email = db.getEmailProfile();
            String phoneNumber = db.getPhoneProfile();
            String grade = db.getGradeProfile();
            String school = db.getSchoolProfile();
            // Writes back the profile values just read, adding "true" and the type text, which was
            // set to Parent one step earlier.
            db.inserProfile(1, name, email, "true", phoneNumber, grade, school, txtAppType.getText().toString());
            validations.authentication = true;
            // Subscribing to the org id topic lets the device receive pushes sent to that
            // organisation.
            FirebaseMessaging.getInstance().subscribeToTopic(app_path_name);
            String iid = FirebaseInstanceId.getInstance().getToken();
            registerToken(iid);
            pd.dismiss();
            startActivity(new Intent(Authenticate.this, Login.class));
            Authenticate.this.finish();

        }else{
            securitySetup();
        }

    }

    /**
     * The argument order differs here: AppTypeSetters takes the id first, then the image and the
     * title, with "-" for its last two fields. The adapter is notified after every add.
     */
    public void loadList(String title,int drawable,String id){
        AppTypeSetters appTypeSetters= new AppTypeSetters(id,drawable,title,"-","-");
        appTypeSettersArrayList.add(appTypeSetters);
        appTypeAdapter.notifyDataSetChanged();
    }

     /**
      * Only warns. If the keyguard is not secure, a dialog offers the system set-new-password
      * screen, and the app carries on if the user ignores it. A secured device sees nothing.
      */
     public void securitySetup(){
         KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
         if (! km.isKeyguardSecure()) {
             new LovelyStandardDialog(this)
                     .setTitle("No Security Setup")
                     .setMessage("No any security setup done by user(pattern or password or pin or fingerprint). Please done the security setup to secure app.")
                     .setIcon(R.drawable.reports_sample_icon)
                     .setPositiveButton("Setup Lock and Security", new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             Intent i = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                             Authenticate.this.startActivity(i);
                         }
                     })
                     .setTopColorRes(R.color.colorMintDark)
                     .show();
         }
    }

    /**
     * Offers four of the ten roles. "Security Team" is written as "Security" so the text matches
     * the id the grid uses for that role.
     */
    public void chooseAppType() {
        final String[] types = {"Teacher", "Student", "Security Team", "Driver"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(Authenticate.this, R.style.AlertDialogCustom);
        builder.setTitle("Select app Type");
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("Security Team".equals(types[which])) {
                    txtAppType.setText("Security");
                } else {
                    txtAppType.setText(types[which]);
                }
            }
        });
        builder.show();
    }



    /**
     * Reads the stored profile and writes it back marked "true" with the chosen type. It then sets
     * the authentication flag, subscribes to the org topic, posts the token, saves the type to
     * AppProfileInfo, opens Login and finishes. No check runs on the field, so whatever text it
     * holds is stored and sent.
     */
    public void btnAuthenticateClick(View view) {
        NotificationChannel notificationChannel = new NotificationChannel(Authenticate.this);
        DBHelper db = new DBHelper(this);

        String name = db.getNameProfile();
        String email = db.getEmailProfile();
        String phoneNumber = db.getPhoneProfile();
        String grade = db.getGradeProfile();
        String school = db.getSchoolProfile();
        db.inserProfile(1, name, email, "true", phoneNumber, grade, school, txtAppType.getText().toString());
        validations.authentication = true;
        FirebaseMessaging.getInstance().subscribeToTopic(app_path_name);
        String iid = FirebaseInstanceId.getInstance().getToken();
        registerToken(iid);
        pd.dismiss();
        // This runs after registerToken, so the private overload still sees the earlier type when
        // it checks for Parent.
        AppProfileInfo.setAppType(txtAppType.getText().toString());
        startActivity(new Intent(Authenticate.this, Login.class));
        Authenticate.this.finish();
    }


    /**
     * For a Parent type the field is forced to Parent before it is read, so the posted type
     * matches. The email comes from the stored profile.
     */
    private void registerToken(String token) {


        if (AppProfileInfo.getAppType().equals("Parent")) {
            txtAppType.setText(AppProfileInfo.getAppType());
        }
        registerToken(this, token, new DBHelper(this).getEmailProfile(), txtAppType.getText().toString());
    }

    /**
     * For posts whose answer nothing reads: a failure is logged and a response closed.
     */
    static final Callback LOG_FAILURE_AND_CLOSE = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
        }

        @Override
        public void onResponse(Call call, Response response) {
            response.close();
        }
    };

    /**
     * Posts the push token with the user's email and type to the web back end. Profile posts the
     * signed-in user's through it too.
     */
    static void registerToken(Context context, String token, String email, String type) {
        // No token yet on a first launch: there is nothing to register until a later Profile update.
        if (token == null) {
            return;
        }
        // A new client is built per call. The form also carries the org id, the org name and a
        // timestamp from times().
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("Token", token)
                .add("Email", email)
                .add("Type", type)
                .add("OrgID", AppProfileInfo.orgID)
                .add("Org", AppProfileInfo.orgName)
                .add("Time", times())
                .build();
        Log.d("Token",context.getString(R.string.webalert)+"/registertoken.php");
        // The endpoint is the webalert string resource plus /registertoken.php, the same address
        // logged just above.
        Request request = new Request.Builder()
                .url(context.getString(R.string.webalert)+"/registertoken.php")
                .post(body)
                .build();
        // The request is sent only when this SDK check passes. enqueue runs the call on OkHttp's
        // own thread and reports to LOG_FAILURE_AND_CLOSE, so this method returns at once and the
        // caller gets no result.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
            android.os.StrictMode.setThreadPolicy(policy);
            client.newCall(request).enqueue(LOG_FAILURE_AND_CLOSE);


        }
    }



    /**
     * Shows a one-button info dialog with the shared icon and top colour; the caller supplies the
     * title and message.
     */
    public void showDialog(String Title, String message) {
        LovelyInfoDialog lovelyInfoDialog;
        lovelyInfoDialog = new LovelyInfoDialog(Authenticate.this);
        lovelyInfoDialog.setTitle(Title)
                .setMessage(message)
                .setIcon(R.drawable.reports_sample_icon)
                .setTopColorRes(R.color.colorMintDark)
                .show();
    }




    /**
     * super finishes this activity and a fresh ChooseOrg is started, so Back always leads to
     * organisation choice.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        startActivity(new Intent(Authenticate.this, ChooseOrg.class));
        Authenticate.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }







    /**
     * Formats the device's local time as day-month-year with a 12-hour clock and an AM/PM marker,
     * using the default locale and time zone. It also prints the raw time to standard output.
     */
    public static String times(){
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        return df.format(c.getTime());
    }


}
