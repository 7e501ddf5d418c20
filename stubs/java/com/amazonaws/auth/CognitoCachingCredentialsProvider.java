/*
 * Stand-in for the AWS Cognito credentials provider (com.amazonaws.auth). Cognito is a sign-in
 * service that is not reachable here: this provider obtains no AWS credentials.
 */
package com.amazonaws.auth;

import android.content.Context;

public class CognitoCachingCredentialsProvider {

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId) {
    }

    /** Forgets the cached identity and credentials (there are none here). */
    public void clear() {
    }
}
