/*
 * Gson model of a server response describing available data: return code and message, session
 * info, content package id, a download preference flag, the front list, publication date,
 * thumbnail URL and zip URL.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Represent the JSON file which describe the data available in the server.
 */
public class TWNewsstandInfoObject {

    @SerializedName("ReturnCode")
    public String returnCode;
    @SerializedName("ReturnMessage")
    public String returnMessage;
    @SerializedName("SessionInfo")
    public SessionInfo sessionInfo;
    /**
     * These fields are primitives, so a missing key gives 0 and cannot be told apart from a real
     * 0.
     */
    @SerializedName("ContentPackageId")
    public long contentPackageId;
    @SerializedName("DownloadOnlyPreferred")
    public int downloadOnlyPreferred;
    @SerializedName("FrontList")
    public FrontList frontList;
    /**
     * Kept as the raw string; nothing here parses it.
     */
    @SerializedName("PublicationDate")
    public String publicationDate;
    @SerializedName("ThumbnailUrl")
    public String thumbnailUrl;
    /**
     * Url of the newspaper archive in the .zip format.
     */
    @SerializedName("zipUrl")
    public String zipUrl;

    @Override
    public String toString() {
        return "NewsstandInfoObject{" +
                "returnCode='" + returnCode + '\'' +
                ", returnMessage='" + returnMessage + '\'' +
                ", sessionInfo=" + sessionInfo +
                ", contentPackageId=" + contentPackageId +
                ", downloadOnlyPreferred=" + downloadOnlyPreferred +
                ", frontList=" + frontList +
                ", publicationDate='" + publicationDate + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", zipUrl='" + zipUrl + '\'' +
                '}';
    }

    /**
     * The ids are primitives and default to 0 when absent.
     */
    public class SessionInfo {
        @SerializedName("SessionId")
        public long sessionId;
        @SerializedName("UserId")
        public long userId;
        @SerializedName("DownloadId")
        public long downloadId;

        @Override
        public String toString() {
            return "SessionInfo{" +
                    "sessionId=" + sessionId +
                    ", userId=" + userId +
                    ", downloadId=" + downloadId +
                    '}';
        }
    }

    /**
     * The lists are raw, so Gson fills them with generic JSON structures such as maps, lists,
     * strings and doubles. There is no toString here, so the root's toString prints this object in
     * the default class-and-hash form.
     */
    public class FrontList {
        @SerializedName("Publications")
        public ArrayList publications;
        @SerializedName("ContentItems")
        public ArrayList contentItems;
        @SerializedName("FrontlistMessages")
        public ArrayList frontlistMessages;
    }
}
