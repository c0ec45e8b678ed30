/*
 * Shows report locations on a satellite Google Map. When the activity is started with extras,
 * onCreate puts one report's details into the text views and onMapReady places a single marker at
 * its Lat/Lon. Without extras, onMapReady listens to the organisation's Reports node, adds a
 * marker for each report and shows a running count. onMapReady reads fields that onCreate sets,
 * which works because the map callback arrives on the main thread after onCreate returns.
 * onDestroy removes the reports listener, and btnViewImage opens the stored image address.
 */
package com.obmetro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class Map_Admin extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    boolean hasData;
    DatabaseReference databaseRef;
    ChildEventListener childEventListener;
    TextView txtStatus;
    String app_name_spaces,app_path_name;
    /**
     * Counts only reports whose fields all parsed. A report that fails is left out of the count.
     */
    int total_reports;
    String name,email,type,imagePath,mobile,grade;
    double lat,lon;
    Button btnViewImage;
    TextView txtName,txtEmail,txtPhone,txtRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map__admin);
        app_name_spaces = AppProfileInfo.orgName;
        app_path_name = AppProfileInfo.orgID;
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Path orgID + "/Reports". It is read only when no extras were passed.
        databaseRef = FirebaseDatabase.getInstance().getReference().child(app_path_name+"/Reports");
        total_reports = 0;
        txtStatus = findViewById(R.id.txtStatusBar);
        hasData = false;
        txtName = findViewById(R.id.txtName);
        txtEmail = findViewById(R.id.txtEmail);
        txtPhone = findViewById(R.id.txtPhone);
        txtRoom = findViewById(R.id.txtRoomNum);
        btnViewImage = findViewById(R.id.btnViewImage);
        Intent intent = getIntent();
        Bundle bundle = getIntent().getExtras();
        // Any extras at all switch to single-report mode. The caller must then supply Lat and Lon
        // as numeric strings, because parseDouble throws on null or non-numbers, and Image and
        // Type, because equals is called on them.
        if(bundle != null)
        {
            hasData = true;
            name = intent.getExtras().getString("Name");
            email = intent.getExtras().getString("Email");
            lat = Double.parseDouble(intent.getExtras().getString("Lat"));
            lon = Double.parseDouble(intent.getExtras().getString("Lon"));
            imagePath = intent.getExtras().getString("Image");
            mobile = intent.getExtras().getString("Phone");
            grade = intent.getExtras().getString("Room");
            type = intent.getExtras().getString("Type");
            txtStatus.setText(type);
                txtName.setText(name);
                txtPhone.setText(mobile);
                txtRoom.setText(grade);
                txtEmail.setText(email);

                // Only "NOT_ATTACHED" hides the button here; otherwise it keeps its layout state.
                // INVISIBLE keeps the button's space, unlike GONE.
                if (imagePath.equals("NOT_ATTACHED")) {
                    btnViewImage.setVisibility(View.INVISIBLE);
                }
        }
        else
        {
            hasData = false;
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        // onChildAdded fires once for each existing report and then for each new one, so the
        // markers and the count grow live until onDestroy removes the listener.
        if(!hasData)
        {
            // In list mode there is no single image and imagePath stays null, so the button is
            // hidden.
            btnViewImage.setVisibility(View.INVISIBLE);
            childEventListener = databaseRef.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    try {
                        String name = dataSnapshot.child("Name").getValue().toString();
                        String type = dataSnapshot.child("Type").getValue().toString();
                        // These reads discard their values but still require Email, UserID and
                        // image_url to exist. A missing one throws, and that report gets no marker
                        // and no count.
                        dataSnapshot.child("Email").getValue().toString();
                        dataSnapshot.child("UserID").getValue().toString();
                        dataSnapshot.child("image_url").getValue().toString();
                        double lat = Double.parseDouble(dataSnapshot.child("Lat").getValue().toString());
                        double lon = Double.parseDouble(dataSnapshot.child("Lon").getValue().toString());
                        String room_number = dataSnapshot.child("Room_Number").getValue().toString();

                        LatLng reportLocation = new LatLng(lat, lon);
                        if (type.equals("near")) {
                            mMap.addMarker(new MarkerOptions().position(reportLocation).title(name + "\nRoom#:" + room_number).
                                    snippet("Room#:" + room_number).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                        } else {
                            mMap.addMarker(new MarkerOptions().position(reportLocation).title(name + "\nRoom#:" + room_number).
                                    icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).snippet("Room#:" + room_number));
                        }

                        // The camera moves to each new marker at zoom 20, so after the first load
                        // it rests on the last report delivered.
                        mMap.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(reportLocation, 20));
                        total_reports++;

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // Sits outside the try, so the status text updates on every delivery, even one
                    // that failed to parse.
                    txtStatus.setText("Total Reports: "+total_reports);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        else
        {
            // Uses the values from the extras. grade came from the "Room" extra and is shown as
            // the room number.
            LatLng reportLocation = new LatLng(lat, lon);
            if (type.equals("SHOTS FIRED I have visual of the shooter within 50yrds of me.")) {
                mMap.addMarker(new MarkerOptions().position(reportLocation).title(name + "\nRoom#:" + grade).
                        snippet("Room#:" + grade).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            } else {
                mMap.addMarker(new MarkerOptions().position(reportLocation).title(name + "\nRoom#:" + grade).
                        icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).snippet("Room#:" + grade));
            }

            mMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(reportLocation, 20));

        }

    }

    @Override
    protected void onDestroy() {
        // childEventListener is null in single-report mode or if the map never became ready, so
        // only a listener that was actually added is removed.
        if (childEventListener != null) databaseRef.removeEventListener(childEventListener);
        super.onDestroy();
    }

    public void btnViewImage(View view) {
        // imagePath is set only from extras, and Uri.parse throws on null. The button is hidden in
        // list mode, so this is reached only when an image address was passed.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imagePath)));
    }
}
