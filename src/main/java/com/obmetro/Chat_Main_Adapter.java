/*
 * Binds ChatAdmin's contact rows into chat_view_main items showing name, email, the name's
 * upper-cased first letter, an unread dot and highlight colors for the selected row. A tap stores
 * the contact in AppProfileInfo's static selection, asks the hosting ChatAdmin to select it, and
 * sets that contact's ChatList status to "read". The data list is the activity's own instance, so
 * the activity's clear, add and notify calls decide what is shown.
 */
package com.obmetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class Chat_Main_Adapter extends RecyclerView.Adapter<Chat_Main_Adapter.ChatVH> {

    /**
     * Must be a ChatAdmin, since the click handler casts it to call selectUser.
     */
    private Context mCtx;
    private List<Chat_Main_Setters> data;

    public Chat_Main_Adapter(Context mCtx, List<Chat_Main_Setters> dataList) {
        this.mCtx = mCtx;
        this.data = dataList;
    }

    @NonNull
    @Override
    public ChatVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //here to inflate the layout of single view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.chat_view_main, parent, false);
        return new ChatVH(view);
    }

    @Override
    public void onBindViewHolder( @NonNull ChatVH holder, int position) {
        final Chat_Main_Setters contact=data.get(position);

        holder.txtName.setText(contact.getName());
        holder.txtEmail.setText(contact.getEmail());
        // Needs a name of at least one character; an empty name throws
        // StringIndexOutOfBoundsException here.
        holder.txtFirstLetter.setText(contact.getName().substring(0,1).toUpperCase());

        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights the tapped row at once, before selectUser rebuilds the list.
                holder.layoutMain.setBackground(mCtx.getResources().getDrawable(R.color.whiteTransparentColor));
                holder.txtName.setTextColor(mCtx.getResources().getColor(R.color.dark_over_normal));
                holder.txtFirstLetter.setTextColor(mCtx.getResources().getColor(R.color.dark_over_normal));
                holder.txtEmail.setTextColor(mCtx.getResources().getColor(R.color.dark_over_normal));
                // Set before selectUser is called, because selectUser copies these static fields
                // into the activity and readChat uses the email.
                AppProfileInfo.selectedType=contact.getType();
                AppProfileInfo.selectedName=contact.getName();
                AppProfileInfo.selectedEmail=contact.getEmail();
                AppProfileInfo.selectedID=contact.getId();
                ((ChatAdmin)mCtx).selectUser(contact.getEmail(),position,contact.getName(),contact.getEmail());

                FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()).child("ChatList")
                        .child(contact.getKey()).child("status").setValue("read");

            }
        });
        // A selected row never shows the dot, and every bind of it writes status "read" back to
        // ChatList.
        if(contact.getSelectStatus())
        {
            holder.imgStatus.setVisibility(View.INVISIBLE);
            FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()).child("ChatList")
                    .child(contact.getKey()).child("status").setValue("read");
        }
        else {
            // Only the exact value "Unread" shows the dot; "read" or an empty status hides it.
            if(contact.getStatus().equals("Unread"))
            {
                holder.imgStatus.setVisibility(View.VISIBLE);

            }
            else {
                holder.imgStatus.setVisibility(View.INVISIBLE);
            }
        }


        // Both branches set colors because holders are recycled; without the else branch, a reused
        // view would keep the selected highlight.
        if(contact.getSelectStatus()){
            holder.layoutMain.setBackground(mCtx.getResources().getDrawable(R.color.whiteTransparentColor));
            holder.txtName.setTextColor(mCtx.getResources().getColor(R.color.dark_over_normal));
            holder.txtFirstLetter.setTextColor(mCtx.getResources().getColor(R.color.dark_over_normal));
            holder.txtEmail.setTextColor(mCtx.getResources().getColor(R.color.dark_over_normal));

        }else{
            holder.layoutMain.setBackground(mCtx.getResources().getDrawable(R.color.colorPrimary));
            holder.txtName.setTextColor(mCtx.getResources().getColor(R.color.transparentColor));
            holder.txtFirstLetter.setTextColor(mCtx.getResources().getColor(R.color.transparentColor));
            holder.txtEmail.setTextColor(mCtx.getResources().getColor(R.color.transparentColor));
        }



    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ChatVH extends RecyclerView.ViewHolder{
        TextView txtFirstLetter,txtName,txtEmail;
        ConstraintLayout layoutMain;
        ImageView imgStatus;
        public ChatVH(@NonNull View itemView) {
            super(itemView);

            txtFirstLetter=itemView.findViewById(R.id.txtFirstLetter);
            txtName=itemView.findViewById(R.id.txtName);
            // The email is shown in the view with id txtLastMessage.
            txtEmail=itemView.findViewById(R.id.txtLastMessage);
            layoutMain=itemView.findViewById(R.id.layoutMain);
            imgStatus=itemView.findViewById(R.id.imgStatus);

        }
    }

}
