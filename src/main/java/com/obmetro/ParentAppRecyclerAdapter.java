/*
 * Binds each ParentAppSetters item to an alert_view row and wires three buttons whose visibility
 * depends on what the message text holds. onBindViewHolder splits the message on newlines to pull
 * out a call-back line, an email and a location. It shows the map and delete buttons only when a
 * maps link is present and the contact button only when a call-back line is present, then strips
 * the label prefixes. The buttons open the link, delete the item's node under
 * "<orgID>/Notifications" after confirmation, or offer dial, SMS or email to the extracted
 * contact.
 */
package com.obmetro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.List;

public class ParentAppRecyclerAdapter extends RecyclerView.Adapter<ParentAppRecyclerAdapter.ParentAppVH> {
    /**
     * Used for toasts, dialogs and starting activities from the row buttons.
     */
    private Context mCtx;
    /**
     * Holds the caller's list by reference; the caller changes it and notifies this adapter.
     */
    private List<ParentAppSetters> data;

    public ParentAppRecyclerAdapter(Context mCtx, List<ParentAppSetters> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @Override
    public ParentAppRecyclerAdapter.ParentAppVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_view, parent, false);
        return new ParentAppRecyclerAdapter.ParentAppVH(view);
    }

    @Override
    public void onBindViewHolder(ParentAppRecyclerAdapter.ParentAppVH holder, int position) {

        // "-" marks a value the message did not supply; the click handlers test for it.
        String email="-",callBack="-",location="-";


        final ParentAppSetters notifications = data.get(position);

        holder.txtTitle.setText(notifications.getTitle());
        holder.txtTime.setText(notifications.getTime());
        holder.txtMessage.setText(notifications.getMessage());

        Log.d("Recycler data", holder.txtTitle.getText().toString());

        // The message is read line by line. In a five-line message, arr[2] is the "Call back# ..."
        // line, arr[3] the "Email: ..." line and arr[4] the "Location: ..." line. A four-line
        // message has no email line, so the title stands in as the email.
        String[] arr=notifications.getMessage().split("\n");
        if(arr.length==5)
        {
            callBack=arr[2];
            email=arr[3];
            location=arr[4];
        }
        else if(arr.length==4)
        {
            callBack=arr[2];
            email=notifications.getTitle();
            location=arr[3];
        }
        else{
            // With any other line count, all three values stay "-".
            holder.btnMap.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnContact.setVisibility(View.GONE);

        }

        // The hides here and in the else above are always overridden, because the two checks below
        // set all three buttons in both of their branches.
        if(!email.contains("@"))
        {
            holder.btnMap.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnContact.setVisibility(View.GONE);

        }

        // Map and delete follow only the location: both show when it holds a maps/? link, even if
        // the email has no @.
        if(location.contains("maps/?"))
        {
            holder.btnMap.setVisibility(View.VISIBLE);
            holder.btnDelete.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.btnMap.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
        }

        // Only the four- and five-line cases can set callBack, so arr[0] and arr[1] exist whenever
        // this branch runs. The first line becomes the message text and the second is shown under
        // the time.
        if(callBack.contains("Call back#"))
        {
            holder.btnContact.setVisibility(View.VISIBLE);
            holder.txtMessage.setText(arr[0]);
            holder.txtTime.setText(notifications.getTime()+"\n"+arr[1]);
        }
        else {
            holder.btnContact.setVisibility(View.GONE);
        }

        // Prefixes are stripped only after the tests above, which match on the labelled text; for
        // example, "Call back# 123" becomes "123".
        location=location.replace("Location: ","");
        email=email.replace("Email: ","");
        callBack=callBack.replace("Call back# ","");

        // Final copies are needed because the anonymous click listeners capture them.
        final String finalEmail = email;
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Deletion is refused when no email was found, although the email is not used in
                // the deletion itself.
                if (finalEmail.equals("-")) {
                    Toast.makeText(mCtx, "Sorry, Cannot reach contact info", Toast.LENGTH_LONG).show();
                } else {

                    final LovelyStandardDialog lovelyInfoDialog = new LovelyStandardDialog(mCtx);

                    lovelyInfoDialog.setTitle("Remove Report")
                            .setMessage("Are you sure to remove this report?")
                            .setIcon(R.drawable.reports_sample_icon)
                            .setTopColorRes(R.color.colorMintDark)
                            .setPositiveButton("Remove Report", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        String app_path_name = AppProfileInfo.orgID;
                                        // Deletes the child named by this row's key under
                                        // "<orgID>/Notifications". A failure is logged and told.
                                        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child(app_path_name + "/Notifications").child(notifications.getKey());

                                        // Success does nothing here; this code does not change the
                                        // list this adapter shows.
                                        databaseRef.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(mCtx, "Failed", Toast.LENGTH_LONG).show();
                                            }
                                        });


                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new View.OnClickListener() {
                                @Override
                                public void onClick(View view)
                                {
                                    lovelyInfoDialog.dismiss();
                                }
                            })
                            .show();


                }


            }
        });

        final String finalLocation = location;
        holder.btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The "-" case cannot come from a visible button, since the map button shows only
                // for maps/? links; any other value is parsed as a URI and opened with
                // ACTION_VIEW.
                if (finalLocation.equals("-")) {
                    Toast.makeText(mCtx, "Sorry, Location Not Detected", Toast.LENGTH_LONG).show();
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalLocation));
                    mCtx.startActivity(browserIntent);
                }

            }
        });

        final String finalCallBack = callBack;
        holder. btnContact .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Contact is visible only when callBack held "Call back#", so after stripping it
                // holds just the part after that label.
                if (finalCallBack.equals("-")) {
                    Toast.makeText(mCtx, "Sorry, Cannot reach contact info", Toast.LENGTH_LONG).show();
                } else {

                    final CharSequence[] array = {"Call ", "Text Message", "Email"};

                    final AlertDialog.Builder builder = new AlertDialog.Builder(mCtx, R.style.AlertDialogCustom);
                    builder.setTitle("Contact");
                    builder.setItems(array, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            switch (item) {
                                case 0:

                                    // ACTION_DIAL opens the dialer with the number filled in; it
                                    // places no call and needs no call permission.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + finalCallBack));
                                    mCtx.startActivity(intent);

                                    break;
                                case 1:
                                    try {
                                        // This intent uses the mms-sms type with no data URI. If
                                        // no activity handles it, startActivity throws and the
                                        // catch below retries with an smsto: URI.
                                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                        intent1.setType("vnd.android-dir/mms-sms");
                                        intent1.putExtra("address", finalCallBack);
                                        intent1.putExtra("sms_body", "");
                                        mCtx.startActivity(intent1);


                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                        sendIntent.setData(Uri.parse("smsto:" + Uri.encode(finalCallBack)));
                                        sendIntent.putExtra("address", finalCallBack);
                                        sendIntent.putExtra("sms_body", "");

                                        PackageManager pm = mCtx.getPackageManager();
                                        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
                                        for (int i = 0; i < resInfo.size(); i++) {
                                            // Prefer an SMS app as the handler
                                            ResolveInfo ri = resInfo.get(i);
                                            String packageName = ri.activityInfo.packageName;
                                            if (packageName.contains("sms")) {

                                                // Each match overwrites the component, so when
                                                // several package names contain "sms" the last one
                                                // listed wins; with no match, the system picks the
                                                // handler.
                                                sendIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                                            }
                                        }


                                        mCtx.startActivity(sendIntent);


                                    }
                                    break;
                                case 2:

                                    // finalEmail has had "Email: " removed; in the four-line case
                                    // it is the item's title.
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                    emailIntent.setData(Uri.parse("mailto:" + finalEmail)); // only email apps should handle this
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                                    try {
                                        mCtx.startActivity(Intent.createChooser(emailIntent, "Send email using..."));
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(mCtx, "No email clients installed.", Toast.LENGTH_SHORT).show();
                                    }


                                    break;

                            }

                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

                    builder.show();
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Layout ids are named for other data: txtUsername shows the title, txtPhoneNumber the message
     * and txtType the time.
     */
    public class ParentAppVH extends RecyclerView.ViewHolder  {
        TextView txtTitle,txtMessage,txtTime;
        Button btnMap,btnContact,btnDelete;
        public ParentAppVH(View itemView) {
            super(itemView);
            txtTitle=itemView.findViewById(R.id.txtUsername);
            txtMessage=itemView.findViewById(R.id.txtPhoneNumber);
            txtTime=itemView.findViewById(R.id.txtType);
            btnMap=itemView.findViewById(R.id.btnMap);
            btnContact=itemView.findViewById(R.id.btnContact);
            btnDelete=itemView.findViewById(R.id.btnDelete);

        }



        }
}
