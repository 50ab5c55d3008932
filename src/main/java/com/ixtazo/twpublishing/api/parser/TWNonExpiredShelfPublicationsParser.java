/*
 * Downloads the non-expired shelf publications for a token as a JSON array, maps it with Gson and
 * sorts it newest first by publicationDate. Parsing or sorting errors are wrapped in
 * TWApiException.
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.model.TWNonExpiredShelfPublicationObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class TWNonExpiredShelfPublicationsParser {

    /**
     * Log TAG
     */
    private static final String TAG = "TWNonExpiredShelfPublicationsParser";


    //Members
    private final Context mContext;


    // Constructor
    public TWNonExpiredShelfPublicationsParser(final Context context) {
        super();
        mContext = context;
    }

    /**
     * Downloads the non-expired shelf publications, sorted newest first.
     *
     * @return the sorted publications, or null if nothing was received
     */
    public List<TWNonExpiredShelfPublicationObject> downloadPublicationList(String token) throws TWApiException {

        try {

            // The token goes into the path, and "?format=json" requests a JSON body.
            String url = TWApiClient.getApiUrl(mContext) + "data/dataservice.svc/GetNonExpiredShelfPublications/" + token + "?format=json";

            final TWApiClient httpClient = new TWApiClient(mContext);
            final String jsonString = httpClient.execute(url, String.class);
            return publicationListFinished(jsonString);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * A null string returns null. An empty body makes Gson return a null array, and Arrays.asList
     * then throws, which ends in TWApiException.
     */
    public List<TWNonExpiredShelfPublicationObject> publicationListFinished(final String jsonString) throws TWApiException, JSONException {
        List<TWNonExpiredShelfPublicationObject> response = null;
        if (jsonString != null) {
            Gson gson = new Gson();
            try {
                // Arrays.asList gives a fixed-size list backed by the array; sorting in place
                // works, adding does not.
                response = Arrays.asList(gson.fromJson(jsonString, TWNonExpiredShelfPublicationObject[].class));
                // A single formatter is shared by every comparison of this one sort.
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                Collections.sort(response, new Comparator<TWNonExpiredShelfPublicationObject>() {
                    @Override
                    public int compare(TWNonExpiredShelfPublicationObject lhs, TWNonExpiredShelfPublicationObject rhs) {
                        Date lhsDate = null;
                        Date rhsDate = null;
                        try {
                            lhsDate = formatter.parse(lhs.publicationDate);
                            rhsDate = formatter.parse(rhs.publicationDate);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(lhsDate!=null && rhsDate!=null) {
                            if (lhsDate.after(rhsDate))
                                return -1;

                            if (rhsDate.after(lhsDate))
                                return 1;

                            return 0;
                        } else if(lhs.publicationDate!=null && rhs.publicationDate!=null){
                            return lhs.publicationDate.compareToIgnoreCase(rhs.publicationDate);
                        }
                        return 0;
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "NonExpiredShelfPublication parsing error: " + e.getMessage());
                throw new TWApiException(e.getMessage());
            }
        }

        return response;
    }
}
