/*
 * Work runs as a chain. onCreate calls loadConfig, which either goes straight to openApp or fires
 * a config sync whose callbacks hop back to the UI thread. A failure leaves this screen up with a
 * flash message; its retry hides the message and calls loadConfig again, so retries repeat until a
 * sync succeeds. openApp finishes the activity, so pressing back does not return here.
 */
package com.albelix.splash;

import android.content.Intent;
import android.os.Bundle;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.clubsearch.ClubSearchActivity;
import com.albelix.config.Config;
import com.albelix.config.ConfigSync;
import com.albelix.home.MainActivity;
import com.albelix.tdcleisure.R;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.UserModal;

/**
 * The launcher: loads the configuration when it expired, registers for push, then opens the
 * home screen, or the club search when no club is chosen yet.
 */
public class SplashActivity extends BaseActivity {

    private FlashMessage flashMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        flashMessage = findViewById(R.id.flash_message);
        loadConfig();
    }

    private void loadConfig() {
        // A configuration that has not expired skips the network request and the progress wheel.
        if (!Config.getInstance().didExpireConfig()) {
            openApp();
            return;
        }
        showProgressWheel();
        new ConfigSync(new BaseApiClient.Listener<Config>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, Config response) {
                // The callback is posted to the UI thread because hiding the wheel and starting
                // the next activity are UI work.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        openApp();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                // The message is hidden before reloading, so a second failure
                                // presents it anew.
                                flashMessage.hide(false);
                                loadConfig();
                            }
                        });
                        flashMessage.present();
                    }
                });
            }
        }).fire();
    }

    private void openApp() {
        // Only when no installation id is stored; the request is fired with no listener, and the
        // app moves on without waiting for it.
        if (Config.getInstance().getAppInstallationId() == null) {
            new UserModal(null).fire();
        }
        // With no active club yet, the user goes to club search first.
        Class<?> next = Config.getInstance().getActiveClub() == null ? ClubSearchActivity.class : MainActivity.class;
        startActivity(new Intent(this, next));
        // Finishing removes the splash screen from the back stack.
        finish();
    }
}
