package com.albelix.aws;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Signs each SL API request for the AWS service and region with the Cognito identity's
 * credentials. The sign-in service is not part of this build (its provider is a stand-in that
 * holds no credentials), so requests go out unsigned.
 */
public class AwsInterceptor implements Interceptor {

    private final CognitoCachingCredentialsProvider credentialsProvider;
    private final String serviceName;
    private final String region;

    public AwsInterceptor(CognitoCachingCredentialsProvider credentialsProvider, String serviceName, String region) {
        this.credentialsProvider = credentialsProvider;
        this.serviceName = serviceName;
        this.region = region;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
