/*
 * Shows an organisation's latest reports as a list under a map, and centres the map on one report
 * on request. onCreate prepares the MapView, attaches the list adapter to masterList, and starts
 * loadReports, whose child listener appends each report read from Firebase. loadReport takes a
 * position in masterList, parses that report's coordinates and redraws the map with that single
 * marker. The lifecycle overrides pass each event on to the MapView, and onDestroy also detaches
 * the reports listener.
 */
package com.obmetro;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ViewReports extends AppCompatActivity implements OnMapReadyCallback {
    private static final String KEY_NAME = "my_key";
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;
    private static final int AUTHENTICATION_DURATION_SECONDS = 30;
    private static final byte[] SECRET_BYTE_ARRAY = new byte[] {1, 2, 3, 4, 5, 6};
    private FirebaseAuth.AuthStateListener firebaseAuthStateListener;
    private ProgressDialog progressDialog;
    private static final int REQUEST_LOCATION = 1;
    protected static boolean isVisible = false;
    LocationManager locationManager;
    Bundle savedInstanceState;
    String lattitude,longitude;
    RecyclerView rcl;
    private FirebaseAuth firAuth;
    Button button;
    TextView textView;
    public static String recieptEmail;
    public static String subject;
    public static String body;
    private static final int PERMISSIONS_REQUEST = 100;
    ImageView imageView;
    private KeyguardManager mKeyguardManager;
    static final List<main_listview_setters> reportList = new ArrayList<main_listview_setters>();
    String email,app_path_name,app_name_spaces,imageWebPath;
    static main_listview_adapter adapter;
    static ListView lv;
    DBHelper dbHelper;
    Context context;
    File file; Uri fileUri;
    String name,alertMessage;
    public static String imagelocalpath;
    ViewReportsAdapter viewReportsAdapter;
    DatabaseReference databaseRef;
    GPSTracker gps;
    StorageReference mstorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reports);
        // Must be set before initGoogleMap reads the saved bundle under this key. It is static, so
        // every instance shares it.
        MAPVIEW_BUNDLE_KEY = getString(R.string.google_maps_key);
        this.savedInstanceState=savedInstanceState;
        // mMapView has to be found before initGoogleMap calls onCreate on it.
        mMapView = findViewById(R.id.map2);
        initGoogleMap(savedInstanceState);
        mMapView.setVisibility(View.VISIBLE);

        rcl = findViewById(R.id.rcl);
        GridLayoutManager layoutManager = new GridLayoutManager(ViewReports.this, 1);
        rcl.setLayoutManager(layoutManager);
        // Attached before loadReports starts, because its callbacks call notifyDataSetChanged on
        // this adapter.
        viewReportsAdapter = new ViewReportsAdapter(ViewReports.this,masterList);
        rcl.setAdapter(viewReportsAdapter);

        DBHelper dbHelper = new DBHelper(ViewReports.this);
        dbHelper.getOrg();
        dbHelper.getProfileInfo();
        // The reports path starts at AppProfileInfo.orgID, so this call comes after the DBHelper
        // calls.
        loadReports();
        MainActivity.askForWidget(this);
    }

    ArrayList<String> list = new ArrayList<>();
    ArrayList<String> lstData = new ArrayList<>();
    ArrayList<String> listKeys = new ArrayList<>();


        /**
         * Reports in arrival order. loadReport indexes this list by position, so the adapter's
         * positions must match it.
         */
        ArrayList<ViewReportsSetters> masterList = new ArrayList<>();
        ArrayList<ViewReportsSetters> viewReportsSettersArrayList = new ArrayList<>();
        Query reportsQuery;
        ChildEventListener reportsListener;

        private void loadReports()
        {
            // limitToLast(200) keeps the 200 reports with the highest keys, since no other
            // ordering is set.
            reportsQuery = FirebaseDatabase.getInstance().getReference()
                    .child(AppProfileInfo.orgID)
                    .child("Reports")
                    .limitToLast(200);

            // onChildAdded fires once for each of up to 200 existing reports, then once per new
            // report. Removals out of the window go to the empty onChildRemoved, so masterList
            // only grows. The listener is removed in onDestroy.
            reportsListener = reportsQuery.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot postSnapShot, String s) {

                    String key = postSnapShot.getKey();
                    // A field read without a hasChild check is required: if it is missing the
                    // value is null and toString throws.
                    String name = postSnapShot.child("Name").getValue().toString();
                    String type = postSnapShot.child("Type").getValue().toString();
                    String email = postSnapShot.child("Email").getValue().toString();
                    // ID and SeenTime are optional and default to "" and "Not Seen".
                    String id = "";
                    if(postSnapShot.hasChild("ID"))
                    {
                        id = postSnapShot.child("ID").getValue().toString();
                    }
                    String image = postSnapShot.child("image_url").getValue().toString();
                    String lat = postSnapShot.child("Lat").getValue().toString();
                    String lon = postSnapShot.child("Lon").getValue().toString();
                    String room_number = postSnapShot.child("Room_Number").getValue().toString();
                    String time = postSnapShot.child("Time").getValue().toString();
                    String mobile = postSnapShot.child("mobile").getValue().toString();
                    String message = postSnapShot.child("Message").getValue().toString();
                    postSnapShot.child("Battery").getValue().toString();
                    postSnapShot.child("Speed").getValue().toString();
                    String app = postSnapShot.child("App").getValue().toString();
                    String school = postSnapShot.child("School").getValue().toString();

                    String seenTime = "Not Seen";
                    if(postSnapShot.hasChild("SeenTime"))
                    {
                        seenTime = postSnapShot.child("SeenTime").getValue().toString();
                    }
                    // Speed and battery are passed as empty strings.
                    ViewReportsSetters viewReportsSetters = new ViewReportsSetters(type, email, id, image, lat,lon,room_number,name,time,key,mobile,school,message,seenTime,"","",app);
                    masterList.add(viewReportsSetters);
                    viewReportsAdapter.notifyDataSetChanged();//ads data to recyclerview
                }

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


        MapView mMapView;
        public static String MAPVIEW_BUNDLE_KEY ;


        /**
         * The map view gets each lifecycle callback it needs to draw: after super on the way in,
         * before super on the way out. isVisible is static, so it reflects the last ViewReports
         * instance paused.
         */
        @Override
        public void onStart() {
            super.onStart();
            mMapView.onStart();
        }


        @Override
        public void onPause() {
            mMapView.onPause();
            super.onPause();
            isVisible = false;
        }


        /** Admin and Principal get the floating widget here, as the staff get it on MainActivity. */
        @Override
        public void onResume() {
            super.onResume();
            mMapView.onResume();
            MainActivity.startWidget(this);
        }


        @Override
        public void onStop() {
            mMapView.onStop();
            super.onStop();
        }


        /** Detaches the reports listener and recycles the cards, so each stops following its report. */
        @Override
        public void onDestroy() {
            reportsQuery.removeEventListener(reportsListener);
            rcl.setAdapter(null);
            mMapView.onDestroy();
            super.onDestroy();
        }


        @Override
        public void onLowMemory() {
            super.onLowMemory();
            mMapView.onLowMemory();
        }

        /**
         * Passes only the sub-bundle stored under MAPVIEW_BUNDLE_KEY. On a first start this is
         * null, and the map starts without saved state.
         */
        private void initGoogleMap(Bundle savedInstanceState){
            // *** IMPORTANT ***
            // MapView requires that the Bundle you pass contain _ONLY_ MapView SDK
            // objects or sub-Bundles.
            Bundle mapViewBundle = null;
            if (savedInstanceState != null) {
                mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
            }

            mMapView.onCreate(mapViewBundle);

            // Calls this activity's onMapReady once the map is ready, which sets the default
            // camera.
            mMapView.getMapAsync(this);
        }

        /**
         * Written by loadReport and read inside its map callback, so the callback uses the values
         * held when it runs, not when loadReport was called.
         */
        double lat, lon;

        /**
         * Shows the report tapped in the list as the only marker on the map and moves the camera
         * to it, as Map_Admin does for a single report.
         */
        public void loadReport(String key, int position, String seenTime)
        {
            // A non-numeric Lat or Lon makes parseDouble throw NumberFormatException.
            final ViewReportsSetters report = masterList.get(position);
            lat = Double.parseDouble(report.getLat());
            lon = Double.parseDouble(report.getLon());
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    LatLng location = new LatLng(lat, lon);
                    // clear drops the previous marker so only this report's marker shows; zoom 20
                    // is one of the closest levels.
                    map.clear();
                    map.addMarker(new MarkerOptions().position(location).title(report.getName() + "\nRoom#:" + report.getRoom_number()).
                            snippet("Room#:" + report.getRoom_number()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 20));
                }
            });
        }

/**
 * Formats the current time as day-month-year with a 12-hour clock and an AM/PM marker. In an
 * English locale, a clock reading of 14:07 gives a time part of "02:07 PM". It also prints the raw
 * time to standard output.
 */
public String time()
{
    Calendar c = Calendar.getInstance();
    System.out.println("Current time => " + c.getTime());

    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
    return df.format(c.getTime());
}
        @Override
        public void onMapReady(GoogleMap map) {
            // The default view before any report is picked: fixed coordinates at zoom 20.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(26.3063515,-98.1909063),20));
        }
}
