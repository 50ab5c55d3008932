/*
 * Holds three URL templates (daily, weekend, Sunday), which Gson reads from a JSON string cached
 * in preferences, and sends tracking requests. getLocalSupportedNumeo restores the cached
 * instance, or returns an empty one whose templates are all null. getUrl picks a template by Type
 * and puts the publication date into it. trackVIMNumeo fills a tracking URL template from string
 * resources with the package's publication date, an encoded reader link and a region code, then
 * passes the URL to sendRequest. sendRequest performs the request on a background thread and only
 * logs the response body.
 */
package com.ixtazo.twpublishing.api.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class SupportedNumeo {

    @SerializedName("Daily")
    public String daily;

    @SerializedName("Weekend")
    public String weekend;

    @SerializedName("Sunday")
    public String sunday;

    public enum Type {DAILY, WEEKEND, SUNDAY}

    public String getUrl(Type type, String date) {
        // Any type that is not DAILY or WEEKEND, including null, selects the sunday template.
        String tmp = type == Type.DAILY ? daily : type == Type.WEEKEND ? weekend : sunday;
        if (tmp != null) {
            // Pattern.quote makes the brackets literal instead of a regex character class, and
            // every occurrence is replaced. The date is a replacement string, so it must not
            // contain a dollar sign or backslash, which would be read as group syntax.
            tmp = tmp.replaceAll(Pattern.quote("[date_parution]"), date);
            return tmp;
        }
        // Null when the chosen template is absent, as on the empty instance built when nothing is
        // cached.
        return null;
    }

    public static SupportedNumeo getLocalSupportedNumeo(Context context) {
        String json = TWPreferencesHelper.getStringValue(context, "SupportedNumeo");
        if (json != null) {
            // Gson leaves a field null when its key is missing from the cached JSON.
            return new Gson().fromJson(json, SupportedNumeo.class);
        } else {
            return new SupportedNumeo();
        }
    }

    public void sendRequest(final String url) {
        // The request runs off the caller's thread, so the caller gets no result, and failures are
        // only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {

                    URL urlConnectionObject = new URL(url);
                    urlConnection = (HttpURLConnection) urlConnectionObject.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String resultString = IOUtils.toString(in);
                    Log.d(SupportedNumeo.class.getSimpleName(), resultString);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The connection is still null if building the URL or opening it failed.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    public void trackVIMNumeo(Context context, ContentPackage contentPackage, String keyPubliId, boolean abo) {
        String GOOGLE_PLACE_SEARCH_URL = context.getString(R.string.numeo_track_url);
        String rootUrl = context.getString(R.string.numeo_publication_root_url);
        // For package id 1234 this gives root + "1234/reader/reader.html#!1234".
        String linkToPublication = rootUrl + contentPackage.getContentPackageID() + "/reader/reader.html#!" + contentPackage
                .getContentPackageID();
        try {
            // The link is encoded so it can be carried as a value inside the track URL. If
            // encoding fails, the unencoded link is kept.
            linkToPublication = URLEncoder.encode(linkToPublication, "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String regionCode;
        // A switch on a String throws NullPointerException for a null key, so keyPubliId must be
        // non-null.
        switch (keyPubliId) {
            case "TWPVIMTOU": {
                // Each key maps to a pair of codes: the first when abo is true, the second
                // otherwise. For example, TWPVIMTOU with abo true gives "480".
                regionCode = abo ? "480" : "467";
                break;
            }
            case "TWPVIMSTR": {
                regionCode = abo ? "479" : "466";
                break;
            }
            case "TWPVIMREN": {
                regionCode = abo ? "478" : "465";
                break;
            }
            case "TWPVIMPAR": {
                regionCode = abo ? "477" : "464";
                break;
            }
            case "TWPVIMNIC": {
                regionCode = abo ? "476" : "463";
                break;
            }
            case "TWPVIMNAN": {
                regionCode = abo ? "475" : "462";
                break;
            }
            case "TWPVIMMON": {
                regionCode = abo ? "474" : "461";
                break;
            }
            case "TWPVIMMAR": {
                regionCode = abo ? "473" : "460";
                break;
            }
            case "TWPVIMLYO": {
                regionCode = abo ? "472" : "459";
                break;
            }
            case "TWPVIMLIL": {
                regionCode = abo ? "471" : "458";
                break;
            }
            case "TWPVIMBOR": {
                regionCode = abo ? "469" : "456";
                break;
            }
            case "TWPVIMFRA": {
                regionCode = abo ? "468" : "455";
                break;
            }
            // Unknown keys get the same pair as TWPVIMFRA.
            default: {
                regionCode = abo ? "468" : "455";
                break;
            }
        }
        // String.replace substitutes literally, with no regex. The date is formatted as eight
        // digits (year, month, day) in the default time zone.
        String url = GOOGLE_PLACE_SEARCH_URL
                .replace("[publicationDate]", new SimpleDateFormat("yyyyMMdd").format(contentPackage.getContentPackagePublicationDate()))
                .replace("[linkToPublication]", linkToPublication)
                .replace("[regionCode]", regionCode);

        sendRequest(url);
    }
}
