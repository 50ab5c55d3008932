/*
 * Runs each TWDreAnalytics event call on one background thread instead of the caller's thread, and
 * also reports when the app goes to the background and comes back. Each public send method queues
 * a task that calls the matching TWDreAnalytics method and, if a callback was given, hands it the
 * returned EventData. Activity tracking registers lifecycle callbacks on the application held by
 * TWDreAnalytics, so that application must be set before enableActivityTracking is called. The
 * callbacks count started activities in the shared numRunningActivities counter and queue a
 * goToBackground or returnFromBackground event when that count moves between zero and one.
 */
package com.ixtazo.twpublishing.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.twpublishing.dao.PublicationPage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TWDreAnalyticsAsync extends TWDreAnalytics {

    private static final String TAG = "TWDreAnalyticsAsync";

    /**
     * A single worker thread runs queued tasks one at a time in submission order, so events and
     * reinit calls reach TWDreAnalytics in the order they were requested.
     */
    private static ExecutorService mCommandExecutor = Executors.newSingleThreadExecutor();


    /**
     * Reinit is queued behind any events already submitted, so those events still use the old
     * state.
     */
    public static void reinit() {
        Log.d(TAG, "reinit()");
        mCommandExecutor.submit(new Runnable() {
            @Override
            public void run() {
                TWDreAnalytics.reinit();
            }
        });

    }


    /**
     * Interface to notify when TW DRE senderActivity has finished
     */
    public interface TWDreAnalyticsAsyncCallback {
        /**
         * Called on the executor's worker thread, not the main thread, so UI work done here must
         * be posted back to the main thread.
         */
        void onAnalyticsCallback(EventData eventData);
    }


    /**
     * Does nothing but log an error when application is still null. Events are only produced while
     * these callbacks are registered.
     */
    public static void enableActivityTracking () {
        Log.d(TAG, "enableActivityTracking()");
        if (application != null) {
            application.registerActivityLifecycleCallbacks(activityCallbacks);
        } else {
            Log.e(TAG, "init application first!");
        }
    }


    /**
     * Unregisters the same callbacks object that enableActivityTracking registered. It logs an
     * error and does nothing if application is null.
     */
    public static void disableActivityTracking () {
        Log.d(TAG, "disableActivityTracking()");
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(activityCallbacks);
        } else {
            Log.e(TAG, "init application first!");
        }
    }



    /**
     * Only onActivityStarted and onActivityStopped do any work; the other lifecycle methods are
     * left empty.
     */
    private static Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        public void onActivityStopped(Activity activity) {
            Log.i(TAG, "Activity Stopped: " + activity.getClass().getCanonicalName());
            // Example: with activities A and B, B starts (count 2) and A stops (count 1), so no
            // event is sent; once B stops, the count reaches 0.
            numRunningActivities--;

            if (numRunningActivities == 0) {
                Log.i(TAG, "No running activities left, app has likely entered the background.");
                if (mLastSentUsefulEventDataForResending != null) {
                    // The publication type saved in TWDreAnalytics is passed as the screen
                    // argument, and the origin names the transition.
                    sendEmptyDreEvent(application, "goToBackground", mPublicationTypeBeforeGoingToBackground);
                } else {
                    sendEmptyDreEvent(application, "goToBackground", mPublicationTypeBeforeGoingToBackground);
                }
            } else {
                Log.i(TAG, "" + numRunningActivities + " activities remaining");
            }
        }

        public void onActivityStarted(Activity activity) {
            Log.i(TAG, "Activity Started: " + activity.getClass().getCanonicalName());
            numRunningActivities++;
            // A count of exactly 1 means the first activity has started after none were running.
            // If a useful event was saved, it is resent; otherwise an empty event is sent.
            if (numRunningActivities == 1) {
                if (mLastSentUsefulEventDataForResending != null) {
                    resendLastSentUsefulEventDataForResending(application, "returnFromBackground", mPublicationTypeBeforeGoingToBackground);
                } else {
                    sendEmptyDreEvent(application, "returnFromBackground", mPublicationTypeBeforeGoingToBackground);
                }
            }

        }
        public void onActivityDestroyed(Activity activity) {}
        public void onActivityCreated(Activity activity, Bundle bundle) {}
        public void onActivityResumed(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    };









    /**
     * Send Goto_Page event for specified pages
     * @param callback
     * @param context
     * @param contentPackageID
     * @param publicationID
     * @param pages
     */
    public static void sendGotoPageDreEventForPages(TWDreAnalyticsAsyncCallback callback,
                                                    Context context,
                                                    long contentPackageID,
                                                    long publicationID,
                                                    PublicationPage... pages) {

        Log.d(TAG, "sendGotoPageDreEventForPages()");

        // The arguments are captured by the task, so the caller must not change the pages array or
        // the context's state before the worker runs it.
        mCommandExecutor.submit(new Runnable() {
            @Override
            public void run() {
                EventData eventData = TWDreAnalytics.sendGotoPageDreEventForPages(context, contentPackageID, publicationID, pages);
                if (callback != null) {
                    callback.onAnalyticsCallback(eventData);
                }
            }
        });
    }


    /**
     * ONE_OPEN_ARTICLE event
     * @param context
     * @param onOrigin - DRE ORIGIN
     * @param onScreen - DRE SCREEN // to which screen is this event related
     * @param contentPackageID
     * @param publicationID
     * @param page
     * @param articleContentID
     */
    public static void sendOneArticleEvent(TWDreAnalyticsAsyncCallback callback,
                                           Context context,
                                           final String onOrigin,
                                           final String onScreen,
                                           long contentPackageID,
                                           long publicationID,
                                           PublicationPage page,
                                           long articleContentID) {

        Log.d(TAG, "sendOneArticleEvent()");

        // The request is queued like the others, and the callback receives whatever EventData the
        // synchronous call returns.
        mCommandExecutor.submit(new Runnable() {
            @Override
            public void run() {
                EventData eventData = TWDreAnalytics.sendOneArticleEvent(context, onOrigin, onScreen, contentPackageID, publicationID, page, articleContentID);
                if (callback != null) {
                    callback.onAnalyticsCallback(eventData);
                }
            }
        });
    }






    /**
     * Queues a generic event with an explicit origin, screen and any number of pages. It returns
     * at once, and the result arrives only through the optional callback.
     */
    public static void sendDreEvent(TWDreAnalyticsAsyncCallback callback,
                                    Context context,
                                    final String onOrigin,
                                    final String onScreen,
                                    long contentPackageID,
                                    long publicationID,
                                    PublicationPage... pages) {
        Log.d(TAG, "sendDreEvent()");
        mCommandExecutor.submit(new Runnable() {
            @Override
            public void run() {
                EventData eventData = TWDreAnalytics.sendDreEvent(context, onOrigin, onScreen, contentPackageID, publicationID, pages);
                if (callback != null) {
                    callback.onAnalyticsCallback(eventData);
                }
            }
        });

    }




    /**
     * Queues a resend of the event that TWDreAnalytics last kept for resending. It takes no
     * callback, so the caller gets no result.
     */
    public static void resendLastSentUsefulEventDataForResending(final Context context,
                                                                  final String onOrigin,
                                                                  final String onScreen) {
        Log.d(TAG, "resendLastSentUsefulEventDataForResending()");

        mCommandExecutor.submit(new Runnable() {
            @Override
            public void run() {
                TWDreAnalytics.resendLastSentUsefulEventDataForResending(context, onOrigin, onScreen);
            }
        });

    }









    /**
     * Queues a call that extends the caller's EventData with the package and publication IDs and
     * then sends it. The callback receives the EventData the call returns.
     */
    public static void extendAndSendNextgenDreEventData(TWDreAnalyticsAsyncCallback callback,
                                                        Context context,
                                                        final String onOrigin,
                                                        final String onScreen,
                                                        long contentPackageID,
                                                        long publicationID,
                                                        EventData eventData) {

        Log.d(TAG, "extendAndSendNextgenDreEventData()");

        mCommandExecutor.submit(new Runnable() {
            @Override
            public void run() {
                EventData data = TWDreAnalytics.extendAndSendNextgenDreEventData(context, onOrigin, onScreen, contentPackageID, publicationID, eventData);
                if (callback != null) {
                    callback.onAnalyticsCallback(data);
                }
            }
        });
    }








    /**
     * SEND NEXTGEN EMPTY DRE EVENT
     * @param context
     * @param onOrigin - DRE ORIGIN - where the user interacted
     * @param onScreen - DRE SCREEN - to what screen is this interaction related
     */
    public static void sendEmptyDreEvent(
                final Context context,
                final String onOrigin,
                final String onScreen) {
        Log.d(TAG, "sendEmptyDreEvent()");

        mCommandExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, after every earlier queued event, so a background
                // transition is never sent before events already submitted.
                TWDreAnalytics.sendEmptyDreEvent(context, onOrigin, onScreen);
            }
        });


    }
}
