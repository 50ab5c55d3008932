/*
 * Loads the side-menu profiles on a new background thread in two stages. First it restores the
 * copy saved on the device, then it fetches a fresh copy from the session service. Each non-null
 * result is posted to the listener on the thread that called getProfileByType, so the listener may
 * be called zero, one or two times. The fetched copy is stored afterwards, which makes it the
 * restored copy on the next call.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.model.ProfilesByType;

public class TWProfilesByTypeHelper {

    private static final String TAG = "TWProfilesByTypeHelper";

    private final Context mContext;
    private OnProfileListener mListener;

    /**
     * Instantiates a new profile helper.
     *
     * @param context The helper context.
     */
    public TWProfilesByTypeHelper(Context context, OnProfileListener onProfilesByType) {
        super();
        this.mContext = context;
        this.mListener = onProfilesByType;
    }

    public void getProfileByType() {
        // new Handler() binds to the calling thread's Looper. getProfileByType must therefore be
        // called from a thread that has a Looper, such as the main thread, or the constructor
        // throws.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {

                ProfilesByType restoredProfile = null;
                // A restore failure is only logged, and the network stage still runs.
                try {
                    restoredProfile = new ProfilesByType().restore(mContext);
                    if (restoredProfile != null) {
                        final ProfilesByType finalRestoredProfile = restoredProfile;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onProfileFetched(finalRestoredProfile);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                }

                ProfilesByType profile = null;
                try {
                    // execute is a blocking call, which is why this work runs on its own thread.
                    // The URL ends with the side-menu profile type from TWAppManager.
                    String apiURl = TWApiClient.getApiUrl(mContext) + "Session/SessionService.svc/json/GetProfilesByType/" + TWAppManager.getSideMenuProfileType(mContext);
                    String json = new TWApiClient(mContext).execute(apiURl, String.class);
                    Gson gson = new Gson();
                    // A null result from Gson skips both the callback and the store.
                    profile = gson.fromJson(json, ProfilesByType.class);
                    if (profile != null) {
                        final ProfilesByType finalProfile = profile;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onProfileFetched(finalProfile);
                            }
                        });
                        // Runs after the post is queued, so the listener can receive the object
                        // while it is still being stored. A failure here is logged after the
                        // callback was already scheduled.
                        profile.store(mContext);

                    }
                } catch (Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                }
            }
        }).start();

    }

    public interface OnProfileListener {
        public void onProfileFetched(ProfilesByType profilesByType);
    }

}
