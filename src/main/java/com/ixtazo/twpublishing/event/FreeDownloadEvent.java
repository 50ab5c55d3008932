/*
 * Carries a free-download count in one public, mutable int field.
 */
package com.ixtazo.twpublishing.event;

public class FreeDownloadEvent
{
    public int freeDownloads;

    public FreeDownloadEvent(int freeDownloads)
    {
        this.freeDownloads = freeDownloads;
    }
}
