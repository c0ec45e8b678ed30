/*
 * Binds a list of UserTypeStters to rows inflated from layout_user_type, each showing a title and
 * a count. A tap on a row passes that item's search result to the owning UsersList through
 * loadUsers. For that reason the adapter takes a UsersList and not just any Context.
 */
package com.obmetro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row per user type with its number of users. A tap lists that type's users in UsersList.
 */
public class UserTypeAdapter extends RecyclerView.Adapter<UserTypeAdapter.VH> {

    private UsersList mCtx;
    private List<UserTypeStters> data;

    public UserTypeAdapter(UsersList mCtx, List<UserTypeStters> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_user_type, viewGroup, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int i) {
        final UserTypeStters item = data.get(i);

        holder.txtTitle.setText(item.getTitle());
        // Joining the count with "" makes a String, so setText never takes its resource-id
        // overload, even when getCount returns an int.
        holder.txtCount.setText(item.getCount() + "");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is the final local of this bind, so a tap always loads the users of the
                // item bound to the row at that moment.
                mCtx.loadUsers(item.getSearchResult());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView txtTitle, txtCount;

        public VH(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtCount = itemView.findViewById(R.id.txtCount);
        }
    }
}
