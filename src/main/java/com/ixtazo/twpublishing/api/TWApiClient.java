/*
 * Wraps the app's HTTP traffic to an API server in one client that builds request URLs and bodies
 * and hands each request to RecurrentAndroidQuery, either blocking (sync) or with a listener
 * (async). Requests are tied to the user through values in shared preferences: the API base URL,
 * session ID, user ID, download token and download ID, plus the app's version name. The
 * constructor must run before getApiUrl is useful, since it seeds the base URL into preferences
 * when none is stored. The XML execute overload and the two download-and-save methods attach
 * version, session and user to each request, while the JSON overloads send a caller-built body.
 * The download-and-save methods report through the single onApiClientListener set on the instance.
 */
package com.ixtazo.twpublishing.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.androidquery.util.XmlDom;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which acts as a client to an API server
 * Uses {RecurrentAndroidQuery} to communicate with the server
 */
public class TWApiClient {

    /**
     * Static and reassigned from a string resource by every constructor call, so it stays null
     * until the first TWApiClient is built.
     */
    public static String ADVERTIE_LIVENEWS_URL;

    public static final String TAG = "TWApiClient";

	/** Fields constantes */
    public static class Fields{
        /** General fields */
        public final static String AUTHENTICATION_PROVIDER = "AuthenticationProvider";
        /**
         * These names serve as JSON keys in getDefaultJsonPostObject and as pair names in the XML
         * execute; getRequestUri only writes pair values into the URL, so the names never appear
         * there.
         */
        public final static String DEVICE = "Device";
        public final static String SESSION_ID = "SessionId";
        public final static String USER_ID = "UserId";
        public final static String DOWNLOAD_TOKEN = "DownloadToken";
        public final static String VERSION = "Version";
        public final static String FORCE_REFRESH = "ForceRefresh";

        /** Download */
        /// Download - Page contentitem
        public final static String DOWNLOAD_CONTENT_ITEM_ID = "ContentItemId";
        public final static String DOWNLOAD_STATUS = "DownloadStatus";
        /// Download - Content package
        public final static String DOWNLOAD_CONTENTPACKAGE_ID = "ContentPackageId";
        /// Download - Publication
        public final static String DOWNLOAD_PUBLICATION_ID = "PublicationId";
        /// Download - Publication page contentitem
        public final static String DOWNLOAD_PUBLICATION_PAGE_ID = "PublicationPageId";
        public final static String DOWNLOAD_PUBLICATION_STATUS_HISTORY = "DownloadPublicationStatusHistory";
        public final static String DOWNLOAD_ID = "DownloadId";
        public final static String DOWNLOAD_PUBLICATION_IMAGE_HEIGHT = "Height";
        public final static String DOWNLOAD_PUBLICATION_IMAGE_WIDTH = "Width";

        /** Subscription */
        public final static String SUBSCRIPTION_TYPE = "SubscriptionType";
        public final static String SUBSCRIPTION_ID = "SubscriptionId";
        public final static String SUBSCRIPTION_EMAIL = "Email";
        public final static String SUBSCRIPTION_PASSWORD = "Password";
        public final static String DOWNLOAD_PAYMENTREFERENCE = "PaymentReference";
        public final static String DOWNLOAD_PAYMENTMETHOD = "PaymentMethod";
        public final static String DOWNLOAD_PAYMENTCONFIRMATION_REFERENCE = "PaymentConfirmationReference";
        public final static String ORDER_ID = "OrderId";

        public static final String ITUNES_PRODUCT_ID = "iTunesproductid";

	}

	/** Get Content Types constants */
	public static class ContentTypes {
        /**
         * Ends in a slash, so it is a MIME type prefix rather than a full type like the two below.
         */
        public final static String CONTENT_TYPE_IMAGE = "image/";
        public final static String CONTENT_TYPE_ZIP = "application/zip";
        public final static String CONTENT_TYPE_PDF = "application/pdf";
    }

    /**
     * Used to read preferences, resources and package info, and passed to every
     * RecurrentAndroidQuery this client creates.
     */
    private final Context context;

    /** Listener for file download results */
    public static abstract class onApiClientListener{
        /**
         * Called from the success callback of downloadAndSaveFile and
         * downloadAndSaveFreePreviewFile.
         */
        public abstract void onFileDownload();
        /**
         * Called from the failure callback of the same two download methods.
         */
        public abstract void onFileFailed();
    }

