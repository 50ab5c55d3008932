/*
 * Drives the home screen overlay, which shows the newest locally stored content package (cover
 * image and publication date), a download button that swaps with a progress bar, a PDF versus
 * tablet-optimized reader toggle, help, archive and settings buttons, and an optional region
 * spinner. The fragment must be created through newInstance, because view creation and several
 * refresh methods call the stored cover listener. After onCreateView builds the views,
 * onActivityCreated draws the latest package and, when region selection is enabled, downloads the
 * region list into the spinner. Picking a region updates the user profile on the server, stores
 * the new token and name, refetches the content package list and redraws from the latest local
 * package. The host drives the download state through startDownload, updateProgress and
 * resetButtons.
 */
package com.ixtazo.twpublishing.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.adapter.TWRegioDropdownAdapter;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWContentPackageDownloaderHelper;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWInterstitialHelper;
import com.ixtazo.twpublishing.api.TWRegioHelper;
import com.ixtazo.twpublishing.api.TWUserValidationHelper;
import com.ixtazo.twpublishing.api.model.TWRegio;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.service.CoverDownloadService;
import com.ixtazo.twpublishing.ui.preferences.TWPreferencesActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.ui.to.TWCoverLandscapeFragmentInterface;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.Typefaces;

import java.util.Date;
import java.util.List;

public class TWHomeOverlayInternetFragment extends Fragment {

	/**
	 * Class variables
	 */
	private static final String TAG = "DSHomeOverlayInternetFragment";
	/**
	 * Set only by newInstance. It receives the download button in onCreateView and is notified
	 * through onReadingPreferenceChanged each time the reader preference is shown or changed.
	 */
	private TWCoverLandscapeFragmentInterface mLandscapeCoverListener;
	/**
	 * Holds the last non-null package passed to updateWithContentPackage; a null package leaves it
	 * unchanged.
	 */
	private ContentPackage currentContentPackage;
	/**
	 * Backs the spinner: spinner positions index straight into this list, so it must be the same
	 * list that was handed to the adapter.
	 */
	private List<TWRegio> mRegioList;
	/**
	 * Non-null only while a region refresh runs; dismissed by the cover image callback, by the
	 * null-package branch or by onDestroy.
	 */
	private ProgressDialog refreshDialog;
	/**
	 * True from onActivityCreated until a content package list refresh ends; while it is true, a
	 * region change refreshes without showing the progress dialog.
	 */
	private boolean mStartingApp;
	/**
	 * The progress bar and the download button are shown one at a time: startDownload and
	 * updateProgress hide the button, and resetButtons hides the bar.
	 */
	private ProgressBar progressDownload;
	private Button btnDownload;
	private TextView txtDate;
	private Button btnPref;
	/**
	 * Stays null unless the region dropdown is enabled; each method that uses it is reached only
	 * under that same check.
	 */
	private Spinner regionSpinner;
	private Bitmap lastContentPackageBitmap;
	
	/**
	 * Fires an analytic event 
	 * @param eventTitle
	 */
	public void fireTrackerEvent(String eventTitle) {
		// Sends category Home, action Click, the given label and value 0. It needs an attached
		// activity, because it reads the application context from it.
		AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent(
	            "Home",
	            "Click",
	            eventTitle,
	            0
	            );	
	}
	
