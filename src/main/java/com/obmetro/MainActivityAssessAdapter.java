/*
 * Binds a list of assess reports to RecyclerView rows, one inflated layout_assess row per list
 * entry. onCreateViewHolder inflates a row, and the holder looks up its child views once.
 * onBindViewHolder then fills those views from the report at the given position and shows or hides
 * the grade, view-image button and comments by their sentinel values. The list is kept by
 * reference, so its current size decides the row count, and changes to it appear only after the
 * owner notifies the adapter.
 */
package com.obmetro;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MainActivityAssessAdapter extends RecyclerView.Adapter<MainActivityAssessAdapter.ReportViewHolder> {
    private List<MainActivityAssessReportSetters> data;
    private Context mCtx;

    public MainActivityAssessAdapter(Context mCtx, List<MainActivityAssessReportSetters> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are built for it.
        View view = inflater.inflate(R.layout.layout_assess, viewGroup, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder reportViewHolder, int position) {
        // RecyclerView passes a position from 0 to getItemCount()-1. The grade, image and comments
        // of the report must not be null, because equals is called on each of them below.
        MainActivityAssessReportSetters report = data.get(position);
        reportViewHolder.txtName.setText(report.getName());
        // The appended space also turns a null time into the text "null " instead of failing.
        reportViewHolder.txtTime.setText(report.getTime()+" ");
        reportViewHolder.txtID.setText(report.getId());
        reportViewHolder.txtEmail.setText(report.getEmail());
        reportViewHolder.txtDetails.setText(report.getDetails());
        reportViewHolder.txtPersonGrade.setText("Grade: "+report.getPersonGrade());
        // A grade of "" or a single space hides the grade row. Any other shows it again, as a
        // reused row may have hidden it.
        if (report.getPersonGrade().equals(" ")||report.getPersonGrade().equals("")){
            reportViewHolder.txtPersonGrade.setVisibility(View.GONE);
        }else {
            reportViewHolder.txtPersonGrade.setVisibility(View.VISIBLE);
        }
        reportViewHolder.txtPersonName.setText(report.getPersonName());
        // "NOT_ATTACHED" hides the view-image button. Any other value makes it visible again,
        // since a reused row may have hidden it.
        if (report.getImage().equals("NOT_ATTACHED")){
            reportViewHolder.btnViewIMage.setVisibility(View.GONE);
        }
        else {
            reportViewHolder.btnViewIMage.setVisibility(View.VISIBLE);
        }
        // A comments value of exactly "-" hides the comments text. Any other value shows it again.
        if (report.getComments().equals("-")){
            reportViewHolder.txtReadComments.setVisibility(View.GONE);
        }else {
            reportViewHolder.txtReadComments.setVisibility(View.VISIBLE);
        }
        Log.d("name gender", report.getName());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }



    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again. Each id must exist in layout_assess, or findViewById returns null and binding throws.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtTime, txtID,txtEmail, txtPersonName,txtPersonGrade, txtDetails,txtReadComments;
        Button btnComment,btnViewIMage;
        ConstraintLayout layoutMain;

        public ReportViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtname);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtID = itemView.findViewById(R.id.txtID);
            txtPersonName = itemView.findViewById(R.id.txtPersonName);
            txtPersonGrade = itemView.findViewById(R.id.txtPersonGrade);
            txtDetails = itemView.findViewById(R.id.txtDetails);
            btnComment = itemView.findViewById(R.id.btnComment);
            btnViewIMage = itemView.findViewById(R.id.btnViewImage);
            layoutMain = itemView.findViewById(R.id.rltMain);
            txtReadComments = itemView.findViewById(R.id.txtComments);
            txtEmail = itemView.findViewById(R.id.txtEmail);

        }
    }
}
