/*
 * Lists the editions (regios) a user can choose and saves the one they tap. onCreateView shows a
 * busy or no-internet message instead of the list when a download is running or there is no
 * network. Otherwise it fetches the list asynchronously. When the fetch completes, the list is
 * filled, the entry matching the stored download token is marked, and a tap starts a profile
 * update through TWUserValidationHelper. The update runs behind a progress dialog, and on success
 * the activity is closed.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.adapter.TWRegioAdapter;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWRegioHelper;
import com.ixtazo.twpublishing.api.TWUserValidationHelper;
import com.ixtazo.twpublishing.api.model.TWRegio;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.util.List;

public class TWPreferenceRegioFragment extends PreferenceFragment {

    private static final String TAG = "TWPreferenceRegioFragment";

    /**
     * Held as a field because the fetch and click callbacks run later and need the same list view.
     */
    private ListView regioListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.preferences_regio_layout, null);

        regioListView = (ListView) rootView.findViewById(android.R.id.list);
        TextView headerTxt = (TextView) rootView.findViewById(R.id.txtHeaderRegio);

        // Checked in order: a running download takes precedence over a missing network, and the
        // fetch starts only when neither applies.
        if (((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
            regioListView.setVisibility(View.GONE);
            headerTxt.setVisibility(View.VISIBLE);
            headerTxt.setText(R.string.regio_download_busy);
        } else if (!TWUtils.haveNetworkConnection(getActivity())) {
            regioListView.setVisibility(View.GONE);
            headerTxt.setVisibility(View.VISIBLE);
            headerTxt.setText(R.string.regio_nointernet);
        } else {
            headerTxt.setVisibility(View.GONE);
            downloadRegios();
        }

        TWAnalyticsXiti.getInstance().sendScreenView("Choix de l'édition");

        return rootView;
    }

    public void fireTrackerEvent(String event) {
        AnalyticsUtils tracker = AnalyticsUtils.getInstance(getActivity().getApplicationContext());
        tracker.trackEvent("Regio", "Click", event, 0);
    }

    private void downloadRegios() {

        TWRegioHelper regioHelper = new TWRegioHelper(getActivity());
        regioHelper.setOnRegioHelperListener(new TWRegioHelper.onRegioHelperListener() {

            @Override
            public void onCompleted(List<TWRegio> regioList) {
                // The adapter is built when the asynchronous fetch completes, only if the
                // fragment is still attached, since getActivity() is used.
                if (getActivity() == null) return;
                // The adapter is built here, after the asynchronous fetch, and replaces any
                // adapter set before.
                TWRegioAdapter adapter = new TWRegioAdapter(getActivity(), true, regioListView);

                adapter.setData(regioList);
                regioListView.setAdapter(adapter);

                // Single choice mode is set so the setItemChecked calls below leave only one entry
                // marked.
                regioListView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
                regioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {

                        TWRegio regio = (TWRegio) regioListView.getItemAtPosition(position);
                        Log.d(TAG, "selectedRegio " + regio.getName());
                        saveSelectedRegio(regio);

                        String regioCode = regio.getDownloadToken();
                        // Takes the last two characters of the download token, so the token must
                        // be at least two characters long or substring throws. For example, a
                        // token ending in "nl" gives "nl|reglage".
                        String xitiRegioCode = regioCode.substring(regioCode.length() - 2) + "|reglage";
                        FirebaseManager.getInstance().logTelClickEvent(xitiRegioCode, "choix_edition");
                        fireTrackerEvent("RegioChange");

                    }
                });


                // Every entry is compared with the stored token, ignoring case. In single choice
                // mode, if more than one entry matches, the last one stays checked.
                for (TWRegio currentRegio : regioList) {
                    if (currentRegio.getDownloadToken().equalsIgnoreCase(TWPreferencesHelper.getDownloadToken(getActivity()))) {
                        int position = regioList.indexOf(currentRegio);
                        regioListView.setItemChecked(position, true);
                    }
                }
            }

            @Override
            public void onApiException(TWApiException e) {
                // On a fetch error the list is hidden, and the header stays hidden as it was set
                // before the fetch.
                regioListView.setVisibility(View.GONE);
            }
        });
        // The fetch starts only after the listener is registered, so its result reaches
        // onCompleted or onApiException.
        regioHelper.downloadRegios();
    }

    /**
     * The name is written under "UD_REGIO_NAME" before the server call. The download token is only
     * written once the profile update succeeds.
     */
    private void saveSelectedRegio(final TWRegio regio) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        TWUserValidationHelper userHelper = new TWUserValidationHelper(
                getActivity());
        userHelper
                .setOnUserValidationHelperListener(new TWUserValidationHelper.onUserValidationHelperListener() {

                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "complete!!");
                        progressDialog.dismiss();

                        // When the app manager says the default download token is in use, the
                        // stored token is left unchanged and only the name is updated.
                        if (!TWAppManager.getUseDefaultDownloadToken(getActivity()))
                            TWPreferencesHelper.setDownloadToken(getActivity(), regio.getDownloadToken());
                        TWPreferencesHelper.setRegioName(getActivity(), regio.getName());
                        // A successful save closes the hosting activity.
                        getActivity().finish();
                    }

                    @Override
                    public void onApiException(TWApiException e) {
                        // On failure the dialog is closed and the activity stays open, so the user
                        // can pick again.
                        progressDialog.dismiss();
                    }
                });
        // This write runs before the server call starts, so it happens whether or not the update
        // later succeeds.
        TWPreferencesHelper.saveStringValue( getActivity().getApplicationContext(), regio.getName(), "UD_REGIO_NAME" );
        userHelper.updateUserProfileWithRegio(regio);

    }

}
