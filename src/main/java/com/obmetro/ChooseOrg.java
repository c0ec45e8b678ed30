/*
 * Lets the user pick an organization from the buildings stored under the org path in Firebase
 * Realtime Database and filter them by typing. onCreate wires the search view, builds the adapter
 * over chooseOrgSettersArrayList and calls loadData. loadData attaches a child listener that adds
 * one ChooseOrgSetters per building node and refreshes that adapter. searchItem builds a fresh
 * filtered list and adapter on every query change, while the full list stays the source for later
 * searches. onDestroy detaches the listener from the same path it was attached to.
 */
package com.obmetro;

import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class ChooseOrg extends AppCompatActivity {

    SearchView search;
    TextView txtTitle;
    RecyclerView rcl;
    /**
     * Master list of all loaded buildings. Only onChildAdded adds to it, and searchItem only reads
     * it.
     */
    ArrayList<ChooseOrgSetters> chooseOrgSettersArrayList = new ArrayList<>();
    ChooseOrgAdapter adapter;
    // The buildings listener, kept so onDestroy can detach it
    ChildEventListener buildingsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_org);

        search  = findViewById(R.id.searchView);
        rcl  = findViewById(R.id.rcl);
        txtTitle = findViewById(R.id.txtTitle);

        //SEARCH VIEW ON FOCUS CHANGE LISTENER
        search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The title is hidden while the search box has focus and comes back when focus
                // leaves.
                if (hasFocus){
                    txtTitle.setVisibility(View.GONE);
                }else{
                    txtTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        //SEARCH VIEW ON QUERY TEXT LISTENER
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchItem(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchItem(newText);
                return false;
            }
        });

        // The adapter must exist before the listener attached in loadData calls
        // notifyDataSetChanged on it.
        adapter = new ChooseOrgAdapter(ChooseOrg.this,chooseOrgSettersArrayList);
        loadData();
        rcl.setAdapter(adapter);
        rcl.setLayoutManager(new LinearLayoutManager(ChooseOrg.this));
    }

    //LOAD ORGANIZATIONS FROM THE DATABASE
    public void loadData(){

        chooseOrgSettersArrayList.clear();
        // The path is the app_short_path_org string plus "/Buildings". onChildAdded fires once for
        // each child already there and again for each child added later.
        buildingsListener = FirebaseDatabase.getInstance().getReference().child(getString(R.string.app_short_path_org)+"/Buildings").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                String key = dataSnapshot.getKey();
                // Each building needs all seven fields, because a missing one makes getValue()
                // return null and toString then throws.
                String address = dataSnapshot.child("Address").getValue().toString();
                String name = dataSnapshot.child("BuildingName").getValue().toString();
                String id = dataSnapshot.child("BuildingID").getValue().toString();
                String type = dataSnapshot.child("BuildingType").getValue().toString();
                String precinct = dataSnapshot.child("Precinct").getValue().toString();
                String time = dataSnapshot.child("Time").getValue().toString();
                String zip = dataSnapshot.child("Zip").getValue().toString();

                // Argument order is name, address, id, key, type, precinct, zip, time.
                ChooseOrgSetters chooseOrgSetters = new ChooseOrgSetters(name,address,id,key,type,precinct,zip,time);
                chooseOrgSettersArrayList.add(chooseOrgSetters);
                // This refreshes the original adapter. After a search has swapped in a filtered
                // adapter, newly added buildings reach the master list but show only after the
                // next query change.
                adapter.notifyDataSetChanged();
            }

            // Edits, removals and moves in the database do not change the loaded list.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


    //SEARCH FOR ITEMS FROM THE SEARCH VIEW
    public void searchItem(String text) {
        // A new list and adapter are made on each call, so filtering never changes the master
        // list.
        final ArrayList<ChooseOrgSetters> newArrayList = new ArrayList<>();
        final ChooseOrgAdapter adapter = new ChooseOrgAdapter(ChooseOrg.this, newArrayList);
        rcl.setAdapter(adapter);

        // Case-insensitive substring match on name, address, precinct, type and zip. For example,
        // "main" matches "Main St", and empty text matches every entry because contains("") is
        // true.
        final String lowerText = text.toLowerCase();
        for (ChooseOrgSetters chooseOrgVal : chooseOrgSettersArrayList) {
            if (chooseOrgVal.name.toLowerCase().contains(lowerText) || chooseOrgVal.address.toLowerCase().contains(lowerText) || chooseOrgVal.precinct.toLowerCase().contains(lowerText) || chooseOrgVal.type.toLowerCase().contains(lowerText) || chooseOrgVal.zip.toLowerCase().contains(lowerText)) {
                newArrayList.add(chooseOrgVal);
                adapter.notifyDataSetChanged();
            }
        }
        if(text.equals("")){

        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed from the same reference path it was added to in loadData.
        FirebaseDatabase.getInstance().getReference().child(getString(R.string.app_short_path_org)+"/Buildings").removeEventListener(buildingsListener);
        super.onDestroy();
    }
}
