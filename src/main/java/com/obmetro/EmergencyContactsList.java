/*
 * Shows the locally stored contacts as plain text rows and re-reads them from DBHelper whenever
 * the screen resumes or a removal is confirmed. Both paths go through loadContacts, which refills
 * the list that the adapter shares. A tap splits the chosen row back into its parts, so the dialog
 * can name the contact and delete it by phone number.
 */
package com.obmetro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the contacts saved in the local database, opens AddReportCrimeCotacts to add one and
 * removes one on a confirmed tap. Titled for parents when AppProfileInfo.contactsSettings is
 * "parent".
 */
public class EmergencyContactsList extends AppCompatActivity {

    TextView txtTitle;
    ListView listContacts;
    Button btnAdd;
    /**
     * Each entry is "name\nphone\nemail\ntype", as DBHelper.getAllCotacts builds it.
     */
    ArrayList<String> contacts = new ArrayList<>();
    /**
     * The adapter wraps the contacts list object itself, so loadContacts must change that list in
     * place. A new list would leave the adapter showing the old rows.
     */
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contacts_list);

        txtTitle = findViewById(R.id.txtTitle);
        listContacts = findViewById(R.id.listContacts);
        btnAdd = findViewById(R.id.btnAdd);

        // Only the exact string "parent", case included, gives the parent title; any other value
        // shows the emergency title.
        if (AppProfileInfo.getContactsSettings().equals("parent")) {
            txtTitle.setText("Parent / Guardians Contact");
        } else {
            txtTitle.setText("Emergency Contacts");
        }

        // simple_list_item_1 shows each entry's whole string, so every row shows all four lines of
        // the contact.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, contacts);
        listContacts.setAdapter(adapter);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EmergencyContactsList.this, AddReportCrimeCotacts.class));
            }
        });

        listContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String[] separated = contacts.get(position).split("\n");
                new AlertDialog.Builder(EmergencyContactsList.this, R.style.AlertDialogCustom)
                        .setTitle("Remove " + separated[0] + "?")
                        .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Every contact with this number goes.
                                DBHelper db = new DBHelper(EmergencyContactsList.this);
                                // The string that deleteContact returns becomes the toast text.
                                Toast.makeText(EmergencyContactsList.this, db.deleteContact(separated[1]), Toast.LENGTH_SHORT).show();
                                // A dialog does not pause this activity, so onResume will not
                                // reload the list; the list is re-read here instead.
                                loadContacts();
                            }
                        })
                        .setNegativeButton("Cancel", null).show();
            }
        });
    }

    /**
     * AddReportCrimeCotacts saves straight to the database and just finishes, so the list is read
     * again each time this screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadContacts();
    }

    /**
     * Clearing first makes this a full rebuild, so calling it repeatedly never duplicates rows.
     */
    public void loadContacts() {
        contacts.clear();
        contacts.addAll(new DBHelper(this).getAllCotacts());
        adapter.notifyDataSetChanged();
    }
}
