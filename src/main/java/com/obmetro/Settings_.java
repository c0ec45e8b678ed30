/*
 * Shows a small settings popup. Its rows open the emergency contacts list, the profile, a contact
 * page and test mode, and one asks for confirmation before resetting all emergency contacts. The
 * user type stored in DBHelper under "type" decides what the third row does. A Student sees it
 * labelled as parent or guardian contacts, and rltAbout sends a Student to the contacts list in
 * parent mode. Everyone else goes to the contact link.
 */
package com.obmetro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Settings_ extends AppCompatActivity {

    ImageView imgThird;
    TextView txtThird;

    Context context;
    String contactLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_);

        contactLink = getString(R.string.contact);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Sizes the popup in dp, so its pixel size grows with the screen density.
        getWindow().setLayout(convertDpToPixel(262,getApplicationContext()), convertDpToPixel(310,getApplicationContext()));

        context = this;
        txtThird = findViewById(R.id.txtThird);
        imgThird = findViewById(R.id.imgThird);
        String type = new DBHelper(Settings_.this).getname("type");
        if (type.equals("Student")){
            txtThird.setText("Parent/ Guardians Contact");
            // The themed getDrawable overload exists only from Lollipop on, so older versions use
            // the unthemed one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgThird.setImageDrawable(getResources().getDrawable(R.drawable.btn_parents_normal, getTheme()));
            }else
                imgThird.setImageDrawable(getResources().getDrawable(R.drawable.btn_parents_normal));
        }
    }

    public void btnCloseClick(View view){
        finish();
    }

    public void rltAddEmergency(View view){
        // Sets the contacts mode before opening the list, so the list shows emergency contacts.
        AppProfileInfo.setContactsSettings("emergency");
        startActivity(new Intent(Settings_.this, EmergencyContactsList.class));
    }

    public void rltProfile(View view){
        startActivity(new Intent(Settings_.this, Profile.class));
    }

    public void rltReset(View view){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        alertDialog.setTitle("Reset Emergency Contacts");
        alertDialog.setIcon(R.drawable.logo);
        // A disabled, non-editable multi-line text field serves as the dialog's message.
        final EditText input = new EditText(context);
        input.setKeyListener(null);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(false);
        input.setLines(5);
        input.setMaxLines(6);
        input.setGravity(Gravity.LEFT | Gravity.TOP);
        input.setHorizontalScrollBarEnabled(false);
        input.setEnabled(false);
        input.setTextColor(Color.BLACK);
        input.setText("Are you sure you want to Remove all Emergency Contacts? ");
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Reset",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        DBHelper db = new DBHelper(Settings_.this);
                        // Whatever text resetContacts returns is shown in the toast.
                        Toast.makeText(context, db.resetContacts(), Toast.LENGTH_LONG).show();
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    public void rltAbout(View view){
        String type = new DBHelper(Settings_.this).getname("type");
        if (type.equals("Student")){
            AppProfileInfo.setContactsSettings("parent");
            startActivity(new Intent(Settings_.this, EmergencyContactsList.class));
        }else
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contactLink)));
    }

    /**
     * Turns on both test mode and the school flag and closes the popup; unlike the Settings2
     * toggle, it never turns test mode off.
     */
    public void rltTestMode(View view){

        MainActivity.flagTestMode = true;
        MainActivity.flagSchool = true;
        finish();
    }
    /**
     * Static copy of the adapter's conversion, also truncating. At 480 dpi the popup's 262 by 310
     * dp becomes 786 by 930 px.
     */
    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }



}
