package com.ixtazo.twpublishing.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ixtazo.twpublishing.api.TWAppManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Gson model that wraps the channel product list. The list starts empty, not null.
 */
public class TWChannelProducts {

    @SerializedName("channelproducts")
    private List<TWChannelProduct> channelProducts = new ArrayList<TWChannelProduct>();

    public void setChannelProducts(List<TWChannelProduct> channelproducts) {
        this.channelProducts = channelproducts;
    }

    /***
     * @return the unique channel products that have a channel or match the in-app subscription prefix
     */
    public ArrayList<TWChannelProduct> getChannelProducts(Context mContext) {
        // TWChannelProduct does not override equals or hashCode, so this set only drops repeats of
        // the same instance, and the order of the result is unspecified.
        HashSet uniqueProduct = new HashSet();

        for (TWChannelProduct channelProduct : channelProducts) {
            // On ajoute les valeurs uniques dans un Set, tous les produits avec chaine
            // sont systématiquement ajoutés
            if (channelProduct.getChannelId() != null) {
                uniqueProduct.add(channelProduct);
            } else if ( !TWAppManager.inAppSubscriptionPrefix(mContext).equals("") && channelProduct.getChannelProductReference() != null && channelProduct.getChannelProductReference().contains(TWAppManager.inAppSubscriptionPrefix(mContext)) ) {
                uniqueProduct.add(channelProduct);
            }
        }
        return new ArrayList<TWChannelProduct>(uniqueProduct);
    }

}
