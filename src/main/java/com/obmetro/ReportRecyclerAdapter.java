/*
 * Shows a list of reports as RecyclerView rows, each giving the name, age, school, time and ID. A
 * name holding exactly one newline is split so that its second line sits above the age. Tapping a
 * row clears two static flags on Medics and asks that activity to filter to the row's ID, so the
 * context passed in must be a Medics activity.
 */
package com.obmetro;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ReportRecyclerAdapter extends RecyclerView.Adapter<ReportRecyclerAdapter.ReportViewHolder> {


    /**
     * Cast to Medics when a row is clicked, so any other context type fails there.
     */
    private Context mCtx;

    //we are storing all the list items in a List
    private List<Report_setter> data;


    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to it show once
     * the caller notifies the adapter.
     */
    public ReportRecyclerAdapter(Context mCtx,  List<Report_setter> data) {
        this.mCtx = mCtx;
        this.data = data;
    }


    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.reportview,parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        final Report_setter report =  data.get(position);

        // For example, the name "X\nY" gives txtName "X" and puts "Y" on the first line of the age
        // text. A name with no newline, or with two or more, keeps the plain age text. txtName
        // always shows the part before the first newline.
        String  separated[]=report.getName().split("\n");
        if(separated.length==2){
            holder.txtAge.setText(separated[1] + "\nAge: " + report.getAge() + "\n"+report.getSchool());
        }else
            holder.txtAge.setText("Age: " + report.getAge() + "\n" + report.getSchool());

        holder.txtName.setText(separated[0]);
        holder.txtTime.setText(report.getTime() + " ");
        holder.txtID.setText(report.getId());
        Log.d("name gender", report.getName());

        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Medics.reloadImage=false;
                Medics.reloadReports=false;

                ((Medics) mCtx).filterRecord(report.getId());
            }
        });




    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ReportViewHolder extends RecyclerView.ViewHolder{
        TextView txtName, txtAge,  txtTime, txtID;
        ConstraintLayout layoutMain;

        public ReportViewHolder(View itemView) {
            super(itemView);
            txtAge =itemView.findViewById(R.id.txtAge);
            txtName =itemView.findViewById(R.id.txtname);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtID = itemView.findViewById(R.id.txtID);
            layoutMain = itemView.findViewById(R.id.rltMain);

        }
    }
}
