package com.ixtazo.twpublishing.ui.phone;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.adapter.TWRegioAdapter;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWRegioHelper;
import com.ixtazo.twpublishing.api.TWUserValidationHelper;
import com.ixtazo.twpublishing.api.model.TWRegio;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.util.List;

/**
 * The region list of TWTabletRegioActivity: the regions of the server, the stored one checked.
 * Choosing one stores it in the user profile, then as the region (and download token) of the app,
 * and closes the activity.
 */
public class TWPhoneRegioFragment extends Fragment {

    private ListView mRegioListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.preferences_regio_layout, container, false);

        mRegioListView = (ListView) rootView.findViewById(android.R.id.list);
        TextView headerTxt = (TextView) rootView.findViewById(R.id.txtHeaderRegio);

        if (((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
            mRegioListView.setVisibility(View.GONE);
            headerTxt.setText(R.string.regio_download_busy);
        } else if (!TWUtils.haveNetworkConnection(getActivity())) {
            mRegioListView.setVisibility(View.GONE);
            headerTxt.setText(R.string.regio_nointernet);
        } else {
            headerTxt.setVisibility(View.GONE);
            downloadRegios();
        }
        return rootView;
    }

    private void downloadRegios() {
        TWRegioHelper regioHelper = new TWRegioHelper(getActivity());
        regioHelper.setOnRegioHelperListener(new TWRegioHelper.onRegioHelperListener() {

            @Override
            public void onCompleted(List<TWRegio> regioList) {
                TWRegioAdapter adapter = new TWRegioAdapter(getActivity(), true, mRegioListView);
                adapter.setData(regioList);
                mRegioListView.setAdapter(adapter);
                mRegioListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mRegioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        saveSelectedRegio((TWRegio) mRegioListView.getItemAtPosition(position));
                    }
                });

                String downloadToken = TWPreferencesHelper.getDownloadToken(getActivity());
                for (int i = 0; i < regioList.size(); i++) {
                    if (regioList.get(i).getDownloadToken().equalsIgnoreCase(downloadToken)) {
                        mRegioListView.setItemChecked(i, true);
                    }
                }
            }

            @Override
            public void onApiException(TWApiException e) {
                mRegioListView.setVisibility(View.GONE);
            }
        });
        regioHelper.downloadRegios();
    }

    private void saveSelectedRegio(final TWRegio regio) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        TWUserValidationHelper userHelper = new TWUserValidationHelper(getActivity());
        userHelper.setOnUserValidationHelperListener(new TWUserValidationHelper.onUserValidationHelperListener() {

            @Override
            public void onCompleted() {
                progressDialog.dismiss();
                if (!TWAppManager.getUseDefaultDownloadToken(getActivity()))
                    TWPreferencesHelper.setDownloadToken(getActivity(), regio.getDownloadToken());
                TWPreferencesHelper.setRegioName(getActivity(), regio.getName());
                getActivity().finish();
            }

            @Override
            public void onApiException(TWApiException e) {
                progressDialog.dismiss();
            }
        });
        userHelper.updateUserProfileWithRegio(regio);
    }
}
