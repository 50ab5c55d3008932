/*
 * Downloads speed-detection profile values for the device class, choosing the tablet or phone
 * endpoint with TWUtils.isHoneycombTablet. Each entry is mapped onto a ReplicaLight by matching
 * its Description against seven fixed keys. The filled ReplicaLight is saved to preferences, and
 * ReplicaLightController is initialized again afterwards. Failures are otherwise ignored apart
 * from printed stack traces.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;

import com.ixtazo.twpublishing.model.ReplicaLight;
import com.ixtazo.twpublishing.utils.ReplicaLightController;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWSpeedDetectionHelper {
    private static final String TAG = TWSpeedDetectionHelper.class.getSimpleName();

    private final Context mContext;

    /**
     * Description strings expected from the server. Each selects one ReplicaLight setter, which
     * receives the raw Value string.
     */
    private static final String USE_REPLICA_LIGHT = "AndroidUseReplicaLight";
    private static final String LIGHT_ARTICLE_IMAGE_WIDTH = "AndroidReplicaLightArticleImageWidth";
    private static final String LIGHT_ARTICLE_IMAGE_HEIGHT = "AndroidReplicaLightArticleImageHeight";
    private static final String LIGHT_REPLICA_WIDTH = "AndroidReplicaLightWidth";
    private static final String LIGHT_REPLICA_HEIGHT = "AndroidReplicaLightHeight";
    private static final String CONNECTION_KILOBITS_PER_SECOND = "AndroidConnectionKilobitsPerSecond";
    private static final String CONNECTION_TIME_INTERVALS = "AndroidConnectionTimeIntervalSeconds";

    public TWSpeedDetectionHelper(Context context) {
        this.mContext = context;
    }

    public void getSpeedDetection() {
        try {
            final TWApiClient twApiClient = new TWApiClient(mContext);
            String apiUrl = twApiClient.getApiUrl(mContext);

            // A tablet requests AndroidTabletSpeedDetection and any other device
            // AndroidPhoneSpeedDetection.
            String resourceUrlForSpeedDetection = apiUrl + (TWUtils.isHoneycombTablet(mContext) ?
                    "Data/DataService.svc/GetProfileValues/AndroidTabletSpeedDetection" :
                    "Data/DataService.svc/GetProfileValues/AndroidPhoneSpeedDetection");

            RecurrentAndroidQuery.RecurrentQueryListener queryListener = new RecurrentAndroidQuery.RecurrentQueryListener<JSONArray>() {
                @Override
                public void onQuerySuccess(JSONArray response) {
                    try {
                        ReplicaLight light = new ReplicaLight();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject rootObject;
                            try {
                                rootObject = response.getJSONObject(i);
                                String description = rootObject.getString("Description");
                                String value = rootObject.getString("Value");

                                // Unknown descriptions are ignored. If a key appears twice, the
                                // later entry wins because its setter is called again.
                                if (description != null && value != null) {
                                    if (description.equals(USE_REPLICA_LIGHT)) {
                                        light.setAndroidUseReplicaLight(value);
                                    } else if (description.equals(CONNECTION_KILOBITS_PER_SECOND)) {
                                        light.setAndroidConnectionKilobitsPerSecond(value);
                                    } else if (description.equals(CONNECTION_TIME_INTERVALS)) {
                                        light.setAndroidConnectionTimeIntervalSeconds(value);
                                    } else if (description.equals(LIGHT_ARTICLE_IMAGE_WIDTH)) {
                                        light.setAndroidReplicaLightArticleImageWidth(value);
                                    } else if (description.equals(LIGHT_ARTICLE_IMAGE_HEIGHT)) {
                                        light.setAndroidReplicaLightArticleImageHeight(value);
                                    } else if (description.equals(LIGHT_REPLICA_WIDTH)) {
                                        light.setAndroidReplicaLightWidth(value);
                                    } else if (description.equals(LIGHT_REPLICA_HEIGHT)) {
                                        light.setAndroidReplicaLightHeight(value);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Saved even when no key matched; the ReplicaLight then holds only what
                        // its constructor set.
                        TWPreferencesHelper.setReplicaLight(mContext, light);
                        // Runs only after setReplicaLight returns; an exception there skips
                        // initialization.
                        ReplicaLightController.getInstance().initialize(mContext);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On failure setReplicaLight is not called, so the ReplicaLight saved earlier
                // stays in preferences.
                @Override
                public void onQueryFailure() {
                }
            };
            new TWApiClient(mContext).executeAsync(resourceUrlForSpeedDetection, JSONArray.class, queryListener);
        } catch (TWApiException e) {
        }
    }
}
