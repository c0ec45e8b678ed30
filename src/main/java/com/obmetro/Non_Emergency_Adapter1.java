/*
 * Shows report choices as cards with a title, an icon and details text, and opens the hosting
 * OtherReports activity's input dialog when a card is tapped. The chosen message reaches the
 * dialog through the static OtherReports.msg, which is set before inputDialog is called. Two kinds
 * of title replace the card's text with a fixed message.
 */
package com.obmetro;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Non_Emergency_Adapter1 extends RecyclerView.Adapter<Non_Emergency_Adapter1.ViewHolderClass> {
    private Context mCtx;
    private List<Non_emergency_Setter1> data;

    public Non_Emergency_Adapter1(Context mCtx, List<Non_emergency_Setter1> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @NonNull
    @Override
    public Non_Emergency_Adapter1.ViewHolderClass onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.non_emergency_layout1, viewGroup, false);
        return new ViewHolderClass(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Non_Emergency_Adapter1.ViewHolderClass viewHolderClass, int i) {
        // The item is captured as final so the click listener below sends the text of the card
        // bound at this position.
        final Non_emergency_Setter1 getters = data.get(i);
        viewHolderClass.txtTitle.setText(getters.getTitle());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolderClass.img.setImageDrawable(mCtx.getResources().getDrawable(getters.getImage(),
                    mCtx.getTheme()));
        } else {
            viewHolderClass.img.setImageDrawable(mCtx.getResources().getDrawable(getters.getImage()));
        }

        viewHolderClass.txtDetails.setText(getters.getText());

        viewHolderClass.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Titles are matched by substring, so "eapons" covers both "Weapons" and
                // "weapons". The weapons test runs first, so a title containing both words gets
                // the weapons text. All other cards send their details text unchanged.
                String text = getters.getText();
                if (getters.getTitle().contains("eapons")){
                    text = "A person with weapons";
                }
                else if (getters.getTitle().contains("Terror")){
                    text = "Terroristic threat here.";
                }

                // The cast needs v's context to be an OtherReports. Any exception here is caught
                // and the tap then has no visible effect, although msg has already been set.
                try {
                    OtherReports.msg = text;
                    ((OtherReports) v.getContext()).inputDialog();
                }
                catch (Exception e) {
                }}});}

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        ImageView img;
        TextView txtTitle;
        CardView layoutMain;
        TextView txtDetails;

        public ViewHolderClass(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDetails = itemView.findViewById(R.id.txtDetails);
            img = itemView.findViewById(R.id.imgTitle);
            // The whole card, found by this id, receives the tap listener.
            layoutMain = itemView.findViewById(R.id.strangeAct);
        }
    }
}
