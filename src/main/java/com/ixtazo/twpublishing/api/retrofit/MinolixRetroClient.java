/*
 * Builds a Retrofit 1 service for the publisher API. A TWApiClient is constructed first, so that
 * the stored API base is seeded before its URL is read as the endpoint.
 */
package com.ixtazo.twpublishing.api.retrofit;

import android.content.Context;

import com.ixtazo.twpublishing.api.TWApiClient;

import retrofit.RestAdapter;

/**
 * Retrofit client for the publisher API, at the API base the app uses for its other calls.
 */
public class MinolixRetroClient {

    public final MinolixService minolixService;

    public MinolixRetroClient(Context context) {
        // the client seeds the stored API base on first use
        new TWApiClient(context);
        // The endpoint string is read once here, so a client built earlier keeps the base it was
        // built with.
        minolixService = new RestAdapter.Builder()
                .setEndpoint(TWApiClient.getApiUrl(context))
                .build()
                .create(MinolixService.class);
    }
}
