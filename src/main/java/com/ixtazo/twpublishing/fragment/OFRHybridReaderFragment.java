/*
 * Opens a link from the hybrid reader after trying to add an access token for the current
 * subscription. newInstance stores the content package id, publication id and open mode as
 * fragment arguments. openUrlWithToken first checks the network, then blocks re-entry with
 * mLoadingRemoteUrl while it requests an ExternalAccess record. On success with a token, it adds
 * the token as a "crtoken" query parameter. With no token, or on failure, it opens the URL
 * unchanged. Both callbacks clear the flag after opening, so the next call can go ahead.
 */
package com.ixtazo.twpublishing.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.ApiProvider;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.model.ExternalAccess;
import com.ixtazo.twpublishing.ui.hybrid.TWHybridReaderFragment;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;

public class OFRHybridReaderFragment extends TWHybridReaderFragment
{
    /**
     * True from the request until either callback returns; calls made in between are dropped.
     */
    private boolean mLoadingRemoteUrl;

    public static OFRHybridReaderFragment newInstance(long contentPackageId, long publicationId, int openMode)
    {
        OFRHybridReaderFragment fragment = new OFRHybridReaderFragment();
        Bundle bundle = new Bundle();

        bundle.putLong("EXTRA_CONTENTPACKAGE_ID", contentPackageId);
        bundle.putLong("EXTRA_PUBLICATION_ID", publicationId);
        bundle.putInt("EXTRA_OPEN_MODE", openMode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void openUrlWithToken(final String url)
    {
        if (!TWUtils.haveNetworkConnection(getActivity()))
        {
            TWToastUtil.showTWToast(getActivity(), R.string.no_internet);
            return;
        }

        if (mLoadingRemoteUrl)
        {
            // Avoid crash on multiple click
            return;
        }

        mLoadingRemoteUrl = true;

        // The subscription id is appended to the external-access endpoint path before the JSON
        // format suffix.
        int subscriptionID = TWLoginHelper.getSubscriptionID(getActivity());

        ApiProvider.getData(getActivity(),
                ApiProvider.getUrl(getActivity(),
                ApiProvider.EXTERNAL_ACCESS + subscriptionID + ApiProvider.FORMAT_JSON), false,
                null, ExternalAccess.class, new ApiProvider.ApiProviderListener<ExternalAccess>()
        {
            @Override
            public void onSuccess(ExternalAccess colors)
            {
                String urlWithToken;
                if (colors == null || colors.token == null)
                {
                    // Fallback in case we don't have a token
                    urlWithToken = url;
                }
                else
                {
                    Uri base = Uri.parse(url);

                    Uri.Builder uriBuilder = base.buildUpon();
                    uriBuilder.appendQueryParameter("crtoken", colors.token);

                    urlWithToken = uriBuilder.build().toString();
                }

                openUrl(urlWithToken);

                mLoadingRemoteUrl = false;
            }

            @Override
            public void onFailure()
            {
                // Fallback in case we don't have a token
                openUrl(url);

                mLoadingRemoteUrl = false;
            }
        });
    }
}
