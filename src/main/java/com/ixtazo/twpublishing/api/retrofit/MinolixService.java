/*
 * Declares the Retrofit 1 call that fetches a TeaserList for a content package, session and user.
 */
package com.ixtazo.twpublishing.api.retrofit;

import com.ixtazo.twpublishing.ui.flanderstoday.data.TeaserList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The publisher API calls made through Retrofit.
 */
public interface MinolixService {

    /**
     * The three ints fill the path segments in order, and the void return with a Callback makes
     * Retrofit run the request asynchronously and hand the parsed list or the error to the
     * callback.
     */
    @GET("/Data/DataService.svc/GetTeaserList/{contentPackageId}/{sessionId}/{userId}")
    void teaserList(@Path("contentPackageId") int contentPackageId, @Path("sessionId") int sessionId,
                    @Path("userId") int userId, Callback<TeaserList> callback);
}
