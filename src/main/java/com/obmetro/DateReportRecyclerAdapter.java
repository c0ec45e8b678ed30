/*
 * Shows one card per Date_Report_setter with its date, weekday and report count, and sets the card
 * background according to the weekday. Tapping a card sets Medics.key to that card's date text and
 * calls loadMedicsReports on the host, so the Context passed in must be a Medics instance;
 * otherwise the cast throws ClassCastException when a card is tapped.
 */
package com.obmetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DateReportRecyclerAdapter extends RecyclerView.Adapter<DateReportRecyclerAdapter.DateReportViewHolder> {

    private Context mCtx;
    /**
     * The list is stored as given, so later changes to it reach the screen only after the adapter
     * is notified.
     */
    private List<Date_Report_setter> data;

    public DateReportRecyclerAdapter(Context mCtx, List<Date_Report_setter> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @Override
    public DateReportViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.cardview, viewGroup, false);

        return new DateReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DateReportViewHolder dateViewHolder, int i) {

        final Date_Report_setter dateReport = data.get(i);
        dateViewHolder.txtDate.setText(dateReport.getDate());

        dateViewHolder.txtDay.setText(dateReport.getDay());
        // A count of 3 is shown as "3 Reports".
        dateViewHolder.txtCount.setText(dateReport.getCount()+" Reports");
        // txtID also shows the date. A day string other than these seven exact capitalized names
        // sets no background, so a recycled card keeps its previous background. Sunday and
        // Thursday share a drawable, as do Tuesday and Saturday.
        dateViewHolder.txtID.setText(dateReport.getDate());
        // card background depends on the weekday
        if(dateReport.getDay().equals("Sunday"))
        {
            dateViewHolder.layoutMain.setBackgroundResource(R.drawable.card_pinkrose);
        }
        else if(dateReport.getDay().equals("Monday"))
        {
            dateViewHolder.layoutMain.setBackgroundResource(R.drawable.card_lavander);
        }
        else if(dateReport.getDay().equals("Tuesday"))
        {
            dateViewHolder.layoutMain.setBackgroundResource(R.drawable.card_fruited);
        }
        else if(dateReport.getDay().equals("Wednesday"))
        {
            dateViewHolder.layoutMain.setBackgroundResource(R.drawable.card_bluejeans);
        }
        else if(dateReport.getDay().equals("Thursday"))
        {
            dateViewHolder.layoutMain.setBackgroundResource(R.drawable.card_pinkrose);
        }
        else if(dateReport.getDay().equals("Friday"))
        {
            dateViewHolder.layoutMain.setBackgroundResource(R.drawable.card_aqua);
        }
        else if(dateReport.getDay().equals("Saturday"))
        {
            dateViewHolder.layoutMain.setBackgroundResource(R.drawable.card_fruited);
        }

        // The date is read from the holder's TextView when the card is tapped, so the click uses
        // the text the card is showing at that moment.
        dateViewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The static key is assigned first, so it already holds the tapped date text when
                // loadMedicsReports is called. As a tapped report does, the tapped date stops the
                // reload of the newest date on later changes (such as the SeenTime writes).
                Medics.reloadReports=false;
                Medics.key=dateViewHolder.txtDate.getText().toString();
                ((Medics)mCtx).loadMedicsReports();



            }
        });
    }


    @Override
    public int getItemCount() {
        // One card per list entry; an empty list shows no cards.
        return data.size();
    }


    /**
     * Caches the card's views. txtDate is bound to R.id.txtname and txtCount to R.id.txtTime, so
     * the cardview layout must contain those ids as well as txtDay, txtID and rltMain.
     */
    public class DateReportViewHolder extends RecyclerView.ViewHolder {

        TextView txtDate, txtDay, txtCount,txtID;
        ConstraintLayout layoutMain;

        public DateReportViewHolder(View itemView) {
            super(itemView);

            txtDate = itemView.findViewById(R.id.txtname);
           txtDay = itemView.findViewById(R.id.txtDay);
            txtCount = itemView.findViewById( R.id.txtTime);
           txtID  = itemView.findViewById(R.id.txtID);
           layoutMain = itemView.findViewById(R.id.rltMain);
        }
    }
}
