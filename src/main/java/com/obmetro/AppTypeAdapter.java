/*
 * Fills a grid of app-type tiles, each with a title and image from an AppTypeSetters entry, and
 * turns a tap into a confirmation dialog. On confirm it opens Login, stores the entry's id in
 * AppProfileInfo.appType and finishes the host, so the context passed in must be an Authenticate
 * activity. The list is held by reference, so the owner adds items and notifies the adapter
 * itself. Two helpers size the dialog icon to 64 dp.
 */
package com.obmetro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.List;

public class AppTypeAdapter extends RecyclerView.Adapter<AppTypeAdapter.VH> {
    private  List<AppTypeSetters> data;



    private Context mCtx;

    public AppTypeAdapter(Context mCtx, List<AppTypeSetters> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_apptypes, parent, false);
        return new VH(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final AppTypeSetters item= data.get(position);

        // The drawable is decoded on every bind only to build the dialog icon; the tile itself is
        // set from the resource id below.
        Bitmap bgImage = BitmapFactory.decodeResource(mCtx.getResources(), item.getImg());
        // Both sides become 64 dp in pixels, e.g. 192 px on a 480 dpi screen, whatever the
        // drawable's own size.
        Bitmap bitmap = getResizedBitmap(bgImage, convertDpToPixel(64, mCtx), convertDpToPixel(64, mCtx));

        holder.txtTitle.setText(item.getTitle());
        holder.imgType.setImageResource(item.getImg());

        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Parent gets only the question. Admin and Principal add the Dist. Admin/Sup.
                // line, and every other id adds the general admin line. Ids compare
                // case-sensitively.
                String dialogMessage = "Are you sure you want to use "+ item.getTitle() + " App? \n";
                if (!item.getId().equals("Parent")) {
                    if (item.getId().equals("Admin") || item.getId().equals("Principal")) {
                        dialogMessage = dialogMessage + "You may need Dist. Admin/Sup. permission to use the app.";
                    } else {
                        dialogMessage = dialogMessage + "You may need admin permission to use the app.";
                    }
                }

                new com.yarolegovich.lovelydialog.LovelyStandardDialog(mCtx)
                        .setTitle("App Type Confirmation")
                        .setMessage(dialogMessage)
                        .setIconTintColor(mCtx.getResources().getColor(R.color.transparentColor))
                        .setPositiveButtonText("Confirm")
                        .setTopColor(mCtx.getResources().getColor(R.color.input_register_bg))
                        .setIcon(bitmap)
                        .setPositiveButton("Confirm", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cast below throws ClassCastException unless mCtx is an
                                // Authenticate instance.
                                mCtx.startActivity(new Intent(mCtx, Login.class));

                                AppProfileInfo.appType = item.getId();

                                ((Authenticate) mCtx).finish();
                            }
                        })
                        .setNegativeButtonText("Cancel")
                        .show();
            }
        });

    }

    /**
     * Each axis scales on its own, and height comes first in the parameters. For example, a 128x96
     * bitmap scaled to 192x192 gets 1.5 across and 2.0 down. Filtering is off.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        return resizedBitmap;
    }

    /**
     * Uses the 160 dpi baseline: 64 dp at 480 dpi is 64 × 3 = 192 px, and at 240 dpi it is 96 px.
     * The cast drops any fraction.
     */
    public int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }


    /**
     * Builds a map query from a new GPSTracker's latitude and longitude, comma-separated.
     */
    public String createMapLink() {
        GPSTracker gps = new GPSTracker(mCtx);
        return "https://maps.google.com/maps/?q=" + gps.getLatitude() + "," + gps.getLongitude();
    }

    /**
     * True when the DBHelper contact list has at least one entry.
     */
    public boolean isEmergencyContactExist() {
        DBHelper dbHelper = new DBHelper(mCtx);
        boolean check;
        if (dbHelper.getAllCotacts().size() == 0) {
            check = false;
        } else {
            check = true;
        }
        return check;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the three views the binder uses once per inflated tile.
     */
    public class VH extends RecyclerView.ViewHolder {


        TextView txtTitle;
        ConstraintLayout layoutMain;

  ImageView imgType;
        public VH(View itemView) {
            super(itemView);
            txtTitle=itemView.findViewById(R.id.title);
            layoutMain=itemView.findViewById(R.id.layoutMain);
            imgType=itemView.findViewById(R.id.img);
        }
    }
}