    /** TWApiClient constructor */  
	public TWApiClient(Context context){
		this.context = context;

          // Saves the resource URL only when no API URL is stored yet, so a URL already saved
          // under "UD_APIURL" is kept over the resource default.
          if ( TWPreferencesHelper.getStringValue(context, "UD_APIURL") == null )
              TWPreferencesHelper.saveStringValue(context, context.getResources().getString(R.string.api_url), "UD_APIURL");

        ADVERTIE_LIVENEWS_URL = context.getResources().getString(R.string.advertise_livenews_url);
	}

    /**
     * The download callbacks read this field when they fire, not when the download starts, so the
     * listener in place at completion is the one notified.
     */
    private onApiClientListener listener;

    public void setOnApiClientListener(onApiClientListener listener){
        this.listener = listener;
    }

    /**
     * Relative paths are appended to getApiUrl or to a caller's base string; paths ending in "/"
     * expect getRequestUri or concatenation to append slash-separated values, and paths ending in
     * "?" expect a query string.
     */
    public static class Functions {
        /** Session - Functions */
        public final static String ADDITIONAL_DOWNLOAD_TOKENS = "Data/DataService.svc/GetProfileValues/AdditionalDownloadTokens";
        public final static String OPEN_NEW_SESSION = "Session/SessionService.svc/json/OpenSession";
        public final static String UPDATE_USER = "Session/SessionService.svc/json/UpdateUser";
        public final static String REQUEST_ORDER = "Session/SessionService.svc/json/Request_Order";
        public final static String REQUEST_DOWNLOAD = "Session/SessionService.svc/json/Request_Download";
        public final static String CONFIRM_DOWNLOAD = "Session/SessionService.svc/json/Confirm_Download";
        public final static String REQUEST_SUBSCRIPTION = "Session/SessionService.svc/json/Request_Subscription";
        public final static String VALIDATE_SUBSCRIPTION = "Session/SessionService.svc/json/Validate_Subscription";
        public final static String STORE_USER_PROFILES = "Session/SessionService.svc/json/StoreUserProfiles";
        public final static String GET_PROFILES_BY_TYPE = "Session/SessionService.svc/json/GetProfilesByType";
        /** Profile functions */
        public final static String AUTHENTICATE_PROVIDER = "Data/DataService.svc/GetProfileValues/AuthenticationProviders";
        public final static String PROFILE_BRANDS = "Data/DataService.svc/GetProfileValues/Brands";
        public final static String PROFILE_REGIO = "Data/DataService.svc/GetProfileValues/Regio";
        public final static String PROFILE_INTERSITIAL = "Data/DataService.svc/GetProfileValues/ReplicaInterstitial";
        public final static String PHONE_SPEED_DETECTION = "Data/DataService.svc/GetProfileValues/AndroidPhoneSpeedDetection";
        public final static String TABLET_SPEED_DETECTION = "Data/DataService.svc/GetProfileValues/AndroidTabletSpeedDetection";
        public final static String REPLICA_SHARE_URL = "Data/DataService.svc/GetProfileValues/WebappReplicaShareUrl";
        public final static String NEXTGEN_SHARE_URL = "Data/DataService.svc/GetProfileValues/WebappNextgenShareUrl";


        public final static String TEASER_LIST = "Data/DataService.svc/GetTeaserList";

        /** Logging - Functions */
        public final static String REPORTING_LOG_ERROR = "Reporting/Errorhandling.svc/LogError";

        /** Nextgen - Functions */
        public final static String CONTENTPACKAGE_LIST = "Data/DataService.svc/GetContentPackageList/";

        /**
         * Unlike CONTENTPACKAGE_LIST, these five have no "Data/DataService.svc/" prefix, so the
         * base they are joined to must supply any service path.
         */
        public final static String CONTENTPACKAGE_PUBLICATIONS = "GetContentPackagePublications/";
        public final static String PUBLICATION_PAGES = "GetPublicationPages/";
        public final static String PUBLICATION_PAGE_CONTENT = "GetPublicationPageContent/";
        public final static String PUBLICATION_PAGE_CONTENT_ITEMS = "GetPublicationContentItems/";
        public final static String PUBLICATION_PAGE_EXTRA_CONTENT_ITEMS = "GetPublicationPageContentItem/";

