/*
 * Sends reading analytics through ErSDK, describing the bundle, publication, pages and articles in
 * view together with the user. init must run first: it stores the Application in a static field,
 * saves the ER tag once and starts the SDK, and every send path checks that field, so before init
 * or after deinit nothing is tracked. The event builders read local content through the helper
 * classes, compute surface shares and word counts, and all pass their result to sendDreEventData,
 * which adds user data and calls track. Optional lifecycle tracking counts started activities to
 * send an empty event on entering the background and resend stored event data on return.
 */
package com.ixtazo.twpublishing.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.lib.ersdk.ErSdkLoadingListener;
import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.lib.ersdk.elements.EventType;
import com.ixtazo.lib.ersdk.elements.bundle.Article;
import com.ixtazo.lib.ersdk.elements.bundle.Page;
import com.ixtazo.lib.ersdk.elements.bundle.Publication;
import com.ixtazo.lib.ersdk.elements.userdata.UserData;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.dao.Content;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageContent;
import com.ixtazo.twpublishing.helper.ContentHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.PublicationPageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;

public class TWDreAnalytics {

    private static final String TAG = "TWDreAnalytics";

    /**
     * Number of activities started but not yet stopped. Only the lifecycle callbacks change it,
     * and its 1-to-0 and 0-to-1 transitions mark entry to and return from the background.
     */
    protected static int numRunningActivities = 0;
    /**
     * Set from the activity being stopped and cleared at the next start, so the start that follows
     * a rotation or other configuration change is not counted as a return from the background.
     */
    protected static boolean mActivityChangingConfigurations = false;
    /**
     * Passed as the screenInView value of the background and return events; it starts as the
     * replica reader value and callers change it through its setter.
     */
    protected static String mPublicationTypeBeforeGoingToBackground  = TWDreTag.ScreenInView.REPLICA_READER;

    /**
     * Event data that callers register through its setter; when not null it is sent again,
     * unchanged, each time the app returns to the foreground, and it stays until replaced.
     */
    protected static EventData mLastSentUsefulEventDataForResending = null;

    /**
     * Null until init and again after deinit; every send path tests it, so a null value turns
     * sending into a logged no-op.
     */
    protected static Application application;

