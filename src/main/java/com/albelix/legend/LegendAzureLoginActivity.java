/*
 * Runs a login inside the base web view and reads the app-hook URL it reports: an oauth-callback
 * with an ErrorMessage parameter shows that text in a dialog, and one carrying both AuthToken and
 * Code returns them as extras with RESULT_OK and closes the screen.
 */
package com.albelix.legend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.tdcleisure.R;

public class LegendAzureLoginActivity extends ActivityWebView {

    public static final int LOGIN_AZURE__REQUEST_FLAG  = 0x2;

    String providerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        providerId = getIntent().getStringExtra("providerId");
    }

    @Override
    public  void processLegendAppHook(String url){
        Uri uri = Uri.parse(url);

        // The host is compared without regard to case.
        if(uri.getHost().equalsIgnoreCase("oauth-callback")){
            if(uri.getQueryParameter("ErrorMessage")!=null){
                showDialog(getString(R.string.legend_login_invalid_credentials_title),uri.getQueryParameter("ErrorMessage"));
            }else{
                // If neither an error nor both values are present, nothing happens and the page
                // stays open.
                if(uri.getQueryParameter("AuthToken") !=null && uri.getQueryParameter("Code")!=null){
                    Intent result = new Intent();
                    result.putExtra("AuthToken", uri.getQueryParameter("AuthToken"));
                    result.putExtra("Code", uri.getQueryParameter("Code"));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        }



    }
}
