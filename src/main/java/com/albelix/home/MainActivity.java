package com.albelix.home;

import android.os.Bundle;
import android.view.Menu;

import com.albelix.notifications.NotificationsListFragment;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

/**
 * The main shell: hosts the home screen.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        updateActionBar();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new HomeFragment())
                    .commit();
        }
    }

    /** Back at the front, the home screen shows the accounts button of a member signed in meanwhile. */
    @Override
    protected void onResume() {
        super.onResume();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) setHomeUpIndicator();
    }

    /**
     * The home screen is the root: no up navigation (a signed-in member's accounts button instead).
     */
    public void setHomeUpIndicator() {
        ActionBarUtils.setActionBar(this, false);
        // Accounts: a signed-in member's home screen has an accounts button as its home-up indicator.
        if (com.albelix.config.Config.getInstance().getCurrentUser() != null) {
            ActionBarUtils.setActionBar(this, true);
            getSupportActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_myplaces);
            getSupportActionBar().setHomeActionContentDescription(R.string.SET_ACCOUNTS_SECTION_TITLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Notification settings: added here because HomeFragment clears the menu when it creates its own.
        if (menu.findItem(R.id.notification_settings) == null) {
            menu.add(Menu.NONE, R.id.notification_settings, Menu.NONE, R.string.SET_PUSH_SECTION_TITLE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // Accounts: the home-up button opens the accounts list; up from there goes back home.
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.notification_settings) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new NotificationsListFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        if (item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            setHomeUpIndicator();
        } else if (com.albelix.config.Config.getInstance().getCurrentUser() != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new com.albelix.accounts.AccountsListFragment())
                    .addToBackStack(null)
                    .commit();
            getSupportActionBar().setHomeAsUpIndicator(null);
        }
        return true;
    }
}
