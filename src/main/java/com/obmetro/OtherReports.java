/*
 * Builds the non-emergency report screen. onCreate turns the paired titles and texts arrays into a
 * two-column grid of report cards and a one-column list of checkable report types, both labelled
 * with the same titles. inputDialog prefills an editable field with the static msg and passes any
 * non-empty result to report. report adds the profile name and a maps link for the current GPS
 * position, fills ReportSetter and opens SubmitReportFinal. selectedItem keeps selectedItems in
 * step with the check changes the type list sends.
 */
package com.obmetro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Non-emergency reports. A card (Non_Emergency_Adapter1) stores its message in msg and opens
 * inputDialog, which sends it as a "suspecious_activity" report through SubmitReportFinal. The
 * checkbox list (Non_Emergency_Adapter) reports each check change to selectedItem.
 */
public class OtherReports extends AppCompatActivity {

    /**
     * Set by Non_Emergency_Adapter1 just before it calls inputDialog.
     */
    public static String msg = "";

    /**
     * titles and texts are paired by index, and onCreate loops over titles.length, so texts needs
     * at least as many entries as titles.
     */
    static final String[] titles = {"Suspicious Activity", "Bullying", "Vandalism", "Drugs", "Weapons", "Terror Threat"};
    static final String[] texts = {"Suspicious activity here.", "Someone is being bullied here.", "Property is being damaged here.", "Drugs are being used or sold here.", "A person with weapons", "Terroristic threat here."};

    RecyclerView rclReports, rclReportTypes;
    ArrayList<Non_emergency_Setter1> reports = new ArrayList<>();
    /**
     * Each report type gets its title as both its first and its third constructor argument, as the
     * loop below shows.
     */
    ArrayList<Non_emergency_Setter> reportTypes = new ArrayList<>();
    /**
     * Ids of the checked report types, in the order they were checked.
     */
    ArrayList<String> selectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_reports);

        // One pass fills both lists, so the card and the type row at index i share titles[i]. For
        // example, index 1 gives a "Bullying" card with the text "Someone is being bullied here."
        // and a "Bullying" type row.
        for (int i = 0; i < titles.length; i++) {
            reports.add(new Non_emergency_Setter1(titles[i], R.drawable.reports_sample_icon, texts[i]));
            reportTypes.add(new Non_emergency_Setter(titles[i], R.drawable.reports_sample_icon, titles[i]));
        }

        rclReports = findViewById(R.id.rclReports);
        rclReports.setLayoutManager(new GridLayoutManager(this, 2));
        rclReports.setAdapter(new Non_Emergency_Adapter1(this, reports));

        rclReportTypes = findViewById(R.id.rclReportTypes);
        rclReportTypes.setLayoutManager(new LinearLayoutManager(this));
        rclReportTypes.setAdapter(new Non_Emergency_Adapter(this, reportTypes));
    }

    /**
     * A check adds the id only if it is absent, so a repeated check keeps a single entry. An
     * uncheck removes it, and unchecking an id that was never added leaves the list as it was. For
     * example, checking "Drugs" and then "Weapons", then unchecking "Drugs", leaves [Weapons].
     */
    public void selectedItem(String id, boolean checked) {
        if (checked) {
            if (!selectedItems.contains(id)) {
                selectedItems.add(id);
            }
        } else {
            selectedItems.remove(id);
        }
        Log.d("selectedItems", selectedItems.toString());
        Toast.makeText(this, id + (checked ? " selected" : " removed"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Lets the user edit msg, then sends it. An empty text sends nothing.
     */
    public void inputDialog() {
        final EditText input = new EditText(this);
        // The field starts from msg as it is when the dialog opens, and the user may edit it
        // before sending.
        input.setText(msg);
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setIcon(R.drawable.icon)
                .setTitle("Send Report:")
                .setView(input)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the exact empty string is rejected, so text made only of spaces is
                        // still sent.
                        if (!input.getText().toString().equals("")) {
                            report(input.getText().toString());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Fills ReportSetter the way MainActivity.report does, with the non-emergency type, and opens
     * SubmitReportFinal.
     */
    public void report(String message) {
        DBHelper db = new DBHelper(this);
        GPSTracker gps = new GPSTracker(this);
        // The alert text is three lines: the message, the profile name, and a maps link with
        // latitude and longitude joined by a comma. For example, a position of 40.1, -73.2 ends
        // the text with "q=40.1,-73.2".
        String alertMessage = message + "\n" + AppProfileInfo.name + "\nhttps://maps.google.com/maps/?q=" + gps.getLatitude() + "," + gps.getLongitude();
        // Every message sent from this screen gets the type "suspecious_activity", spelt as here,
        // whichever card opened the dialog.
        new ReportSetter(alertMessage, message, "suspecious_activity", "NOT_ATTACHED", "NOT_ATTACHED", "NOT_ATTACHED", db.getGradeProfile());
        ReportSetter.setImage("NOT_ATTACHED");
        // Test mode is copied from MainActivity's static flag at the moment of sending.
        ReportSetter.setFlagTestMode(MainActivity.flagTestMode);
        // All ReportSetter values are set before SubmitReportFinal is started.
        startActivity(new Intent(OtherReports.this, SubmitReportFinal.class));
    }
}
