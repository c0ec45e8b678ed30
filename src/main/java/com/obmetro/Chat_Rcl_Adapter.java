/*
 * Binds a list of chat messages to rows of the chat_listview layout, showing each one as either a
 * right-hand or a left-hand bubble. onCreateViewHolder inflates a row, and ChatVH looks up its
 * views once; onBindViewHolder then fills them from the entry at position i. A message counts as
 * the user's own when its sender email equals AppProfileInfo.email with each "." replaced by
 * "_DOT_". The constructor keeps the caller's list by reference, so later changes to it show only
 * after the adapter is notified.
 */
package com.obmetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Chat_Rcl_Adapter extends RecyclerView.Adapter<Chat_Rcl_Adapter.ChatVH> {

        private Context mCtx;
        private List<Chat_Rcl_Setters> data;

    public Chat_Rcl_Adapter (Context mCtx,List<Chat_Rcl_Setters> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @NonNull
    @Override
    public ChatVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_listview,viewGroup,false);
        return new ChatVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatVH chatVH, int i) {

        // Both message views get the same text, and the visibility switch below decides which
        // bubble is seen.
        final Chat_Rcl_Setters getData = data.get(i);
        chatVH.txtMessageRight.setText(getData.getMessage());
        chatVH.txtMessageLeft.setText(getData.getMessage());
        chatVH.txtTime.setText(getData.getSentTime());
        chatVH.txtSender.setText(getData.getSenderName());

        // Inside ChatAdmin, time and sender are drawn in transparentColor, so they take up space
        // but cannot be seen.
        if(mCtx instanceof ChatAdmin){
            chatVH.txtTime.setTextColor(mCtx.getResources().getColor(R.color.transparentColor));
            chatVH.txtSender.setTextColor(mCtx.getResources().getColor(R.color.transparentColor));
        }

        if (getData.getSenderEmail().equals(AppProfileInfo.email.replace(".","_DOT_"))){
            chatVH.layoutLeft.setVisibility(View.GONE);
            chatVH.layoutRight.setVisibility(View.VISIBLE);
            chatVH.txtSender.setVisibility(View.GONE);
        }else{
            chatVH.layoutRight.setVisibility(View.GONE);
            chatVH.layoutLeft.setVisibility(View.VISIBLE);
            chatVH.txtSender.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ChatVH extends RecyclerView.ViewHolder {

        TextView txtMessageRight,txtMessageLeft,txtTime,txtSender;
        ConstraintLayout layoutMain,layoutLeft,layoutRight;

        public ChatVH(@NonNull View itemView) {
            super(itemView);
            layoutMain = itemView.findViewById(R.id.layoutMain);
            layoutLeft = itemView.findViewById(R.id.layoutLeft);
            layoutRight = itemView.findViewById(R.id.layoutRight);
            txtMessageLeft = itemView.findViewById(R.id.txtMessageLeft);
            txtMessageRight = itemView.findViewById(R.id.txtMessageRight);
            txtSender = itemView.findViewById(R.id.txtSender);
            txtTime = itemView.findViewById(R.id.txtTime);
        }
    }
}
