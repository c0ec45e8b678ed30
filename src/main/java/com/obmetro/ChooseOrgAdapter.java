/*
 * Shows each organization as a row of layout_orgs with its name and address, and on tap copies the
 * entry's fields into AppProfileInfo's static org fields. An entry named exactly "Public" is saved
 * through DBHelper.setupOrg and opens Login right away. Any other entry opens ConfirmLocation,
 * which saves only when the user continues. The context must be an Activity, because the click
 * handler casts it in order to finish it.
 */
package com.obmetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ChooseOrgAdapter extends RecyclerView.Adapter<ChooseOrgAdapter.ChatVH> {

        private Context mCtx;
        private List<ChooseOrgSetters> data;

    public ChooseOrgAdapter (Context mCtx,List<ChooseOrgSetters> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @NonNull
    @Override
    public ChatVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_orgs,viewGroup,false);
        return new ChatVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatVH chatVH, int i) {

        // getData is final so the click listener captures the entry for this position. The
        // listener is set again on every bind, so a recycled row points to its current entry.
        final ChooseOrgSetters getData = data.get(i);
        chatVH.txtName.setText(getData.getName());
        chatVH.txtAddress.setText(getData.getAddress());

        chatVH.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Case-sensitive exact match, so "public" takes the other branch.
                if (getData.getName().equals("Public")){
                    AppProfileInfo.orgAddress = getData.getAddress();
                    AppProfileInfo.orgID = getData.getId();
                    AppProfileInfo.orgKey = getData.getKey();
                    AppProfileInfo.orgName = getData.getName();
                    AppProfileInfo.orgPrecinct = getData.getPrecinct();
                    AppProfileInfo.orgZip = getData.getZip();
                    AppProfileInfo.orgType = getData.getType();


                    // setupOrg is called only after every AppProfileInfo org field has been
                    // assigned.
                    DBHelper dbHelper = new DBHelper(mCtx);
                    dbHelper.setupOrg();


                    // Finishing after the start removes the picker from the back stack, so Back
                    // from Login does not return to it.
                    mCtx.startActivity(new Intent(mCtx,Login.class));
                    ((Activity)mCtx).finish();
                }else{
                    AppProfileInfo.orgAddress = getData.getAddress();
                    AppProfileInfo.orgID = getData.getId();
                    AppProfileInfo.orgKey = getData.getKey();
                    AppProfileInfo.orgName = getData.getName();
                    AppProfileInfo.orgPrecinct = getData.getPrecinct();
                    AppProfileInfo.orgZip = getData.getZip();
                    AppProfileInfo.orgType = getData.getType();


                    // ConfirmLocation displays the fields just set and calls setupOrg when the
                    // user continues.
                    mCtx.startActivity(new Intent(mCtx,ConfirmLocation.class));
                    ((Activity)mCtx).finish();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ChatVH extends RecyclerView.ViewHolder {

        TextView txtName,txtAddress;
        ConstraintLayout layoutMain;

        public ChatVH(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtAddress = itemView.findViewById(R.id.txtAddress);
            layoutMain = itemView.findViewById(R.id.layoutMain);

        }
    }
}
