/*
 * Fills the rows of a ListView from main_listview_setters items, reusing a recycled row view when
 * one is given. Each row shows name, contact, coordinates, room and seen time, and attaches click
 * actions that read the row's displayed texts at click time. Tapping the name or mobile asks
 * before opening the dialer. The remove button deletes the report under the organisation's
 * SecurityReports node and drops it from ViewReports.reportList. The picture, image and location
 * areas open Map_Admin or the image address. The room line and classroom icon depend on the
 * report's app and room number.
 */
package com.obmetro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class main_listview_adapter extends ArrayAdapter<main_listview_setters> {

    /**
     * The row layout given to the constructor, inflated whenever no recycled view is passed in.
     */
    private int layoutResource;
    /**
     * Refreshed on every getView call; the remove handler reads app_path_name when clicked, so it
     * uses the organisation ID current at the last bind.
     */
    String app_name_spaces,app_path_name;

    public main_listview_adapter(Context context, int layoutResource, List<main_listview_setters> reports) {
        super(context, layoutResource, reports);
        this.layoutResource = layoutResource;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        app_name_spaces = getContext().getString(R.string.app_name_spaces);
        app_path_name =  AppProfileInfo.orgID;

        View view = convertView;

        // A recycled row is refilled instead of inflated; inflating with a null parent means the
        // root's layout_ attributes from the XML are not applied.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(layoutResource, null);
        }

        final main_listview_setters report = getItem(position);

        // A null item leaves the view unfilled and returns it as is.
        if (report != null) {

            TextView txtName =  view.findViewById(R.id.txtName);
            final TextView txtEmail =  view.findViewById(R.id.txtEmail);
            final TextView txtTime =  view.findViewById(R.id.txtTime);
            ImageView img = view.findViewById(R.id.imgPicture);

            final TextView txtLat = view.findViewById(R.id.txtLat);
            final TextView txtLon = view.findViewById(R.id.txtLon);
            final TextView txtID =  view.findViewById(R.id.txtID);
            final TextView txtImage =  view.findViewById(R.id.txtImage);
            TextView txtRoom =  view.findViewById(R.id.txtRoom_);
            final TextView txtType =  view.findViewById(R.id.txtType);

            final TextView txtMobile =  view.findViewById(R.id.txtMobile);

            RelativeLayout layout =  view.findViewById(R.id.rltMain);
            TextView txtSeenTime =  view.findViewById(R.id.txtSeenTime);
            TextView txtSpeed =  view.findViewById(R.id.txtSpeed);
            final TextView txtMessage = view.findViewById(R.id.txtMessage);
            final ImageView img_type = view.findViewById(R.id.img_classRoom);

            Button btnRemove = view.findViewById(R.id.btnRemove);
            Button btnViewImage = view.findViewById(R.id.btnViewImage);

            RelativeLayout rltLocation = view.findViewById(R.id.rltLocation);
            RelativeLayout rltImage = view.findViewById(R.id.rltImage);

            txtName.setText(report.getName());
            txtLat.setText(report.getLat());
            txtLon.setText(report.getLon());
            txtID.setText(report.getId());
            txtImage.setText(report.getImage());
            txtType.setText(report.getType());

            // Any exception while setting the mobile leaves the field empty and binding goes on.
            try {
                txtMobile.setText(report.getMobile());
            }catch (Exception e){
                txtMobile.setText("");
                e.printStackTrace();
            }

            txtTime.setText(report.getTime());
            txtRoom.setText(report.getSchool() +"\nRoom Number: " + report.getRoom_number() );
            txtEmail.setText(report.getEmail());
            txtSeenTime.setText("Seen: " + report.getSeenTime());



            // The dialog reads the name and mobile from the row's text views when tapped, so it
            // always matches what the row shows.
            txtMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new androidx.appcompat.app.AlertDialog.Builder(getContext(),R.style.AlertDialogCustom)
                            .setTitle("Contact to " + txtName.getText().toString())
                            .setMessage("Do you want to call to " + txtName.getText().toString() + " (" + txtMobile.getText().toString() + ") ?" )
                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in; the user still places the call.
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                        callIntent.setData(Uri.parse("tel:"+txtMobile.getText().toString()));
                                        getContext().startActivity(callIntent);
                                    } catch (android.content.ActivityNotFoundException ex) {
                                        // Thrown when no installed app handles the dial intent.
                                        Toast.makeText(getContext(),"Sorry Cannot Call",Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton("Cancel", null).show();
                }
            });


            // The name opens the same call dialog as the mobile field.
            txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new androidx.appcompat.app.AlertDialog.Builder(getContext(),R.style.AlertDialogCustom)
                            .setTitle("Contact to " + txtName.getText().toString())
                            .setMessage("Do you want to call to " + txtName.getText().toString() + " (" + txtMobile.getText().toString() + ") ?" )
                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                        callIntent.setData(Uri.parse("tel:"+txtMobile.getText().toString()));
                                        getContext().startActivity(callIntent);
                                    } catch (android.content.ActivityNotFoundException ex) {
                                        Toast.makeText(getContext(),"Sorry Cannot Call",Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton("Cancel", null).show();
                }
            });

            // "NOT_ATTACHED" hides the view-image button; INVISIBLE keeps its space so the row
            // layout does not shift.
            if (txtImage.getText().toString().equals("NOT_ATTACHED")) {
                btnViewImage.setVisibility(View.INVISIBLE);
            } else {
                btnViewImage.setVisibility(View.VISIBLE);
            }

            txtMessage.setText(report.getMessage());

            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The child path joins the organisation ID and "SecurityReports", then the
                        // report key.
                        DatabaseReference reportRef = FirebaseDatabase.getInstance().getReference().child(app_path_name + "/SecurityReports").child(report.getKey());
                        // removeValue runs asynchronously; the local list is changed right away,
                        // whether or not the database delete succeeds.
                        reportRef.removeValue();

                        // Uses the position captured at bind time. The row disappears only if
                        // ViewReports.reportList is the list this adapter was built with.
                        ViewReports.reportList.remove(position);
                        notifyDataSetChanged();

                    } catch (Exception e) {

                        // Any failure is only printed; the row and the database may then disagree.
                        e.printStackTrace();
                    }
                }
            });

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The email text is passed under the "username" extra.
                    String userName = txtEmail.getText().toString();

                    Intent i = new Intent(getContext(),Map_Admin.class);
                    i.putExtra("username",userName);
                    getContext().startActivity(i);
                }
            });

            btnViewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The stored image text is used as the URI to view.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(txtImage.getText().toString()));
                    getContext().startActivity(intent);

                }
            });

            // Passes the displayed texts, so Room carries whatever the Security or "-" branch
            // below left in txtRoom.
            rltLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(getContext(),Map_Admin.class);
                    i.putExtra("Lat",txtLat.getText().toString());
                    i.putExtra("Lon",txtLon.getText().toString());
                    i.putExtra("Name",txtName.getText().toString());
                    i.putExtra("Room",txtRoom.getText().toString());
                    i.putExtra("Image",txtImage.getText().toString());
                    i.putExtra("Email",txtEmail.getText().toString());
                    i.putExtra("Phone", txtMobile.getText().toString());
                    i.putExtra("Type", txtType.getText().toString());

                    getContext().startActivity(i);
                }
            });

            // Only Security rows show the classroom icon; any other row clears it, as a reused
            // view may still hold it. On API 21 and later the theme-aware getDrawable overload is
            // used.
            if(report.getApp().equals("Security")) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    img_type.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_classroom,getContext().getTheme()));
                }
                else{

                    img_type.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_classroom));
                }


                txtRoom.setText(report.getSchool() + "\nRoom Number: " + report.getRoom_number());

                txtSpeed.setVisibility(View.INVISIBLE);
            }else {
                img_type.setImageDrawable(null);
            }

            // Runs after the Security branch, so it overrides both room texts: school "Main" with
            // room "-" shows just "Main" instead of "Main", a line break and "Room Number: -". The
            // room number and app must be non-null for these checks.
            if(report.getRoom_number().equals("-"))
            {
                txtRoom.setText(report.getSchool());
            }


            // Every row ends with the speed field removed from the layout, whatever the app.
            txtSpeed.setVisibility(View.GONE);

        }

        // Returned filled or, for a null item, untouched.
        return view;
    }
}
