/*
 * Shows a content package's cover: it inflates the cover layout, loads the cover thumbnail file
 * with Picasso, and once layout has run it rescales the loaded bitmap to fit its parent. Calls to
 * updateCover, showDownloadProgress and updateDownloadProgress switch the bottom area between the
 * download button and the progress bar with its text. A reading-preference switch stores the
 * ordinal of either the tablet-optimized or the PDF download mode under "UD_PREFERED_READER", then
 * calls updateButton. The isPortrait flag and the cached parent size are shared between
 * onConfigurationChanged, updateCoverImage and the deferred scaleImage.
 */
package com.ixtazo.twpublishing.ui.to;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.helper.UiHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;

public class TWCoverFragment extends TWAbstractCoverFragment {

    private static final String TAG = TWCoverFragment.class.getSimpleName();

	private ImageView mImgCover;
	private RelativeLayout mImgCoverParent;
	private RelativeLayout mReaderHarBar;
	/**
	 * Parent size captured on the first scaleImage call and stored in portrait terms: in landscape
	 * the parent's width goes into the height field and its height into the width field. Both
	 * being 0 means nothing has been captured yet, and the shown code only assigns them in that
	 * state.
	 */
	private int mImgCoverParentHeight = 0;
	private int mImgCoverParentWidth = 0;
    /**
     * Any orientation other than landscape, including an undefined one, counts as portrait.
     */
    private boolean isPortrait = true;
	private RelativeLayout mLayoutCoverBottomButtons;
	private ProgressBar mCoverDownloadProgressBar;
	private TextView txtDownloadProgress;
	private TextView txtCoverBarText;
	private RelativeLayout mPrefLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflating with a null root means the layout_* attributes of the XML root are not
		// resolved against the container.
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.layout_nextgen_cover, null);
		mPrefLayout = (RelativeLayout) view.findViewById(R.id.prefLayout);
		// The preference layout starts hidden; setPrefLayoutVisibility may keep it GONE whatever
		// it is passed.
		setPrefLayoutVisibility(false);

		isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		mImgCover = (ImageView) view.findViewById(R.id.imgCover);
		mImgCoverParent = (RelativeLayout) view
				.findViewById(R.id.imgCoverParent);
		mReaderHarBar = (RelativeLayout) view.findViewById(R.id.readerHeaderBar);
		mLayoutCoverBottomButtons = (RelativeLayout) view.findViewById(R.id.layoutCoverBottom);
		txtDownloadProgress = (TextView) view
				.findViewById(R.id.txtDownloadProgress);

		// Config pref listener
		Button btnPref = (Button) view.findViewById(R.id.btnPref);
		btnPref.setOnClickListener(prefClickListener);

		mCoverDownloadButton = (Button) view.findViewById(R.id.coverDownloadButton);
		mCoverDownloadButton.setOnClickListener(downloadClickListener);

		mCoverDownloadProgressBar = (ProgressBar) view
				.findViewById(R.id.coverDownloadProgressBar);

		txtCoverBarText = (TextView) view.findViewById(R.id.txtCoverBarText);
		// A click on the header text also opens the regio settings, so its touch area is widened
		// to the right by 300 through UiHelper.
		UiHelper.extendTouchAreaToRight(view, txtCoverBarText, 300);
		// Both click handlers cast the host to SideMenuMainActivity, so any other host activity
		// throws ClassCastException on click.
		if (TWAppManager.isRegioDropdownAvailableOnCover(getActivity())) {
			txtCoverBarText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SideMenuMainActivity) getActivity()).openRegioSettings();
				}
			});

			ImageView regioDropdownIcon = (ImageView) view.findViewById(R.id.kiosqueRegioDropdownIcon);
			// The dropdown icon is wired up only when the inflated layout contains it.
			if (regioDropdownIcon != null) {
				regioDropdownIcon.setVisibility(View.VISIBLE);
				View regioTouch = (View) regioDropdownIcon.getParent();
				UiHelper.extendTouchAreaToRight(regioTouch, regioDropdownIcon, 300);
				regioDropdownIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SideMenuMainActivity) getActivity()).openRegioSettings();
					}
				});
			}
		}

		// Hide elements on phone
		if (!TWAppManager.isTabletAvailable(getActivity()) || !TWUtils.isTablet(getActivity())) {
			// On phones, or when tablet mode is not available, the header bar is forced visible
			// and the preference layout stays hidden.
			setPrefLayoutVisibility(false);
			mReaderHarBar.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing the preferred reader first also runs updateButton before the cover image is
		// reloaded.
		updatePrefReaderVersion();
		updateCoverImage();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Resources res = getResources();
		Configuration config = res.getConfiguration();
		// isPortrait is set before updateCoverImage because the deferred scaleImage reads it to
		// choose which cached dimension to compare against.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
			updateCoverImage();
		} else {
            isPortrait = true;
            updateCoverImage();
		}
	}

	@Override
	protected void updateCover(boolean forceReset) {
		if (getActivity() == null) {
			return;
		}
		showCoverButtons();
		updateCoverImage();
		// The progress views are shown exactly when the download button is not meant to be shown.
		showDownloadProgress(!mShowDownloadButton);

		// Header text is chosen in priority order: the custom string resource, then "regio -
		// publication date" on tablets, then the package name on phones; if none applies the text
		// is left unchanged.
		if (TWAppManager.useCustomCoverText(getActivity())) {
			if (txtCoverBarText != null) {
				txtCoverBarText.setText(getString(R.string.custom_cover_header_text));
			}
		} else if (txtCoverBarText != null && (TWAppManager.tabletCoverShowHeaderText(getActivity())
				&& TWUtils.isTablet(getActivity()))) {
			// The package returned for mContentPackageId is dereferenced without a null check.
			ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getActivity());
			String pubDate = ContentPackageHelper.getFormattedPubicationDate(getActivity(), contentPackage.getContentPackagePublicationDate(), false);
			// For example, a regio name "North" and a formatted date give "North - " followed by
			// that date.
			txtCoverBarText.setText(TWPreferencesHelper.getRegioName(getActivity()) + " - " + pubDate);
			if (mReaderHarBar != null) {
				mReaderHarBar.setVisibility(View.VISIBLE);
			}
		} else if (txtCoverBarText != null && (TWAppManager.phoneCoverShowHeaderText(getActivity())
				&& !TWUtils.isTablet(getActivity()))) {
			ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getActivity());
			txtCoverBarText.setText(contentPackage.getContentPackageName());
		}

		if (mListener != null) {
			// forceReset is passed to the listener; otherwise this matches the no-argument
			// updateCover.
			mListener.onCoverReady(forceReset);
		}
	}

	@Override
	protected void updateCover() {
		if (getActivity() == null) {
			return;
		}
		showCoverButtons();
		updateCoverImage();
		showDownloadProgress(!mShowDownloadButton);
		
		if (TWAppManager.useCustomCoverText(getActivity())) {
			if (txtCoverBarText != null) {
				txtCoverBarText.setText(getString(R.string.custom_cover_header_text));
			}
		} else if (txtCoverBarText != null && (TWAppManager.tabletCoverShowHeaderText(getActivity())
				&& TWUtils.isTablet(getActivity()))) {
			ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getActivity());
			String pubDate = ContentPackageHelper.getFormattedPubicationDate(getActivity(), contentPackage.getContentPackagePublicationDate(), false);
			txtCoverBarText.setText(TWPreferencesHelper.getRegioName(getActivity()) + " - " + pubDate);
			if (mReaderHarBar != null) {
				mReaderHarBar.setVisibility(View.VISIBLE);
			}
		} else if (txtCoverBarText != null && (TWAppManager.phoneCoverShowHeaderText(getActivity())
				&& !TWUtils.isTablet(getActivity()))) {
			ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getActivity());
			txtCoverBarText.setText(contentPackage.getContentPackageName());
		}

        if (mListener != null) {
            mListener.onCoverReady();
        }

	}

	private void updateCoverImage() {
		// A null file means there is no cover to load, so the ImageView keeps whatever it showed
		// before.
		File coverFile = TWDownloadFileManager.getContentPackageCoverThumbPathWithID(mContentPackageId, getActivity());
		if (coverFile != null) {
			Picasso.with(getActivity()).load(coverFile);
			if (mImgCover != null) {
				Picasso.with(getActivity()).load(coverFile).into(mImgCover, new Callback() {
					@Override
					public void onSuccess() {
						// Scaling is posted to the view so it runs after the new drawable has gone
						// through layout; until then scaleImage would see a zero view size and
						// return.
						mImgCover.post(new Runnable() {
							@Override
							public void run() {
								scaleImage(mImgCover);
								if (mImgCover != null && !TWUtils.isTablet(getActivity())) {
									mImgCover.setBackgroundResource(R.drawable.background_border);
								}
							}
						});

						// The fragment may already be detached when Picasso reports success, so
						// the activity is checked before resources are applied.
						if (getActivity() != null && !TWUtils.isTablet(getActivity()) && mImgCoverParent != null) {
							if (TWAppManager.addShadownToHomeCover(getActivity())) {
								mImgCoverParent.setBackgroundResource(R.drawable.shadow_black);
							} else {
								mImgCoverParent.setBackgroundResource(R.drawable.phone_cover_border);
							}
						}


					}

					@Override
					public void onError() {

					}
				});
			}
		}
	}


	/**
	 * The bitmap is scaled by the smaller of the two fit ratios, which keeps its aspect ratio
	 * inside the parent. For a 600x800 parent and a 1200x1800 bitmap, xScale is 0.5 and yScale is
	 * about 0.444, so the result is about 533x800.
	 */
	private void scaleImage(ImageView img) {

		if (mImgCoverParentHeight == 0 && mImgCoverParentWidth == 0) {
			// In landscape the dimensions are swapped so that the cached values always describe
			// the portrait layout.
			mImgCoverParentHeight = isPortrait ? mImgCoverParent.getHeight() : mImgCoverParent.getWidth();
			mImgCoverParentWidth = isPortrait ? mImgCoverParent.getWidth() : mImgCoverParent.getHeight();
		}
		Drawable drawable = img.getDrawable();
		if (drawable == null)
			return;
		// The cast requires the ImageView to hold a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// A view that has not been laid out yet is skipped, which leaves the unscaled image in
		// place.
		if (img.getHeight() == 0 || img.getWidth() == 0)
			return;

		int mImgCoverParentHeightNew = mImgCoverParent.getHeight();
		int mImgCoverParentWidthNew = mImgCoverParent.getWidth();

		if (isPortrait) {
			// When the parent has grown beyond the cached size, the cached dimensions are used
			// instead. For example, if 600x800 was cached and the parent is now 700 wide, the
			// scale is computed against 600x800.
			if (mImgCoverParentWidthNew > mImgCoverParentWidth) {
				mImgCoverParentHeightNew = mImgCoverParentHeight;
				mImgCoverParentWidthNew = mImgCoverParentWidth;
			}
		} else {
			// In landscape the new width is compared with the cached portrait height, and when it
			// is larger the cached pair is swapped back into landscape terms.
			if (mImgCoverParentWidthNew > mImgCoverParentHeight) {
				mImgCoverParentHeightNew = mImgCoverParentWidth;
				mImgCoverParentWidthNew = mImgCoverParentHeight;
			}
		}

		float xScale = ((float) mImgCoverParentWidthNew) / width;
		float yScale = ((float) mImgCoverParentHeightNew) / height;
		float scale = (xScale <= yScale) ? xScale : yScale;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Filtering is enabled so that downscaling is smoothed; each call creates a new bitmap.
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		BitmapDrawable result = new BitmapDrawable(scaledBitmap);
		width = scaledBitmap.getWidth();
		height = scaledBitmap.getHeight();
		img.setImageDrawable(result);
		// FIT_CENTER centres the prescaled bitmap inside the view.
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img
				.getLayoutParams();
	}

	@Override
	public void showDownloadProgress(boolean show) {
		Log.e(TAG, "showDownloadProgress " + show);
		if (mCoverDownloadProgressBar != null) {
			mCoverDownloadProgressBar.setVisibility((show) ? View.VISIBLE
					: View.GONE);
		}
		setPrefLayoutVisibility(!show);
		if (mCoverDownloadButton != null) {
			mCoverDownloadButton.setVisibility((show) ? View.GONE
					: View.VISIBLE);
		}
		if (txtDownloadProgress != null) {
			txtDownloadProgress.setVisibility((show) ? View.VISIBLE
					: View.GONE);
		}

		// Update progress
		if (!show) {
			if (mCoverDownloadProgressBar != null) {
				mCoverDownloadProgressBar.setProgress(0);
			}
			if (txtDownloadProgress != null) {
				txtDownloadProgress.setText("");
			}
			updateButton();
		}

		// Hide pref
		if (!TWAppManager.isTabletAvailable(getActivity())) {
			setPrefLayoutVisibility(false);
		}
	}

	@Override
	public void updateDownloadProgress(int progress, String errorMessage) {
		// There are no null checks here, so this must not be called before onCreateView has bound
		// the views. A null errorMessage leaves the text unchanged.
		mCoverDownloadProgressBar.setProgress(progress);
		if (errorMessage != null) {
			txtDownloadProgress.setText(errorMessage);
		}
	}

	/**
	 * Pref Layout
	 */

	private final View.OnClickListener prefClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView txtSwitchTablet = (TextView) mPrefLayout.findViewById(R.id.txtSwitchTablet);
			TextView txtSwitchPaper = (TextView) mPrefLayout.findViewById(R.id.txtSwitchPaper);

			if (v.isSelected()) {
				v.setSelected(false);

				txtSwitchTablet.setTextColor(getResources().getColor(R.color.switch_active_color));
				txtSwitchPaper.setTextColor(getResources().getColor(R.color.switch_inactive_color));

				TWPreferencesHelper.saveIntValue(getActivity(), TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized.ordinal(), "UD_PREFERED_READER");
			} else {
				v.setSelected(true);

				txtSwitchPaper.setTextColor(getResources().getColor(R.color.switch_active_color));
				txtSwitchTablet.setTextColor(getResources().getColor(R.color.switch_inactive_color));

				TWPreferencesHelper.saveIntValue(getActivity(), TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
			}

			updateButton();
		}
	};

	/**
	 * The switch is restored from the stored preferred mode; when tablet mode is unavailable, PDF
	 * is written instead, so the stored preference can never stay tablet-optimized. mPrefLayout
	 * must already be inflated.
	 */
	private void updatePrefReaderVersion() {
		Button btnPref = (Button) mPrefLayout.findViewById(R.id.btnPref);
		TextView txtSwitchPaper = (TextView) mPrefLayout.findViewById(R.id.txtSwitchPaper);
		TextView txtSwitchTablet = (TextView) mPrefLayout.findViewById(R.id.txtSwitchTablet);
		if (TWAppManager.isTabletAvailable(getActivity())) {
			TWDownloadHelper.DownloadMode lastMode = TWPreferencesHelper.getPreferedReaderVersion(getActivity());
			boolean isPaperVersion = lastMode == TWDownloadHelper.DownloadMode.DownloadModePDF;

			btnPref.setSelected(isPaperVersion);
			txtSwitchPaper.setTextColor((isPaperVersion) ? getResources().getColor(R.color.switch_active_color) : getResources().getColor(R.color.switch_inactive_color));
			txtSwitchTablet.setTextColor((isPaperVersion) ? getResources().getColor(R.color.switch_inactive_color) : getResources().getColor(R.color.switch_active_color));
		} else {
			TWPreferencesHelper.saveIntValue(getActivity(), TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
		}

		// Update button text
		updateButton();
	}

	@Override
	public void showReadButton(boolean show) {
	}

	private void showCoverButtons() {
		if (mLayoutCoverBottomButtons != null) {
			mLayoutCoverBottomButtons.setVisibility(View.VISIBLE);
		}
	}

	@Override
    public void  hideCoverButtons() {
        if (mLayoutCoverBottomButtons != null) {
            mLayoutCoverBottomButtons.setVisibility(View.INVISIBLE);
        }
    }
	
	/**
	 * The argument only applies when the reading preference is enabled for the current device
	 * type; otherwise the layout is GONE regardless of visible.
	 */
	private void setPrefLayoutVisibility(boolean visible) {
		if (mPrefLayout != null) {
			if (!TWUtils.isTablet(getActivity()) && !TWAppManager.isShowCoverReadingPreferenceEnabledOnPhone(getActivity())) {
				mPrefLayout.setVisibility(View.GONE);
			} else if (TWUtils.isTablet(getActivity()) && !TWAppManager.isShowCoverReadingPreferenceEnabledOnTablet(getActivity())) {
				mPrefLayout.setVisibility(View.GONE);
			} else {
				if (visible) {
					mPrefLayout.setVisibility(View.VISIBLE);
				} else {
					mPrefLayout.setVisibility(View.GONE);
				}
			}
		}
	}

    @Override
    public void setDownloadButtonState(String state){

    }
}
