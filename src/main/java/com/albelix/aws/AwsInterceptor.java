package com.albelix.aws;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The SL API requests' interceptor, made with the Cognito identity's credentials provider and
 * the AWS service and region; it passes each request on unsigned.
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
