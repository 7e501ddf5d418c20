/*
 * Keeps one lazily built Cognito credentials provider for the whole app. The provider is created
 * on first use from the application instance and the identity pool id string resource.
 * clearCredentials goes through the getter, so it builds the provider first if needed.
 */
package com.albelix.aws;

import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;

/**
 * The AWS identity the SL API requests are signed with.
 */
public class AWSConfig {

    private static AWSConfig instance;
    private CognitoCachingCredentialsProvider credentialsProvider;

    public static AWSConfig getInstance() {
        if (instance == null) instance = new AWSConfig();
        return instance;
    }

    public CognitoCachingCredentialsProvider getCredentialsProvider() {
        if (credentialsProvider == null) {
            credentialsProvider = new CognitoCachingCredentialsProvider(App.instance(),
                    App.instance().getString(R.string.aws_identity_pool_id));
        }
        return credentialsProvider;
    }

    public void clearCredentials() {
        getCredentialsProvider().clear();
    }
}
