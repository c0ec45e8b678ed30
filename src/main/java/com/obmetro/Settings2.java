/*
 * Builds the settings menu as a one-column grid. Rows are added in a fixed order that depends on
 * AppProfileInfo's app type and MainActivity.flagTestMode. Each row is a Settings2Setters naming
 * the screen to open. Settings2Adapter handles the taps and calls back into back to finish this
 * screen after a test mode toggle.
 */
package com.obmetro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Settings2 extends AppCompatActivity {

    RecyclerView rcl;
    ArrayList<Settings2Setters> settings2SettersArrayList = new ArrayList<>();

    Settings2Adapter settings2Adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings2);

        rcl = findViewById(R.id.rcl);

        // The adapter shares this list, so rows that loadList appends later show up without a new
        // adapter.
        settings2Adapter = new Settings2Adapter(Settings2.this, settings2SettersArrayList);
        rcl.setAdapter(settings2Adapter);

        GridLayoutManager managerVertical = new GridLayoutManager(this, 1);
        rcl.setLayoutManager(managerVertical);

            // The emergency contacts row, and later the test mode row, are left out for Medics,
            // Parent and Host types.
            if (!(AppProfileInfo.getAppType().equals(getString(R.string.Medics)) || AppProfileInfo.getAppType().equals(getString(R.string.Parent)) || (AppProfileInfo.getAppType().equals(getString(R.string.Host))))) {
                loadList("Emergency Contacts", R.drawable.btn_contacts, "Emergency Contacts", EmergencyContactsList.class);
            }
            if (AppProfileInfo.getAppType().equals(getString(R.string.Student))){
                loadList("Parent/ Guardians Contact", R.drawable.btn_parents_normal_white, "Parent", EmergencyContactsList.class);
            }

        loadList("Profile", R.drawable.btn_profile, "Profile", Profile.class);
        loadList("Technical Support", R.drawable.btn_tech_support, "Tech", Service.class);

            if (!(AppProfileInfo.getAppType().equals(getString(R.string.Medics))|| AppProfileInfo.getAppType().equals(getString(R.string.Parent)) || (AppProfileInfo.getAppType().equals(getString(R.string.Host))))
                    ){
                // The title names the action a tap will take. The adapter finds this row by the
                // word "Test" in its title, not by its class.
                if (MainActivity.flagTestMode) {
                    loadList("Turn OFF Test Mode", R.drawable.btn_test_mode, "Test", MainActivity.class);


                } else
                    loadList("Turn ON Test Mode", R.drawable.btn_test_mode, "Test", MainActivity.class);
            }

    }

    /**
     * Appends one row with "-" in its two other text fields and refreshes the whole list, so the
     * adapter must be set up first.
     */
    public void loadList(String title, int img, String id, Class activityClass){

        Settings2Setters setters = new Settings2Setters(id, img, title, "-", "-", activityClass);

        settings2SettersArrayList.add(setters);
        settings2Adapter.notifyDataSetChanged();
    }

    /**
     * Called by Settings2Adapter after it flips test mode.
     */
    public void back(){
        finish();
    }



}
