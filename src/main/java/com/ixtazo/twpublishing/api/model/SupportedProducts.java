/*
 * Holds product entitlement flags as a list of key/boolean pairs plus a validity string, which
 * Gson deserializes from JSON cached in preferences. Each named getter reads its product key from
 * string resources and looks it up through getProduct. getExtraSubscription reports whether any
 * flag is set at all.
 */
package com.ixtazo.twpublishing.api.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.util.ArrayList;

/**
 * Manage supported products
 */
public class SupportedProducts {

    @SerializedName("ValidUntil")
    public String validUntil;

    @SerializedName("Products")
    ArrayList<KeyVal> products;

    /**
     * Every named getter follows the same pattern and returns false when the product is not
     * listed.
     */
    public boolean getLjn(Context context) {
        return getProduct(context.getString(R.string.ofr_product_ljn));
    }
    public boolean getEds(Context context) {
        return getProduct(context.getString(R.string.ofr_product_eds));
    }

    public boolean getEdsV2(Context context) {
        return getProduct(context.getString(R.string.ofr_product_edsv2));
    }

    public boolean getLaplace(Context context) {
        return getProduct(context.getString(R.string.ofr_product_laplace));
    }

    public boolean getHors(Context context) {
        return getProduct(context.getString(R.string.ofr_product_hors));
    }

    public boolean getSupplements(Context context) {
        return getProduct(context.getString(R.string.ofr_product_supplements));
    }

    public boolean getArchives(Context context) {
        return getProduct(context.getString(R.string.ofr_product_archives));
    }

    public boolean getDernieres(Context context) {
        return getProduct(context.getString(R.string.ofr_product_dernieres));
    }

    public boolean getDimoitou(Context context) {
        return getProduct(context.getString(R.string.ofr_product_dimitou));
    }

    /**
     * Scans the whole list without stopping, so with duplicate keys the last entry wins. For
     * example, [{A,true},{A,false}] gives false for A. Returns false when the list or key is null,
     * or no entry matches.
     */
    private boolean getProduct(String product) {
        boolean response = false;
        if (products != null && product != null) {
            for (KeyVal keyVal : products) {
                if (product.equals(keyVal.key)) {
                    response = keyVal.value;
                }
            }
        }

        return response;
    }

    /**
     * True as soon as any entry is true, whatever its key. False for a null or empty list.
     */
    public boolean getExtraSubscription() {
        boolean response = false;
        if (products != null) {
            for (KeyVal keyVal : products) {
                if (keyVal.value) {
                    response = true;
                    break;
                }
            }
        }

        return response;
    }

    /**
     * return the supported products saved locally or a fresh SupportedProducts object
     */
    public static SupportedProducts getLocalSupportedProducts(Context context) {
        String json = TWPreferencesHelper.getStringValue(context, "SupportedProducts");
        if (json != null) {
            // Without a "Products" key the list stays null, so every lookup returns false.
            return new Gson().fromJson(json, SupportedProducts.class);
        } else {
            return new SupportedProducts();
        }
    }

    /**
     * One entry of the product list; a missing "Value" parses as false.
     */
    public static class KeyVal {
        @SerializedName("Key")
        String key;
        @SerializedName("Value")
        boolean value;
    }
}
