package com.obmetro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Launcher. Loads the saved organisation and profile into AppProfileInfo and opens ChooseOrg when
 * no organisation is saved, Login when no one is signed in or no profile is saved, and otherwise
 * the home screen of the saved app type.
 */
public class SplashMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_main);

        DBHelper db = new DBHelper(SplashMain.this);
        String org = db.getOrg();
        // Read even without a signed-in user, so Login hands Profile the saved app type.
        String profile = db.getProfileInfo();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (org.equals("logout")) {
            startActivity(new Intent(SplashMain.this, ChooseOrg.class));
        } else if (user == null || profile.equals("logout")) {
            startActivity(new Intent(SplashMain.this, Login.class));
        } else {
            AppProfileInfo.UID = user.getUid();
            // Same routing as Service.btnMainOnClick.
            if (AppProfileInfo.appType.equals("Parent")) {
                startActivity(new Intent(SplashMain.this, MainActivityParentsApp.class));
            } else if (AppProfileInfo.appType.equals("Medics")) {
                startActivity(new Intent(SplashMain.this, Medics.class));
            } else if (AppProfileInfo.appType.equals("Admin") || AppProfileInfo.appType.equals("Principal")) {
                startActivity(new Intent(SplashMain.this, ViewReports.class));
            } else if (AppProfileInfo.appType.equals("Assess_and_assist")) {
                startActivity(new Intent(SplashMain.this, MainActivityAssess.class));
            } else {
                startActivity(new Intent(SplashMain.this, MainActivity.class));
            }
        }
        finish();
    }
}
