/*
 * Plain data holder for a teaser list: a content package id, a status and status message kept as
 * untyped objects, an update time held as a string, and an ordered list of teaser pages. Each
 * getter and setter reads or writes one field directly, with no checks or conversion.
 */
package com.ixtazo.twpublishing.ui.flanderstoday.data;

import java.util.ArrayList;
import java.util.List;

public class TeaserList {

    private Integer ContentPackageId;
    private Object Status;
    private Object StatusMessage;
    private String UpdateTime;
    /**
     * The null initializer is always replaced by the constructor, so a new instance returns an
     * empty list rather than null until setTeaserPages(null) is called.
     */
    private List<TeaserPage> TeaserPages = null;

    public Integer getContentPackageId() {
        return ContentPackageId;
    }

    public void setContentPackageId(Integer contentPackageId) {
        this.ContentPackageId = contentPackageId;
    }

    public Object getStatus() {
        return Status;
    }

    public void setStatus(Object status) {
        this.Status = status;
    }

    public Object getStatusMessage() {
        return StatusMessage;
    }

    public void setStatusMessage(Object statusMessage) {
        this.StatusMessage = statusMessage;
    }

    public List<TeaserPage> getTeaserPages() {
        return TeaserPages;
    }

    /**
     * Stores the caller's list reference itself, so later changes made through that list are
     * visible here and the reverse.
     */
    public void setTeaserPages(List<TeaserPage> teaserPages) {
        this.TeaserPages = teaserPages;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.UpdateTime = updateTime;
    }

    public TeaserList() {
        this.TeaserPages = new ArrayList<TeaserPage>();
    }
}
