/*
 * Sends a prepared report as a text message to the numbers held in ReportSetter. The send happens
 * either automatically after a short countdown or when the user presses send. The numbers and text
 * are copied into editable fields in onCreate, and both the countdown's finish and the send button
 * go through reporttoall. That method posts the message and numbers to the server's sendsms.php
 * with Volley. A reply closes the screen with a toast, while a request failure clears
 * MainActivity.flagInternet and hands the message to the device's SMS app. Pausing, going back or
 * cancelling stops the countdown and closes the screen, so the automatic send fires only if the
 * screen stays in front for the whole countdown.
 */
package com.obmetro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSMS extends AppCompatActivity {

    Button btnSend;

    /**
     * Started in onCreate and cancelled by btnCancel, onPause and onBackPressed, so onCreate must
     * have run before any of those.
     */
    CountDownTimer countDownTimer;
    EditText edtNumbers,edtSMS;
    TextView txtTimer;

    private StringRequest request;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);

        requestQueue = Volley.newRequestQueue(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Shrinks the window to zero width and height.
        getWindow().setLayout(0, 0);
        btnSend = findViewById(R.id.btnSend);

        edtNumbers = findViewById(R.id.edtNumbers);

        edtSMS = findViewById(R.id.edtSMS);
        txtTimer = findViewById(R.id.txtTimer);
        edtNumbers.setText(ReportSetter.getPhonNemuber());
        edtSMS.setText(ReportSetter.getSms());

        // A "911" report type overrides the stored numbers, which sends reporttoall to its dialog
        // instead of the server.
        if (ReportSetter.getType().equals("911")){
            edtNumbers.setText("911");
        }
        // Runs for 1200 ms with 1000 ms ticks. The shown count uses integer division, so 1200 ms
        // left reads as "1 Seconds".
        countDownTimer = new CountDownTimer(1200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtTimer.setText("Sending Automatically in...\n" + millisUntilFinished / 1000 + " Seconds");

            }

            @Override
            public void onFinish() {
                // Marks for MainActivity that the send was started by the countdown.
                MainActivity.flagTimer = true;
                reporttoall();
            }
        };
        countDownTimer.start();
    }

    public void reporttoall() {

        // Compares the whole field, so only an exact "911" is stopped here; a longer list of
        // numbers goes to the server.
        if(edtNumbers.getText().toString().equals("911")){
            showDialog("Disabled", "Report to 911 is Disabled for testing now. ");
        }else {
            sendOnlineSMS(edtSMS.getText().toString(), "sendsms.php");
        }
    }

    public void sendOnlineSMS( final String message, String pageID){
        // An empty numbers field sends nothing and just closes the screen.
        if (!edtNumbers.getText().toString().equals("")){
            // Captured now, so getParams posts the numbers as they were when the request was
            // built, even if the field changes before Volley sends it.
            final String phonNums = edtNumbers.getText().toString();

            request = new StringRequest(Request.Method.POST, getString(R.string.webalert)+"/sms/sendsms.php", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The first key name in the reply is taken as its status. A reply whose
                        // first key is neither "success" nor "error" gets no toast.
                        String responseState = jsonObject.names().get(0).toString();

                        if (responseState.equals("success")){
                            Toast.makeText(SendSMS.this, "Sent Successfully", Toast.LENGTH_SHORT).show();
                        }else if(responseState.equals("error")){
                            Toast.makeText(getApplicationContext(), "Error\n"+jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Closes the screen after any reply, including one that fails to parse.
                    finish();
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every error type is only logged; the SMS app fallback below runs for all of
                    // them.
                    if (error instanceof NetworkError) {
                        error.printStackTrace();
                    } else if (error instanceof ServerError) {
                        error.printStackTrace();
                    } else if (error instanceof AuthFailureError) {
                        error.printStackTrace();
                    } else if (error instanceof ParseError) {
                        error.printStackTrace();
                    } else if (error instanceof NoConnectionError) {
                        error.printStackTrace();
                    } else if (error instanceof TimeoutError) {
                        error.printStackTrace();
                    }

                    // Records for MainActivity that the last online send failed.
                    MainActivity.flagInternet = false;

                    // Fall back to the device's SMS app when the online send fails
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.putExtra("sms_body", message);
                        // The sms: URI carries the numbers and the sms_body extra fills in the
                        // text, so the user only has to press send in the messaging app.
                        intent.setData(Uri.parse("sms:" + "" + edtNumbers.getText().toString()));
                        startActivity(intent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        Log.d("Error", "Error");
                        // Tried again with an smsto: URI when no app accepts the sms: one. If that
                        // also fails, the screen stays open.
                        try {
                            Uri uri = Uri.parse("smsto:" + edtNumbers.getText().toString());
                            Intent smsApp = new Intent(Intent.ACTION_VIEW, uri);
                            smsApp.putExtra("sms_body", message);
                            startActivity(smsApp);
                            finish();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    // Reads the message field again at send time and turns each newline into " ...
                    // ", so "Fire\nRoom 4" is posted as "Fire ... Room 4".
                    params.put("message", edtSMS.getText().toString().replace("\n", " ... "));
                    params.put("contacts", phonNums);

                    return params;
                }
            };
            requestQueue.add(request);
            Log.d("sms and numbers", message + "\n" + phonNums);
        }else {
            finish();
        }



    }
    /**
     * Send button handler, taking the same path as the countdown's finish.
     */
    public void btnSnd(View view){
        reporttoall();
    }
    public void btnCancel(View view){
        countDownTimer.cancel();
        finish();
    }

    /**
     * Shows an information dialog with the report icon and mint colour; only the 911 case uses it.
     */
    public void showDialog(String title, String msg) {

        LovelyInfoDialog dialog = new LovelyInfoDialog(SendSMS.this);
        dialog
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.reports_sample_icon)
                .setTopColorRes(R.color.colorMintDark)
                .show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen before the countdown ends cancels the automatic send and closes the
        // activity.
        countDownTimer.cancel();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        countDownTimer.cancel();
        finish();
    }
}
