/*
 * Contract for an analytics backend. It covers page views and clicks from value maps with a
 * replica-mode flag, user identification, and mapping replica section names to click names and
 * levels.
 */
package com.ixtazo.twpublishing.analytics;

import java.util.HashMap;

public interface TWAnalyticsInterface {
    void sendPageView(HashMap<String, Object> values, boolean replicaGraphicMode);
    void sendClick(HashMap<String, Object> values, boolean replicaGraphicMode);
    void defineUser(boolean isLogggedIn, String idUser, String profil);
    String mapReplicaSectionToClickName(String sectionName);
    String mapReplicaSectionToLevel(String sectionName);
}
