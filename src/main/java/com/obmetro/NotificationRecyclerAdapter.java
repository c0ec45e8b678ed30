/*
 * Binds a list of notification entries to rows of three text fields. Each bind copies one entry's
 * name, time and email into the row at that position.
 */
package com.obmetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<NotificationRecyclerAdapter.NotificationViewHolder> {
    private Context mCtx;
    /**
     * Held by reference; the row count and contents always follow this list.
     */
    private List<Notifications_listview_setters> data;

    public NotificationRecyclerAdapter(Context mCtx, List<Notifications_listview_setters> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.notifications_listview, viewGroup,false);
        return new NotificationRecyclerAdapter.NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder notificationViewHolder, int i) {
        // The holder's field names differ from the view ids: time goes into the view with id
        // txtType and email into the one with id txtEmail.
        Notifications_listview_setters notifications = data.get(i);
        notificationViewHolder.txtTitle.setText(notifications.getName());
        notificationViewHolder.txtTime.setText(notifications.getTime());
        notificationViewHolder.txtMessage.setText(notifications.getEmail());

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Views are looked up once per inflated row and reused on every rebind.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        Button btnRemove;
        TextView txtTitle,txtMessage, txtTime;
        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            btnRemove = itemView.findViewById(R.id.btnRemove_);
            txtTitle = itemView.findViewById(R.id.txtName);
            txtMessage = itemView.findViewById(R.id.txtEmail);
            txtTime = itemView.findViewById(R.id.txtType);

        }
    }
}