        public final static String SHARING_TEMPLATES = "Data/DataService.svc/GetSharingTemplate/";

        /**
         * REDIRECTOR_SERVICE and REDIRECTOR_ADVERTISE hold the same path.
         */
        public final static String REDIRECTOR_SERVICE = "Redirector/RedirectorService.svc/GetRedirection/";
        public final static String REDIRECTOR_ADVERTISE = "Redirector/RedirectorService.svc/GetRedirection/";

        /** Newsstand - Functions */
        public final static String NEWSSTAND_INFO = "NewsStand/GetNewsStandInfo/";

        public final static String TO_HTML_ZIP = "HTMLZip/";
        public final static String TO_PUBLICATION_ZIP = "PublicationZip/";

        public final static String REPORT_OPEN_NEWSPAPER = "reportOpenNewspaper.xhtml?";
        public final static String SEND_PASSWORD = "SendPassword.xhtml?";

        public final static String PUBLICATION_PDF = "pdf/";
        public final static String PUBLICATION_PREVIEW = "preview/";
        public final static String PUBLICATION_CONTENTITEM_IMAGE = "image/";

        /** Queue Service */
        public final static String NOTIFICATION_QUEUE_URL = "http://queue.example/MessageService/web/NewsstandFeedback/";

        /** Minolix Vision */
        public final static String NON_EXPIRED_SHELF_PUBLICATIONS = "data/dataservice.svc/GetNonExpiredShelfPublications/";
        public final static String KIOSQUE_PUBLICATIONS = "api/data/KiosquePublications/";
    }
	
	/**
	 * Builds the common JSON body: session ID, user ID, download token, app version name and
	 * device identifier. Both checked failures are rethrown as TWApiException, keeping only the
	 * message.
	 */
	public JSONObject getDefaultJsonPostObject() throws TWApiException {
		PackageInfo pinfo;
		JSONObject obj = new JSONObject();
		try {
			// Looks up the app's own package, so the versionName read here is the version of the
			// running build.
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionCode = pinfo.versionName;
			
			obj.put(Fields.SESSION_ID, TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID"));
			obj.put(Fields.USER_ID, TWPreferencesHelper.getIntvalue(context, "UD_USER_ID"));
			obj.put(Fields.DOWNLOAD_TOKEN, TWPreferencesHelper.getDownloadToken(context));
			obj.put(Fields.VERSION, versionCode);
			obj.put(Fields.DEVICE, TWUtils.deviceIdentifier(context));
			
		} catch (JSONException e) {
			throw new TWApiException(e.getMessage());
		} catch (NameNotFoundException e) {
			throw new TWApiException(e.getMessage());
		}
		return obj;
	}
	
	/**
	 * Joins the values of the pairs (not their names) onto functionUrl, separated by "/"; no slash
	 * is added between functionUrl and the first value, so functionUrl should end with one.
	 * Example: "GetTeaserList/" with pairs Version=3.0, SessionId=5, UserId=7 gives
	 * "GetTeaserList/3.0/5/7".
	 */
	public String getRequestUri(String functionUrl, List<NameValuePair> pairs){
		
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(functionUrl);
		
		// A null or empty list returns functionUrl unchanged.
		if (pairs != null) {
			for(int i = 0; i< pairs.size(); i++){
				strBuffer.append(pairs.get(i).getValue());
				
				// The slash is skipped after the last value, so the URI never ends in a separator
				// added here.
				if(i!=pairs.size()-1){
					strBuffer.append("/");
				}
			}
		}
		return strBuffer.toString();
	}

    /**
     * Reads the base URL that the constructor seeds into preferences; every path built in this
     * class and in the helper starts with it.
     */
    public static String getApiUrl(Context context){
        return TWPreferencesHelper.getStringValue(context, "UD_APIURL");
    }
	
	/**
	 * Builds the publication ZIP URL from the API URL, the content package ID, the app version
	 * name and the stored session and user IDs.
	 */
	public String getTOPublicationZipForContentPackageId(int contentPackageId, int publicationId) throws TWApiException{
		PackageInfo pinfo;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}catch (NameNotFoundException e) {
			throw new TWApiException(e.getMessage());
		}
        // When hasPublicationZipV2 is true the publication ID goes after the package ID; otherwise
        // it is not used. Example: package 12, publication 34, version "3.0", session 5, user 7
        // gives base+"PublicationZip/12/34/3.0/5/7", or base+"PublicationZip/12/3.0/5/7".
        return TWAppManager.hasPublicationZipV2(context)
                ? getApiUrl(context) + Functions.TO_PUBLICATION_ZIP + contentPackageId + "/" + publicationId + "/" + pinfo.versionName
                + "/" + TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID") + "/" + TWPreferencesHelper.getIntvalue(context, "UD_USER_ID")
                : getApiUrl(context) + Functions.TO_PUBLICATION_ZIP + contentPackageId + "/" + pinfo.versionName
                + "/" + TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID") + "/" + TWPreferencesHelper.getIntvalue(context, "UD_USER_ID");
	}
	
