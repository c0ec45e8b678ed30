/*
 * Shows report types as rows, each with an icon, a "<title> Reports" label and a check box, and
 * reports check changes to the hosting OtherReports activity. The activity's selectedItems
 * collection decides which rows are checked: each bind reads it, and each check change calls
 * selectedItem with the row's id and new state. A tap anywhere on the row toggles the box, which
 * goes through that same listener.
 */
package com.obmetro;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Non_Emergency_Adapter extends RecyclerView.Adapter<Non_Emergency_Adapter.ViewHolderClass> {
    private Context mCtx;
    /**
     * Held by reference and read by position on each bind. Changes to the list show only after the
     * adapter is notified.
     */
    private List<Non_emergency_Setter> data;

    public Non_Emergency_Adapter(Context mCtx ,  List<Non_emergency_Setter> data)
    {
        this.mCtx = mCtx;
        this.data = data;
    }
    @NonNull
    @Override
    public ViewHolderClass onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.non_emergency_layout, viewGroup , false);
        return new ViewHolderClass(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderClass viewHolderClass, int i) {
        final Non_emergency_Setter getters = data.get(i);

        // A title of "Fire" is shown as "Fire Reports".
        viewHolderClass.txtTitle.setText(getters.getTitle() + " Reports");
        // The getDrawable overload that takes a theme exists from Lollipop on, so the older
        // overload is used below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolderClass.img.setImageDrawable(mCtx.getResources().getDrawable(getters.getImage(),
                    mCtx.getTheme()));
        } else {
            viewHolderClass.img.setImageDrawable(mCtx.getResources().getDrawable(getters.getImage()));
        }
        // Toggling the box fires its change listener, so a row tap updates the selection exactly
        // as a direct tap on the box does.
        viewHolderClass.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(viewHolderClass.checkBox.isChecked()) {
                    viewHolderClass.checkBox.setChecked(false);

                }else {
                    viewHolderClass.checkBox.setChecked(true);

                }
            }
        });

        // mCtx must be an OtherReports activity, or this cast throws. A recycled row first shows
        // the check of the item now bound, without reporting it. The listener is replaced on
        // every bind, so it always reports the id of the item currently bound.
        viewHolderClass.checkBox.setOnCheckedChangeListener(null);
        viewHolderClass.checkBox.setChecked(((OtherReports)mCtx).selectedItems.contains(getters.getId()));
        viewHolderClass.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((OtherReports)mCtx).selectedItem(getters.getId(), isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Views are looked up once per inflated row and reused on every rebind.
     */
    public class ViewHolderClass extends RecyclerView.ViewHolder{
        ImageView img;
        TextView txtTitle;
        ConstraintLayout layoutMain;
        CheckBox checkBox;

        public ViewHolderClass(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.imgReportTitle);
            txtTitle = itemView.findViewById(R.id.txtReportTitle);
            layoutMain = itemView.findViewById(R.id.rltMain);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
