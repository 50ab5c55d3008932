/*
 * Serializable record of one download: its integer id, a state string and a
 * DownloadPublicationStatusHistory. The constructor sets all three, and setters can replace each
 * one.
 */
package com.ixtazo.twpublishing.api.model;

import java.io.Serializable;

public class TWDownloadData implements Serializable{

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable while the fields
     * stay compatible. Changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = -1631217908144201661L;
    private int downloadId;
    private String downloadState;
    /**
     * Serializing this object also serializes this field, so its value must be null or
     * Serializable, or writeObject throws NotSerializableException.
     */
    private DownloadPublicationStatusHistory downloadPublicationStatusHistory;

    public TWDownloadData(int downloadId, String downloadState, DownloadPublicationStatusHistory downloadPublicationStatusHistory)
    {
        this.downloadId = downloadId;
        this.downloadState = downloadState;
        this.downloadPublicationStatusHistory = downloadPublicationStatusHistory;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    public DownloadPublicationStatusHistory getDownloadPublicationStatusHistory() {
        return downloadPublicationStatusHistory;
    }

    public void setDownloadPublicationStatusHistory(DownloadPublicationStatusHistory downloadPublicationStatusHistory) {
        this.downloadPublicationStatusHistory = downloadPublicationStatusHistory;
    }



}
