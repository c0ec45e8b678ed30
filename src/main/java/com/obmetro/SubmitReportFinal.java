/*
 * Files an emergency report for the signed-in user and then keeps updating it from one screen.
 * onCreate reads the profile from DBHelper and the report state from ReportSetter, and reserves
 * one Firebase push key per database path. It then calls onlineReport, which writes the report
 * under those keys, posts server notifications through Volley, and opens SendSMS. Photo, video and
 * hold-to-record audio uploads go to Firebase Storage; each one stores its download URL in
 * ReportSetter and calls onlineReport again, so the same report nodes are overwritten in place.
 * Location fixes from the GPS provider and from the fused location API are written to a
 * LiveUpdates node while ReportSetter's live-location flag is on.
 */
package com.obmetro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onLocationChanged here serves both the fused-location requests made through mGoogleApiClient and
 * the GPS-provider requests registered on locationManager with this activity as listener, so
 * either source updates lat/lon and the LiveUpdates node.
 */
public class SubmitReportFinal extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,IBaseGpsListener {
    /**
     * Path of the audio file being recorded. startRecording sets it and stopRecording reads it to
     * upload the file; being static, it is shared by every instance of this activity.
     */
    private static String mFileName = null;
    FirebaseAuth firAuth;
    /**
     * Comma-joined recipient list built by reporttoall from each contact's third line; it stays
     * null until a contact with an email is found, and sendEmail uses it as the mailto address.
     */
    String recieptEmail;
    StorageReference mstorage;
    Context context;
    /**
     * Request codes that onActivityResult uses to tell the camera, video and credential results
     * apart; each value must differ from the others and from CODE_AUTHENTICATION_VERIFICATION.
     */
    public int OPEN_SMS_APP = 101;
    public int CAMERA_REQUEST_CODE_VEDIO = 102;
    public int REQUEST_CAPTURE_IMAGE = 100;
    LocationManager locationManager;
    String app_name_spaces;
    String app_path_name;
    String name;
    String phone;
    String email;
    String UID;
    String msg;
    String perName, perImage, perGender;
    private ProgressDialog progressDialog;
    private StringRequest request;
    private RequestQueue requestQueue;
    /**
     * Each of these references gets exactly one push key in onCreate, kept in ReportSetter, so
     * every later onlineReport call replaces the same child rather than adding a new report.
     */
    DatabaseReference uid, uidCompany, uidMain, uidPolice, uidSecurity;
    String roomNumber, school, appType, alertMessage, type, message, profileImage, image;
    TextView txtSms, txtEmail, txtImage, txtAudio, txtVideo, txt911, txtFloor, txtTitle, txtTitleMessage;
    ConstraintLayout btnRecordVideo;
    ConstraintLayout btnChooseFloor;
    ConstraintLayout btnAudio;
    ConstraintLayout btnSendEmail;
    Switch swtchLiveLocation;
    private MediaRecorder mRecorder = null;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLocation;
    private static int CODE_AUTHENTICATION_VERIFICATION = 241;
    /**
     * Latest coordinates. They start at 0.0, are refreshed from GPSTracker by onlineReport, and
     * are then replaced by each location callback while live location is on.
     */
    double lat, lon;
    /**
     * Comma-joined phone numbers from reporttoall; an empty string means no emergency contact was
     * found, which btnSendSMS checks before sending.
     */
    String phoneNumbers = "";
    DBHelper db = new DBHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_report_final2);
        firAuth = FirebaseAuth.getInstance();
        context = SubmitReportFinal.this;
        app_name_spaces = AppProfileInfo.orgName;
        app_path_name = AppProfileInfo.orgID;
        requestQueue = Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        name = db.getNameProfile();
        // Requires a signed-in Firebase user; the email is reused below as a database key and in
        // storage file names.
        email = firAuth.getCurrentUser().getEmail();
        phone = db.getPhoneProfile();
        roomNumber = db.getGradeProfile();
        school = db.getSchoolProfile();
        // appType must be read before setAreaRoom runs on the next line, because that method
        // compares it against fixed type names.
        appType = db.getname("type");
        // Floor label shown in the report, built as a type prefix plus the stored room; for
        // example, type "Student" with room "12" gives "Room: 12", while an unknown type gives
        // just "12".
        ReportSetter.setFloor(setAreaRoom() + roomNumber);
        mstorage = FirebaseStorage.getInstance().getReference();
        uidMain = FirebaseDatabase.getInstance().getReference().child(app_path_name).child("Reports");
        uidPolice = FirebaseDatabase.getInstance().getReference().child(getString(R.string.shottedLink)).child("SecurityReports");
        uidSecurity = FirebaseDatabase.getInstance().getReference().child(app_path_name).child("SecurityReports");
        uidCompany = FirebaseDatabase.getInstance().getReference().child(getString(R.string.app_short_path_org)).child("Reports");
        uid = FirebaseDatabase.getInstance().getReference().child(app_path_name).child("UserReports").child(email.replace(".", "_DOT_"));
        // push().getKey() only generates a unique key on the client without writing anything;
        // these keys must exist before onlineReport, which reads them back from ReportSetter.
        ReportSetter.setUidMainAdmin(uidMain.push().getKey());
        ReportSetter.setUidPolice(uidPolice.push().getKey());
        ReportSetter.setUidSecurtiy(uidSecurity.push().getKey());
        ReportSetter.setUidCompanyAdmin(uidCompany.push().getKey());
        ReportSetter.setUid(uid.push().getKey());
        Log.d("Message", ReportSetter.alertMessage);
        // Live sharing starts on to match the switch, which is set checked below.
        ReportSetter.setUpdateLiveLocation(true);
        btnRecordVideo = findViewById(R.id.btnSendVideo);
        btnChooseFloor = findViewById(R.id.btnChooseFloor);
        btnAudio = findViewById(R.id.btnSendAudio);
        alertMessage = ReportSetter.getAlertMessage();
        message = ReportSetter.getMessage();
        type = ReportSetter.getType();
        txtTitle = findViewById(R.id.txtTitle);
        txtTitleMessage = findViewById(R.id.txtTitleMessage);
        txtFloor = findViewById(R.id.txtFloor);
        txtImage = findViewById(R.id.txtImage);
        txtAudio = findViewById(R.id.txtAudio);
        txtVideo = findViewById(R.id.txtVideo);
        txt911 = findViewById(R.id.txtVideo);
        txtSms = findViewById(R.id.txtSMS);
        txtEmail = findViewById(R.id.txtEmail);
        swtchLiveLocation = findViewById(R.id.swtchLiveLocation);
        // setChecked runs before the change listener is attached further down, so this initial
        // state triggers no callback; the flag was already set directly.
        swtchLiveLocation.setChecked(true);
        swtchLiveLocation.setVisibility(View.VISIBLE);
        // onlineReport needs the keys and type set above; reporttoall fills phoneNumbers and
        // recieptEmail, which the SMS and email buttons read later.
        onlineReport();
        reporttoall();
        // Press-and-hold drives recording: DOWN starts the recorder and UP stops and uploads it.
        // Any other action, such as MOVE, returns false and leaves the recorder running until UP
        // arrives.
        btnAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    stopRecording();
                    return true;
                }

                return false;
            }
        });
        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAudio.setText("Please Tap and hold to send audio message.");
            }
        });
        // Only the titles change when offline; the report writes above have already been issued,
        // and the SMS screen is still opened below.
        if (!isNetworkAvailable()) {
            txtTitle.setText("No Internet Connection");
            txtTitleMessage.setText("No Network connection. Please connect with internet for Online Report. You can still send report by SMS.");
        }
        // The admin page is notified for every report. Security or shooter types also notify the
        // security page, which is the same condition onlineReport uses for the SecurityReports
        // path.
        sendNotification(ReportSetter.getMessage(), "sendtoadmin.php");
        if (type.contains("security") || type.contains("shooter")) {
            sendNotification(ReportSetter.getMessage(), "sendnotificationsSecurity.php");
        }
        // Opens SendSMS with the alert text and an empty number list; contact numbers are passed
        // only by btnSendSMS.
        sendSMS(alertMessage, "");
        findViewById(R.id.imgLeft1).setVisibility(View.VISIBLE);

        // The client is connected in onStart and disconnected in onStop; onConnected then starts
        // fused updates at a one-second interval.
        mGoogleApiClient = new GoogleApiClient.Builder(SubmitReportFinal.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        locationManager = (LocationManager) SubmitReportFinal.this.getSystemService(LOCATION_SERVICE);
        // GPS-provider fixes every 1000 ms with no minimum distance. If this throws, for example
        // because location permission is missing, the error is logged and only the fused updates
        // remain.
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000,
                    0f, this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Toggling also sets the flag that onLocationChanged and startLocationUpdates check, so
        // with the switch off no location writes happen even if fused callbacks keep arriving.
        swtchLiveLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ReportSetter.setUpdateLiveLocation(true);
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            1000,
                            0f, SubmitReportFinal.this);
                } else {
                    ReportSetter.setUpdateLiveLocation(false);
                    locationManager.removeUpdates(SubmitReportFinal.this);
                }
            }
        });
        // Writes one LiveUpdates entry right away, using the coordinates onlineReport just took
        // from GPSTracker.
        shareLiveLocation(lat, lon, timeS());
    }

    /**
     * Builds the whole report map and writes it to each path the type selects, using the keys
     * fixed in onCreate. Each call replaces the full node, so later calls carry new floors,
     * attachment URLs or the safe-message prefix. It is called from onCreate, chooseFloor, every
     * upload success and credential confirmation.
     */
    public void onlineReport() {
        GPSTracker gps = new GPSTracker(SubmitReportFinal.this);
        lat = gps.getLatitude();
        lon = gps.getLongitude();
        ReportSetter.setUpdateLiveLocation(true);
        String UID = firAuth.getCurrentUser().getUid();
        Map reportData = new HashMap();
        reportData.put("Name", name);
        reportData.put("Type", type);
        // In test mode the stored message gets a suffix; ReportSetter's own message is left
        // unchanged.
        if (ReportSetter.getFlagTestMode())
            reportData.put("Message", ReportSetter.getMessage() + " (This is Test Report)");
        else
            reportData.put("Message", ReportSetter.getMessage());
        reportData.put("Email", email);
        reportData.put("Room_Number", ReportSetter.getFloor());
        reportData.put("Lat", gps.getLatitude());
        reportData.put("Lon", gps.getLongitude());
        reportData.put("UserID", UID);
        reportData.put("mobile", phone);
        // Attachment URLs come from ReportSetter, which the upload callbacks fill; sendEmail
        // treats the value "NOT_ATTACHED" as no attachment.
        reportData.put("image_url", ReportSetter.getImage());
        reportData.put("video_url", ReportSetter.getVideo());
        reportData.put("audio_url", ReportSetter.getAudio());
        reportData.put("Time", time());
        reportData.put("Speed", "Not-Available");
        reportData.put("Battery", "Not-Available");
        reportData.put("School", school);
        reportData.put("profileImage", profileImage);
        reportData.put("per_Name", perName);
        reportData.put("per_image", perImage);
        reportData.put("per_Gender", perGender);
        reportData.put("App", appType);
        // Routing by type: "suspecious_activity" skips the main path; a type containing "shooter"
        // goes to main, police and security; a type containing "security" goes to main and
        // security. The user and company copies are written for every type.
        if (!type.equals("suspecious_activity"))
            uidMain.child(ReportSetter.getUidMainAdmin()).setValue(reportData);
        if (type.contains("shooter"))
            uidPolice.child(ReportSetter.getUidPolice()).setValue(reportData);
        if (type.contains("security") || type.contains("shooter")) {
            uidSecurity.child(ReportSetter.getUidSecurtiy()).setValue(reportData);
        }
        uid.child(ReportSetter.getUid()).setValue(reportData);
        uidCompany.child(ReportSetter.getUidCompanyAdmin()).setValue(reportData).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                txtTitle.setText("Reported Successfully");
                if (ReportSetter.getMessage().contains("Safe"))
                    finish();
            }
        });
    }

    /**
     * Absolute path of the file handed to the camera. createImageFile sets it and the
     * REQUEST_CAPTURE_IMAGE branch of onActivityResult decodes it.
     */
    String mCurrentPhotoPath;

    /**
     * The camera writes the full-size photo into a file from createImageFile, exposed through a
     * FileProvider content URI. The authority, package name plus ".fileprovider", must match a
     * provider declared in the manifest. If no camera app resolves or the file can't be created,
     * nothing is launched.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random digits between prefix and suffix, giving names like
        // JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg in the app's external Pictures directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Save the path for reading the photo back after capture
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_AUTHENTICATION_VERIFICATION) {
                // The user successfully confirmed their credentials.
                Toast.makeText(this, "Success: Verified user's identity", Toast.LENGTH_SHORT).show();
                ReportSetter.setMessage("[I'm Safe now]\n" + ReportSetter.getMessage());
                onlineReport();
            }
        }

        // Storage base folder for this org, type and name with spaces removed, so "first last"
        // becomes "firstlast"; each branch below appends its own file name to it.
        StorageReference filePath = mstorage.child("Reported_Images").child(AppProfileInfo.orgID).child(appType).child(name.replace(" ", ""));
        if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            try {
                try {
                    // disableDeathOnFileUriExposure is not public API, so it is looked up by
                    // reflection; any failure is printed and decoding goes on.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File imgFile = new File(mCurrentPhotoPath);
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // decodeFile returns null if the file can't be decoded; compress then throws, the
                // outer catch logs it, and the status text is left unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bmOptions);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 30 reduces the upload size; the bytes are sent from memory, not
                // from the file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                byte[] imageBytes = baos.toByteArray();
                txtImage.setText("Uploading.....");
                // time() with its spaces removed keeps its colons, for example
                // "dd-MM-yyyyhh:mma(name__email)"; since time() has minute resolution, two uploads
                // of one kind in the same minute get the same name.
                filePath = filePath.child(time().replace(" ", "") + "(" + name + "__" + email + ").png");
                UploadTask uploadTask = filePath.putBytes(imageBytes);
                // Two steps: the upload finishes first, then the download URL is fetched. Only
                // that URL callback stores the link and resubmits the report, so a failed URL
                // lookup leaves the report unchanged.
                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Toast.makeText(context, "Uploaded Successfully", Toast.LENGTH_SHORT).show();
                        taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri downloadUrl) {
                                ReportSetter.setImage(downloadUrl.toString());
                                txtImage.setText("Successfully Sent");
                                onlineReport();
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        txtImage.setText("Failed to Upload");
                        Toast.makeText(context, "sorry cannot upload " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == CAMERA_REQUEST_CODE_VEDIO && resultCode == RESULT_OK && data != null) {
            Uri videoUri = data.getData();
            // The content URI returned by the camera app is turned into a file path through
            // MediaStore, so it can be opened as a plain file stream.
            videoPath = getRealPathFromURI(videoUri);
            Log.d("Video uri", videoPath);
            InputStream stream = null;
            try {
                stream = new FileInputStream(new File(videoPath));
                txtVideo.setText("Uploading Video.....");
                filePath = filePath.child(time().replace(" ", "") + "(" + name + "__" + email + ").mp4");
                // The file stream goes to Storage under a ".mp4" name; success follows the same
                // URL-then-resubmit path as the photo.
                UploadTask uploadTask = filePath.putStream(stream);
                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Toast.makeText(context, "Uploaded Successfully", Toast.LENGTH_SHORT).show();
                        taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri downloadUrl) {
                                ReportSetter.setVideo(downloadUrl.toString());
                                txtVideo.setText("Successfully Sent");
                                onlineReport();
                            }
                        });

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        txtVideo.setText("Failed to Upload");
                        Toast.makeText(context, "sorry cannot upload " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    String videoPath;

    /**
     * Queries the MediaStore DATA column for the URI and returns the first row's value. It expects
     * a cursor with at least one row; a null cursor or an empty result makes the lookup throw.
     * managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        res = cursor.getString(column_index);
        return res;
    }

    /**
     * Report timestamp in 12-hour form with an AM/PM marker and minute resolution; it is also used
     * in storage and audio file names.
     */
    public String time() {
        //get the current date time with Calendar()
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());

        //get the date in your desired format
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Posts to the security notification page with a title picked from the text: any report
     * containing "Lockdown" is titled "Lockdown", anything else "Call for Security".
     */
    public void sendNotification(final String report) {
        request = new StringRequest(Request.Method.POST, getString(R.string.webalert) + "/sendnotificationsSecurity.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response's first JSON key is read as its status; "success" dismisses the
                    // progress dialog and "error" shows the server's message.
                    if (jsonObject.names().get(0).equals("success")) {
                        Toast.makeText(SubmitReportFinal.this, "Sent Successfully", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    } else if (jsonObject.names().get(0).equals("error")) {
                        Toast.makeText(getApplicationContext(), "Error\n" + jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            // Network and HTTP failures reach this empty listener, so nothing is shown to the
            // user.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (report.contains("Lockdown"))
                    params.put("title", "Lockdown");
                else
                    params.put("title", "Call for Security");
                params.put("message", report);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Posts to any page under the webalert base URL. For example, pageID "sendtoadmin.php" posts
     * title "Alert", the message and OrgID. OrgID is added only for the admin and security pages,
     * which pick recipients within the organisation.
     */
    public void sendNotification(final String report, final String pageID) {
        request = new StringRequest(Request.Method.POST, getString(R.string.webalert) + "/" + pageID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.names().get(0).equals("success")) {
                        Toast.makeText(SubmitReportFinal.this, "Sent Successfully", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    } else if (jsonObject.names().get(0).equals("error")) {
                        Toast.makeText(getApplicationContext(), "Error\n" + jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("title", "Alert");
                params.put("message", report);
                // The page picks its own recipients (admins and chiefs, or security) of this organisation.
                if (pageID.contains("sendtoadmin") || pageID.contains("sendnotificationsSecurity"))
                    params.put("OrgID", AppProfileInfo.orgID);
                return params;
            }
        };
        requestQueue.add(request);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Index 0 keeps the room label set in onCreate and only resubmits; indexes 1 to 5 first
     * replace the floor with "Floor: <level>". Every choice rewrites the report and shows the
     * label; cancelling changes nothing.
     */
    public void chooseFloor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SubmitReportFinal.this, R.style.AlertDialogCustom);
        builder.setTitle("Update Report Choose Floor Level:");
        final String[] floors = {"I,m in my room", "Fourth Floor", "Third Floor", "Second Floor", "First Floor", "Basement"};
        builder.setItems(floors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the user clicked on floors[which]
                switch (which) {
                    case 0://I,m in my room
                        onlineReport();
                        txtFloor.setText("Selected Location: " + ReportSetter.getFloor());
                        break;
                    case 1://Fourth Floor
                        ReportSetter.setFloor("Floor: Fourth Floor");
                        onlineReport();
                        txtFloor.setText("Selected Location: " + ReportSetter.getFloor());
                        break;
                    case 2://Third Floor
                        ReportSetter.setFloor("Floor: Third Floor");
                        onlineReport();
                        txtFloor.setText("Selected Location: " + ReportSetter.getFloor());
                        break;
                    case 3://Second Floor
                        ReportSetter.setFloor("Floor: Second Floor");
                        onlineReport();
                        txtFloor.setText("Selected Location: " + ReportSetter.getFloor());
                        break;
                    case 4://First Floor
                        ReportSetter.setFloor("Floor: First Floor");
                        onlineReport();
                        txtFloor.setText("Selected Location: " + ReportSetter.getFloor());
                        break;
                    case 5://Basement
                        ReportSetter.setFloor("Floor: Basement");
                        txtFloor.setText("Selected Location: " + ReportSetter.getFloor());
                        onlineReport();
                        break;
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.show();
    }

    /**
     * Exact, case-sensitive match on the profile type; any other type gets an empty prefix, so the
     * floor label is the bare room value.
     */
    public String setAreaRoom() {
        if (appType.equals("Student")) {
            return "Room: ";
        } else if (appType.equals("Security")) {
            return "Area: ";
        } else if (appType.equals("Driver")) {
            return "Bus# ";
        } else if (appType.equals("Teacher")) {
            return "Room: ";
        } else
            return "";
    }

    /**
     * Each contact's text is split on newlines: line two is the phone and line three the email.
     * For example, "Name\n555\nx@y" adds 555 and x@y. A contact without a second line is skipped,
     * and one without a third line adds only its phone. Results are appended to the fields, so
     * each call adds to earlier results.
     */
    public void reporttoall() {
        DBHelper db = new DBHelper(context);
        Iterator itr = db.getAllCotacts().iterator();
        while (itr.hasNext()) {
            try {
                String[] separated = itr.next().toString().split("\n");
                String phoneNum = separated[1];
                try {
                    String email = separated[2];
                    if (recieptEmail != null && !recieptEmail.isEmpty())
                        recieptEmail += "," + email;
                    else
                        recieptEmail = email;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (phoneNumbers.equals("")) {
                    phoneNumbers = phoneNum;
                } else {
                    phoneNumbers += "," + phoneNum;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (phoneNumbers.equals("")) {

        }
    }

    /**
     * Values are passed to SendSMS through ReportSetter rather than intent extras; both contact
     * fields get the same number string, which may be empty.
     */
    public void sendSMS(String message, String numbers) {
        ReportSetter.setSms(message);
        ReportSetter.setEmergency_contacts(numbers);
        ReportSetter.setPhonNemuber(numbers);
        startActivity(new Intent(this, SendSMS.class));
    }

    /**
     * Body is alert text, floor label and a link line for each attachment whose value is not
     * "NOT_ATTACHED". ACTION_SENDTO with a mailto URI offers only email apps, and if none is
     * installed a toast is shown.
     */
    public void sendEmail() {
        String message = alertMessage + "\n" + ReportSetter.getFloor() + "\n";
        if (!ReportSetter.getImage().equals("NOT_ATTACHED")) {
            message += "\n Image Link: " + ReportSetter.getImage();
        }
        if (!ReportSetter.getVideo().equals("NOT_ATTACHED")) {
            message += "\n Video Link: " + ReportSetter.getVideo();
        }
        if (!ReportSetter.getAudio().equals("NOT_ATTACHED")) {
            message += "\n Audio Link: " + ReportSetter.getAudio();
        }
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + recieptEmail));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, app_name_spaces + " (" + name + ")");
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void btnSend911(View view) {
        // Same SMS screen, with "911" as the only number.
        sendSMS(alertMessage, "911");
    }

    public void btnSendImage(View view) {
        takePhoto();
    }

    /**
     * Audio is driven by the touch listener set on btnAudio in onCreate; this handler does
     * nothing.
     */
    public void btnSendAudio(View view) {

    }

    /**
     * Launches a video-capture app when one resolves; the clip's URI comes back in the result
     * intent under CAMERA_REQUEST_CODE_VEDIO. EXTRA_VIDEO_QUALITY 1 asks for high quality.
     */
    public void btnSendVideo(View view) {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.getExternalStorageDirectory().getPath() + AppProfileInfo.orgID + time().replace(" ", "").replace(":", "") + "video.mp4");
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, CAMERA_REQUEST_CODE_VEDIO);
        }
    }

    public void btnChooseFloor(View view) {
        chooseFloor();
    }

    public void btnSendSMS(View view) {
        // An empty list means reporttoall found no contact with a phone line, so the dialog asks
        // the user to add one.
        if (!phoneNumbers.equals("") && !phoneNumbers.equals(null)) {
            sendSMS(alertMessage, phoneNumbers);
        } else {
            showDialog("No Emergency contact found", "Please set emergency contact from settings");
        }
    }

    public void btnSendEmail(View view) {
        sendEmail();
    }

    /**
     * Press time is set in startRecording and duration is measured on release; under 200 ms is
     * treated as a tap rather than a recording.
     */
    long lastDown;
    long keyPressedDuration;

    /**
     * Records mic audio into the external cache, named orgID plus time() without spaces or colons
     * plus ".3gp". MediaRecorder needs source, then format, then file and encoder, before prepare
     * and start. If prepare fails the recorder is released and start is skipped, and the later
     * stop throws into stopRecording's outer catch.
     */
    private void startRecording() {
        lastDown = System.currentTimeMillis();
        txtAudio.setText("Recording......");
        mFileName = getExternalCacheDir().getAbsolutePath();
        mFileName += "/" + AppProfileInfo.orgID + time().replace(" ", "").replace(":", "") + ".3gp";
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            txtAudio.setText("Recording Failed");
            mRecorder.release();
            return;
        }
        mRecorder.start();
    }

    private void stopRecording() {

        try {
            // Duration is measured before stop so the check below reflects how long the button was
            // held.
            keyPressedDuration = System.currentTimeMillis() - lastDown;
            Log.d("Pressed Time ", "" + keyPressedDuration);
            // stop throws a RuntimeException when no audio was captured, as on a very short press;
            // the outer catch then shows the tap-and-hold hint.
            mRecorder.stop();
            mRecorder.release();
            // Holds of 200 ms or longer are uploaded to the same storage base as photos; shorter
            // presses get a hint and a 200 ms vibration, and the file is not uploaded.
            if (keyPressedDuration >= 200) {
                StorageReference filePath = mstorage.child("Reported_Images").child(AppProfileInfo.orgID).child(appType).child(name.replace(" ", ""));
                InputStream stream = null;
                try {
                    stream = new FileInputStream(new File(mFileName));
                    txtAudio.setText("Uploading Audio.....");
                    filePath = filePath.child(time().replace(" ", "") + "(" + name + "__" + email + ").3gp");
                    UploadTask uploadTask = filePath.putStream(stream);
                    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Toast.makeText(context, "Uploaded Successfully", Toast.LENGTH_SHORT).show();
                            taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri downloadUrl) {
                                    ReportSetter.setAudio(downloadUrl.toString());
                                    txtAudio.setText("Successfully Sent");
                                    onlineReport();
                                }
                            });

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            txtAudio.setText("Failed to Upload");
                            Toast.makeText(context, "sorry cannot upload " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                showMessage("Please tap and hold for recording.");
                txtAudio.setText("Please tap and hold for recording.");
                // VibrationEffect exists only from API 26; older devices use the vibrate(long)
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                else
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showMessage("Please tap and hold for recording.");
            txtAudio.setText("Please tap and hold for recording.");
        }

    }

    public void showDialog(String Title, String message) {

        new LovelyInfoDialog(this)
                .setTitle(Title)
                .setMessage(message)
                .setIcon(R.drawable.reports_sample_icon)
                .setTopColorRes(R.color.colorMintDark)
                .show();
    }

    /**
     * Returns true only if a network reported as WIFI or MOBILE is connected; other network types
     * leave the result false.
     */
    private boolean isNetworkAvailable() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * With a secure lock screen, device-credential confirmation runs and its result arrives in
     * onActivityResult under CODE_AUTHENTICATION_VERIFICATION. Without one, the user only gets a
     * toast and no safe update is sent.
     */
    public void btnSafe(View view) {
        KeyguardManager km = (KeyguardManager) SubmitReportFinal.this.getSystemService(Context.KEYGUARD_SERVICE);

        if (km.isKeyguardSecure()) {
            Intent authIntent = km.createConfirmDeviceCredentialIntent("Authentication required", "password");
            startActivityForResult(authIntent, CODE_AUTHENTICATION_VERIFICATION);
        } else
            Toast.makeText(this, "No any security setup done by user" +
                    "(pattern or password or pin or fingerprint", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a new GPSTracker reading and appends latitude and longitude as a "lat,lon" map query.
     */
    public String createMapLink() {
        GPSTracker gps = new GPSTracker(SubmitReportFinal.this);
        return "https://maps.google.com/maps/?q=" + gps.getLatitude() + "," + gps.getLongitude();
    }

    /**
     * Writes to orgID/LiveUpdates/<encoded email>/<main report key>, so each user's live position
     * sits beside the key of their current report and each write replaces the last one. The stored
     * time comes from timeS.
     */
    public void shareLiveLocation(double lat, double lon, String time) {
        FirebaseAuth firAuth = FirebaseAuth.getInstance();
        DatabaseReference currentUserDB = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID + "/LiveUpdates");
        Map reportData = new HashMap();
        reportData.put("Lat", lat);
        reportData.put("Lon", lon);
        reportData.put("Time", timeS());
        currentUserDB.child(firAuth.getCurrentUser().getEmail().replace(".", "_DOT_")).child(ReportSetter.getUidMainAdmin()).setValue(reportData);
    }

    /**
     * Same as time() but with seconds, so live-location entries can be told apart within a minute.
     */
    public String timeS() {
        //get the current date time with Calendar()
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());

        //get the date in your desired format
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without fine or coarse location permission, fused updates are never started.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Fused updates start only when a cached last location exists; if it is null, this
        // connection requests no updates.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation != null) {
            startLocationUpdates();
        }
    }

    /**
     * High-accuracy request every second. The cached fix is pushed once if live sharing is on, and
     * then the activity registers as the fused callback.
     */
    protected void startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1 * 1000)
                .setFastestInterval(1 * 1000);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mLocation != null) {
            lat = mLocation.getLatitude();
            lon = mLocation.getLongitude();
            if (ReportSetter.getUpdateLiveLocation()) {
                lat = mLocation.getLatitude();
                lon = mLocation.getLongitude();
                shareLiveLocation(lat, lon, time());
            }
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Log.d("reque", "--->>>>");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("GPS Connection Status", "Connection Suspended");
        // Reconnecting after suspension runs onConnected again, which requests updates anew.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("GPS Connection Status", "Connection failed. Error: " + connectionResult.getErrorCode());
    }

    /**
     * Paired with onStart. Disconnecting ends the fused updates, while GPS-provider updates stay
     * registered until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the GPS-provider registration made in onCreate or by the switch.
        locationManager.removeUpdates(this);
    }

    /**
     * Runs for each fix from either source, about once a second, and writes it to LiveUpdates only
     * while sharing is on; a null fix is ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (ReportSetter.getUpdateLiveLocation() && location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            shareLiveLocation(lat, lon, time());
        }
    }

    /**
     * The provider, status and GPS-status callbacks are left empty; only onLocationChanged acts on
     * location events.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onGpsStatusChanged(int event) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting leads to onConnected, which starts the fused location requests.
        mGoogleApiClient.connect();
    }
}
