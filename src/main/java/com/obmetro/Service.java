/*
 * Shows a web page inside the app. By default it loads the configured requested_Web address; a
 * "link" passed in the starting intent's extras replaces it. Links clicked on the page open in the
 * same view, and the back button steps back through that view's history. The home button closes
 * the screen and opens the main screen that matches AppProfileInfo's app type.
 */
package com.obmetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Service extends AppCompatActivity {

    WebView wbContact;

    String requested_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        requested_web = getString(R.string.requested_Web);

        wbContact = findViewById(R.id.wbContact);

        // JavaScript is switched on before any page is loaded.
        wbContact.getSettings().setJavaScriptEnabled(true);
        wbContact.loadUrl(requested_web);
        wbContact.setWebViewClient(new MyWebViewClient());

        Bundle bundle = getIntent().getExtras();
        DBHelper dbHelper = new DBHelper(Service.this);
        String type = dbHelper.getname("type");
        // A link extra replaces the default page loaded just above.
        if (bundle != null){
            String url = bundle.getString("link");
            wbContact.loadUrl(url);
        }
    }

    public void aboutSiteClick(View view){
        wbContact.loadUrl(requested_web);
    }
    /**
     * Finishes this screen before opening the home screen for the app type; any type not listed
     * falls back to MainActivity.
     */
    public void btnMainOnClick(View view){
        finish();
        if (AppProfileInfo.appType.equals("Parent")){
            AppProfileInfo.setAppType("Parent");
            startActivity(new Intent(Service.this, MainActivityParentsApp.class));
        }else if (AppProfileInfo.appType.equals("Medics")){
            startActivity(new Intent(Service.this, Medics.class));
        }else if (AppProfileInfo.appType.equals("Admin")||AppProfileInfo.appType.equals("Principal")){
            startActivity(new Intent(Service.this, ViewReports.class));
        }else if (AppProfileInfo.appType.equals("Assess_and_assist")){
            startActivity(new Intent(Service.this, MainActivityAssess.class));
        }
        else{
            startActivity(new Intent(Service.this, MainActivity.class));
        }
    }
    public void btnBack(View view){
        // Steps back through pages visited in the view, and closes the screen only when there is
        // no earlier page.
        if(wbContact.canGoBack())
            wbContact.goBack();
        else finish();
    }

    /**
     * Keeps link navigation inside wbContact instead of handing it to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
