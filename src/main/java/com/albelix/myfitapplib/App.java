package com.albelix.myfitapplib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.albelix.config.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.Realm;

/**
 * The application: the app-wide context, the localized context and the local store.
 */
public class App extends Application {

    private static App instance;

    public static App instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
    }

    /**
     * A context whose resources are in the language the member selected (or the device's).
     */
    public static Context getLocaleContext() {
        String language = Config.getInstance().getSelectedLanguage();
        if (language == null || language.length() == 0) {
            return instance;
        }
        Configuration configuration = new Configuration(instance.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return instance.createConfigurationContext(configuration);
    }

    public static Realm getRealmInstance() {
        return Realm.getDefaultInstance();
    }

    public String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public String getVersionCode() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public String getAppName() {
        return getString(com.albelix.tdcleisure.R.string.app_name);
    }

    public String getLocalTimeInUTC() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Called when a screen comes to the front: pending app installation updates and store transactions are sent then.
     */
    public void appActivityResumed() {
        com.albelix.utils.AppSyncDataProvider.updateAppInstallationIfNeeded();
        com.albelix.IAP.InAppHelper.updatePendingTransactions();
    }
}
