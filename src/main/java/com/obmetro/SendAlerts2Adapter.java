/*
 * Shows a list of sent alerts as cards. Each card shows a SendAlerts2Setter's title, message and
 * time. Principal and Admin app types also see the recipients and a delete button. Deleting
 * removes the alert's node under the organisation's Notifications in the Firebase Realtime
 * Database. Once the removal succeeds, the card collapses in place to an "Alert Removed" line. The
 * list comes from the caller and is not changed here, so a removed alert keeps its row until the
 * caller reloads the data.
 */
package com.obmetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class SendAlerts2Adapter extends RecyclerView.Adapter<SendAlerts2Adapter.VH> {

    private Context mCtx;
    private List<SendAlerts2Setter> data;


    public SendAlerts2Adapter(Context mCtx, List<SendAlerts2Setter> data) {
        this.mCtx = mCtx;
        this.data = data;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_notification, viewGroup, false);

        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // Final so the click listener below can still read this alert's key when the button is
        // pressed.
        final SendAlerts2Setter setter = data.get(position);

        holder.txtTitle.setText(setter.getTitle());
        holder.txtDetails.setText(setter.getMessage());
        holder.txtStatus.setText(setter.getTime());
        // A card hidden by a removal may come back for another alert.
        holder.txtTitle.setVisibility(View.VISIBLE);
        holder.txtStatus.setVisibility(View.VISIBLE);
        // Only these two app types see the recipients line and the trash button. Every other type
        // has both set to GONE, which also hides them on a recycled card that showed them for an
        // earlier alert.
        if(AppProfileInfo.getAppType().equals("Principal") || AppProfileInfo.getAppType().equals("Admin")) {
            holder.btnTrash.setVisibility(View.VISIBLE);
            holder.txtUsers.setVisibility(View.VISIBLE);
            holder.txtUsers.setText(setter.getApps());
        }
        else {
            holder.btnTrash.setVisibility(View.GONE);
            holder.txtUsers.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, replacing the one left from the card's
        // previous alert.
        holder.btnTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()).child("Notifications").
                        child(setter.getKey()).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Runs only after the database confirms the removal; a failed removal has
                        // no listener, so the card stays as it was.
                        holder.txtDetails.setText("Alert Removed");
                        holder.txtTitle.setVisibility(View.GONE);
                        holder.txtUsers.setVisibility(View.GONE);
                        holder.btnTrash.setVisibility(View.GONE);
                        holder.txtStatus.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Builds a map query link from a new GPSTracker's latitude and longitude, joined by a comma.
     */
    public String createMapLink(){
        GPSTracker gps = new GPSTracker(mCtx);
        return "https://maps.google.com/maps/?q=" + gps.getLatitude() + "," + gps.getLongitude();
    }

    /**
     * Returns false only when DBHelper reports zero stored contacts, and true otherwise.
     */
    public boolean isEmergencyContactExist(){
        boolean check = true;
        DBHelper dbHelper = new DBHelper(mCtx);
        if(dbHelper.getAllCotacts().size() == 0){
            check = false;
        }
        return check;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the card's views, looked up once when the holder is created so each bind reuses them.
     */
    public class VH extends RecyclerView.ViewHolder {

        TextView txtTitle;
        ConstraintLayout layoutMain;
        TextView txtDetails,txtStatus,txtUsers;
        Button btnTrash;

        public VH(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.title);
            layoutMain = itemView.findViewById(R.id.layoutMain);
            txtDetails=itemView.findViewById(R.id.txtDetails);
            txtStatus=itemView.findViewById(R.id.txtStatus);
            txtUsers=itemView.findViewById(R.id.txtUsers);
            btnTrash=itemView.findViewById(R.id.btnTrash);
        }

    }
}