	@Override
	public void onDestroy() {
		if (lastContentPackageBitmap != null) {
			lastContentPackageBitmap.recycle();
		}
		// Nulling the field after dismissing keeps a late image callback from dismissing the same
		// dialog a second time.
		if (refreshDialog != null) {
			refreshDialog.dismiss();
			refreshDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Inflate the layout for this fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.home_overlay_internet_layout, null);
		
    	// In any other case the spinner is never looked up and keeps whatever visibility the
    	// layout gives it.
    	if (TWAppManager.isRegioDropdownHomeAvailable(getActivity())) {
    		regionSpinner = (Spinner)rootView.findViewById(R.id.home_region_spinner);
    		regionSpinner.setVisibility(View.VISIBLE);
    	}

		//reference the different views
		Button btnSettings = (Button)rootView.findViewById(R.id.btnSettings);
		if (!TWAppManager.isSettingsAvailable(getActivity())) {
			btnSettings.setVisibility(View.GONE);
		}
		
		Button btnHelp = (Button)rootView.findViewById(R.id.btnHelp);
		
		progressDownload = (ProgressBar)rootView.findViewById(R.id.progressDownload);
		txtDate = (TextView)rootView.findViewById(R.id.txtDate);
		// Load custom Font
		Typeface tf = Typefaces.get(getActivity(), "fonts/MDTWR___.ttf");
		txtDate.setTypeface(tf);
		
		btnDownload = (Button)rootView.findViewById(R.id.btnDownload);
		// This needs the listener to be set already, which is why the fragment has to come from
		// newInstance.
		mLandscapeCoverListener.setDownloadButton(btnDownload);
		
		btnPref = (Button)rootView.findViewById(R.id.btnPref);
		// Sets the toggle's starting selected state from the stored preference before any click
		// listener is attached.
		updatePrefReaderVersion();
		
		if (TWAppManager.isTabletAvailable(getActivity()))
		{
			btnPref.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// Selected means PDF. The choice is stored as the DownloadMode ordinal under
					// UD_PREFERED_READER, so reordering the enum constants would change what
					// stored values mean. For example, clicking a selected button unselects it,
					// logs Switch-Versie-TO and saves the ordinal of DownloadModeTabletOptimized.
					if (btnPref.isSelected()) {
						btnPref.setSelected(false);
						fireTrackerEvent("Switch-Versie-TO");
						TWPreferencesHelper.saveIntValue(getActivity(), TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized.ordinal(), "UD_PREFERED_READER");
						
					}
					else {
						fireTrackerEvent("Switch-Versie-PDF");
						btnPref.setSelected(true);
						TWPreferencesHelper.saveIntValue(getActivity(), TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
					
					}
					// Runs after the save in both branches.
					mLandscapeCoverListener.onReadingPreferenceChanged();
				}
				
			});
		}
		else
		{
			// Vorkeur switch niet tonen
			((RelativeLayout) rootView.findViewById(R.id.prefLayout)).setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.txtVoorkeur)).setVisibility(View.GONE);
		}
		
		// Set buttons handlers
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				
				fireTrackerEvent("Help");
				
				Intent intent = new Intent(getActivity(), TWHelpDialogActivity.class);
				startActivity(intent);

				//Overriding the standard activity transition
				getActivity().overridePendingTransition(0, 0 );

			}
		});
		 
		 
		Button btnArchive = (Button)rootView.findViewById(R.id.btnArchive);
		// The archive click only works when the host activity is a SideMenuMainActivity, because
		// of the cast.
		btnArchive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fireTrackerEvent("Archive");
				((SideMenuMainActivity) getActivity()).onArchiveClicked(null);
			}
		});
		
		btnSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fireTrackerEvent("Settings");
				Intent intent = new Intent(getActivity(), TWPreferencesActivity.class);
				startActivity(intent); 
				
			}
		});

	
		// A tap anywhere on the publication area runs whatever click handler the download button
		// has been given.
		RelativeLayout layoutPublication = (RelativeLayout)rootView.findViewById(R.id.layoutPublication);
		layoutPublication.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnDownload.callOnClick();
			}
		});
		

		return rootView;
	}
	
    /**
     * Setup the regio list drop down
     */
    private void setupRegioListDropdown()
    {
    	downloadRegios();
    }
    
	/**
     * Start a regio download
     */
    private void downloadRegios()
    {
    	// Results arrive through the listener. An API error is ignored here and leaves the spinner
    	// without items.
    	TWRegioHelper regioHelper = new TWRegioHelper(getActivity());
    	regioHelper.setOnRegioHelperListener(new TWRegioHelper.onRegioHelperListener() {
			
			@Override
			public void onCompleted(List<TWRegio> regios) {
				Log.e(TAG, "downloaded regio list " + regios.size());
				setupRegioAdapter(regios);
				
			}
			
			@Override
			public void onApiException(TWApiException exception) {
				
			}
		});
    	regioHelper.downloadRegios();
    }
    
    /**
     * Setup the regio adapter & the click events
     * @param regioList : list of TWRegio items
     */
    private void setupRegioAdapter(List<TWRegio> regioList)
    {
    	// A null list is ignored, and any earlier list and adapter stay in place.
    	if (regioList != null)
    	{
    		mRegioList = regioList;

    		TWRegioDropdownAdapter adapter = new TWRegioDropdownAdapter(getActivity(), true);
    		adapter.setData(regioList);
    		regionSpinner.setAdapter(adapter);
    		
    		// The selection is set before updateCurrentRegion attaches the item listener.
    		updateCurrentRegion();
    	}
    }

    private void updateCurrentRegion()
    {
        //set current region item
        int selectedItem = -1;
        // Compares each region's download token with the stored token, ignoring case. If several
        // match, the last match wins; if none match, the spinner keeps its position. For example,
        // stored token abc with regions [x, ABC] selects position 1.
        for (TWRegio regio : mRegioList)
        {
            if (regio.getDownloadToken().equalsIgnoreCase(TWPreferencesHelper.getDownloadToken(getActivity())))
            {
                selectedItem = mRegioList.indexOf(regio);
                regionSpinner.setSelection(selectedItem);
            }

        }
        
        // Attaching again on each call replaces the previous listener, so only one is active at a
        // time.
        setRegionClick();
    }
    
    private void setRegionClick() {
    	regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A region can change only while the application object reports no running
				// download; otherwise the selection is reset to the stored region and a toast
				// explains why.
				if (!((TWApplication)getActivity().getApplicationContext()).isDownloading()) {
					TWRegio selectedRegion = mRegioList.get(position);
	                
					// The stored token and name change only after the server accepts the region.
					saveSelectedRegio(selectedRegion);
				} else {
					//download in progress, reset selection back to current region
                    updateCurrentRegion();							
					FragmentActivity activity = getActivity();
					if (activity != null)
                    {
                    	TWToastUtil.showTWToast(activity, R.string.regio_download_busy);
                    }
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				
			}
		});
    }
    
    private void saveSelectedRegio(final TWRegio regio) {
    	// The region the server accepts is stored even after the user has left the screen.
    	final Context context = getActivity().getApplicationContext();
    	TWUserValidationHelper userHelper = new TWUserValidationHelper(getActivity());
    	userHelper.setOnUserValidationHelperListener(new TWUserValidationHelper.onUserValidationHelperListener() {
			
			@Override
			public void onCompleted() {
				Log.d(TAG, "Update region succeeded");
                TWPreferencesHelper.setDownloadToken(context, regio.getDownloadToken());
                TWPreferencesHelper.setRegioName(context, regio.getName());
                
                // The interstitial fetch runs before the activity check, so it happens even when
                // the screen is gone.
                TWInterstitialHelper.fetch(context, regio.getDownloadToken());
                
                // With no activity, the view refresh is skipped, but the saved region still
                // applies.
                if (getActivity() == null)
                {
                	return;
                }
                UpdateCurrentViewWithNewRegion();
			}
			
			@Override
			public void onApiException(TWApiException exception) {
                FragmentActivity activity = getActivity();
                if (activity != null)
                {
                	TWToastUtil.showTWToast(activity, R.string.region_update_failed);
                }
			}
		});
    	// Starts the server request; the preferences stay unchanged until onCompleted runs.
    	userHelper.updateUserProfileWithRegio(regio);
    }
    
    private void UpdateCurrentViewWithNewRegion()
    {
        if (!mStartingApp)
        {
            // Show progressdialog
            refreshDialog = new ProgressDialog(getActivity());
            // Not cancellable, so the user waits until the redraw's image callback, the
            // null-package branch or onDestroy dismisses it.
            refreshDialog.setCancelable(false);
            refreshDialog.setIndeterminate(true);
            refreshDialog.setMessage(getString(R.string.region_updating));
            refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            refreshDialog.show();
        }

        TWContentPackageDownloaderHelper downloadHelper = new TWContentPackageDownloaderHelper(getActivity());
        downloadHelper.setOnContentPackageDownloaderHelperListener(new TWContentPackageDownloaderHelper.onContentPackageDownloaderHelperListener() {
			
			@Override
			public void onContentPackageListFinished() {
                // Success and failure both clear the start flag and redraw from the locally stored
                // latest package. Either path reaches the code that dismisses the dialog, unless
                // the fragment is gone; onDestroy has dismissed it then.
                mStartingApp = false;
                updateWithLatestContentPackage();
			}
			
			@Override
			public void onApiException(TWApiException exception) {
                mStartingApp = false;
                updateWithLatestContentPackage();
			}
		});
        downloadHelper.downloadContentPackageList();
    }
	
	/**
	 * The listener is notified twice here: once from updatePrefReaderVersion and once from
	 * updateDownloadButtonText.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updatePrefReaderVersion();
		updateDownloadButtonText();
	}
	
	public void updatePrefReaderVersion() {
		// Only tablet builds keep a user choice. Any other device has the stored preference forced
		// to PDF each time this runs, which is at view creation, on resume and on each package
		// redraw.
		if (TWAppManager.isTabletAvailable(getActivity()))
		{
			if (TWPreferencesHelper.getPreferedReaderVersion(getActivity())==TWDownloadHelper.DownloadMode.DownloadModePDF) {
				btnPref.setSelected(true);
			}
			else
			{
				btnPref.setSelected(false);
			}
		}
		else
		{
			// reset PDF reader voorkeur voor tablets die instelling niet ondersteunen
			TWPreferencesHelper.saveIntValue(getActivity(), TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
		}
		// Runs in both branches, so the listener hears about every call.
		mLandscapeCoverListener.onReadingPreferenceChanged();
	}

	/**
	 * Show the latest contentpackage and set up the regio dropdown
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Set before the first redraw; only a content package list refresh clears it.
        mStartingApp = true;

		//show latest contentpackage on app start
		updateWithLatestContentPackage();
		
    	if (TWAppManager.isRegioDropdownHomeAvailable(getActivity())) {
    		setupRegioListDropdown();    		
    	}
	}

	/**
	 * Set the listener
	 * @param landscapeCoverListener
	 */
	public static TWHomeOverlayInternetFragment newInstance(TWCoverLandscapeFragmentInterface landscapeCoverListener) {
		// The listener lives only in this field and is not placed in the fragment's arguments
		// bundle.
		TWHomeOverlayInternetFragment f = new TWHomeOverlayInternetFragment();
		f.mLandscapeCoverListener = landscapeCoverListener;
		return f;
	}
	
	
	/**
	 * Update the view
	 * Fetch the latest contentpackage and display the cover image & publication date of the package
	 */
	public void updateWithLatestContentPackage() {
		// A refresh can finish after the fragment is detached. With no activity, nothing is
		// updated.
		if (getActivity() == null) {
			return;
		}
		// Draws the package that ContentPackageHelper reports as latest, through the same path as
		// an explicitly given package.
		ContentPackage lastContentPackage = ContentPackageHelper.latestContentPackage(getActivity()); 
		updateWithContentPackage(lastContentPackage);

	}
	
	public void updateWithContentPackage(long publicationId) {
		// A null lookup result goes to the null branch of updateWithContentPackage.
		ContentPackage pkg = ContentPackageHelper.contentPackageForContentPackageId(publicationId, getActivity());
		updateWithContentPackage(pkg);
	}

	/**
	 * Display the contentpackage cover & date
	 * @param contentPackage
	 */
	public void updateWithContentPackage(ContentPackage contentPackage) {
		// Returns when detached, because every step below needs the activity.
		if(getActivity() == null) {
			return;
		}
		if (contentPackage!=null) {
			currentContentPackage = contentPackage;
			//publication date
			Date packageDate = currentContentPackage.getContentPackagePublicationDate();
			setPackageDate(packageDate);
			
			AQuery aq = new AQuery(getActivity());
			// The thumbnail URL is built from the package ID, narrowed to int, and the thumbnail
			// page ID.
			String thumbnailName = CoverDownloadService.getCoverDownloadUrl(getActivity(), (int)currentContentPackage.getContentPackageID(), currentContentPackage.getThumbnailPublicationPageID(), false);
			// AQuery loads into the publication image with memory and file caching, no target
			// width and no fallback image. The custom callback sets the bitmap itself and restores
			// the download button only when a bitmap arrived, but it dismisses any region dialog
			// either way.
			aq.id(R.id.imgPublication).image(thumbnailName, true, true, 0, 0, new BitmapAjaxCallback() {

				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					if (bm != null) {
						iv.setImageBitmap(bm);
						resetButtons();
					}
					if (refreshDialog != null) {
						refreshDialog.dismiss();
						refreshDialog = null;
					}
				}

			});
			// Reapplied on each redraw so the toggle and the listener match the stored preference.
			updatePrefReaderVersion();
		} else {
            // Without a package the date and cover keep what they showed before.
            if (refreshDialog!=null) {
			refreshDialog.dismiss();
            }
			Log.e(TAG, "error getting latest contentpackage");
		}
	}
	
	/**
	 * Set the datelabel for the publication
	 * @param pubDate
	 */
	private void setPackageDate(Date pubDate) {
		String date = ContentPackageHelper.getFormattedPubicationDate(getActivity(),pubDate, true);
		txtDate.setText(date);
	}
	
	public void startDownload() {
		progressDownload.setVisibility(View.VISIBLE);
		btnDownload.setVisibility(View.GONE);
		progressDownload.setProgress(1);
	}
	
	/**
	 * Fractional progress is truncated, so 42.9 becomes 42. The null checks let the host call this
	 * before onCreateView has built the views.
	 */
	public void updateProgress(float progress, int total) {
		if (progressDownload!=null) {
			progressDownload.setVisibility(View.VISIBLE);
			progressDownload.setProgress((int)progress);
		}
		if (btnDownload!=null) {
			btnDownload.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The reverse of startDownload: it shows the button, hides the bar, then lets the listener
	 * refresh the button.
	 */
	public void resetButtons()
	{
		if (progressDownload!=null) {
			progressDownload.setVisibility(View.GONE);
		}
		if (btnDownload!=null) {
			btnDownload.setVisibility(View.VISIBLE);
		}
		updateDownloadButtonText();
	}
	
	public void updateDownloadButtonText() {
		// The button's state is left to the listener, which received the button in onCreateView.
		mLandscapeCoverListener.onReadingPreferenceChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
