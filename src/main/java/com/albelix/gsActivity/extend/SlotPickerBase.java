/*
 * Base activity for slot pickers. It shows a login menu entry while the user has no stored
 * credential and handles the result of the login screen. Tapping the entry hands
 * GS_SLOT_PICKER_RESULT_LOGIN back to the caller and closes the picker. A login result of
 * RESULT_LOGGED_IN triggers userDidAuthorised; any other result shows a message whose button opens
 * the login screen for the site of the current schedule item.
 */
package com.albelix.gsActivity.extend;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.gsClass.GSBaseActivity;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;

public class SlotPickerBase extends GSBaseActivity {
    /**
     * Schedule item being picked for; openLoginActivity reads its site, so it must be set before
     * that call.
     */
    protected GSScheduleItem activity;
    /**
     * Result code handed back to the calling screen when the user picks login from the menu.
     */
    public static final int GS_SLOT_PICKER_RESULT_LOGIN = 7;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addOptionMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.login:
                // The result is set before finish so the caller receives it together with the
                // closing of this screen.
                setResult(GS_SLOT_PICKER_RESULT_LOGIN);
                finish();
                return true;
            case android.R.id.home:
                finish();
                // Home closes the screen but still falls through to the superclass handler instead
                // of returning true.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops items from being added twice and lets the menu follow the current
        // credential state each time it is prepared.
        menu.clear();
        addOptionMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }
    private void addOptionMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // The login entry is inflated only while hasGSCredential() is false, so a user with a
        // credential sees no items from this menu.
        if(!hasGSCredential()) {
            inflater.inflate(R.menu.slot_picker, menu);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result of the login screen
        if (requestCode == 111) {
            /* valid login */
            if (resultCode == GSLoginActivity.RESULT_LOGGED_IN) {
                userDidAuthorised();
            } else {
                // Any result code other than RESULT_LOGGED_IN, including a cancelled login, lands
                // here; a new message view is added for each such result.
                FlashMessage flashMessage = new FlashMessage(this,null);
                flashMessage.setTitleText(getString(R.string.gs_activity_booking_list_not_logged_in_error_description));
                flashMessage.setButtonText(getString(R.string.gs_activity_login_title));
                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                    @Override
                    public void onClicked(FlashMessage flashMessage) {
                        try {
                            // Exceptions from opening the login screen are swallowed so the click
                            // handler never throws.
                            openLoginActivity();
                        } catch (Exception e) {
                        }
                    }
                });
                // The layout must contain a ViewGroup with id wrapper, otherwise findViewById
                // returns null and addView throws.
                ViewGroup container = findViewById(R.id.wrapper);
                container.addView(flashMessage);
                flashMessage.present();
            }
        }
    }

    protected void openLoginActivity() {
        GSLoginActivity.call(this, getModule(), activity.getSite());
    }
}