	/**
	 * Same layout as the non-V2 publication ZIP URL with the HTMLZip path: package 12, version
	 * "3.0", session 5, user 7 gives base+"HTMLZip/12/3.0/5/7".
	 */
	public String getTOHtmlZipForContentPackageId(int contentPackageId) throws TWApiException{
		PackageInfo pinfo;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}catch (NameNotFoundException e) {
			throw new TWApiException(e.getMessage());
		}
		return getApiUrl(context) + Functions.TO_HTML_ZIP + contentPackageId + "/" + pinfo.versionName
				+ "/" + TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID") + "/" + TWPreferencesHelper.getIntvalue(context, "UD_USER_ID");
	}  
	
	/**
	 * Executes a synchronous request
	 * @param type
	 * @return
	 * @throws TWApiException
	 */
	public <T> T execute(String type, Class<T> className) throws TWApiException{

        // Here type is the whole request URL; sync blocks the calling thread until the query
        // returns.
        RecurrentAndroidQuery<T> recurrentQuery = new RecurrentAndroidQuery<T>(context, className, type);
        return recurrentQuery.sync();
	}

    /**
     * Synchronous JSON post, always sent as application/json
     * @param type
     * @param className
     * @param contentType
     * @param url
     * @param params
     * @return
     * @throws TWApiException
     */
    public <T> T execute(String type, Class<T> className, String contentType, String url, JSONObject params) throws TWApiException{

        // The body goes into the params map as a UTF-8 StringEntity under "%entity", the key
        // AndroidQuery reads as a raw request body.
        Map<String, Object> parameters = new HashMap<String, Object>();
        try {
            // StringEntity can throw on an unsupported encoding; any such failure is rethrown as
            // TWApiException with its message.
            parameters.put("%entity", new StringEntity(params.toString(), "UTF-8"));
        } catch (Exception e) {
            throw new TWApiException(e.getMessage());
        }
        // The request URL is type + url, so type acts as the base and url as the function path.
        RecurrentAndroidQuery<T> recurrentQuery = new RecurrentAndroidQuery<T>(context, className, "application/json", type + url, parameters, -1);
        return recurrentQuery.sync();
    }

    /**
     * Synchronous JSON post
     * @param type
     * @param url
     * @param params
     * @return
     * @throws TWApiException
     */
    public JSONObject execute(String type, String url, JSONObject params) throws TWApiException{
        Map<String, Object> parameters = new HashMap<String, Object>();
        try {
            parameters.put("%entity", new StringEntity(params.toString(), "UTF-8"));
        } catch (Exception e) {
            throw new TWApiException(e.getMessage());
        }
        // Built as a raw RecurrentAndroidQuery, so the result of sync is cast to JSONObject.
        RecurrentAndroidQuery recurrentQuery = new RecurrentAndroidQuery<JSONObject>(context, JSONObject.class, "application/json", type + url, parameters, -1);
        return (JSONObject)recurrentQuery.sync();
    }

    /**
     * Executes an urgent asynchronous request
     * @param type
     * @throws TWApiException
     */
    public <T> void executeAsync(String type, Class<T> className, RecurrentAndroidQuery.RecurrentQueryListener<T> listener) throws TWApiException{
        // Delegates with isUrgent set to true.
        executeAsync(type, className, listener, true);
    }

    /**
     * Asynchronous JSON post of the given string
     * @param url
     * @throws TWApiException
     */
    public void executeAsyncPost(String url, String postString, RecurrentAndroidQuery.RecurrentQueryListener<JSONObject> listener) throws TWApiException{
        // Unlike the JSON execute overloads, the body is the caller's string as given, not a
        // JSONObject serialized here.
        Map<String, Object> parameters = new HashMap<String, Object>();
        try {
            parameters.put("%entity", new StringEntity(postString, "UTF-8"));
        } catch (Exception e) {
            throw new TWApiException(e.getMessage());
        }
        // url is used as given with no base prepended, and the query is always started as urgent.
        RecurrentAndroidQuery<JSONObject> recurrentQuery = new RecurrentAndroidQuery<JSONObject>(context, JSONObject.class, "application/json", url, parameters, -1);
        recurrentQuery.setListener(listener);
        recurrentQuery.async(true);
    }

    /**
     * @param type
     * @param listener
     * @param isUrgent
     * @throws TWApiException
     */
    public <T> void executeAsync(String type, Class<T> className, RecurrentAndroidQuery.RecurrentQueryListener<T> listener, boolean isUrgent) throws TWApiException{

        // type is the whole request URL; the isUrgent flag is passed straight to async.
        RecurrentAndroidQuery<T> recurrentQuery = new RecurrentAndroidQuery<T>(context, className, type, -1);
        recurrentQuery.setListener(listener);
        recurrentQuery.async(isUrgent);
    }

    /**
     * @param type
     * @param listener
     * @param method
     * @throws TWApiException
     */
    public <T> void executeAsync(String type, Class<T> className, RecurrentAndroidQuery.RecurrentQueryListener<T> listener, int method) throws TWApiException{

        // The caller's method value is passed to the query, which is started with the no-argument
        // async.
        RecurrentAndroidQuery<T> recurrentQuery = new RecurrentAndroidQuery<T>(context, className, type, method);
        recurrentQuery.setListener(listener);
        recurrentQuery.async();
    }

    /**
     * @param type
     * @param className
     * @param contentType
     * @param url
     * @param params
     * @param listener
     * @param method
     * @param isUrgent
     * @throws TWApiException
     */
    public <T> void executeAsync(String type, Class<T> className, String contentType, Object postBodyParams, String url, Map<String, Object> params, RecurrentAndroidQuery.RecurrentQueryListener<T> listener,
                                 int method, boolean isUrgent, int timeout) throws TWApiException{

        // Passes every request setting through to the query unchanged, including timeout and
        // urgency.
        RecurrentAndroidQuery<T> queryRecurrent = new RecurrentAndroidQuery<T>(context, type, className, contentType, postBodyParams, url, params, method, isUrgent, timeout);
        queryRecurrent.setListener(listener);
        queryRecurrent.async();
    }

    /**
     * @param type
     * @param className
     * @param contentType
     * @param url
     * @param params
     * @param listener
     * @throws TWApiException
     */
    public <T> void executeAsync(String type, Class<T> className, String contentType, Object postBodyParams, String url, Map<String, Object> params, RecurrentAndroidQuery.RecurrentQueryListener<T> listener) throws TWApiException{

        // Same as the overload above, minus method, urgency and timeout, which
        // RecurrentAndroidQuery then chooses.
        RecurrentAndroidQuery<T> recurrentQuery = new RecurrentAndroidQuery<T>(context, type, className, contentType, postBodyParams, url, params);
        recurrentQuery.setListener(listener);
        recurrentQuery.async();
    }

    /**
     * Asynchronous JSON post without listener
     * @param type
     * @param url
     * @param params
     * @param activity
     * @param extra
     * @throws TWApiException
     */
    public void executeAsync(String type, String url, JSONObject params, Activity activity, String extra) throws TWApiException{
        // Builds the same "%entity" JSON body as the synchronous overload.
        Map<String, Object> parameters = new HashMap<String, Object>();
        try {
            parameters.put("%entity", new StringEntity(params.toString(), "UTF-8"));
        } catch (Exception e) {
            throw new TWApiException(e.getMessage());
        }
        // No listener is set, so the response and any failure are not reported to the caller.
        RecurrentAndroidQuery recurrentQuery = new RecurrentAndroidQuery<JSONObject>(context, JSONObject.class, "application/json", type + url, parameters, -1);
        recurrentQuery.async();
    }

    /**
     * @param type
     * @param url
     * @param params
     * @throws TWApiException
     */
    public void executeAsync(String type, String url, JSONObject params) throws TWApiException{
        // Passes null for both the activity and the extra argument.
        executeAsync(type, url, params, null, null);
    }

    /**
     * Downloads the file asynchronously
     * @param type
     * @param listener
     * @throws TWApiException
     */
    public void executeDownload(String type, File file, RecurrentAndroidQuery.RecurrentQueryListener<File> listener, String acceptType) throws TWApiException{

        // The null FileDescription passed below means type alone locates the file.
        RecurrentAndroidQuery<File> recurrentQuery = new RecurrentAndroidQuery<File>(context, File.class, type, -1);
        recurrentQuery.setListener(listener);
        // The listener receives the downloaded File on success or onQueryFailure otherwise.
        recurrentQuery.downloadAsync(null, file, acceptType);
    }

    /**
     * Handled synchronously
     * @param type
     * @param file
     * @param listener
     * @throws TWApiException
     */
    public void executeDownloadSync(String type, File file, RecurrentAndroidQuery.RecurrentQueryListener<File> listener, String acceptType) throws TWApiException{

        // Same setup as executeDownload, but downloadSync blocks until the file is written or the
        // download fails.
        RecurrentAndroidQuery<File> recurrentQuery = new RecurrentAndroidQuery<File>(context, File.class, type, -1);
        recurrentQuery.setListener(listener);
        recurrentQuery.downloadSync(null, file,acceptType);
    }

    /**
     * Handled synchronously
     * @param url
     * @param file
     * @throws TWApiException
     */
    public void executeDownloadHttp(String url, File file, RecurrentAndroidQuery.RecurrentProgressListener progressListener, String acceptType) throws TWApiException{

        // No result class is given; progress is reported through the progress listener instead of
        // a query listener.
        RecurrentAndroidQuery<File> recurrentQuery = new RecurrentAndroidQuery<File>(context, null, url);
        recurrentQuery.setProgressListener(progressListener);
        recurrentQuery.downloadSync(null,file, acceptType);
    }

    /**
     * RETURNS XML_DOM
     * @param type
     * @param params
     * @return
     * @throws TWApiException
     */
	public XmlDom execute(String type, String controllerName, List<NameValuePair> params) throws TWApiException{
        // Delegates with addDownloadId false, so no DownloadId value is added to the path.
        return execute(type, controllerName, params, false);
	}



	/**
	 * RETURNS XML_DOM
	 * @param type
	 * @param params
	 * @return
	 * @throws TWApiException
	 */
	public XmlDom execute(String type, String controllerName, List<NameValuePair> params, boolean addDownloadId) throws TWApiException{

        // A null list is replaced, but a non-null list is added to directly, so the caller's list
        // gains the entries below.
        if( params == null ) params = new ArrayList<NameValuePair>();

        // The request address is type followed by controllerName, before any values are appended.
        String url = type+controllerName;

        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String versionCode = pinfo.versionName;
            // The order of the adds fixes the URL path order: caller values, then version, session
            // ID, user ID and, optionally, download ID.
            params.add(new BasicNameValuePair(Fields.VERSION, versionCode));
        } catch (NameNotFoundException e) {
            throw new TWApiException(e.getMessage());
        }

		// Session and user are read from preferences on each call, so a session opened since the
		// last request is used right away.
		int iSessionId = TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID");
		int iUserId = TWPreferencesHelper.getIntvalue(context, "UD_USER_ID");
		params.add(new BasicNameValuePair(Fields.SESSION_ID, String.valueOf(iSessionId)));
		params.add(new BasicNameValuePair(Fields.USER_ID, String.valueOf(iUserId)));
		
		if( addDownloadId )
			params.add(new BasicNameValuePair(Fields.DOWNLOAD_ID, TWPreferencesHelper.getDownloadID(context)));

        // Example: type+controllerName "X/", no caller values, version "3.0", session 5, user 7
        // gives "X/3.0/5/7".
        String requestUri = getRequestUri(url,params);

        // Requested as application/xml and parsed into an XmlDom; sync blocks until it returns.
        RecurrentAndroidQuery<XmlDom> recurrentQuery = new RecurrentAndroidQuery<XmlDom>(context, XmlDom.class, "application/xml", requestUri, null, -1);
        return recurrentQuery.sync();
	}

    /**
     * Publication file download (async)
     * @param baseUrl
     * @param contentItemId
     * @param publicationId
     * @param contentPackageId
     * @param requestType
     * @param extension
     * @param actionUrl
     * @param addDownloadId
     * @param destinationFile
     * @param folderName
     * @throws TWApiException
     */
	public void downloadAndSaveFile(String baseUrl, String contentItemId, String publicationId, String contentPackageId, String requestType, String extension, String actionUrl, boolean addDownloadId, File destinationFile, String folderName) throws TWApiException{

        // baseUrl and actionUrl are joined as given, with no separator added.
        String url = baseUrl+ actionUrl;

        /** Parameters always attended */
        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            throw new TWApiException(e.getMessage());
        }

        int iSessionId = TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID");
        int iUserId = TWPreferencesHelper.getIntvalue(context, "UD_USER_ID");

        // Stays null unless addDownloadId is true, so the FileDescription then carries no download
        // ID.
        String reqDownloadId = null;
        if( addDownloadId ) reqDownloadId = TWPreferencesHelper.getDownloadID(context);

        // Carries the item, publication and package identifiers plus version, session, user and
        // download ID for the query to build the file request.
        RecurrentAndroidQuery.FileDescription fileDescription = new RecurrentAndroidQuery.FileDescription(contentItemId,
                                                                        publicationId,
                                                                        contentPackageId,
                                                                        requestType,
                                                                        extension,
                                                                        pinfo.versionName,
                                                                        String.valueOf(iSessionId),
                                                                        String.valueOf(iUserId),
                                                                        reqDownloadId);

        // Adapts the File-typed query callbacks to the client's onApiClientListener; the File
        // returned on success is not passed on.
        RecurrentAndroidQuery.RecurrentQueryListener<File> recurrentListener = new RecurrentAndroidQuery.RecurrentQueryListener<File>() {
            @Override
            public void onQuerySuccess(File file) {
                listener.onFileDownload();
            }

            @Override
            public void onQueryFailure() {
                listener.onFileFailed();
            }
        };
        // The FileDescription and the destination file given below describe what is fetched and
        // where it is written.
        RecurrentAndroidQuery<File> queryContutill = new RecurrentAndroidQuery<File>(this.context, File.class, null, url, null, -1);
        queryContutill.setListener(recurrentListener);
        queryContutill.downloadAsync(fileDescription, destinationFile, folderName);
	}

    /**
     * Preview Teaser Download
     * @param baseUrl
     * @param contentItemId
     * @param publicationId
     * @param extension
     * @param actionUrl
     * @param destinationFile
     * @param tempFileName
     * @throws TWApiException
     */
    public void downloadAndSaveFreePreviewFile(String baseUrl, String contentItemId, String publicationId, String extension, String actionUrl, File destinationFile, String tempFileName) throws TWApiException {

        // The FileDescription below repeats contentItemId and publicationId in the next two slots
        // and leaves version, session, user and download ID null, so no user data is attached.
        String url = baseUrl+ actionUrl;

        /** Teasers */
        RecurrentAndroidQuery.FileDescription fileDescription = new RecurrentAndroidQuery.FileDescription(contentItemId,
                publicationId,
                contentItemId,
                publicationId,
                extension,
                null,
                null,
                null,
                null);

        // Same bridge as in downloadAndSaveFile: success and failure go to the listener set with
        // setOnApiClientListener.
        RecurrentAndroidQuery.RecurrentQueryListener<File> recurrentListener = new RecurrentAndroidQuery.RecurrentQueryListener<File>() {
            @Override
            public void onQuerySuccess(File file) {
                listener.onFileDownload();
            }

            @Override
            public void onQueryFailure() {
                listener.onFileFailed();
            }
        };
        RecurrentAndroidQuery<File> queryContutill = new RecurrentAndroidQuery<File>(this.context, File.class, null, url, null, -1);
        queryContutill.setListener(recurrentListener);
        // tempFileName goes where downloadAndSaveFile passes its folder name.
        queryContutill.downloadAsync(fileDescription, destinationFile, tempFileName);
    }
	
}
