/*
 * Serializable record of one publication download status, built from five strings. getAsJsonObject
 * turns it into a JSONObject whose keys match the field names exactly.
 */
package com.ixtazo.twpublishing.api.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPublicationStatusHistory implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or transmitted instances readable as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -1631217908144201662L;

    // FIELDS

    public String PublicationId;
    public String PublicationQuality;

    public String RequestedPublicationTitleFormat;
    public String StatusInfo;
    public String StatusTime;

    // INITIALIZERS

    public DownloadPublicationStatusHistory(
            String pPublicationId,
            String pPublicationQuality,
            String pRequestedPublicationTitleFormat,
            String pStatusInfo,
            String pStatusTime)
 {
        this.PublicationId = pPublicationId;
        this.PublicationQuality = pPublicationQuality;
        this.RequestedPublicationTitleFormat = pRequestedPublicationTitleFormat;
        this.StatusInfo = pStatusInfo;
        this.StatusTime = pStatusTime;

    }

    // JSON METHOD

    public JSONObject getAsJsonObject()
            throws JSONException{

        // org.json's put with a null value removes the key, so any null field is simply absent
        // from the returned object.
        JSONObject json = new JSONObject();
        json.put("PublicationId", this.PublicationId);
        json.put("PublicationQuality", this.PublicationQuality);
        json.put("RequestedPublicationTitleFormat", this.RequestedPublicationTitleFormat);
        json.put("StatusInfo", this.StatusInfo);
        json.put("StatusTime", this.StatusTime);
        return json;

    }

}