    /**
     * Initializes DRE analytics
     *
     * @param application
     */
    public static void init(Application application){
        Log.d(TAG, "init()");

        TWDreAnalytics.application = application;

        // The ER tag is fetched and saved only when no value is stored, so later init and reinit
        // calls keep using the tag saved on the first run. saveStringValue takes the value before
        // the key.
        if(TWPreferencesHelper.getStringValue(application.getApplicationContext(), "UD_ERTAG") == null) {
            String erTag = TWAppManager.getERTag(TWDreAnalytics.application);
            TWPreferencesHelper.saveStringValue(TWDreAnalytics.application.getApplicationContext(), erTag, "UD_ERTAG");
        }

        // Debug mode, with its own endpoint, is on for technical or preview users and off for
        // everyone else, and is set before the SDK init call.
        ErSDK.enableDebug(TWPreferencesHelper.isTechnicalUser(TWDreAnalytics.application) || TWPreferencesHelper.isPreviewUser(TWDreAnalytics.application), TWAppManager.getERDebugUrl(TWDreAnalytics.application));

        // The SDK starts with the saved tag and empty loading callbacks. An IOException is only
        // printed; the event builders then return null for as long as the SDK does not report
        // loaded.
        try {
            ErSDK.getInstance(application.getApplicationContext()).init(TWPreferencesHelper.getStringValue(TWDreAnalytics.application, "UD_ERTAG"), new ErSdkLoadingListener() {
                @Override
                public void onLoadStarted() {}
                @Override
                public void onLoadFinished() {}
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void reinit(){
        Log.d(TAG, "reinit()");

        // Only the SDK init call is repeated; the tag and the application stored by init are
        // reused, so reinit needs an earlier init and otherwise only logs an error.
        if(application != null) {
            try {
                ErSDK.getInstance(application.getApplicationContext()).init(TWPreferencesHelper.getStringValue(TWDreAnalytics.application, "UD_ERTAG"), new ErSdkLoadingListener() {
                    @Override
                    public void onLoadStarted() {}

                    @Override
                    public void onLoadFinished() {}
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            Log.e(TAG, "First need to be initialized! Context is null!");
        }
    }

    public static void deinit(){
        Log.d(TAG, "deinit()");
        // Clearing the field makes sendDreEventData and both event builders skip sending,
        // including calls from lifecycle callbacks registered earlier, which stay registered and
        // pass this now-null field as their context. After deinit only init, not reinit, can
        // restart tracking.
        application = null;
        ErSDK.clearInstance();
    }

    /**
     * Enables activity tracking
     */
    public static void enableActivityTracking(){
        Log.d(TAG, "enableActivityTracking()");
        // Registration needs the Application stored by init; without it only an error is logged.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Log.i(TAG, "Activity Started: " + activity.getClass().getCanonicalName());
                    // Started and stopped are paired per activity, so the counter returns to 0
                    // only when every activity is stopped; a configuration change stops the old
                    // instance before the new one starts, so that start is not treated as a
                    // return from the background.
                    numRunningActivities++;
                    // Example: with one activity visible the user presses home, the stop brings
                    // the count to 0 with the flag false; on return the start brings it to 1 and,
                    // the flag still false, the stored event data is resent with
                    // RETURN_FROM_BACKGROUND, or an empty event is sent when none is stored.
                    if (numRunningActivities == 1 && !mActivityChangingConfigurations) {
                        if (mLastSentUsefulEventDataForResending != null) {
                            resendLastSentUsefulEventDataForResending(application, TWDreTag.EventOrigin.RETURN_FROM_BACKGROUND, mPublicationTypeBeforeGoingToBackground);
                        } else { // Nothing to resend, just send empty event
                            sendEmptyDreEvent(application, TWDreTag.EventOrigin.RETURN_FROM_BACKGROUND, mPublicationTypeBeforeGoingToBackground);
                        }
                    }
                    // Cleared on every start, so the flag from a stop affects only the start that
                    // directly follows it.
                    mActivityChangingConfigurations = false;
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Log.i(TAG, "Activity Stopped: " + activity.getClass().getCanonicalName());
                    numRunningActivities--;
                    // isChangingConfigurations is true when the activity is stopped to be
                    // recreated for a configuration change; the value is kept for the matching
                    // start.
                    mActivityChangingConfigurations = activity.isChangingConfigurations();
                    // Reaching 0 outside a configuration change means no activity is visible,
                    // which is treated as the app going to the background. Both branches send the
                    // same empty event.
                    if (numRunningActivities == 0 && !mActivityChangingConfigurations) {
                        Log.i(TAG, "No running activities left, app has likely entered the background.");
                        if (mLastSentUsefulEventDataForResending != null) {
                            sendEmptyDreEvent(application, TWDreTag.EventOrigin.GOTO_BACKGROUND, mPublicationTypeBeforeGoingToBackground);
                        } else { // Nothing to resend, just send empty event
                            sendEmptyDreEvent(application, TWDreTag.EventOrigin.GOTO_BACKGROUND, mPublicationTypeBeforeGoingToBackground);
                        }
                    } else {
                        Log.i(TAG, numRunningActivities + " activities remaining");
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }else{
            Log.e(TAG, "init application first!");
        }
    }

    /**
     * Set publication type string (used to track if open publication was in replicareader or nextgenreader)
     *
     * @param publicationType
     */
    public static void setPublicationTypeBeforeGoingToBackground(String publicationType){
        Log.d(TAG, "setPublicationTypeBeforeGoingToBackground()");
        // Read only by the lifecycle callbacks, as the screenInView of the next background or
        // return event.
        mPublicationTypeBeforeGoingToBackground = publicationType;
    }

    /**
     * Set last event data for future resending
     *
     * @param eventData
     */
    public static void setLastSentUsefulEventDataForResending(EventData eventData){
        Log.d(TAG, "setLastSentUsefulEventDataForResending()");
        // A null value makes the next return from the background send an empty event instead.
        mLastSentUsefulEventDataForResending = eventData;
    }


    /**
     * Method for sending DRE events GoToPage
     *
     * @param context
     * @param contentPackageId
     * @param publicationId
     * @param pubPages
     */

    public static EventData sendGotoPageDreEventForPages(Context context, long contentPackageId, long publicationId, PublicationPage... pubPages){
        Log.d(TAG, "sendGotoPageDreEventForPages()");

        // Always uses the GOTO_PAGE origin and the replica reader screen; the result is whatever
        // sendDreEvent builds, null when nothing is sent.
        return sendDreEvent(context, TWDreTag.EventOrigin.GOTO_PAGE, TWDreTag.ScreenInView.REPLICA_READER, contentPackageId, publicationId, pubPages);
    }

    public static EventData sendOneArticleEvent(Context context, String eventOrigin, String screenInView, long contentPackageId, long publicationId, PublicationPage pubPage, long contentId) {
        Log.d(TAG, "sendOneArticleEvent()");

        // Without init the application is null, and without a loaded SDK no bundle is built;
        // either way null is returned and nothing is tracked.
        if(application != null
                && ErSDK.getInstance(context).isLoaded()) {

            EventData eventData = null;

            // A missing content package stops the event and returns null.
            ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, context);

            if(contentPackage == null){
                Log.w(TAG, "ContentPackage is null: "+contentPackageId+", return ... no DRE event!");
                return null;
            }

            ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(publicationId, context);
            Publication.Builder publicationBuilder = new Publication.Builder("" + publicationId, publication.getPublicationName())
                    .setFormat(getPublicationFormat(context, publication))
                    .setType(publication.getPublicationType());

            // With no page the event still carries the bundle and publication but no pages. The
            // single page is always reported as fully in view.
            if (pubPage != null) {
                Page.Builder pageBuilder = new Page.Builder(pubPage.getExternalPageReference(), pubPage.getPageNumber(), pubPage.getPageCategory())
                        .setPercentageInView(100)
                        .setThumbnailURL(getThumbnailUrlForPage(context, pubPage));

                // contentId is narrowed to int for the helper lookups. Missing content leaves the
                // page without articles, and so does a text item without an external reference.
                Content content = ContentHelper.getContentForContentID((int)contentId, context);

                if (content != null) {
                    ContentItem contentItem = ContentHelper.getTextContentItem((int)content.getContentID(), context);
                    if(contentItem.getExternalContentItemReference() != null) {

                        ContentItem authorContentItem = ContentHelper.getAuthorContentItem((int)contentId, context);
                        String author = null;
                        // The author item's author wins when present, otherwise the text item's
                        // author is used; an empty string becomes null so no blank author is sent.
                        if (authorContentItem != null && authorContentItem.getAuthor() != null) {
                            author = authorContentItem.getAuthor();
                        } else {
                            author = contentItem.getAuthor();
                        }
                        if (author != null && "".equals(author)) {
                            author = null;
                        }

                        int wordCount = getWordCountFromContentItem(contentItem);

                        // Here the article is always reported as 100 percent in view, whereas
                        // sendDreEvent derives that value from the article's surface share.
                        Article article = new Article.Builder(contentItem.getExternalContentItemReference(), contentItem.getTitle())
                                .setAuthor(author)
                                .setPercentageInView(100)
                                .setWordCount(wordCount).build();

                        PublicationPageContent content2 = PublicationPageHelper.getPublicationPageContent((int) pubPage.getPublicationPageID(), (int)contentId, context);

                        // The areas are taken as long so large dimensions do not overflow int.
                        // Example: a 1000 by 1500 newspaper gives 1,500,000; with a content
                        // surface setting of 80 the reference area is 1,200,000, and a 500 by 600
                        // block of 300,000 gives 25.0. That value goes only into a custom property
                        // string and is not clamped, so it can exceed 100.
                        long screenScale = (long) TWAppManager.getNewspaperHeight(context) * TWAppManager.getNewspaperWidth(context);
                        long currentContentSize = (long) content2.getHeight().intValue() * content2.getWidth().intValue();
                        float surfaceAreaPercentage = currentContentSize / (screenScale * (TWAppManager.getErContentSurfacePercentage(context) / 100f)) * 100f;
                        article.addCustomProperty("surfaceAreaPercentage", String.valueOf(surfaceAreaPercentage));
                        // numberOfImages is the count of image content items for the same
                        // contentId, sent as text.
                        article.addCustomProperty("numberOfImages", String.valueOf((ContentHelper.getImageContentItems((int)contentId, context)).size()));

                        pageBuilder.addArticle(article);
                    }
                }

                publicationBuilder.addPage(pageBuilder.build());
            }

            // The bundle reference is the content package id as text, followed by its publication
            // date, its name and the regional edition name from preferences.
            com.ixtazo.lib.ersdk.elements.bundle.Bundle bundle = new com.ixtazo.lib.ersdk.elements.bundle.Bundle.Builder("" + contentPackage.getContentPackageID(), contentPackage.getContentPackagePublicationDate(), contentPackage.getContentPackageName(), TWPreferencesHelper.getRegioName(context))
                    .setProductName(getProductName(context, contentPackage))
                    .setPublication(publicationBuilder.build())
                    .build();

            // The event is built from the bundle alone, tracked with the given origin and screen,
            // and returned so callers can store it for resending.
            eventData = new EventData.Builder(bundle).build();

            sendDreEventData(context, eventOrigin, screenInView, eventData);

            return eventData;
        }

        return null;
    }


    /**
     * Method for sending DRE events
     *
     * @param context
     * @param eventOrigin
     * @param screenInView
     * @param contentPackageId
     * @param publicationId
     * @param pubPages
     */
    public static EventData sendDreEvent(Context context, String eventOrigin, String screenInView, long contentPackageId, long publicationId, PublicationPage... pubPages){
        Log.d(TAG, "sendDreEvent()");

        if(application != null
                && ErSDK.getInstance(context).isLoaded()) {

            EventData eventData = null;

            ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, context);

            if(contentPackage == null){
                Log.w(TAG, "ContentPackage is null: "+contentPackageId+", return ... no DRE event!");
                return null;
            }

            ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(publicationId, context);
            Publication.Builder publicationBuilder = new Publication.Builder("" + publicationId, publication.getPublicationName())
                    .setFormat(getPublicationFormat(context, publication))
                    .setType(publication.getPublicationType());

            // A varargs call with no pages passes an empty array, not null, so the loop is skipped
            // and the publication carries no pages.
            if (pubPages != null) {
                for (PublicationPage publicationPage : pubPages) {
                    // Each page gets an equal view share by integer division: one page gives 100,
                    // two give 50 each, three give 33 each.
                    Page.Builder pageBuilder = new Page.Builder(publicationPage.getExternalPageReference(), publicationPage.getPageNumber(), publicationPage.getPageCategory())
                            .setPercentageInView(100/pubPages.length)
                            .setThumbnailURL(getThumbnailUrlForPage(context, publicationPage));

                    long screenScale = (long) TWAppManager.getNewspaperHeight(context) * TWAppManager.getNewspaperWidth(context);

                    // A page is added even when it has no articles or none of its articles has an
                    // external reference.
                    ArrayList<PublicationPageContent> articlesForThisPage = PublicationPageHelper.getArticlesForPage(publicationPage, context);
                    if (articlesForThisPage != null && articlesForThisPage.size() > 0) {
                        for (PublicationPageContent content : articlesForThisPage) {

                            Content contentForContentID = ContentHelper.getContentForContentID(content.getContentID(), context);

                            ContentItem contentItem = ContentHelper.getTextContentItem((int) contentForContentID.getContentID(), context);
                            if (contentItem.getExternalContentItemReference() != null) {
                                float currentContentSize = (long) content.getHeight().intValue() * content.getWidth().intValue();
                                float screenArea = screenScale;
                                // Unlike the single-article path, the share is also divided by the
                                // number of pages, then rounded and kept between 1 and 100 for
                                // percentageInView. Example: the 25.0 block from
                                // sendOneArticleEvent on a two-page spread gives 12.5, rounded to
                                // 13.
                                float surfaceAreaPercentage = currentContentSize / (pubPages.length * screenArea * (TWAppManager.getErContentSurfacePercentage(context) / 100f)) * 100f;

                                surfaceAreaPercentage = Math.min(100, Math.max(1, Math.round(surfaceAreaPercentage))); // boundaries between 1 and 100!

                                // Same author rule as in sendOneArticleEvent.
                                ContentItem authorContentItem = ContentHelper.getAuthorContentItem(content.getContentID(), context);
                                String author = null;
                                if (authorContentItem != null && authorContentItem.getAuthor() != null) {
                                    author = authorContentItem.getAuthor();
                                } else {
                                    author = contentItem.getAuthor();
                                }
                                if (author != null && "".equals(author)) {
                                    author = null;
                                }

                                int wordCount = getWordCountFromContentItem(contentItem);

                                Article article = new Article.Builder(contentItem.getExternalContentItemReference(), contentItem.getTitle())
                                        .setAuthor(author)
                                        .setPercentageInView((int) surfaceAreaPercentage)
                                        .setWordCount(wordCount).build();

                                // The custom property keeps the raw share of a single page,
                                // without the page-count division, rounding or clamping, so in the
                                // two-page example it is 25.0 while percentageInView is 13.
                                article.addCustomProperty("surfaceAreaPercentage", String.valueOf(currentContentSize / (screenArea * (TWAppManager.getErContentSurfacePercentage(context) / 100f)) * 100f));
                                article.addCustomProperty("numberOfImages", String.valueOf((ContentHelper.getImageContentItems(content.getContentID(), context)).size()));

                                pageBuilder.addArticle(article);
                            }
                        }
                    }

                    publicationBuilder.addPage(pageBuilder.build());
                }
            }

            com.ixtazo.lib.ersdk.elements.bundle.Bundle bundle = new com.ixtazo.lib.ersdk.elements.bundle.Bundle.Builder("" + contentPackage.getContentPackageID(), contentPackage.getContentPackagePublicationDate(), contentPackage.getContentPackageName(), TWPreferencesHelper.getRegioName(context))
                    .setProductName(getProductName(context, contentPackage))
                    .setPublication(publicationBuilder.build())
                    .build();

            eventData = new EventData.Builder(bundle).build();

            sendDreEventData(context, eventOrigin, screenInView, eventData);

            return eventData;
        }

        return null;
    }

    /**
     * Method for counting words in a contentItem
     *
     * @param contentItem
     */
    protected static int getWordCountFromContentItem(ContentItem contentItem) {
        // Intro and body text are added together, each counted as the pieces left by splitting on
        // a single space after tags are removed. Example: "<p>Hello world</p>" becomes "Hello
        // world", two words; text without spaces counts as one, and two spaces in a row add an
        // empty piece that is counted too. Null or empty texts add nothing.
        int wordCount = 0;
        String introText = contentItem.getIntroText();
        String htmlTextString = contentItem.getHtmlText();

        if (introText != null && introText.length() > 0) {
            introText = removeHtmlTags(introText);
            wordCount += introText.split(" ").length;
        }

        if (htmlTextString != null && htmlTextString.length() > 0) {
            htmlTextString = removeHtmlTags(htmlTextString);
            wordCount += htmlTextString.split(" ").length;
        }

        return wordCount;
    }



    /**
     * Method for removing html tags in a string
     *
     * @param stringWithTags
     */
    protected static String removeHtmlTags(String stringWithTags) {

        // The lazy pattern removes each span from a '<' to the nearest following '>' and inserts
        // nothing, so "one<br>two" becomes "onetwo"; a '<' with no later '>' stays in place.
        return stringWithTags.replaceAll("\\<.*?>", "");
    }


    /**
     * Method for resending (the last) sent DRE events
     *
     * @param context
     * @param eventOrigin
     * @param screenInView
     */
    public static void resendLastSentUsefulEventDataForResending(Context context, String eventOrigin, String screenInView) {
        Log.d(TAG, "resendLastSentUsefulEventDataForResending()");

        // The stored data is sent as is, only with the new origin and screen; nothing happens when
        // none is stored.
        if (mLastSentUsefulEventDataForResending != null) {
            sendDreEventData(context, eventOrigin, screenInView, mLastSentUsefulEventDataForResending);
        }
    }

    /**
     * Public method for sending DRE events
     *
     * @param context
     * @param eventOrigin
     * @param screenInView
     * @param eventData
     */
    public static void sendDreEventData(Context context, String eventOrigin, String screenInView, EventData eventData) {
        Log.d(TAG, "sendDreEventData()");

        // An empty event still has a non-null EventData, so it passes; only a null eventData or a
        // missing init stops here, and this step does not test whether the SDK is loaded.
        if(eventData != null && application != null) {
            String userReference = null;

            // The configured reference type picks which subscription value identifies the user;
            // any type other than the two named ones falls back to the subscription user
            // reference.
            switch (TWAppManager.getErUserReferenceType(context)) {
                case SUBSCRIPTION_USER_REFERENCE:
                    userReference = TWLoginHelper.getSubscriptionUserReference(context);
                    break;
                case SUBSCRIPTION_REFERENCE:
                    userReference = TWLoginHelper.getSubscriptionReference(context);
                    break;
                default:
                    userReference = TWLoginHelper.getSubscriptionUserReference(context);
                    break;
            }

            UserData userData = new UserData.Builder()
                    .setUserReference(userReference)
                    .setType(getUserType(context))
                    .build();
            // Every event, whatever its origin, is tracked as elementInViewChanged, with the
            // origin and screen passed through as strings.
            ErSDK.getInstance(context).track(EventType.elementInViewChanged, eventData, eventOrigin, screenInView, userData);
        }else{
            Log.w(TAG, "EventData is null, return ... no DRE event!");
        }
    }

    public static EventData extendAndSendNextgenDreEventData(Context context, String eventOrigin, String screenInView, long contentPackageId, long publicationId, EventData eventData){
        Log.d(TAG, "extendAndSendNextgenDreEventData()");

        EventData eventDataExtented = null;

        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, context);

        // Unlike the two builders above, this path does not test the application or the SDK state;
        // sendDreEventData still skips sending when init has not run, yet the extended data is
        // returned.
        if(contentPackage == null){
            Log.w(TAG, "ContentPackage is null: "+contentPackageId+", return ... no DRE event!");
            return null;
        }

        // The builders start from the bundle and publication already in eventData, then overwrite
        // the publication's reference, name, format and type and the bundle's reference, date,
        // name, edition and product with values looked up locally.
        EventData.Builder eventDataBuilder = new EventData.Builder(eventData);
        com.ixtazo.lib.ersdk.elements.bundle.Bundle.Builder bundleBuilder = new com.ixtazo.lib.ersdk.elements.bundle.Bundle.Builder(eventDataBuilder.getBundle());

        Publication.Builder publicationBuilder= new Publication.Builder(bundleBuilder.getPublication());

        ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(publicationId, context);

        Publication pubLication = publicationBuilder.setPublicationReference("" + publicationId)
                .setPublicationName(publication.getPublicationName())
                .setFormat(getPublicationFormat(context, publication))
                .setType(publication.getPublicationType())
                .build();

        com.ixtazo.lib.ersdk.elements.bundle.Bundle bUndle = bundleBuilder.setBundleReference("" + contentPackage.getContentPackageID())
                .setBundleDateTime(contentPackage.getContentPackagePublicationDate())
                .setBundleName(contentPackage.getContentPackageName())
                .setEditionName(TWPreferencesHelper.getRegioName(context))
                .setProductName(getProductName(context, contentPackage))
                .setPublication(pubLication)
                .build();

        // The returned event is built from the rebuilt bundle only.
        eventDataExtented = new EventData.Builder(bUndle).build();

        sendDreEventData(context, eventOrigin, screenInView, eventDataExtented);

        return eventDataExtented;
    }


    /**
     * Public method for sending an empty DRE event
     *
     * @param context
     * @param eventOrigin
     * @param screenInView
     */
    public static void sendEmptyDreEvent(Context context, String eventOrigin, String screenInView){
        Log.d(TAG, "sendEmptyDreEvent()");

        // EventData.Builder also takes an EventData, as extendAndSendNextgenDreEventData shows, so
        // the cast picks the Bundle constructor that a bare null could not select; the event
        // carries no bundle.
        EventData eventData = new EventData.Builder((com.ixtazo.lib.ersdk.elements.bundle.Bundle) null).build();

        sendDreEventData(context, eventOrigin, screenInView, eventData);
    }



    // Some helper methods used in DRE functions

    /**
     * getProductName
     *
     * @param context
     * @param contentPackage
     */
    public static String getProductName(Context context, ContentPackage contentPackage) {
        // Packages the helper marks as hors-série get a fixed product name; all others use the
        // configured daily product name.
        return (ContentPackageHelper.isContentPackageHorsSerie(context, contentPackage)) ? "Hors Series" : TWAppManager.getErDailyProductName(context);
    }

    /**
     * getPublicationFormat
     *
     * @param context
     * @param publication
     */
    public static String getPublicationFormat(Context context, ContentPackagePublication publication) {
        // The format is one of two labels, decided only by isReplica.
        return (isReplica(context, publication)) ? "Replica" : "NextGen";
    }

    /**
     * isReplica
     *
     * @param context
     * @param publication
     */
    public static boolean isReplica(Context context, ContentPackagePublication publication) {
        // equalsIgnoreCase already ignores case, so lowercasing first does not change the result;
        // a title format matching the configured replica value counts as replica.
        return (publication.getPublicationTitleFormat().toLowerCase().equalsIgnoreCase(TWAppManager.getReplicaPublicationTitleFormat(context)));
    }

    /**
     * getThumbnailUrlForPage
     *
     * @param context
     * @param publicationPage
     */
    public static String getThumbnailUrlForPage(Context context, PublicationPage publicationPage){
        // The link is the API base URL followed by a fixed preview path and the page id; a page id
        // of 42 ends the URL in "preview/640/900/42".
        return TWApiClient.getApiUrl(context)+"preview/640/900/"+publicationPage.getPublicationPageID();
    }

    /**
     * getUserType
     *
     * @param context
     */
    public static String getUserType(Context context){
        // Login state alone decides the user type.
        return (TWLoginHelper.isLoggedIn(context)) ? "subscriber" : "anonymous";
    }

    /**
     * isDreAnalyticsEnabled
     *
     * @param context
     */
    public static boolean isDreAnalyticsEnabled(Context context){
        // This check and the one below only delegate to the app configuration; no send method in
        // this class calls them.
        return TWAppManager.isDreAnalyticsEnabled(context);
    }

    /**
     * useDreAnalyticsWithoutConsent
     *
     * @param context
     */
    public static boolean useDreAnalyticsWithoutConsent(Context context){
        return TWAppManager.useDreAnalyticsWithoutConsent(context);
    }

    /**
     * Holds the origin and screen strings that are passed unchanged to track; as compile-time
     * constants they are reached as TWDreTag.EventOrigin or TWDreTag.ScreenInView fields without
     * any instance.
     */
    public class TWDreTag {
        public class ScreenInView {
            public static final String NEXTGEN_READER = "nextgenreader";
            public static final String REPLICA_READER = "replicareader";
        }

        public class EventOrigin {
            public static final String CLOSE_ARTICLE = "closeArticleLightBox";
            public static final String CLOSE_PUBLICATION = "closePublication";
            public static final String GOTO_BACKGROUND = "goToBackground";
            public static final String GOTO_PAGE = "gotoPage";
            public static final String OPEN_ARCHIVE = "openArchive";
            public static final String OPEN_ARTICLE = "openArticleLightBox";
            public static final String OPEN_PUBLICATION = "openPublication";
            public static final String OPEN_SUPPLEMENTSCREEN = "openSupplementScreen";
            public static final String RETURN_FROM_BACKGROUND = "returnFromBackground";
        }
    }
}
