/*
 * Callbacks through which a cover asks its host to download or open readers, and reports when it
 * is ready.
 */
package com.ixtazo.twpublishing.ui.to;

public interface TWCoverListener {
    public void startDownload();
    public void openReplicaReader();
    public void openOrDownloadNextGenReaderFromCover();
    public void onCoverReady(boolean hasParse);
    public void onCoverReady();
    public void downloadPublicationWithId(long publicationId);


}
