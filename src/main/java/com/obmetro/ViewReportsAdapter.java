/*
 * Shows report entries as selectable cards in a RecyclerView, filling each card from a
 * ViewReportsSetters item in the shared data list. While a card is bound, it keeps a Firebase
 * listener on that report's node and overwrites the area text with the live Room_Number. The
 * listener is swapped on rebind and dropped in onViewRecycled. Tapping a card first hands the key,
 * position and old seen time to the hosting ViewReports activity. It then records a seen time
 * once, both locally and in the database, and finally marks that item as the only selected one and
 * redraws every card.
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ViewReportsAdapter extends RecyclerView.Adapter<ViewReportsAdapter.VH>
{
    /**
     * Items are bound by position and their isSelected flags are changed by the click handler, so
     * the list must stay the one the RecyclerView is showing.
     */
    private List<ViewReportsSetters> data;
    /**
     * Used for resources and cast to ViewReports when a card is tapped, so it must be that
     * activity or the tap throws ClassCastException.
     */
    private Context mCtx;

    public ViewReportsAdapter(Context ctx, List<ViewReportsSetters> data){
        mCtx = ctx;
        this.data = data;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed with attachToRoot false so the card gets the RecyclerView's layout
        // params while the RecyclerView attaches it itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mainlistview5,viewGroup, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int i) {
      final  ViewReportsSetters getData = data.get(i);

        // Each card shows name and message on two lines; the area line is replaced by the listener
        // below once the report node reports a Room_Number.
        holder.txtName.setText(getData.getName() + "\n" + getData.getMessage());
        holder.txtArea.setText("◉ " + getData.getRoom_number() + "\n" + getData.getTime());
        holder.txtEmail.setText("@ " + getData.getEmail());

        // Both branches set a background, because a recycled holder may still carry the other one.
        if(getData.isSelected())
        {
            holder.layoutMain.setBackground(mCtx.getResources().getDrawable(R.drawable.card_view_selected));

        }else
        {
            holder.layoutMain.setBackground(mCtx.getResources().getDrawable(R.drawable.card_view));
        }

        // The card follows only the report it shows: the listener of the report it showed before
        // is removed first. On each change the listener replaces the area text set above with the
        // Room_Number value alone, without the "◉ " prefix or the time. A deleted report, or one
        // without a Room_Number, leaves the text as it is.
        if (holder.roomListener != null) holder.roomRef.removeEventListener(holder.roomListener);
        holder.roomRef = FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.orgID).child("Reports").child(getData.getKey());
        holder.roomListener = holder.roomRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The child is checked first because getValue() on a missing child returns null
                // and toString() would throw.
                if (!dataSnapshot.hasChild("Room_Number")) return;
                String roomNumber = dataSnapshot.child("Room_Number").getValue().toString();

                holder.txtArea.setText( roomNumber );

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // For app "Security" and mobile "123" this gives "Security Team", a line break, then "✆
        // 123"; any other app shows its name and the bare mobile.
        if(getData.getApp().equals("Security"))
        {
            holder.txtPhoneNumber.setText(getData.getApp() + " Team" +"\n"+"✆ " + getData.getMobile());
        }
        else
            {
            holder.txtPhoneNumber.setText(getData.getApp() +"\n"+ getData.getMobile());
        }

        // An empty ID hides the ID row. Any other shows it again, as a recycled holder may have
        // hidden it.
        if(getData.getId().equals(""))
        {
            holder.txtID.setVisibility(View.GONE);
        }else
        {
            holder.txtID.setVisibility(View.VISIBLE);
            holder.txtID.setText("ID: " + getData.getId());

        }

        // Seen time is shown as stored, including the unseen marker text before the card is
        // tapped.
        holder.txtTimeSeen.setText("Seen: " + getData.getSeenTime());


        // loadReport runs before the seen time is updated, so the activity receives the old value,
        // which still contains "Not" on the first tap.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((ViewReports)mCtx).loadReport(getData.getKey(), i, getData.getSeenTime());

                // set seen time in database
                if(getData.getSeenTime().contains("Not")) {

                    // The value is written in three places: the item, the card text and the
                    // database, so a later rebind shows the same state without a reload.
                    getData.setSeenTime(time());
                    holder.txtTimeSeen.setText(time());

                    // The app type decides the node: SecurityReports when it matches the Security
                    // string resource, otherwise Reports.
                    if(AppProfileInfo.getAppType().equals(mCtx.getString(R.string.Security))) {

                        FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()).child("SecurityReports").child(getData.getKey()).child("SeenTime").setValue(time());
                    }else
                    {
                        FirebaseDatabase.getInstance().getReference().child(AppProfileInfo.getOrgID()).child("Reports").child(getData.getKey()).child("SeenTime").setValue(time());
                    }

                }

                // card selection
                int k = 0;
                // Clears every item's flag so that exactly one card is selected after the tap; k
                // walks the list in step with the loop.
                for(ViewReportsSetters vsetGet: data)
                {
                    data.get(k).setSelected(false);
                    k++;
                }

                getData.setSelected(true);
                // Rebinds every visible card so all backgrounds change, and each rebind also
                // replaces that card's room listener.
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Formats now as day-month-year then a 12-hour time with AM/PM marker, in the default locale
     * and time zone; a new formatter is built each call.
     */
    public String time(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        return df.format(c.getTime());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * A recycled card stops following its report. ViewReports recycles every card when it closes.
     */
    @Override
    public void onViewRecycled(VH holder) {
        if (holder.roomListener != null) holder.roomRef.removeEventListener(holder.roomListener);
        // Cleared so a later bind or recycle does not try to remove the same listener again.
        holder.roomListener = null;
    }

    /**
     * Caches the row views, and the listener on the report the card shows. btnImage is bound to
     * the btnRemove id.
     */
    public class VH extends RecyclerView.ViewHolder
    {
        TextView  txtName,txtPhoneNumber,txtTimeSeen,txtID,txtArea,txtEmail;
        ConstraintLayout layoutMain;
        Button btnImage;
        /**
         * roomRef is only read while roomListener is non-null; the two are always set together in
         * onBindViewHolder.
         */
        DatabaseReference roomRef;
        ValueEventListener roomListener;

        public VH(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtUsername);
            txtPhoneNumber = itemView.findViewById(R.id.txtPhoneNumber);
            txtTimeSeen = itemView.findViewById(R.id.txtTimeSeen);
            txtID = itemView.findViewById(R.id.txtID);
            txtArea = itemView.findViewById(R.id.txtArea);
            txtEmail = itemView.findViewById(R.id.txtEmail);

            btnImage = itemView.findViewById(R.id.btnRemove);

            layoutMain = itemView.findViewById(R.id.layoutMain);
        }
    }

}
