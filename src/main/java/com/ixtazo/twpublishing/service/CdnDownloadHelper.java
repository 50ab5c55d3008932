/*
 * Obtains and caches, for the whole process, an HTTP client whose cookie store holds the cookies
 * needed to fetch CDN files, paired with the download credentials parsed from the API's JSON
 * reply. getHttpClientWithFreshSignedCookie builds the request path from the stored user, session
 * and download ids and calls getDownloadCredentialsSync. It keeps the result in a static field
 * until compromiseCredentials clears it. getDownloadCredentialsSync copies the reply's Set-Cookie
 * headers into the client's cookie store through parseRawCookie, then parses the body with Gson.
 * Every caller shares the cached pair, so clearing it makes the next caller fetch new credentials
 * with a new client.
 */
package com.ixtazo.twpublishing.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.model.DownloadCredentials;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CdnDownloadHelper {



    /**Holds the download credentials and the HTTP client carrying the cookies to access the CDN
     *
     */
    public static class DownloadCredentialsHttpClient {
        /**
         * Parsed JSON reply; its pdfPattern, previewPattern and imagePattern fields are the URL
         * templates that CdnDownloadService fills in.
         */
        public DownloadCredentials downloadCredentials;
        /**
         * Client whose cookie store received the Set-Cookie values of the credentials reply, so
         * reusing it sends those cookies on CDN requests. getDownloadCredentialsSync casts it to
         * DefaultHttpClient, so a client of any other type makes that call fail with
         * TWApiException.
         */
        public HttpClient httpClient;

        public DownloadCredentialsHttpClient(DownloadCredentials der, HttpClient httpClient) {
            this.downloadCredentials = der;
            this.httpClient = httpClient;
        }

    }

    /**
     * Null means no credentials have been fetched yet or they were dropped. It is written under
     * the class lock in getHttpClientWithFreshSignedCookie, but compromiseCredentials clears it
     * without taking that lock.
     */
    private static DownloadCredentialsHttpClient sDownloadCredentials;


    /**
     * Drops the cached client and credentials so the next getHttpClientWithFreshSignedCookie call
     * requests new ones; CdnDownloadService calls it after a 403 from the CDN.
     */
    public static void compromiseCredentials() {
        sDownloadCredentials = null;
        Log.d(CdnDownloadHelper.class.getSimpleName(), "compromiseCredentials()");
    }


    /**Create the httpClient with cookies to access the CDN
     *
     * @throws TWApiException
     */
    public synchronized static DownloadCredentialsHttpClient getHttpClientWithFreshSignedCookie(Context context) throws TWApiException {

        // An existing pair is returned as is; a request is made only when the cache is empty.
        // Because the method is synchronized, concurrent download threads cannot both see null and
        // request twice.
        if (sDownloadCredentials == null) {
            HttpClient httpClient = DownloadHelper.createHttpClient();
            String apiUrl = TWApiClient.getApiUrl(context);
            // The stored ints become path segments: session 42 and user 7 give the path
            // GetDownloadCredentials/7/42/<downloadId>.
            String sessionId = String.valueOf(TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID"));
            String userId = String.valueOf(TWPreferencesHelper.getIntvalue(context, "UD_USER_ID"));
            String downloadId = TWPreferencesHelper.getDownloadID(context);
            RequestDownloadInfo downloadInfo = new RequestDownloadInfo(apiUrl, userId, sessionId, downloadId);
            DownloadCredentials dr = getDownloadCredentialsSync(httpClient, downloadInfo);
            // The pair is cached only after the request succeeds; a TWApiException leaves the
            // field null, so the next call tries again.
            sDownloadCredentials = new DownloadCredentialsHttpClient(dr, httpClient);
        }

        return sDownloadCredentials;
    }



    /**
     * Splits at the first delimiter only, so a value that itself contains it stays whole: "a=b=c"
     * gives ["a", "b=c"], and "abc" gives ["abc"].
     */
    private static String[] splitFirst(String s, char deim) {
        int index = s.indexOf(deim);
        if (index >= 0) {
            return new String[] {s.substring(0, index), s.substring(index + 1, s.length())} ;
        } else {
            return new String[] {s};
        }

    }


    /**
     * Turns the text of one Set-Cookie header into a cookie. The first ';' part is name=value and
     * each later part is an attribute: "k=v; Path=/; Max-Age=60" yields cookie k with value v,
     * path / and an expiry 60 s from now.
     */
    private static BasicClientCookie parseRawCookie(String rawCookie) {

        String[] rawCookieParams = rawCookie.split(";");
        String[] rawCookieNameAndValue = splitFirst(rawCookieParams[0], '=');

        // A first part without '=' has no value, so the header is rejected with an unchecked
        // exception, which getDownloadCredentialsSync wraps as TWApiException.
        if (rawCookieNameAndValue.length < 2) {
            throw new RuntimeException("Invalid cookie: missing name and value. " + rawCookieParams[0] + " raw cookie:" + rawCookie);
        }

        String name  = rawCookieNameAndValue[0].trim();
        String value = rawCookieNameAndValue[1].trim();

        BasicClientCookie cookie = new BasicClientCookie(name, value);

        for (int i = 1; i < rawCookieParams.length; i++ ) {
            // Splits on every '=', and only element 1 is used later, so an attribute value is cut
            // at its first '='.
            String[] rawAttrPair = rawCookieParams[i].trim().split("=");
            String rawAttrName = rawAttrPair[0].trim();

            // attributes without a value are ignored
            if (rawAttrPair.length != 1) {

                if (rawAttrName.equalsIgnoreCase("secure")) {
                    cookie.setSecure(true);
                } else {


                    String rawAttrValue = rawAttrPair[1].trim();

                    if (rawAttrName.equalsIgnoreCase("expires")) {
                        // The Date(String) constructor throws IllegalArgumentException on text it
                        // cannot read, and that exception aborts parsing of the whole header.
                        Date expires = new Date(rawAttrValue);
                        if (expires.before(new Date())) {
                            // an already expired cookie gets an expiry 15 minutes from now
                            Date now = new Date();
                            Date newExpires = DateUtils.addMinutes(now, 15);
                            cookie.setExpiryDate(newExpires);

                        } else {
                            cookie.setExpiryDate(new Date(rawAttrValue));
                        }

                    } else if (rawAttrName.equalsIgnoreCase("max-age")) {

                        // Max-Age is given in seconds
                        long maxAgeMillis = Long.parseLong(rawAttrValue) * 1000L;
                        // Max-Age=3600 gives an expiry of now plus 3,600,000 ms, one hour ahead.
                        cookie.setExpiryDate(new Date(System.currentTimeMillis() + maxAgeMillis));
                    } else if (rawAttrName.equalsIgnoreCase("domain")) {
                        cookie.setDomain(rawAttrValue);
                    } else if (rawAttrName.equalsIgnoreCase("path")) {
                        cookie.setPath(rawAttrValue);

                    } else if (rawAttrName.equalsIgnoreCase("comment")) {
                        cookie.setComment(rawAttrValue);
                    } else {
                        // Any other attribute that has a value, e.g. "SameSite=Lax", aborts
                        // parsing of the whole header.
                        throw new RuntimeException("Invalid cookie: invalid attribute name. cookie name:" + rawAttrName);

                    }

                }
            }

        }

        return cookie;

    }

    /**
     * Bundles the four values that make up the credentials request path.
     */
    private static class RequestDownloadInfo {
        private String apiUrl;
        private String userId;
        private String sessionId;
        private String downloadId;

        public RequestDownloadInfo(String apiUrl, String userId, String sessionId, String downloadId) {
            this.apiUrl = apiUrl;
            this.userId = userId;
            this.sessionId = sessionId;
            this.downloadId = downloadId;
        }

        public String getFullApiUrl() {
            // apiUrl is joined without a separator, so it must end with '/': base "base/", user 7,
            // session 42 and download "d1" give base/GetDownloadCredentials/7/42/d1.
            return apiUrl +  "GetDownloadCredentials/" + userId + "/" + sessionId + "/" + downloadId;

        }
    }
    /**
     * Retrieve the credentials to access the CDN
     * @throws TWApiException
     */
    private static DownloadCredentials getDownloadCredentialsSync(HttpClient httpClient, RequestDownloadInfo downloadInfo) throws TWApiException {

        InputStream inputStream;

        String url = downloadInfo.getFullApiUrl();

        HttpGet httpGet = new HttpGet(url);

        DownloadCredentials downloadCredentials;

        try {

            HttpResponse httpResponse = httpClient.execute(httpGet);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Any 2xx status is accepted. Other statuses raise TWApiException, which the catch
            // below wraps again with its own message.
            if (!(statusCode >= 200 && statusCode < 300))         //204 it's a valid successful result also
                throw new TWApiException("Failed status: " + statusCode);

            HttpEntity httpEntity = httpResponse.getEntity();


            // cookies from the Set-Cookie headers are stored only when the client has none yet
            Log.d("Get-Cookies", String.valueOf(((DefaultHttpClient) httpClient).getCookieStore().getCookies().size()));
            if (((DefaultHttpClient) httpClient).getCookieStore().getCookies().isEmpty()) {

                CookieStore cookieStore = ((DefaultHttpClient) httpClient).getCookieStore();

                Header[] setCookies = httpResponse.getHeaders("Set-Cookie");

                for (Header setCookie : setCookies) {

                    Log.d("create cookie for", setCookie.getName());
                    // Header.toString() renders "Set-Cookie: <value>", and the prefix is cut off
                    // by its length. A parse error here fails the whole credentials request.
                    BasicClientCookie cookieObj = parseRawCookie(setCookie.toString().substring("Set-Cookie: ".length()));
                    cookieStore.addCookie(cookieObj);
                    Log.d("cookie added", cookieObj.getName());
                }
                  Log.d("Get-Cookie new", String.valueOf(((DefaultHttpClient) httpClient).getCookieStore().getCookies().size()));

            }

            //parsing
            inputStream = httpEntity.getContent();
            // IOUtils.toString without a charset decodes the body with the platform's default
            // charset.
            String jsonUTF8 = IOUtils.toString(inputStream);
            inputStream.close();


            // Gson maps the JSON fields by name onto DownloadCredentials.
            downloadCredentials = new Gson().fromJson(jsonUTF8, DownloadCredentials.class);

            return downloadCredentials;

        } catch (Exception e) {
            // Every failure, including a failed cast, a cookie parse error or a JSON error,
            // reaches the caller as TWApiException with the original message embedded.
            throw new TWApiException("Failed getDownloadCredentials (" + e.getMessage() + ")");
        }
    }

}
