/*
 * Shows a QR code of the current profile read from AppProfileInfo: type, unique ID, name and email
 * on separate lines, plus the phone number for the Student type. The code is encoded at 150 dp
 * square with no margin, drawn pixel by pixel into a bitmap in red on white, and set on imgQr. Any
 * failure is printed and leaves the image empty.
 */
package com.obmetro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCode extends AppCompatActivity {
    ImageView imgQr;
    ImageView imgFeverCheck;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_code);
        imgQr = findViewById(R.id.imgQr);


        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        try {
            Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
            // A margin of 0 drops the white border the encoder adds by default, so the code's
            // modules fill the whole bitmap.
            hintMap.put(EncodeHintType.MARGIN, new Integer(0));
            BitMatrix bitMatrix = qrCodeWriter.encode(AppProfileInfo.appType+"\n"+AppProfileInfo.uniqeID+"\n"+AppProfileInfo.name+"\n"+AppProfileInfo.email, BarcodeFormat.QR_CODE, convertDpToPixel(150,this), convertDpToPixel(150,this), hintMap);

            // For Student, the first matrix is replaced by one with the phone number as a fifth
            // line. A null appType makes equals throw, which lands in the catch.
            if(AppProfileInfo.appType.equals(getString(R.string.Student))) {

                bitMatrix = qrCodeWriter.encode(AppProfileInfo.appType+"\n"+AppProfileInfo.uniqeID+"\n"+AppProfileInfo.name+"\n"+AppProfileInfo.email+"\n"+AppProfileInfo.phoneNumber, BarcodeFormat.QR_CODE, convertDpToPixel(150,this), convertDpToPixel(150,this), hintMap);

            }

            Bitmap bitmap = Bitmap.createBitmap(convertDpToPixel(150,this), convertDpToPixel(150,this), Bitmap.Config.RGB_565);

            // The loop bound is recomputed on each test but equals the matrix size, so every bit
            // maps to exactly one pixel.
            for (int x = 0; x < convertDpToPixel(150,this); x++) {
                for (int y = 0; y < convertDpToPixel(150,this); y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.RED : Color.WHITE);

                }

            }


            imgQr.setImageBitmap(bitmap);






        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the density scale: at 480 dpi, 150 dp gives 150 x 3 = 450 px; at 420
        // dpi, 393.75 is truncated to 393.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
}
