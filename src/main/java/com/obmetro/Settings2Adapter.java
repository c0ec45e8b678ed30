/*
 * Binds the settings rows built by Settings2 to a title and icon, and turns a tap into an action.
 * Rows with the ids "Parent" or "Emergency Contacts" first set AppProfileInfo's contacts mode.
 * Rows whose title contains "Test" flip MainActivity.flagTestMode and finish the Settings2 screen,
 * and every other row starts the activity class it carries. The remaining methods help with
 * resizing bitmaps, converting dp to pixels, building a map link and checking stored contacts.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Settings2Adapter extends RecyclerView.Adapter<Settings2Adapter.VH> {

    private Context mCtx;
    private List<Settings2Setters> data;


    public Settings2Adapter(Context mCtx, List<Settings2Setters> data) {
        this.mCtx = mCtx;
        this.data = data;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_settings, viewGroup, false);

        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {


        final Settings2Setters setter = data.get(position);

        Bitmap bm = BitmapFactory.decodeResource(mCtx.getResources(), setter.getImg());
        Bitmap resized = getResizedBitmap(bm, convertDpToPixel(64, mCtx), convertDpToPixel(64, mCtx));

        holder.txtTitle.setText(setter.getTitle());
        holder.imgType.setImageResource(setter.getImg());

        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "Parent" entry switches the contacts screen to parent mode before it opens,
                // and "Emergency Contacts" back to emergency mode.
                if (setter.getId().equals("Parent")){
                    AppProfileInfo.setContactsSettings("parent");
                } else if (setter.getId().equals("Emergency Contacts")){
                    AppProfileInfo.setContactsSettings("emergency");
                }
                // Checked after the contacts mode, so a tap either toggles test mode or launches
                // an activity, never both. This branch casts the context to Settings2, so the
                // adapter must be created by that screen.
                if (setter.getTitle().contains("Test")){
                    if (MainActivity.flagTestMode){
                        MainActivity.flagTestMode = false;
                    }else MainActivity.flagTestMode = true;
                    ((Settings2)mCtx).back();
                }
                else mCtx.startActivity(new Intent(mCtx, setter.getActivityClass()));
            }
        });
    }

    /**
     * Scales the bitmap by separate width and height factors. For example, a 200 by 100 image
     * resized to 128 by 128 gets factors 0.64 and 1.28. Note that the height comes before the
     * width in the parameters.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Treats 160 dpi as one pixel per dp and truncates the result. So 64 dp at 320 dpi gives 128
     * px, and 10 dp at 240 dpi gives 15 px.
     */
    public int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Builds a map query link from a new GPSTracker's latitude and longitude.
     */
    public String createMapLink(){
        GPSTracker gps = new GPSTracker(mCtx);
        return "https://maps.google.com/maps/?q=" + gps.getLatitude() + "," + gps.getLongitude();
    }

    /**
     * Returns false only when DBHelper reports no stored contacts.
     */
    public boolean isEmergencyContactExist(){
        boolean check = true;
        DBHelper dbHelper = new DBHelper(mCtx);
        if(dbHelper.getAllCotacts().size() == 0){
            check = false;
        }
        return check;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView txtTitle;
        ConstraintLayout layoutMain;
        ImageView imgType;

        public VH(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.title);
            layoutMain = itemView.findViewById(R.id.layoutMain);
            imgType = itemView.findViewById(R.id.img);
        }

    }
}
