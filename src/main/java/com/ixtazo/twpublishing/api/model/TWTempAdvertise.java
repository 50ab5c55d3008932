package com.ixtazo.twpublishing.api.model;

import org.json.JSONObject;

/**
 * Temporary advertisement defined by a JSONObject; its page is read from the "page" property.
 */

public class TWTempAdvertise {
    private final JSONObject jsonObject;
    private final int page;

    public TWTempAdvertise(JSONObject object) {
        jsonObject = object;
        // optInt yields 0 when "page" is missing or not numeric.
        page = object.optInt("page");
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public int getPage() {
        return page;
    }
}
