package com.ixtazo.twpublishing.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.GtmTag;
import com.ixtazo.twpublishing.utils.HtmlUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Process-wide Firebase event logger; init must run before any event is sent.
 */
public class FirebaseManager {
    private Context mContext;

    private static final String TAG = FirebaseManager.class.getSimpleName();

    /**
     * Lazy singleton; synchronized so that parallel first calls create only one instance.
     */
    public static synchronized FirebaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseManager();
        }

        return mInstance;
    }

    /**
     * Loads the allowed event names from resources; an event is sent only if its name appears
     * there.
     */
    public void init(Context context) {
        this.mContext = context;
        mAnalytics = FirebaseAnalytics.getInstance(context);

        mAllowedTags = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.firebase_events)));
    }

    /**
     * Sets analytics collection mode
     */
    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        Log.d(TAG, "Firebase analytics enable: " + analyticsEnabled);
        // Calls made before init are only logged to logcat and change nothing.
        if (mAnalytics == null) return;

        mAnalytics.setAnalyticsCollectionEnabled(analyticsEnabled);
    }

    /**
     * Logs event (if allowed) with key-value pairs
     *
     * @param eventName
     * @param nextMapEntries parameter name and value pairs
     */
    public void log(String eventName, Pair<String, String>... nextMapEntries) {
        // Returns silently before init or for events not in the allowed list.
        if (mContext == null || !mAllowedTags.contains(eventName)) return;

        // Every event begins with the parameters of the stored GtmTag; named pairs then add to or
        // overwrite them.
        String jsonString = TWPreferencesHelper.getStringValue(mContext.getApplicationContext(), "GtmTag");
        Bundle bundle = GtmTag.from(jsonString).toBundle();

        Log.d(TAG, eventName);

        for (Pair<String, String> nextMapEntry : nextMapEntries) {
            // Null values are skipped, so their keys are left out of the bundle.
            if (nextMapEntry.second != null) {
                // unescape html string and limit string size to 100 characters
                String variableValue = HtmlUtils.fromHtml(nextMapEntry.second);
                // Cuts text to 100 characters after HTML unescaping, e.g. a 150-character title
                // keeps its first 100.
                variableValue = variableValue.substring(0, Math.min(variableValue.length(), 100));

                bundle.putString(nextMapEntry.first, variableValue);

                Log.d(TAG, nextMapEntry.first + " " + nextMapEntry.second + " [" + variableValue + "]");
            }
        }

        // Added last, so "ua" always overrides any pair or GtmTag value with the same key.
        bundle.putString("ua", mContext.getString(R.string.firebase_ua_tag));

        mAnalytics.logEvent(eventName, bundle);
    }

    public void logStaticScreen(String screen) {
        log(STATIC_SCREEN,
                new Pair<>(STATIC_SCREEN, screen)
        );
    }

    public void logScreenSettings(String screenSettingsMenu, String screenSettingsSousMenu) {
        // A null sub-menu becomes "" so the key is still sent.
        if (screenSettingsSousMenu == null)
            screenSettingsSousMenu = "";

        log(SCREEN_SETTINGS,
                new Pair<>(SCREEN_SETTINGS_MENU, screenSettingsMenu),
                new Pair<>(SCREEN_SETTINGS_SOUS_MENU, screenSettingsSousMenu)
        );
    }

    /**
     * Sent when a download from card is triggered
     *
     * @param date    format yyyy-MM-dd
     * @param edition J, J-1 or J+1
     * @param type    ePaper or Web
     */
    public void logDownloadJN(String date, String edition, String type) {
        log(DOWNLOAD_JN,
                new Pair<>(DOWNLOAD_JN_DATE, date),
                new Pair<>(DOWNLOAD_JN_EDITION, edition),
                new Pair<>(DOWNLOAD_JN_TYPE, type)
        );
    }

    /**
     * Sent when the user visit a page in the electronic newspaper.
     *
     * @param screenJNdate    format yyyy-MM-dd
     * @param screenJNedition J, J-1 or J+1
     * @param screenJNpage    page name
     * @param screenJNrubrique    rubrique name
     * @param screenJNtype    ePaper or Web
     */
    public void logScreenJN(String screenJNdate, String screenJNedition, String screenJNpage, String screenJNrubrique,
                            String screenJNtype) {
        log(SCREEN_JN,
                new Pair<>(SCREEN_JN_DATE, screenJNdate),
                new Pair<>(SCREEN_JN_EDITION, screenJNedition),
                new Pair<>(SCREEN_JN_PAGE, screenJNpage),
                new Pair<>(SCREEN_JN_RUBRIQUE, screenJNrubrique),
                new Pair<>(SCREEN_JN_TYPE, screenJNtype)
        );
    }

    /**
     * Sent when the user visit an article in the electronic newspaper
     *
     * @param name    article name
     * @param date    format yyyy-MM-dd
     * @param nbMots    article words number
     * @param auteur    article author
     * @param type    ePaper or Web
     */
    public void logScreenArticleJN(String name, String date, String nbMots, String auteur, String type) {
        log(SCREEN_ARTICLE_JN,
                new Pair<>(SCREEN_ARTICLE_JN_NAME, name),
                new Pair<>(SCREEN_ARTICLE_JN_DATE, date),
                new Pair<>(SCREEN_ARTICLE_JN_NB_MOTS, nbMots),
                new Pair<>(SCREEN_ARTICLE_JN_AUTEUR, auteur),
                new Pair<>(SCREEN_ARTICLE_JN_TYPE, type)
        );
    }

    /**
     * Sent when the user start the app
     *
     * @param source    direct or notification
     * @param typeNotif    information or push
     */
    public void logArriveeApp(String source, String typeNotif) {
        log(ARRIVEE_APP,
                new Pair<>(ARRIVEE_APP_SOURCE, source),
                new Pair<>(ARRIVEE_APP_TYPE_NOTIF, typeNotif)
        );
    }

    /**
     * Sent when the user purchase a paper edition.
     *
     * @param achatType print, homecleaned, mixte or tabpad
     * @param achatDate format yyyy-MM-dd
     * @param achatEdition J, J-1 or J+1
     */
    public void logAchat(String achatType, String achatDate, String achatEdition) {
        log(ACHAT,
                new Pair<>(ACHAT_TYPE, achatType),
                new Pair<>(ACHAT_DATE, achatDate),
                new Pair<>(ACHAT_EDITION, achatEdition)
        );
    }

    /**
     * Sent when the user purchase an electronic edition.
     *
     * @param achatType print, homecleaned, mixte or tabpad
     */
    public void logAchat(String achatType) {
        log(ACHAT,
                new Pair<>(ACHAT_TYPE, achatType)
        );
    }

    /**
     * Sent when the user click on an element of the home screen, in order to open the electronic copy page.
     *
     * @param clicHomeScreenButton clicked button
     * @param clicHomeScreenProduct clicked product
     * @param clicHomeScreenDate edition date
     * @param clicHomeScreenEdition edition
     */
    public void logClicHomeScreen(String clicHomeScreenButton, String clicHomeScreenProduct, String clicHomeScreenDate, String clicHomeScreenEdition) {
        log(CLIC_HOME_SCREEN,
                new Pair<>(CLIC_HOME_SCREEN_BUTTON, clicHomeScreenButton),
                new Pair<>(CLIC_HOME_SCREEN_PRODUCT, clicHomeScreenProduct),
                new Pair<>(CLIC_HOME_SCREEN_DATE, clicHomeScreenDate),
                new Pair<>(CLIC_HOME_SCREEN_EDITION, clicHomeScreenEdition)
        );
    }

    /**
     * Sent when the user click on one of the social media.
     */
    public void logSocialShare() {
        // Sends only the GtmTag parameters and "ua".
        log(SOCIAL_SHARE);
    }


    /**
     * Sent when the user change one of the settings.
     *
     * @param modifReglageType article or jn
     * @param modifReglageLibelle text according to the setting that was changed
     */
    public void logModifReglage(String modifReglageType, String modifReglageLibelle) {
        log(MODIF_REGLAGE,
                new Pair<>(MODIF_REGLAGE_TYPE, modifReglageType),
                new Pair<>(MODIF_REGLAGE_LIBELLE, modifReglageLibelle)
        );
    }

    /**
     * Sent when the user log in.
     *
     * @param loginType modal or split
     * @param gtmTag GTM tag
     * @param loginIdRegister Identifiant d’enregistrement de la page
     */
    public void logLogin(String loginType, String gtmTag, String loginIdRegister) {
        log(LOGIN,
                new Pair<>(LOGIN_TYPE, loginType),
                new Pair<>(LOGIN_GTMTAG, gtmTag),
                new Pair<>(LOGIN_IDREGISTER, loginIdRegister)
        );
    }

    /**
     * Sent when the user click on menu burger.
     *
     * @param label Logged in / Open
     */
    public void logClicBurger(String label) {
        log(CLIC_BURGER,
                new Pair<>(CLIC_BURGER_LABEL, label)
        );
    }

    /**
     * Sent when the user is clicking references in the sidebar or when swiping between articles
     *
     * @param editionName Local edition name
     * @param date readerDateFormat
     * @param publicationTitleFormat Global edition
     * @param publicationType Type of publication (classic or supplement)
     * @param subscriptionReference Subscription identifiant
     */
    public void logClickedNextgenReadingModeSidebar(String editionName, String date, String publicationTitleFormat, String publicationType, String subscriptionReference) {
        // Raw Pair types; the values are still Strings, as log() expects.
        log(CLICKED_NEXTGEN_READING_MODE_SIDEBAR,
                new Pair(EDITIONNAME, editionName),
                new Pair(DATE, date),
                new Pair(PUBLICATIONTITLEFORMAT, publicationTitleFormat),
                new Pair(PUBLICATIONTYPE, publicationType),
                new Pair(SUBSCRIPTIONREFERENCE, subscriptionReference)
        );
    }
    /**
     * Sent when the user is clicking references in the sidebar
     *
     * @param editionName Local edition name
     * @param date readerDateFormat
     * @param publicationTitleFormat Global edition
     * @param publicationType Type of publication (classic or suplemment)
     * @param subscriptionReference Subscription identifiant
     */
    public void logClickedReplicaReadingModeSidebar(String editionName, String date, String publicationTitleFormat, String publicationType, String subscriptionReference) {
        log(CLICKED_REPLICA_READING_MODE_SIDEBAR,
                new Pair(EDITIONNAME, editionName),
                new Pair(DATE, date),
                new Pair(PUBLICATIONTITLEFORMAT, publicationTitleFormat),
                new Pair(PUBLICATIONTYPE, publicationType),
                new Pair(SUBSCRIPTIONREFERENCE, subscriptionReference)
        );
    }
    /**
     * Sent when the user is clicking supplement referenc in the top nav gallery reading
     *
     * @param editionName Local edition name
     * @param date readerDateFormat
     * @param publicationTitleFormat Global edition
     * @param publicationType Type of publication (classic or suplemment)
     * @param subscriptionReference Subscription identifiant
     */
    public void logClickedSupplementTopnavReader(String editionName, String date, String publicationTitleFormat, String publicationType, String subscriptionReference) {
        log(CLICKED_SUPPLEMENT_TOPNAV_READER,
                new Pair(EDITIONNAME, editionName),
                new Pair(DATE, date),
                new Pair(PUBLICATIONTITLEFORMAT, publicationTitleFormat),
                new Pair(PUBLICATIONTYPE, publicationType),
                new Pair(SUBSCRIPTIONREFERENCE, subscriptionReference)
        );
    }
    /**
     * Sent when the user open the subscription page
     *
     * @param publicationType Type of publication
     */
    public void logOpenedSettingsSubscription(String publicationType) {
        log(OPENED_SETTINGS_SUBSCRIPTION,
                new Pair(PUBLICATIONTYPE, publicationType)
        );
    }

    public void logOpenedSettingsSubscription() {
        log(OPENED_SETTINGS_SUBSCRIPTION);
    }


    public void logOpenedSettingsAutomaticDownloads() {
        log(OPENED_SETTINGS_AUTOMATIC_DOWNLOADS);
    }
    /**
     * Sent when the user click on the option
     *
     * @param enabled true if automatic downloads are enabled
     */
    public void logClickedSettingsAutomaticDownloads(boolean enabled) {
        // The boolean is sent as the text "true" or "false".
        log(CLICKED_SETTINGS_AUTOMATIC_DOWNLOADS,
                new Pair(ENABLED, enabled + "")
        );
    }
    public void logClickedNextgenReadingModeSettings() {
        log(CLICKED_NEXTGEN_READING_MODE_SETTINGS);
    }

    public void logClickedReplicaReadingModeSettings() {
        log(CLICKED_REPLICA_READING_MODE_SETTINGS);
    }
    /**
     * Sent when a publication is opened in the reader
     *
     * @param editionName Local edition name
     * @param date readerDateFormat
     * @param publicationTitleFormat Global edition
     * @param publicationType Type of publication (classic or suplemment)
     * @param subscriptionReference Subscription identifiant
     */
    public void logOpenedPublicationReader(String editionName, String date, String publicationTitleFormat, String publicationType, String subscriptionReference) {
        log(OPENED_PUBLICATION_READER,
                new Pair(EDITIONNAME, editionName),
                new Pair(DATE, date),
                new Pair(PUBLICATIONTITLEFORMAT, publicationTitleFormat),
                new Pair(PUBLICATIONTYPE, publicationType),
                new Pair(SUBSCRIPTIONREFERENCE, subscriptionReference)
        );
    }
    /**
     * Sent when a supplement is downloaded
     *
     * @param editionName Local edition name
     * @param date readerDateFormat
     * @param publicationTitleFormat Global edition
     * @param publicationType Type of publication (classic or suplemment)
     * @param subscriptionReference Subscription identifiant
     */
    public void logDownloadedSupplement(String editionName, String date, String publicationTitleFormat, String publicationType, String subscriptionReference) {
        log(DOWNLOADED_SUPPLEMENT,
                new Pair(EDITIONNAME, editionName),
                new Pair(DATE, date),
                new Pair(PUBLICATIONTITLEFORMAT, publicationTitleFormat),
                new Pair(PUBLICATIONTYPE, publicationType),
                new Pair(SUBSCRIPTIONREFERENCE, subscriptionReference)
        );
    }
    /**
     * Sent when the main edition is downloaded
     *
     * @param editionName Local edition name
     * @param date readerDateFormat
     * @param publicationTitleFormat Global edition
     * @param publicationType Type of publication (classic or suplemment)
     * @param subscriptionReference Subscription identifiant
     */
    public void logDownloadedEdition(String editionName, String date, String publicationTitleFormat, String publicationType, String subscriptionReference) {
        log(DOWNLOADED_EDITION,
                new Pair(EDITIONNAME, editionName),
                new Pair(DATE, date),
                new Pair(PUBLICATIONTITLEFORMAT, publicationTitleFormat),
                new Pair(PUBLICATIONTYPE, publicationType),
                new Pair(SUBSCRIPTIONREFERENCE, subscriptionReference)
        );
    }
    /**
     * Sent when the user display the supplement reader screen
     *
     * @param editionName Local edition name
     * @param date readerDateFormat
     * @param publicationTitleFormat Global edition
     * @param publicationType Type of publication (classic or suplemment)
     * @param subscriptionReference Subscription identifiant
     */
    public void logOpenedSupplementScreenReader(String editionName, String date, String publicationTitleFormat, String publicationType, String subscriptionReference) {
        log(OPENED_SUPPLEMENT_SCREEN_READER,
                new Pair(EDITIONNAME, editionName),
                new Pair(DATE, date),
                new Pair(PUBLICATIONTITLEFORMAT, publicationTitleFormat),
                new Pair(PUBLICATIONTYPE, publicationType),
                new Pair(SUBSCRIPTIONREFERENCE, subscriptionReference)
        );
    }

    /**
     * Seven-parameter overload of PAGE_VIEW.
     */
    public void logPageView(String screen, String editionName, String date, String publicationTitleFormat, String publicationType, String subscriptionReference, String pageReference) {
        log(PAGE_VIEW,
                new Pair(SCREEN, screen),
                new Pair(EDITIONNAME, editionName),
                new Pair(DATE, date),
                new Pair(PUBLICATIONTITLEFORMAT, publicationTitleFormat),
                new Pair(PUBLICATIONTYPE, publicationType),
                new Pair(SUBSCRIPTIONREFERENCE, subscriptionReference),
                new Pair(PAGEREFERENCE, pageReference)
        );
    }

    public void logArticleView(String screen, String editionName, String date, String publicationTitleFormat, String publicationType, String subscriptionReference, String pageReference, String articleReference, String articleTitle) {
        log(ARTICLE_VIEW,
                new Pair<>(SCREEN, screen),
                new Pair<>(EDITIONNAME, editionName),
                new Pair<>(DATE, date),
                new Pair<>(PUBLICATIONTITLEFORMAT, publicationTitleFormat),
                new Pair<>(PUBLICATIONTYPE, publicationType),
                new Pair<>(SUBSCRIPTIONREFERENCE, subscriptionReference),
                new Pair<>(PAGEREFERENCE, pageReference),
                new Pair<>(ARTICLEREFERENCE, articleReference),
                new Pair<>(ARTICLETITLE, articleTitle)
        );
    }
    /**
     * Nine-parameter overload with a different argument order, adding article title and reference;
     * match it by position with care.
     */
    public void logPageView(String screen, String editionName, String date, String publicationTitleFormat, String subscriptionReference, String articleTitle, String pageReference, String articleReference, String publicationType) {
        log(PAGE_VIEW,
                new Pair(SCREEN, screen),
                new Pair(EDITIONNAME, editionName),
                new Pair(DATE, date),
                new Pair(PUBLICATIONTITLEFORMAT, publicationTitleFormat),
                new Pair(SUBSCRIPTIONREFERENCE, subscriptionReference),
                new Pair(ARTICLETITLE, articleTitle),
                new Pair(PAGEREFERENCE, pageReference),
                new Pair(ARTICLEREFERENCE, articleReference),
                new Pair(PUBLICATIONTYPE, publicationType)
        );
    }
    /**
     * The site value is fixed here and not taken from the caller.
     */
    public void logTelPageView(String contentType, String contentUrl, String eddition, String date_parution, String section_lineaire, String type_support){
        log(TEL_PAGE_VIEW,
                new Pair(TEL_ANALYTICS_GLOBAL_SITE, "Journal Exemple - Liseuse Android"),
                new Pair(TEL_ANALYTICS_CONTENT_TYPE, contentType),
                new Pair(TEL_ANALYTICS_CONTENT_URL, contentUrl),
                new Pair(TEL_ANALYTICS_EDITION_J, eddition),
                new Pair(TEL_ANALYTICS_DATE_PARUTION, date_parution),
                new Pair(TEL_ANALYTICS_SECTION_LINEAIRE, section_lineaire),
                new Pair(TEL_ANALYTICS_TYPE_SUPPORT, type_support)
        );
    }

    /**
     * Sends the article event, then, if pageView is set, a page view whose URL is contentUrl + "/"
     * + articleReference.
     */
    public void logTelArticleView(String contentType, String contentUrl, String eddition, String date_parution, String section_lineaire, String type_support, String articleTitle, String articleReference, boolean pageView){
        log(TEL_ARTICLE_VIEW,
                new Pair(TEL_ANALYTICS_ARTICLE_TITLE, articleTitle),
                new Pair(TEL_ANALYTICS_ARTICLE_REFERENCE, articleReference)
        );
        // For example, "x/rubrique" and "123" give "x/rubrique/123".
        String fullUrl = contentUrl+"/"+articleReference;
        if (pageView){
            logTelPageView(contentType, fullUrl, eddition, date_parution, section_lineaire, type_support);
        }
    }

    public void logTelUserInfo(String idSso){
        log(TEL_ANALYTICS_USER_INFORMATIONS,
                new Pair(TEL_ANALYTICS_USER_SSO, idSso)
        );
    }

    public void logTelClickEvent(String clickTarget, String clickCategory){
        log(TEL_ANALYTICS_CLICK_CTA,
                new Pair(TEL_ANALYTICS_CLICK_TARGET, clickTarget),
                new Pair(TEL_ANALYTICS_CLICK_CATEGORY, clickCategory)
        );
    }

    // ==========================================
    // Firebase Events
    // ==========================================
    private static final String STATIC_SCREEN = "screenStatique";
    private static final String SCREEN_SETTINGS = "screenSettings";
    private static final String DOWNLOAD_JN = "downloadJN";
    private static final String SCREEN_JN = "screenJN";
    private static final String SCREEN_ARTICLE_JN = "screenArticleJN";
    private static final String ARRIVEE_APP = "arriveeApp";
    private static final String ACHAT = "achat";
    private static final String CLIC_HOME_SCREEN = "clicHomeScreen";
    private static final String SOCIAL_SHARE = "socialShare";
    private static final String MODIF_REGLAGE = "modifReglage";
    private static final String LOGIN = "login";
    private static final String CLIC_BURGER = "clicBurger";
    private static final String CLICKED_NEXTGEN_READING_MODE_SIDEBAR = "ClickedNextgenReadingModeSidebar";
    private static final String CLICKED_REPLICA_READING_MODE_SIDEBAR = "ClickedReplicaReadingModeSidebar";
    private static final String CLICKED_SUPPLEMENT_TOPNAV_READER = "ClickedSupplementTopnavReader";
    private static final String OPENED_SETTINGS_SUBSCRIPTION = "OpenedSettingsSubscription";
    private static final String OPENED_SETTINGS_AUTOMATIC_DOWNLOADS = "OpenedSettingsAutomaticDownloads";
    private static final String CLICKED_SETTINGS_AUTOMATIC_DOWNLOADS = "ClickedSettingsAutomaticDownloads";
    private static final String CLICKED_NEXTGEN_READING_MODE_SETTINGS = "ClickedNextgenReadingModeSettings";
    private static final String CLICKED_REPLICA_READING_MODE_SETTINGS = "ClickedReplicaReadingModeSettings";
    private static final String OPENED_PUBLICATION_READER = "OpenedPublicationReader";
    private static final String DOWNLOADED_SUPPLEMENT = "DownloadedSupplement";
    private static final String DOWNLOADED_EDITION = "DownloadedEdition";
    private static final String OPENED_SUPPLEMENT_SCREEN_READER = "OpenedSupplementScreenReader";
    private static final String PAGE_VIEW = "ViewPage";
    private static final String ARTICLE_VIEW = "ViewArticleAlb";
    private static final String TEL_PAGE_VIEW = "PAGE_VIEW";
    private static final String TEL_ARTICLE_VIEW = "ARTICLE_VIEW";

    private static final String TEL_ANALYTICS_GLOBAL_SITE = "CONTENT_SITE";
    private static final String TEL_ANALYTICS_CONTENT_TYPE = "CONTENT_TYPE";
    private static final String TEL_ANALYTICS_CONTENT_URL = "CONTENT_URL";
    private static final String TEL_ANALYTICS_EDITION_J = "EDITION_J";
    private static final String TEL_ANALYTICS_DATE_PARUTION = "DATE_PARUTION";
    private static final String TEL_ANALYTICS_SECTION_LINEAIRE = "SECTION_LINEAIRE";
    private static final String TEL_ANALYTICS_TYPE_SUPPORT = "TYPE_SUPPORT";
    private static final String TEL_ANALYTICS_ARTICLE_TITLE = "ARTICLE_TITLE";
    private static final String TEL_ANALYTICS_ARTICLE_REFERENCE = "ARTICLE_ID";
    private static final String TEL_ANALYTICS_USER_INFORMATIONS = "USER_INFORMATIONS";
    private static final String TEL_ANALYTICS_USER_SSO = "ID_SSO";
    private static final String TEL_ANALYTICS_CLICK_CTA = "CLICK_CTA";
    private static final String TEL_ANALYTICS_CLICK_TARGET = "CTA_TARGET";
    private static final String TEL_ANALYTICS_CLICK_CATEGORY = "CTA_CATEGORY";


    // ==================================
    // Firebase Event Parameter and values
    // ==================================

    private static final String SCREEN_SETTINGS_MENU = "screenSettingsMenu";
    private static final String SCREEN_SETTINGS_SOUS_MENU = "screenSettingsSousMenu";

    private static final String DOWNLOAD_JN_DATE = "downloadJNdate";
    private static final String DOWNLOAD_JN_EDITION = "downloadJNedition";
    private static final String DOWNLOAD_JN_TYPE = "downloadJNtype";

    private static final String SCREEN_JN_DATE = "screenJNdate";
    private static final String SCREEN_JN_EDITION = "screenJNedition";
    private static final String SCREEN_JN_PAGE = "screenJNpage";
    private static final String SCREEN_JN_RUBRIQUE = "screenJNrubrique";
    private static final String SCREEN_JN_TYPE = "screenJNtype";

    private static final String SCREEN_ARTICLE_JN_NAME = "screenArticleJNname";
    private static final String SCREEN_ARTICLE_JN_DATE = "screenArticleJNdate";
    private static final String SCREEN_ARTICLE_JN_NB_MOTS = "screenArticleJNnbmots";
    private static final String SCREEN_ARTICLE_JN_AUTEUR = "screenArticleJNauteur";
    private static final String SCREEN_ARTICLE_JN_TYPE = "screenArticleJNtype";

    private static final String ARRIVEE_APP_SOURCE = "arriveeAppSource";
    private static final String ARRIVEE_APP_TYPE_NOTIF = "arriveeAppNotif";

    private static final String ACHAT_TYPE = "achatType";
    private static final String ACHAT_DATE = "achatDate";
    private static final String ACHAT_EDITION = "achatEdition";

    private static final String CLIC_HOME_SCREEN_BUTTON = "clicHomeScreenButton";
    private static final String CLIC_HOME_SCREEN_PRODUCT = "clicHomeScreenProduct";
    private static final String CLIC_HOME_SCREEN_DATE = "clicHomeScreenDate";
    private static final String CLIC_HOME_SCREEN_EDITION = "clicHomeScreenEdition";

    private static final String MODIF_REGLAGE_TYPE = "modifReglageType";
    private static final String MODIF_REGLAGE_LIBELLE = "modifReglageLibelle";

    private static final String LOGIN_TYPE = "loginType";
    private static final String LOGIN_GTMTAG = "gtmTag";
    private static final String LOGIN_IDREGISTER = "loginIdRegister";

    private static final String CLIC_BURGER_LABEL = "clicBurgerLabel";

    private static FirebaseManager mInstance;

    // ==================================
    // Firebase Events Binding
    // ==================================


    private static String EDITIONNAME = "editionName";
    private static String DATE = "date";
    private static String PUBLICATIONTITLEFORMAT = "publicationTitleFormat";
    private static String PUBLICATIONTYPE = "publicationType";
    private static String SUBSCRIPTIONREFERENCE = "subscriptionReference";
    private static String PAGEREFERENCE = "pageReference";
    private static String ARTICLEREFERENCE = "articleReference";
    private static String ARTICLETITLE = "articleTitle";
    private static String SCREEN = "screen";
    private static String ENABLED = "enabled";
    

    private FirebaseAnalytics mAnalytics;

    private ArrayList<String> mAllowedTags;
}
