/*
 * Fetches an API URL through AQuery and parses the body into a caller-given class, reading it as
 * XML when it starts with '<' and as JSON otherwise. A successful body is cached in private
 * SharedPreferences under its URL, together with the time from its Expires header, and getData
 * returns that copy until the time passes unless a refresh is forced. The JSON and XML parsers are
 * built lazily, once each, and shared by all calls. getUrl and getRedirectionUrl build request
 * URLs from a base URL stored in preferences, or from a string resource when no preference is set.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.ssl.TlsSniSocketFactory;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiProvider {
	private static final String TAG = ApiProvider.class.getSimpleName();

	public static final String PREFS_NAME = ApiProvider.class.getName();

	/**
	 * Path segments that callers join to the base URL with getUrl.
	 */
	public static String EDS_SUMMARY = "eds-sommaire";
	public static String EDS_PUBLICATIONS = "eds-parutions";
	public static String HORS_SUMMARY = "hst-sommaire";
	public static String HORS_PUBLICATIONS = "hst-parutions";
	public static String HORS_KIOSQUE = "hst-kiosque";
	public static String JN_SUMMARY = "jn-sommaire";
	public static String LAPLACE_SUMMARY = "laplace";
	public static String DMT_SUMMARY = "dmt-sommaire";

	public static String NEWS = "actus";
	public static String ARCHIVE = "archive";
	public static String EXTERNAL_ACCESS = "api/data/ExternalAccess/resource/";
    public static String FORMAT_JSON = "?format=json";




	public static String NEWSFEED = "Newsfeed";
	public static String LATEST_NEWS = "Latestnews";

	private static Gson gsonInstance;
	/**
	 * Synchronized so that concurrent first calls build only one shared instance. The date pattern
	 * expects a numeric zone offset such as +0100.
	 */
	private static synchronized Gson getGson() {
		if (gsonInstance == null) {
			gsonInstance = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
		}
		return gsonInstance;
	}

    private static GsonXml gsonXmlInstance;
    private static synchronized GsonXml getXmlGson() {
        if (gsonXmlInstance == null) {
            // A new pull parser is created for each parse. A parser factory error is rethrown
            // unchecked and ends the parse.
            XmlParserCreator parserCreator = new XmlParserCreator() {
                @Override
                public XmlPullParser createParser() {
                    try {
                        return XmlPullParserFactory.newInstance().newPullParser();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };

            GsonBuilder builder = new GsonBuilder()
                    .setDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");

            // With same-name lists enabled, repeated sibling elements with one name map onto a
            // single Java list field.
            gsonXmlInstance = new GsonXmlBuilder()
                    .wrap(builder)
                    .setXmlParserCreator(parserCreator)
                    .setSameNameLists(true)
                    .create();
        }
        return gsonXmlInstance;
    }

	public interface ApiProviderListener<T> {
		public void onSuccess(T result);
		public void onFailure();
	}

	public static <T> void getData(final Context context, final String url, boolean forceRefresh, String userAgent, final Class<T> classType, final ApiProviderListener<T> listener) {

		String cachedData = getCachedData(context, url);
		// A cache hit calls the listener synchronously on the caller's thread, before getData
		// returns; the network path calls it later from the AQuery callback.
		if (!forceRefresh && cachedData != null) {
			// Cached responses may be XML as well as JSON
			if (cachedData.startsWith("<")) {
				listener.onSuccess(getXmlGson().fromXml(cachedData, classType));
			} else {
				listener.onSuccess(getGson().fromJson(cachedData, classType));
			}
			return;
		}

		AjaxCallback<String> ajax = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				Log.d(TAG, "callback status for " + url + " : " + status.getCode());
				// Only a 2xx status with a body counts as success. Any other status, or a missing
				// body, goes to onFailure.
				if (status.getCode() < 300 && status.getCode() >= 200 && result != null) {
					if (result.toString().startsWith("<")) {
                        // The listener is called before the cache is written, so if parsing
                        // throws, nothing is cached.
                        listener.onSuccess(getXmlGson().fromXml(result.toString(), classType));
					} else {
						listener.onSuccess(getGson().fromJson(result.toString(), classType));
                    }
					// When the Expires header is missing, escapeHtml returns null and parse
					// throws, which the catch handles, so the response is simply not cached.
					String date = StringEscapeUtils.escapeHtml(status.getHeader("Expires"));
					Log.d("EXPIRES", "url" + date + " " + date);
					try {
                        // Locale.US lets English day and month names parse on devices set to any
                        // language.
                        SimpleDateFormat dateFormat = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                        Date expireDate = dateFormat.parse(date);
                        saveCachedData(context, url, expireDate, result.toString());
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
				} else {
					listener.onFailure();
				}
			}
		};
		// Only add the header if we have one
		if (userAgent != null) {
			ajax.header( "UserAgent", userAgent);
		}
		// The timeout is in milliseconds, so a request waits five seconds.
		ajax.timeout(5000);
		ajax.retry(-1);
		ajax.url(url);
		ajax.type(String.class);

		// Use an SNI-capable socket factory
		AjaxCallback.setSSF(new TlsSniSocketFactory());
		// Redirects: AQuery 0.25.9 has no redirect(boolean); its HTTP client follows them itself

		RecurrentAndroidQuery.getAQuery(context).ajax(ajax);
	}


	/**
	 * Get API url from preferences
	 */
	public static String getUrl(Context context, String path) {
		// A base URL stored in preferences overrides the one built into the app resources.
		String apiUrl = TWPreferencesHelper.getStringValue(context, "UD_APIURL");

		if (apiUrl == null) {
			apiUrl = context.getResources().getString(R.string.api_url);
		}

		// The two parts are joined as they are, so the base must end with a separator: "B/" plus
		// "actus" gives "B/actus".
		return apiUrl + path;
	}


	/**
	 * Get redirection url
	 */
	public static String getRedirectionUrl(Context context, String url) {
		String redirectUrl = null;

		try {
			// Any failure here, such as a package lookup error, is caught, and null is returned.
			String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String idDevice = TWUtils.deviceIdentifier(context);
			int userId = TWPreferencesHelper.getIntvalue(context, "UD_USER_ID");

			// Builds base + path + version/device/user/url/, and url is inserted without encoding.
			redirectUrl = getUrl(context, "Redirector/RedirectorService.svc/GetRedirection/") + appVersion + "/" + idDevice + "/" + userId + "/" + url + "/";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return redirectUrl;
	}

	private static String getCachedData(Context context, String url) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// A URL with no stored date reads as 0, which is never in the future, so it counts as a
		// cache miss.
		Date date = new Date(settings.getLong(url + "_date", 0));
		Date now = new Date();
		String data = null;

		// Strictly greater, so an entry whose expiry equals the current time is treated as stale.
		if (date.getTime() > now.getTime()) {
			data = settings.getString(url, null);
		}
		return data;
	}

	private static void saveCachedData(Context context, String url, Date httpDate, String data) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// The body is stored under the URL and its expiry under URL + "_date"; getCachedData reads
		// both keys.
		editor.putString(url, data);
		editor.putLong(url + "_date", httpDate.getTime());
		// commit writes to disk synchronously on the calling thread.
		editor.commit();

	}

}
