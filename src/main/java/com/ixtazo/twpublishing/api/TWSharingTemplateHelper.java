/*
 * Gives the listener a SharingTemplate, trying three sources in order: the locally stored template
 * (unless forceDownload), the GetSharingTemplate/android endpoint parsed with Gson, and the
 * defaultSharingTemplate.json asset. The work runs on a new thread. Every callback is posted to a
 * Handler created in getSharingTemplate, so it runs on the caller's looper. A downloaded or
 * default template is stored after its callback is posted, so a later non-forced call can restore
 * it. The listener gets onSharingTemplateError only when all three sources fail.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.model.SharingTemplate;

import java.io.InputStreamReader;
import java.io.Reader;

public class TWSharingTemplateHelper {

    private static final String TAG = "TWSharingTemplateHelper";

    private final Context mContext;
    private OnSharingTemplateListener mListener;

    public TWSharingTemplateHelper(Context applicationContext, OnSharingTemplateListener listener) {
        this.mContext = applicationContext;
        this.mListener = listener;
    }

    public interface OnSharingTemplateListener {
        void onSharingTemplateFetched(SharingTemplate template);

        void onSharingTemplateError(String message);
    }

    public void getSharingTemplate(final boolean forceDownload) {
        // new Handler() binds to the current thread's Looper, so getSharingTemplate must be called
        // from a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        Thread getSharingTemplateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!forceDownload) {
                    try {
                        // A null result or an exception both fall through to the download below.
                        final SharingTemplate sharingTemplate = new SharingTemplate().restore(mContext);
                        if (sharingTemplate != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null) {
                                        mListener.onSharingTemplateFetched(sharingTemplate);
                                    }
                                }
                            });
                            // Returning here skips the download, so a stored template is fetched
                            // again only when forceDownload is true.
                            return;
                        }
                    } catch (Exception e) {
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }
                }
                try {
                    TWApiClient apiClient = new TWApiClient(mContext);
                    // A blocking call, made here on the worker thread rather than the caller's.
                    String sharingTemplateJson = apiClient.execute(TWApiClient.getApiUrl(mContext) + "Data/DataService.svc/GetSharingTemplate/android", String.class);
                    Gson gson = new Gson();
                    final SharingTemplate sharingTemplate = gson.fromJson(sharingTemplateJson, SharingTemplate.class);
                    // Gson returns null for empty input; throwing sends that case to the
                    // default-asset fallback.
                    if (sharingTemplate == null) {
                        throw new Exception("Downloaded sharing template is null");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onSharingTemplateFetched(sharingTemplate);
                            }
                        }
                    });
                    // The callback was posted first, so the listener may run before the store
                    // finishes.
                    sharingTemplate.store(mContext);
                } catch (Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    // A failed download or parse falls back to the bundled asset.
                    final SharingTemplate sharingTemplate = getDefaultSharingTemplate();
                    if (sharingTemplate != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onSharingTemplateFetched(sharingTemplate);
                                }
                            }
                        });
                        sharingTemplate.store(mContext);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onSharingTemplateError(mContext.getString(R.string.downloading_sharing_template_error));
                                }
                            }
                        });
                    }
                }

            }
        });
        getSharingTemplateThread.start();
    }

    /**
     * Reads the bundled asset as UTF-8 and returns null on any failure, which the caller turns
     * into onSharingTemplateError.
     */
    private SharingTemplate getDefaultSharingTemplate() {
        SharingTemplate sharingTemplate = null;
        try {
            Gson gson = new Gson();
            Reader reader = new InputStreamReader(mContext.getAssets().open("defaultSharingTemplate.json"), "UTF-8");
            sharingTemplate = gson.fromJson(reader, SharingTemplate.class);
        } catch (Exception e) {
            Log.e(TAG, "Error while getting default sharing template: " + e.getMessage());
        }
        return sharingTemplate;
    }

}
