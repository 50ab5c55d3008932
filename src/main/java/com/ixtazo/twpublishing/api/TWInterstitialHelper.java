package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.model.Interstitials;

public class TWInterstitialHelper {


    /**
     * The tag names the sharing-template helper, so log lines from this class appear under that
     * name.
     */
    private static final String TAG = "TWSharingTemplateHelper";

    /**
     * Fetches the interstitials from the server on a background thread and stores them.
     *
     * @param context The context
     * @param version The suffix of the interstitial profile key
     */
    public static void fetch(final Context context, final String version) {
        // Runs on an unnamed raw thread with no callback. Callers learn of the result only by
        // later calling get.
        Thread t = new Thread(() -> {
            try {
                TWApiClient twApiClient = new TWApiClient(context);
                String url = TWApiClient.getApiUrl(context) + "Data/DataService.svc/GetProfileValues/" + "ReplicaInterstitial_" + version;
                String json = twApiClient.execute(url, String.class);
                Interstitials interstitials = new Gson().fromJson(json, Interstitials.class);
                // Gson returns null for empty input, so that case is logged like any other failure
                // and nothing is stored.
                if(interstitials == null) throw new Exception("Downloaded sharing template is null");
                interstitials.store(context);
            } catch (Exception e) {
                // String.valueOf keeps Log.d from receiving a null message.
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        });
        t.start();
    }


    /**
     * Returns the restored instance of {@link Interstitials}.
     *
     * @param context The application context
     *
     * @see Interstitials#store(Context)
     */
    public Interstitials get(final Context context) {
        return Interstitials.restore(context);
    }

}
