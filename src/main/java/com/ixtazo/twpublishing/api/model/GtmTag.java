/*
 * Ordered string-to-string map parsed from JSON with Gson and convertible to an Android Bundle; as
 * a LinkedHashMap it keeps the JSON key order.
 */
package com.ixtazo.twpublishing.api.model;

import android.os.Bundle;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class GtmTag extends LinkedHashMap<String, String> {

    /**
     * A null argument, or JSON that Gson maps to null, yields an empty tag instead of null;
     * malformed JSON lets Gson's exception propagate.
     */
    public static GtmTag from(String json) {
        GtmTag tag = null;

        if (json != null) {
            Gson gson = new Gson();
            tag = gson.fromJson(json, GtmTag.class);
        }

        return tag == null ? new GtmTag() : tag;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        // Each entry becomes a string extra in insertion order.
        for (Map.Entry<String, String> entry : entrySet())
            bundle.putString(entry.getKey(), entry.getValue());

        return bundle;
    }

    public String getCodeCoupon() {
        return get("codeCoupon");
    }

    public String getCodePromo() {
        return get("codePromo");
    }

}
