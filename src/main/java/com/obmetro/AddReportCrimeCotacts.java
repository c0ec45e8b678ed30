/*
 * Screen for adding a contact (name, phone, email) to the local emergency list through DBHelper,
 * typed by hand or picked from the device contacts. onCreate prefills the phone field with the SIM
 * country's dial code. btnBrowseClick opens the contact picker, and onActivityResult copies the
 * picked contact into the three fields. When AppProfileInfo's contacts setting is "parent", saving
 * also requires an email, records an invite under the organisation's Invites node in Firebase
 * Realtime Database, and after that write succeeds opens an email chooser with the invitation
 * text. The fields name, email and shareBody are set at save time and read later by the
 * asynchronous Firebase callbacks.
 */
package com.obmetro;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AddReportCrimeCotacts extends AppCompatActivity {
    /**
     * Request code shared by btnBrowseClick's startActivityForResult and the matching case in
     * onActivityResult.
     */
    private static final int PICK_CONTACT = 0;
    private static final int SEND_EMAIL = 8993;
    EditText txtPhone, txtName, txtEmail;
    TextView txtTitle;
    /**
     * Copies of the inputs taken in btnAddtoEmergencyList. The Firebase callbacks and
     * sendInvitationEmail read these copies rather than the EditTexts, which may already have been
     * cleared by the time the callbacks run.
     */
    String name, phoneNumber, email, shareBody;
    String CountryID = "";
    /**
     * Reused in onActivityResult to prefix picked numbers that lack "+". When no country matched
     * it stays empty, so a picked "5550100" becomes "+5550100".
     */
    String CountryDialCode = "";
    RelativeLayout relativeLayoutMain;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_report_crime_cotacts);

        txtName = findViewById(R.id.txtName);
        txtPhone = findViewById(R.id.txtPhone);
        txtEmail = findViewById(R.id.txtEmail1);
        // Formats the number in the field as the user types.
        txtPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        btnSave = findViewById(R.id.btnSave);
        txtTitle = findViewById(R.id.txtTitle);

        // Any contacts setting other than "parent" keeps the default emergency-contact labels from
        // the layout.
        if(AppProfileInfo.getContactsSettings().equals("parent")){
            txtTitle.setText("Add Parent / Guardians Contact");
            btnSave.setText("Save and Send Invite");
        }


        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // Upper-cased to match the ISO column of CountryCodes. When no entry matches,
        // CountryDialCode stays empty and the phone field is not prefilled.
        CountryID = tm.getSimCountryIso().toUpperCase();
        // Each entry is "dialCode,ISO"; prefill the dial code matching the SIM country
        String[] countryCodes = this.getResources().getStringArray(R.array.CountryCodes);
        // Each entry must contain a comma, or parts[1] throws. For example, an entry "44,GB" on a
        // SIM reporting "gb" sets CountryDialCode to "44" and shows "+44"; the break keeps the
        // first match only.
        for (int i = 0; i < countryCodes.length; i++) {
            String[] parts = countryCodes[i].split(",");
            if (parts[1].trim().equals(CountryID.trim())) {
                CountryDialCode = parts[0];
                txtPhone.setText("+" + CountryDialCode);
                break;
            }
        }

        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes this
        // screen.
        Toolbar toolbar = findViewById(R.id.AEC_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only the contact-picker request is handled here; a cancelled pick (result not RESULT_OK)
        // leaves the fields unchanged.
        switch (reqCode) {
            case (PICK_CONTACT):

                if (resultCode == RESULT_OK) {

                    Uri contactData = data.getData();
                    // managedQuery ties the cursor's lifecycle to this activity, so it is not
                    // closed here, unlike the phones cursor below.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {


                        // The contact's _ID keys both the phone query below and getEmail.
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // HAS_PHONE_NUMBER is "1" only when the contact has at least one number;
                        // otherwise no field is filled.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Only the first phone row is read, so a contact with several numbers
                            // yields just one of them.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            phones.moveToFirst();
                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String cName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            phones.close();
                            String cEmail = getEmail(id);
                            // Spaces are removed, e.g. "+1 555 0100" becomes "+15550100".
                            cNumber = cNumber.replace(" ", "");
                            
                            txtEmail.setText(cEmail);
                            txtName.setText(cName);
                            txtPhone.setText(cNumber);

                            // Numbers without "+" get the SIM dial code: "5550100" with dial code
                            // "44" becomes "+445550100".
                            if (!txtPhone.getText().toString().contains("+")) {
                                txtPhone.setText("+" + CountryDialCode + txtPhone.getText().toString());
                            }
                        }

                    }
                }
                break;
        }

        // Builds the same mailto chooser as sendInvitationEmail from the email and shareBody
        // fields.
        if (resultCode == SEND_EMAIL) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", email, null));
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invitation to use " +getString(R.string.school_name)+" for Parents");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
    }

    /**
     * Returns the contact's first email address, or an empty string when it has no email rows.
     */
    public String getEmail(String contactId) {

        String emailAddress = "";
        String contactIdCol = "contact_id=?";
        String colEMail = ContactsContract.CommonDataKinds.Email.DATA;
        String[] colsEmail = {
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE
        };

        Uri curUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        Cursor emailq = managedQuery(curUri, colsEmail, contactIdCol,
                new String[]{contactId}, null);

        if (emailq.moveToFirst()) {
            int emailColumn = emailq.getColumnIndex(colEMail);

            // The loop stops at the first row whose DATA is non-empty, so emailAddress ends as
            // that single address or stays "" when no row has one.
            for (; !emailq.isAfterLast() && emailAddress.isEmpty(); emailq.moveToNext()) {
                emailAddress = emailAddress + emailq.getString(emailColumn);
            }
        }
        return emailAddress;

    }

    public void menuOnClick(View view) {

    }

    /**
     * Opens the system contact picker; the chosen contact arrives in onActivityResult under
     * PICK_CONTACT.
     */
    public void btnBrowseClick(View view) {
        Intent i = new Intent(android.content.Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(i, PICK_CONTACT);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the top and finishes
     * activities above it, including this one; the MIN extra goes to MainActivity.
     */
    public void btnMinOnClick(View view) {

        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("MIN", true);
        startActivity(i);
    }

    /**
     * Finishes this screen and starts a new MainActivity without any flags.
     */
    public void btnMainOnClick(View view) {

        finish();
        startActivity(new Intent(this, MainActivity.class));

    }

    /**
     * The Yes button sends MainActivity the EXIT extra with CLEAR_TOP, and No only dismisses the
     * dialog.
     */
    public void btnCloseOnClick(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle("Are you sure you want to exit app?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXIT", true);
                startActivity(i);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Returns the current time as day-month-year with a 12-hour clock and an AM/PM marker, in the
     * default locale and time zone. It is also printed to standard output.
     */
    public String time() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        return df.format(c.getTime());
    }
    /**
     * Validation runs in this order: in parent mode an empty email stops the save first, then an
     * empty name or phone. Building shareBody expects a signed-in Firebase user, because
     * getCurrentUser() is dereferenced.
     */
    public void btnAddtoEmergencyList(View view) {

        if(AppProfileInfo.getContactsSettings().equals("parent")){
            if(txtEmail.getText().toString().equals("")){
                Toast.makeText(this,"Please fill Email also", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (txtName.getText().toString().equals("") || txtPhone.getText().toString().equals("")  ||txtName.getText().toString().equals(null) || txtPhone.getText().toString().equals(null)) {
            Toast.makeText(this, "Invalid Input", Toast.LENGTH_SHORT).show();
            return;
        }
        name = txtName.getText().toString();
        phoneNumber = txtPhone.getText().toString();
        email = txtEmail.getText().toString();
        shareBody = "Hi "+txtName.getText().toString()+", \nYou are invited to use "+getString(R.string.school_name)+" app as Parent/Guardian by "+FirebaseAuth.getInstance().getCurrentUser().getDisplayName()+". To use app please download from link below: \n"+getString(R.string.appLink)+". After installing please Register/Login using email \n"+txtEmail.getText().toString()+"\n Thanks";
        DBHelper db = new DBHelper(this);
        String type = "Emergency Contact";
        if(AppProfileInfo.getContactsSettings().equals("parent")){
            type = "Parent / Guardian";
            final DatabaseReference currentUserDB = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID+"/Invites/" + txtEmail.getText().toString().replace(".","_DOT_"));
            // This read completes asynchronously, after the local insert and field clearing below
            // have already run.
            currentUserDB.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An existing invite keeps comma-joined histories: the current user's email
                    // and time() are appended to Invited_By and Date_Invited. Both children must
                    // exist, or getValue() is null and toString throws. The email opens only after
                    // the Date_Invited write succeeds.
                    if(dataSnapshot.exists()){
                       String invited_by = dataSnapshot.child("Invited_By").getValue().toString();
                       String Date_Invited = dataSnapshot.child("Date_Invited").getValue().toString();
                       currentUserDB.child("Invited_By").setValue(invited_by+","+FirebaseAuth.getInstance().getCurrentUser().getEmail());
                       currentUserDB.child("Date_Invited").setValue(Date_Invited+","+time()).addOnSuccessListener(new OnSuccessListener<Void>() {
                           @Override
                           public void onSuccess(Void aVoid) {
                               sendInvitationEmail();
                           }
                       });
                    }else{
                        // A first invite stores five keys, and the email chooser opens once
                        // setValue succeeds.
                        Map newPort =new HashMap<>();
                        newPort.put("Name",name);
                        newPort.put("Email",email);
                        newPort.put("Phone",phoneNumber);
                        newPort.put("Invited_By",FirebaseAuth.getInstance().getCurrentUser().getEmail());
                        newPort.put("Date_Invited",time());
                        currentUserDB.setValue(newPort).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                sendInvitationEmail();
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        // The local insert runs in both modes and does not wait for the Firebase result. The
        // returned message is shown, and the inputs are cleared only when it contains "added".
        String msg = db.insertEmergency2(2, txtName.getText().toString(), txtPhone.getText().toString(), type, txtEmail.getText().toString());
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        if (msg.contains("added")) {
            txtName.setText("");
            txtEmail.setText("");
            txtPhone.setText("");
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps. The recipient and body
     * come from the email and shareBody fields captured at save time.
     */
    public void sendInvitationEmail() {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invitation to use " +getString(R.string.school_name)+" for Parents");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    public void btnBack(View view){
        finish();
    }
}
