/*
 * Keeps one process-wide list of kiosk publications, rebuilt from each downloaded remote object.
 * refreshKiosquePublications tells the listener the update started, then starts an asynchronous
 * download. On a non-null result it flattens every package's publications into one list. That list
 * is sorted with the highest priority first, and the listener is told it changed. Readers get the
 * same list instance, so its contents change in place after each refresh.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;

import com.ixtazo.twpublishing.api.model.TWKiosquePublication;
import com.ixtazo.twpublishing.api.model.TWKiosquePublicationsRemoteObject;
import com.ixtazo.twpublishing.dao.ContentPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TWKiosqueManager {

    private Context mContext;
    private ArrayList<TWKiosquePublication> mKiosquePublicaitons;
    private KiosqueChangeListener mListener;
    /**
     * Records the hash of the last remote object that was applied.
     */
    private String mCurrentHash;

    public static interface KiosqueChangeListener {
        public void onKiosqueUpdateStarted();

        public void onKiosqueUpdateFailed(TWApiException exception);

        public void onKiosqueUpdated();
    }

    private static TWKiosqueManager mInstance;

    private TWKiosqueManager(Context context) {
        mContext = context;
        mKiosquePublicaitons = new ArrayList<TWKiosquePublication>();
    }

    /**
     * The context passed on the first call is kept for the manager's lifetime. Contexts passed
     * later are ignored.
     */
    public static final TWKiosqueManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TWKiosqueManager(context);
        }
        return mInstance;
    }

    /**
     * Returns the live list, not a copy. A refresh clears and refills it.
     */
    public ArrayList<TWKiosquePublication> getKiosquePublicaitons() {
        return mKiosquePublicaitons;
    }

    /**
     * Several entries can share one content package id. The list is sorted by priority, so this
     * returns the highest-priority match, or null when nothing matches.
     */
    public ContentPackage getAsContentPackage(long contentPackageId) {
        if (mKiosquePublicaitons != null) {
            for (TWKiosquePublication publication : mKiosquePublicaitons) {
                if (publication.contentPackageId == contentPackageId) {
                    return publication.asContentPackage();
                }
            }
        }
        return null;
    }

    public void refreshKiosquePublications() {
        TWKiosquePublicationsDownloaderHelper downloaderHelper = new TWKiosquePublicationsDownloaderHelper(mContext);
        downloaderHelper.setOnKiosquePublicationsDownloaderHelper(new TWKiosquePublicationsDownloaderHelper.onKiosquePublicationsDownloaderHelper() {
            @Override
            public void onKiosquePublicationsDownloadFinished(TWKiosquePublicationsRemoteObject kiosqueRemoteObject) {
                // A null result leaves the list and the listener untouched, and no failure is
                // reported for it.
                if (kiosqueRemoteObject != null && (kiosqueRemoteObject.kiosqueHash == null || !kiosqueRemoteObject.equals(mCurrentHash))) {
                    mCurrentHash = kiosqueRemoteObject.kiosqueHash;
                    mKiosquePublicaitons.clear();
                    // Each non-null publication becomes its own entry, tagged with its parent
                    // package id. A package holding three publications gives three entries.
                    for (TWKiosquePublicationsRemoteObject.KiosquePublication kiosquePublication : kiosqueRemoteObject.kiosquePublicationsList) {
                        if (kiosquePublication != null) {
                            for (TWKiosquePublicationsRemoteObject.Publication publication : kiosquePublication.publications) {
                                if (publication != null) {
                                    mKiosquePublicaitons.add(new TWKiosquePublication(kiosquePublication.contentPackageId, publication));
                                }
                            }


                        }
                    }
                    // Sorts by descending priority. For example, priorities 1, 5, 3 become 5, 3,
                    // 1. Collections.sort is stable, so ties keep their download order.
                    Collections.sort(mKiosquePublicaitons, new Comparator<TWKiosquePublication>() {
                        @Override
                        public int compare(TWKiosquePublication lhs, TWKiosquePublication rhs) {
                            if (lhs.priority < rhs.priority) {
                                return 1;

                            } else if (lhs.priority > rhs.priority) {
                                return -1;
                            }
                            return 0;
                        }
                    });

                    if (mListener != null) {
                        mListener.onKiosqueUpdated();
                    }

                }
            }

            @Override
            public void onApiException(TWApiException exception) {
                if (mListener != null) {
                    mListener.onKiosqueUpdateFailed(exception);
                }

            }
        });
        // Reported before the download starts. The finished or failed callback comes later, on the
        // main thread.
        if (mListener != null) {
            mListener.onKiosqueUpdateStarted();
        }
        downloaderHelper.downloadKiosqueList();
    }

    /**
     * Holds a single listener. A new one replaces the old, and null silences updates.
     */
    public void setKisoqueChangeListener(KiosqueChangeListener listener) {
        mListener = listener;
    }
}
