/*
 * Lists an organisation's users from Firebase Realtime Database in two parts: an upper list of
 * user types, and a two-column grid of the users under one type. loadTypes keeps a value listener
 * on the org's Users node and rebuilds the type rows each time it fires. loadUsers moves a child
 * listener onto one type node and appends each user as the record arrives. Both listeners are kept
 * in fields so onDestroy can detach them. The static extra1, read from the launching intent,
 * decides whether a tap in Users_Adapter picks a user for the caller or opens that user's detail
 * dialog.
 */
package com.obmetro;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class UsersList extends AppCompatActivity {
    /**
     * One row per child of the org's Users node, refilled by loadTypes.
     */
    ArrayList<UserTypeStters> userTypeSttersArrayList = new ArrayList<>();
    UserTypeAdapter userTypeAdapter;
    RecyclerView rcl,rcl2;
    /**
     * Static so Users_Adapter can read it when a row is tapped. "select" makes a tap record that
     * user and close this screen. Each new screen sets it again from its own extras.
     */
    public static String extra1="";
    /**
     * Users of the type last passed to loadUsers; each call clears it so two types never mix in
     * the grid.
     */
    ArrayList<Users_Setters> users_settersArrayList = new ArrayList<>();
    Users_Adapter users_adapter;
    /**
     * Reference the current childEventListener is attached to. loadUsers and onDestroy remove the
     * listener from this same reference, so the two fields must always change together.
     */
    DatabaseReference databaseRefType;
    ChildEventListener childEventListener;
    /**
     * Set by loadTypes so onDestroy can detach the types listener.
     */
    DatabaseReference databaseRefUsers;
    ValueEventListener usersListener;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);



        // Runs before the database paths below are built, because those paths start at
        // AppProfileInfo.orgID.
        DBHelper dbHelper = new DBHelper(UsersList.this);
        dbHelper.getOrg();
        dbHelper.getProfileInfo();

        Toolbar toolbar= findViewById(R.id.AEC_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        rcl = findViewById(R.id.rcl);
        userTypeAdapter = new UserTypeAdapter(UsersList.this,userTypeSttersArrayList);
        rcl.setAdapter(userTypeAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(UsersList.this, 1);
        rcl.setLayoutManager(layoutManager);

        // Starting node only: no listener is on it yet, so the first loadUsers call finds
        // childEventListener null and removes nothing.
        databaseRefType = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child("Admin");
        loadTypes();

         rcl2 = findViewById(R.id.rcl2);
        users_adapter = new Users_Adapter(UsersList.this,users_settersArrayList);
        GridLayoutManager layoutManger = new GridLayoutManager(UsersList.this, 2);
        rcl2.setLayoutManager(layoutManger);
        rcl2.setAdapter(users_adapter);
        // Admin users show by default; a non-"select" input1 below replaces them with that type's
        // users.
        loadUsers("Admin");
        // Static, so a screen opened without extras must not keep an earlier screen's "select".
        extra1="";
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            extra1  = extras.getString("input1");
            // With "select" the grid stays on Admin, and a tap records the user instead of opening
            // the dialog.
            if(extra1.equals("select"))
            {
                getSupportActionBar().setTitle("Select User to add");
            }
            else
            {
                loadUsers(extra1);
            }
        }

    }

    /**
     * Takes each child key under Users as a type name and its child count as that type's number of
     * users. For example, Admin holding 3 records and Staff holding 5 gives the rows (Admin, 3)
     * and (Staff, 5), with the key used as both title and searchResult.
     */
    public void loadTypes(){

        final DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users");
        databaseRefUsers = databaseRef;
        usersListener = databaseRef.addValueEventListener(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Clear first, because the listener fires again on any change anywhere under Users,
            // and each firing must rebuild the rows rather than add to them.
            userTypeSttersArrayList.clear();
            for(DataSnapshot postsnapshot : dataSnapshot.getChildren()) {
                String title = postsnapshot.getKey();
                int count = (int) postsnapshot.getChildrenCount();

                UserTypeStters userTypeStters = new UserTypeStters(title, title, count);
                userTypeSttersArrayList.add(userTypeStters);
                userTypeAdapter.notifyDataSetChanged();//ads data to recyclerview
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    });
    }

    /**
     * Replaces the grid's contents with the users under Users/type, adding each one as its record
     * arrives. The old listener is removed from the old reference before databaseRefType is
     * reassigned. In the reverse order, the old listener would stay attached and keep adding users
     * of the previous type.
     */
    public void loadUsers(final String type){
        users_settersArrayList.clear();
        if(childEventListener!=null)databaseRefType.removeEventListener(childEventListener);
        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Users").child(type);
        databaseRefType = databaseRef;
        Log.d("path",databaseRef.toString());
        childEventListener= databaseRef .addChildEventListener(new ChildEventListener()
        {
            @Override public void onChildAdded(DataSnapshot postSnapShot, String s)
            {
                // A record that lacks any field read below gives a null getValue(), so toString
                // throws and the catch skips that record.
                try{
                    String key = postSnapShot.getKey();
                    String name = postSnapShot.child("Name").getValue().toString();
                    String email = postSnapShot.child("Email").getValue().toString();
                    String time = postSnapShot.child("Reg-time").getValue().toString();
                    String phone = postSnapShot.child("PhoneNumber").getValue().toString();
                    // The Grade field is kept in the room_number slot.
                    String room_number = postSnapShot.child("Grade").getValue().toString();
                    String type = postSnapShot.child("Type").getValue().toString();
                    String school = postSnapShot.child("School").getValue().toString();
                    String status = postSnapShot.child("Status").getValue().toString();
                    String lat = postSnapShot.child("Lat").getValue().toString();
                    String lon = postSnapShot.child("Lon").getValue().toString();
                    String id = postSnapShot.child("ID").getValue().toString();

                    // Other users keep their stored Type. The signed-in user's own record gets a
                    // label in the type slot instead, and Users_Setters copies that label into app
                    // as well.
                    if(!email.equals(FirebaseAuth.getInstance().getCurrentUser().getEmail()))
                    {
                        Users_Setters users_setters = new Users_Setters(id,name,email,time,phone,room_number,type,school,status,lat,lon);
                        users_settersArrayList.add(users_setters);
                        users_adapter.notifyDataSetChanged();//ads data to recyclerview
                    }
                    else
                    {
                        // A key containing "_web" is labelled "Admin Panel", and Users_Adapter
                        // looks for that text to shorten the dialog.
                        if(key.contains("_web"))
                        {
                            Users_Setters users_setters = new Users_Setters(id,name,email,time,phone,room_number,"Admin Panel" ,school,status,lat,lon);
                            users_settersArrayList.add(users_setters);
                            users_adapter.notifyDataSetChanged();//ads data to recyclerview
                        }
                        else {
                            Users_Setters users_setters = new Users_Setters(id, name, email, time, phone, room_number, "Currently Using this Account\n" + type, school, status, lat, lon);
                            users_settersArrayList.add(users_setters);
                            users_adapter.notifyDataSetChanged();//ads data to recyclerview
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Only additions are tracked: a changed or removed record stays as first read until
            // loadUsers runs again.
            @Override public void onChildChanged(DataSnapshot dataSnapshot, String s){}
            @Override public void onChildRemoved(DataSnapshot dataSnapshot) {}
            @Override public void onChildMoved(DataSnapshot dataSnapshot, String s) {}
            @Override public void onCancelled(DatabaseError error) {}
        });
    }

    @Override
    protected void onDestroy() {
        // databaseRefType holds the reference from the latest loadUsers call, which is the one
        // childEventListener is attached to.
        databaseRefUsers.removeEventListener(usersListener);
        databaseRefType.removeEventListener(childEventListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id= item.getItemId();
        // The toolbar's up arrow closes this screen.
        if(id== android.R.id.home){

            finish();

        }
        return super.onOptionsItemSelected(item);
    }
}
