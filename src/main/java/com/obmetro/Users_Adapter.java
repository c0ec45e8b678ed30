/*
 * Binds user rows to cards that show the name, type, ID, email and a status label, and turns a tap
 * into one of two actions. When UsersList.extra1 is "select", the tap copies the user into
 * AppProfileInfo's selected fields and closes the hosting UsersList. Otherwise it opens a dialog
 * whose buttons write the user's Status in Firebase (Approve, Block), dial the user's phone, or
 * open ChatAdmin. Users whose app text contains the Principal or Admin string get the details
 * only. The data list is shared with the activity, which calls notifyDataSetChanged after each
 * change.
 */
package com.obmetro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class Users_Adapter extends RecyclerView.Adapter<Users_Adapter.VH> {

    private Context mCtx;
    /**
     * The same list the activity fills; the adapter only reads it.
     */
    private List<Users_Setters> data;
    public Users_Adapter(Context ctx, List<Users_Setters> data) {
        mCtx = ctx;
        this.data = data;
    }



    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user__list, viewGroup, false);
        return new VH(view);
    }
    @Override
    public void onBindViewHolder(final VH holder, int i) {

        final Users_Setters item = data.get(i);

        holder.txtTitle.setText(item.getName());

        holder.txtDetails.setText(item.getType() +"\nID: "+ item.getId()+"\n"+item.getEmail());
        holder.txtStatus.setText(item.getStatus());

        // "allowed" is the stored value for an approved user; any other status is shown exactly as
        // stored.
        if(item.getStatus().equals("allowed"))
        {
            holder.txtStatus.setText("Approved");
        }
        else
        {
            holder.txtStatus.setText(item.getStatus());
        }

        // Only PENDING stands out in colour; every other status uses transparentColor.
        if(item.getStatus().equals("PENDING"))
        {
            holder.txtStatus.setTextColor((mCtx.getResources().getColor(R.color.colorBlueJeansDark)));
        }
        else
        {
            holder.txtStatus.setTextColor((mCtx.getResources().getColor(R.color.transparentColor)));
        }

        holder.rltMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Reads the static mode set by the most recent UsersList onCreate.
                if(UsersList.extra1.equals("select"))
                {
                    // The caller reads these static fields after this screen closes. mCtx must be
                    // a UsersList for the finish cast below to work.
                    AppProfileInfo.selectedEmail = item.getEmail();
                    AppProfileInfo.selectedID = item.getId();
                    AppProfileInfo.selectedName = item.getName();
                    AppProfileInfo.selectedType = item.getType();
                    ((UsersList)mCtx).finish();
                }
                else
                {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(mCtx,R.style.AlertDialogCustom);
                    builder1.setMessage(item.getName()+"\nID: "+item.getId()+"\n"+item.getEmail()+"\n\u2706: "+ item.getMobile()+"\nTime: "+item.getTime());
                    builder1.setCancelable(true);


                    // app holds either the stored type or the label UsersList set. These users get
                    // a note and no status buttons.
                    if(item.getApp().contains(mCtx.getString(R.string.Principal)) || item.getApp().contains(mCtx.getString(R.string.Admin)))
                    {
                        builder1.setMessage(item.getName()+"\nID: "+item.getId()+"\n"+item.getEmail()+"\n\u2706: "+ item.getMobile()+"\nTime: "+item.getTime()+"\nOnly Dist. Admin can Change Status.");



                        // The signed-in user's web-panel record leaves out phone and time.
                        if(item.getApp().contains("Admin Panel"))
                        {
                            builder1.setMessage(item.getName()+"\nID: "+item.getId()+"\n"+item.getEmail()+"\nAdmin Panel\nOnly Dist. Admin can Change Status.");

                        }
                    }
                    else
                    {
                        builder1.setPositiveButton("Approve", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                FirebaseDatabase.getInstance().getReference()
                                        .child(AppProfileInfo.getOrgID())
                                        .child("Users")
                                        .child(item.getType())
                                        .child(item.getEmail().replace(".", "_DOT_"))
                                        .child("Status")
                                        .setValue("allowed")
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Updates the card directly, because UsersList's
                                                // onChildChanged is empty and would never rebind it.
                                                holder.txtStatus.setText("Approved");
                                                holder.txtStatus.setTextColor((mCtx.getResources().getColor(R.color.transparentColor)));
                                            }
                                        });

                                // Closes the dialog right away without waiting for the write; the
                                // card changes only if the write succeeds.
                                dialog.cancel();
                            }
                        });
                        builder1.setNeutralButton("Contact", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + item.getMobile()));
                            mCtx.startActivity(intent);
                        }
                    });

                        builder1.setNegativeButton("Block", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            FirebaseDatabase.getInstance().getReference()
                                    .child(AppProfileInfo.getOrgID())
                                    .child("Users")
                                    .child(item.getType())
                                    .child(item.getEmail().replace(".", "_DOT_"))
                                    .child("Status")
                                    .setValue("Blocked")
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            holder.txtStatus.setText("Blocked");
                                            holder.txtStatus.setTextColor((mCtx.getResources().getColor(R.color.transparentColor)));
                                        }
                                    });
                            dialog.cancel();
                        }
                    });}


                    // An AlertDialog holds one neutral button, so for approved users Chat replaces
                    // the Contact button set above.
                    if(item.getStatus().equals("allowed")) {
                        builder1.setNeutralButton("Chat", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The same static selection fields as in select mode, set before
                                // ChatAdmin starts.
                                AppProfileInfo.selectedEmail = item.getEmail();
                                AppProfileInfo.selectedID = item.getId();
                                AppProfileInfo.selectedName = item.getName();
                                AppProfileInfo.selectedType = item.getType();
                                mCtx.startActivity(new Intent(mCtx, ChatAdmin.class));
                            }
                        });
                    }

                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VH extends RecyclerView.ViewHolder {
        TextView txtTitle, txtDetails,txtStatus;
        Switch schStatus;

        ConstraintLayout rltMain;

        public VH(View itemView) {
            super(itemView);
            rltMain = itemView.findViewById(R.id.layoutMain);
            txtDetails = itemView.findViewById(R.id.txtDetails);
            txtTitle = itemView.findViewById(R.id.title);
            txtStatus = itemView.findViewById(R.id.txtStatus);

        }

    }
}
