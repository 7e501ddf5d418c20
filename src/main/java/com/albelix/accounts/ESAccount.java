/*
 * Stores and reads ES login credentials through Android's AccountManager, using the app's package
 * name as the account type. Entries written here carry user data "ESAccount" = "es", and reads and
 * logout skip accounts of the same type without that marker. A single instance is created on the
 * first getInstance call.
 */
package com.albelix.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.albelix.esWeb.ESCredentials;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

public class ESAccount implements Accounts {
    private static final String USER_KEY = "ESAccount";
    private static final String ACCOUNT_TYPE = "es";
    private static ESAccount instance;

    public static ESAccount getInstance(){
        if (instance == null){
            instance = new ESAccount();
        }
        return instance;
    }

    private String getAccountType(){
        return App.instance().getPackageName();
    }

    @Override
    public boolean hasCredentials() {
        ESCredentials credentials = getCredentials();
        // Credentials count only when both the username and the password are present. After logout
        // on older platforms the password is null, so this returns false.
        return credentials != null && credentials.getPassword() != null && credentials.getUsername() != null;

    }

    @Override
    public ESCredentials getCredentials() {
        try
        {
            AccountManager am = AccountManager.get(App.instance());
            ESCredentials esCredentials = null;
            Account[] accountArray = am.getAccountsByType(getAccountType());
            if (accountArray != null && accountArray.length > 0){
                for(int index = 0; index < accountArray.length; index++){
                    try {
                        Account account = accountArray[index];

                        esCredentials = new ESCredentials();
                        esCredentials.username = account.name;
                        esCredentials.password = am.getPassword(account);
                        String accountType = am.getUserData(account, USER_KEY);

                        if (accountType.equals(ACCOUNT_TYPE)){
                            return esCredentials;
                        }
                    }
                    catch (NullPointerException e){

                    }
                }
            }
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setCredentials(AccountCredentials credentials) {
        Log.d("AccountManager..","setCredentials");
        AccountManager accountManager = AccountManager.get(App.instance());
        Account account = new Account(credentials.getUsername(),getAccountType());
        accountManager.addAccountExplicitly(account, credentials.getPassword(), null);
        accountManager.setPassword(account,credentials.getPassword());
        accountManager.setUserData(account, USER_KEY,ACCOUNT_TYPE);
        Log.d("AccountManager..", accountManager.toString());
    }

    @Override
    public void logout(Context context) {
        AccountManager am = AccountManager.get(App.instance());
        Account[] accountArray = am.getAccountsByType(getAccountType());
        for(int index = 0; index < accountArray.length; index++) {
            Account account = accountArray[index];
            if (!ACCOUNT_TYPE.equals(am.getUserData(account, USER_KEY))) continue;
            // From API 22 the account is removed. On older platforms only its password is cleared,
            // which still makes hasCredentials return false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                am.removeAccountExplicitly(account);
            } else {
                am.setPassword(account,null);
            }
        }
    }

    @Override
    public String logoutButtonTitle() {
        return App.getLocaleContext().getString(R.string.es_logout);
    }
}
