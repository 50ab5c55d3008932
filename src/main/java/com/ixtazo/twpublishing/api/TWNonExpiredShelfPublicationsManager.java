/*
 * Holds one process-wide in-memory cache of non-expired shelf publications.
 * refreshNonExpiredShelfPublications downloads them through
 * TWNonExpiredShelfPublicationsDownloaderHelper and replaces the cache when the download succeeds.
 * It tells a single change listener when the update starts and whether it succeeded or failed.
 * getAsContentPackage looks up one cached entry by id and converts it. The list stays empty until
 * the first successful refresh, and nothing is persisted.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;

import com.ixtazo.twpublishing.api.model.TWNonExpiredShelfPublicationObject;
import com.ixtazo.twpublishing.dao.ContentPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class TWNonExpiredShelfPublicationsManager.
 */
public class TWNonExpiredShelfPublicationsManager {

    /**
     * The manager context.
     */
    private Context mContext;

    /**
     * The non expired shelf publications object.
     */
    private ArrayList<TWNonExpiredShelfPublicationObject> mNonExpiredShelfPublicaitons;

    /**
     * The singleton instance of the class
     */
    private static TWNonExpiredShelfPublicationsManager mInstance;

    /**
     * Non expired shelf publications change listener.
     */
    private NonExpiredShelfPublicationsChangeListener mListener;

    /**
     * Manager constructor
     */
    private TWNonExpiredShelfPublicationsManager(final Context context) {
        mContext = context;
        mNonExpiredShelfPublicaitons = new ArrayList<>();
    }

    /**
     * Get an instance of the manager.
     */
    public static final TWNonExpiredShelfPublicationsManager getInstance(final Context context) {
        // The first call fixes the context. Later calls return the same instance and ignore their
        // context argument. There is no locking, so this is meant to be called from one thread.
        if (mInstance == null) {
            mInstance = new TWNonExpiredShelfPublicationsManager(context);
        }
        return mInstance;
    }

    /**
     * Get the list of non expired shelf publications.
     */
    public ArrayList<TWNonExpiredShelfPublicationObject> getNonExpiredShelfPublications() {
        // Returns the live list, not a copy. A refresh swaps in a new list object, so a reference
        // obtained earlier keeps the old contents.
        return mNonExpiredShelfPublicaitons;
    }

    /**
     * Get a single non expired shelf publication as a content package.
     */
    public ContentPackage getAsContentPackage(final long contentPackageId) {
        // Linear search that returns the first entry with a matching id. It returns null when
        // there is no match or before any refresh has succeeded.
        if (mNonExpiredShelfPublicaitons != null) {
            for (TWNonExpiredShelfPublicationObject nespo : mNonExpiredShelfPublicaitons) {
                if (nespo.contentPackageId == contentPackageId) {
                    return nespo.asContentPackage();
                }
            }
        }
        return null;
    }

    /**
     * Refresh the list of non expired shelf publications.
     */
    public void refreshNonExpiredShelfPublications() {
        TWNonExpiredShelfPublicationsDownloaderHelper helper = new TWNonExpiredShelfPublicationsDownloaderHelper(mContext);

        helper.setNonExpiredShelfPublicationsDownloadHelperListener(new TWNonExpiredShelfPublicationsDownloaderHelper.onNonExpiredShelfPublicationsDownloadHelperListener() {

            @Override
            public void onNonExpiredShelfPublicationsDownloadFinished(List<TWNonExpiredShelfPublicationObject> downloadListObjectsList) {
                // A new list is built rather than clearing the old one, so callers holding the
                // previous list keep their snapshot.
                mNonExpiredShelfPublicaitons = new ArrayList<>();

                if (downloadListObjectsList != null) {
                    mNonExpiredShelfPublicaitons.addAll(downloadListObjectsList);

                    if (mListener != null) {
                        mListener.onNonExpiredShelfPublicationsUpdated();
                    }
                }
            }

            @Override
            public void onApiException(TWApiException exception) {
                // On failure the cache is left as it was.
                if (mListener != null) {
                    mListener.onNonExpiredShelfPublicationsUpdateFailed(exception);
                }
            }

        });

        // Started is signalled synchronously, before the task is launched, so it always comes
        // before Updated or UpdateFailed.
        if (mListener != null) {
            mListener.onNonExpiredShelfPublicationsUpdateStarted();
        }

        // Uses the download token stored in preferences.
        helper.downloadContentPackageList();
    }

    /**
     * Only one listener is held; setting another replaces it. Null is accepted, since every call
     * site checks for it.
     */
    public void setNonExpiredShelfPublicationsChangeListener(final NonExpiredShelfPublicationsChangeListener listener) {
        mListener = listener;
    }

    public interface NonExpiredShelfPublicationsChangeListener {

        public void onNonExpiredShelfPublicationsUpdateStarted();

        public void onNonExpiredShelfPublicationsUpdated();

        public void onNonExpiredShelfPublicationsUpdateFailed(TWApiException e);

    }

}
