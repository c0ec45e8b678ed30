/*
 * Shows the organization chosen in ChooseOrg, read from AppProfileInfo, in edit fields so the user
 * can confirm it. Continue saves it with DBHelper.setupOrg and opens Authenticate. Back, by button
 * or system key, reopens ChooseOrg. Text typed into the fields is never read back, so only the
 * AppProfileInfo values are used.
 */
package com.obmetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class ConfirmLocation extends AppCompatActivity {

    EditText edtName,edtAddress,edtZip,edtPrecinct,edtId;
    Button btnContinue,btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_location);
        edtName = findViewById(R.id.edtOrgName);
        edtAddress = findViewById(R.id.edtOrgAddress);
        edtPrecinct = findViewById(R.id.edtOrgPrecinct);
        edtZip = findViewById(R.id.edtOrgZip);
        edtId = findViewById(R.id.edtId);
        btnContinue = findViewById(R.id.btnContinue);
        btnBack = findViewById(R.id.btnBack);


        // The fields are filled once when the screen is created, from the values ChooseOrgAdapter
        // set before opening it.
        edtName.setText(AppProfileInfo.orgName);
        edtAddress.setText(AppProfileInfo.orgAddress);
        edtPrecinct.setText(AppProfileInfo.orgPrecinct);
        edtZip.setText(AppProfileInfo.orgZip);
        edtId.setText(AppProfileInfo.orgID);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBHelper dbHelper = new DBHelper(ConfirmLocation.this);
                dbHelper.setupOrg();
                startActivity(new Intent(ConfirmLocation.this, Authenticate.class));
                finish();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ChooseOrg is started because the picker finished itself when it opened
                // this screen.
                startActivity(new Intent(ConfirmLocation.this, ChooseOrg.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // ChooseOrg is started before this screen closes, so the user lands on a fresh picker
        // instead of leaving the app.
        startActivity(new Intent(ConfirmLocation.this, ChooseOrg.class));
        finish();
        super.onBackPressed();
    }
}
