/*
 * Deletes downloaded newspaper content packages from disk and database, either on request or
 * automatically by age, and reports completion through a listener. Each public archive method
 * first chooses packages and stores them in the shared contentPackagesToDelete list. It then
 * starts one of the AsyncTask subclasses, which removes unzipped folders, publication folders and
 * greenDAO rows on a background thread. The listener is called in onPostExecute, or directly when
 * nothing needs deleting. mIsAutoArchiving is read when a task finishes, so the most recent
 * archive call decides whether that task notifies the listener.
 */
package com.ixtazo.twpublishing.helper;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.dao.Content;
import com.ixtazo.twpublishing.dao.ContentDao;
import com.ixtazo.twpublishing.dao.ContentItemDao;
import com.ixtazo.twpublishing.dao.ContentItemMappingDao;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackageDao;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.dao.PublicationPageContentDao;
import com.ixtazo.twpublishing.dao.PublicationPageContentItemDao;
import com.ixtazo.twpublishing.dao.PublicationPageDao;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ArchiveHelper {
	/**
	 * Log tag used by every message from this class and its inner tasks.
	 */
	private static final String TAG = "ArchiveHelper";

	/**
	 * Shared between the public archive methods and the inner tasks: each archive method
	 * overwrites it, and each task's onPostExecute resets it to a new empty list. Tasks other than
	 * DeleteNewspapersTask read it when doInBackground runs, not when the task is created.
	 */
	private List<ContentPackage> contentPackagesToDelete;
	private final Context mContext;
    public static final String PAYMENT_FREE = "Free";
    public static final String PAYMENT_SUBSCRIPTION = "Subscription";
	
	/**
	 * Optional, and may stay null; every call to it is guarded by a null check, so archiving still
	 * runs without one.
	 */
	private onArchiveHelperListener listener;
	
	/**
	 * Callback with a single method. It runs on the UI thread when it comes from onPostExecute, or
	 * on the caller's thread when an archive method calls it directly.
	 */
	public abstract static class onArchiveHelperListener {
		public abstract void onArchived();
	}
	
	
	public void setOnArchiveHelperListener(onArchiveHelperListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Archive the given content package
	 * @param cp the content package to archive
	 */
    public void archiveContentPackage(ContentPackage cp) {
        // A null package is ignored: no task starts and the listener is not called.
        if (cp != null){
            // False means DeleteNewspapersTask.onPostExecute will notify the listener once this
            // single package is gone.
            mIsAutoArchiving = false;
            contentPackagesToDelete = new ArrayList<ContentPackage>();
            contentPackagesToDelete.add(cp);
            if (contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
                DeleteNewspapersTask task = new DeleteNewspapersTask();
                task.execute((Void) null);
            }
        }
    }
	
	/**
	 * True only during archiveContentPackages. It makes DeleteNewspapersTask and
	 * DeleteNewspapersOnlyTask skip the listener in onPostExecute, because that method already
	 * notified it before starting the task.
	 */
	private boolean mIsAutoArchiving;
	/**
	 * Keeps the given context. Database access goes through its application context, which must be
	 * a TWApplication or the casts below throw ClassCastException.
	 */
	public ArchiveHelper(Context mContext) {
		this.mContext = mContext;
	}

    /**
     * Archives all downloaded live news packages
     */
    public void archiveLiveNewsContentPackages() {
        // Packages are chosen by the live news download token and must still be flagged as
        // downloaded.
        mIsAutoArchiving = false;

        // Get the access to the daoSession from application
        ContentPackageDao liveNewsPackageDao = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackageDao();

        // Create the query to get all the live news packages used by the current app
        QueryBuilder<ContentPackage> qb = liveNewsPackageDao.queryBuilder();

        // Get all the live news packages with downloadtoken == liveNewsDownloadToken also required to be downloaded
        contentPackagesToDelete = qb.where(ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
                ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getLiveNewsDownloadToken(mContext))).list();

        // With a listener set, each selected package is marked not downloaded and saved before any
        // files are removed, and the listener is told at once. Because mIsAutoArchiving is false,
        // it is told again when the delete task finishes.
        if (listener != null) {
            // Set the downloaded flag to false for each package
            for(ContentPackage cp : contentPackagesToDelete) {
                cp.setContentPackageDownloaded(false);
                liveNewsPackageDao.update(cp);
            }
            listener.onArchived();
        }


        // An empty selection starts no task, so the "upgrade_to_102" flag is set here instead of
        // in onPostExecute; either way the flag ends up true after one call.
        if (contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
            DeleteNewspapersTask task = new DeleteNewspapersTask();
            task.execute((Void) null);
        } else {
            if (!TWPreferencesHelper.getBooleanValue(mContext, "upgrade_to_102")){
                TWPreferencesHelper.saveBooleanValue(mContext, true, "upgrade_to_102");
            }
        }

    }

	public void archiveContentPackages() {
        // Marks this run as automatic, so the delete task will not call the listener a second
        // time; the listener hears about this run only through the direct call further down.
        mIsAutoArchiving = true;
		// Retention period in days read from the "pref_archive" preference; it is only copied into
		// normalized and may be replaced below.
		final int archiveInDays = TWPreferencesHelper.getArchiveIntValue(mContext, "pref_archive");
        int normalized = archiveInDays;

        // Until "upgrade_to_102" has been saved, an app whose id is "ds" uses a period of zero
        // days. With zero, every downloaded package dated up to now matches the date filter, and
        // the keep list is asked for zero days.
        if (!TWPreferencesHelper.getBooleanValue(mContext, "upgrade_to_102")){
            if (TWAppManager.getAppId(mContext).equals("ds")){
                normalized = 0;
            }
        }

        Log.e(TAG, "archiveContentpackages " + normalized);

		ContentPackageDao contentPackageDao = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackageDao();
		//Get content packages which have timeframe for delete
		
		if (TWAppManager.hasArchiveInDays(mContext)) {
			// Builds the cutoff by going back normalized days from now. For example, with a period
			// of 7 the cutoff is exactly seven days before the current time, and packages dated at
			// or before it are candidates.
			Calendar c = Calendar.getInstance(); 
			Date rightNow = new Date();
			c.setTime(rightNow); 
			c.add(Calendar.DATE, -normalized);
			Date dateToFilter = c.getTime();

			// Main packages only: packages whose token is one of the additional download tokens
			// are excluded here and handled by the separate step below.
			contentPackagesToDelete = getAllContentPackagesToDeleteFromDateInclusive(dateToFilter);

            // filter packages with shelf life dates set (do not delete them)
            removeValidShelfDatePublicationContentPackagesFromList(contentPackagesToDelete);

            //check if hors series should be deleted
			if (TWAppManager.archiveHorsSeries(mContext)) {
				// Additional-token packages are appended after the shelf-date filter has run, so
				// that filter never applies to them; they are filtered by expiry instead.
				List<ContentPackage> horsSeries = getDeletableHorsSeriesFromDateInclusive(dateToFilter);
				contentPackagesToDelete.addAll(horsSeries);
			}
		} else {
			// Without date-based archiving, candidates are all local packages apart from
			// additional-token ones, minus those ContentPackageHelper reports as kept for the main
			// download token over normalized days.
			contentPackagesToDelete = new ArrayList<ContentPackage>();
			// The returned list also drops packages that are not downloaded.
			ArrayList<ContentPackage> allContentPackagesToDelete = getAllContentPackagesToDelete(normalized);
			contentPackagesToDelete.addAll(allContentPackagesToDelete);

            // filter packages with shelf life dates set (do not delete them)
            removeValidShelfDatePublicationContentPackagesFromList(contentPackagesToDelete);


			//check if hors series should be deleted; all hors series which exists longer than given timeframe should be deleted
			if (TWAppManager.archiveHorsSeries(mContext)) {
				// For each additional token, packages outside that token's keep list are taken,
				// and only those reporting isExpired() remain.
				List<ContentPackage> horsSeries = getDeletableHorsSerieList(normalized);
				contentPackagesToDelete.addAll(horsSeries);
			}
		}
		
		// As in archiveLiveNewsContentPackages, the downloaded flag is cleared in the database and
		// the listener is notified before any file is deleted.
		if (listener != null) {
			// Set the downloaded flag to false for each package
            for(ContentPackage cp : contentPackagesToDelete) {
                Log.e(TAG,"cp to delete " + cp.getContentPackagePublicationDate());
                cp.setContentPackageDownloaded(false);
                contentPackageDao.update(cp);
            }
			listener.onArchived();
		}


		// Starts deletion only when something matched; otherwise it just sets the upgrade flag,
		// which also ends the zero-day period for the "ds" app on later runs.
		if (contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
						
			DeleteNewspapersTask task = new DeleteNewspapersTask();
			task.execute((Void) null);
		} else {
            if (!TWPreferencesHelper.getBooleanValue(mContext, "upgrade_to_102")){
                TWPreferencesHelper.saveBooleanValue(mContext, true, "upgrade_to_102");
            }
        }
	}


	/**
	 * Joins the per-token results for every additional download token, then keeps only packages
	 * whose isExpired() is true. With no additional tokens the result is an empty list.
	 */
	protected List<ContentPackage> getDeletableHorsSerieList(int days) {
		List<ContentPackage> contentPackagesToDelete = new ArrayList<ContentPackage>();

		List<String> horsSeriesTokens = TWPreferencesHelper.getAdditionalDownloadTokens(mContext);
		for (String token : horsSeriesTokens) {
			List<ContentPackage> currentSaves = getContentPackagesToDeleteForDownloadToken(token,days);
			contentPackagesToDelete.addAll(currentSaves);
		}
		// Expiry is checked after the lists are joined, so every token's packages are judged the
		// same way.
		removeNotExpiredContentPackagesFromList(contentPackagesToDelete);
		return contentPackagesToDelete;
	}
		
	/**
	 * Date-based variant: per token, downloaded packages dated at or before dateToFilter, then
	 * keeps only the expired ones.
	 */
	protected List<ContentPackage> getDeletableHorsSeriesFromDateInclusive(Date dateToFilter) {
		List<ContentPackage> contentPackagesToDelete = new ArrayList<ContentPackage>();

		List<String> horsSeriesTokens = TWPreferencesHelper.getAdditionalDownloadTokens(mContext);
		for (String token : horsSeriesTokens) {
			List<ContentPackage> horsSeries = getContentPackagesToDeleteForDownloadTokenFromDateInclusive(token,dateToFilter);
			contentPackagesToDelete.addAll(horsSeries);
		}
		removeNotExpiredContentPackagesFromList(contentPackagesToDelete);
		return contentPackagesToDelete;
	}
	
	/**
	 * Removes, in place, every package with at least one publication that is downloaded and has a
	 * valid shelf date, so those packages are not deleted.
	 */
	protected void removeValidShelfDatePublicationContentPackagesFromList(List<ContentPackage> contentPackages) {
		TWApplication app = (TWApplication) mContext.getApplicationContext();
		List<ContentPackage> validFilteredPackages = new ArrayList<ContentPackage>();
		if (contentPackages != null){		
			for (ContentPackage contentPackage : contentPackages) {
				// Publications are loaded fresh from the database by package ID, not taken from
				// the package's cached relation.
				List<ContentPackagePublication> cpPublications = app.daoSession.getContentPackagePublicationDao()._queryContentPackage_Publications(contentPackage.getContentPackageID());
				if (cpPublications != null) {
					for (ContentPackagePublication pub : cpPublications) {
						// A package with several matching publications is added more than once;
						// removeAll still removes it just once from the caller's list, so
						// duplicates are harmless.
						if (pub.getDownloaded() && pub.hasValidShelfDate()) {
							validFilteredPackages.add(contentPackage);
						}
					}
				}
			}
		}
		// Removal happens after the loop so the list is not modified while it is being iterated.
		contentPackages.removeAll(validFilteredPackages);
	}
	
	/**
	 * Leaves only expired packages in the list. Example: for A (expired) and B (not expired), B is
	 * collected and removed, so only A remains.
	 */
	protected void removeNotExpiredContentPackagesFromList(List<ContentPackage> contentPackages) {
		List<ContentPackage> validContentPackages = new ArrayList<ContentPackage>();
		if (contentPackages != null){			
			for (ContentPackage contentPackage : contentPackages) {
				// Not-expired packages are collected and removed after the loop, which avoids
				// ConcurrentModificationException.
				if (!contentPackage.isExpired()) {
					validContentPackages.add(contentPackage);
				}
					
			}
		}
		contentPackages.removeAll(validContentPackages);
	}
	
	/**
	 * Downloaded packages of one download token whose publication date is on or before
	 * dateToFilter; the le condition makes the cutoff inclusive.
	 */
	protected List<ContentPackage> getContentPackagesToDeleteForDownloadTokenFromDateInclusive(String downloadToken, Date dateToFilter) {
		ContentPackageDao contentPackageDao = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackageDao();
		List<ContentPackage> contentPackagesToDelete = new ArrayList<ContentPackage>();
		// Any failure during the query is logged as a warning and an empty list is returned, so
		// one bad token does not stop the other tokens.
		try {
			 contentPackagesToDelete = contentPackageDao.queryBuilder().where(
						ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
						ContentPackageDao.Properties.DownloadToken.eq(downloadToken),
						ContentPackageDao.Properties.ContentPackagePublicationDate.le(dateToFilter)).list();
		} catch (Exception e) {
			Log.w(TAG,e);
		}
		return contentPackagesToDelete;
	}
	
	
	/**
	 * Unlike the per-token query, this one has no try/catch, so query errors reach
	 * archiveContentPackages.
	 */
	protected List<ContentPackage> getAllContentPackagesToDeleteFromDateInclusive(Date dateToFilter) {
        ContentPackageDao contentPackageDao = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackageDao();
		// Three conditions are combined with AND: downloaded, token not among the additional
		// download tokens, and publication date on or before the cutoff.
		List<ContentPackage> contentPackages = contentPackageDao.queryBuilder().where(ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),ContentPackageDao.Properties.DownloadToken.notIn(TWPreferencesHelper.getAdditionalDownloadTokens(mContext)),ContentPackageDao.Properties.ContentPackagePublicationDate.le(dateToFilter)).list();
		return contentPackages;
	}
	
	/**
	 * Method to remove tablet optimized version of publications (downloadmode) without archiving
	 */	
    public void archiveTabletOptimizedPublications() {
		
		// Every downloaded package of the main download token is selected, whatever its age.
		ContentPackageDao contentPackageDao = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackageDao();
		contentPackagesToDelete = contentPackageDao.queryBuilder().where(
						ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
						ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken(mContext))).list();
				
		Log.d(TAG, "contentPackagesToDelete  " + contentPackagesToDelete);
		
		// With no packages the task is skipped and the listener is told straight away, so callers
		// always get exactly one callback from this method.
		if (contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
			
			DeleteTabletOptimizedPublicationsTask task = new DeleteTabletOptimizedPublicationsTask();
			task.execute((Void) null);
		} else {
			// This direct call does not depend on mIsAutoArchiving.
			if (listener != null) {
				listener.onArchived();
			}
		}
	}
	
	/**
	 * Method to remove tablet optimized version of publications (downloadmode) without archiving
	 */	
	public void archiveTabletOptimizedPublicationsEnhanced() {
		
		ContentPackageDao contentPackageDao = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackageDao();
		// If the else branch runs, the list is null, which the check below handles the same as an
		// empty list.
		if (ContentPackageDao.Properties.ContentPackageDownloaded.eq(true)!= null && ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken(mContext)) != null) {
			contentPackagesToDelete = contentPackageDao.queryBuilder().where(
							ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
							ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken(mContext))).list();
		} else {
			// Null instead of an empty list; the size check below guards against a
			// NullPointerException.
			contentPackagesToDelete = null;
		}
				
		Log.d(TAG, "contentPackagesToDelete  " + contentPackagesToDelete);
		
		if (contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
			
			DeleteTabletOptimizedPublicationsEnhancedTask task = new DeleteTabletOptimizedPublicationsEnhancedTask();
			task.execute((Void) null);
		} else {
			if (listener != null) {
				listener.onArchived();
			}
		}
	}
	
	/**
	 * Method to remove the downloaded publications of the main download token
	 */	
public void archiveReplicaPublications() {
		// False so that DeleteNewspapersOnlyTask notifies the listener when it finishes.
		mIsAutoArchiving = false;
		
		ContentPackageDao contentPackageDao = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackageDao();
		// Same selection as archiveTabletOptimizedPublications, but handled by
		// DeleteNewspapersOnlyTask, which deletes only publications matching the PDF download mode
		// format.
		if (ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken(mContext)) != null &&
				ContentPackageDao.Properties.ContentPackageDownloaded.eq(true) != null) {
			contentPackagesToDelete = contentPackageDao.queryBuilder().where(
							ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
							ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken(mContext))).list();
		} else {
			contentPackagesToDelete = null;
		}
				
		Log.d(TAG, "contentPackagesToDelete  " + contentPackagesToDelete);
		
		if (contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
			
			DeleteNewspapersOnlyTask task = new DeleteNewspapersOnlyTask();
			task.execute((Void) null);
		} else {
			if (listener != null) {
				listener.onArchived();
			}
		}
	}

	/**
	 * Archives all downloaded content packages and removes all supplements
	 */
	public void archiveAllContentPackages() {
		// Manual run: the listener is notified when DeleteNewspapersTask finishes, or at once if
		// nothing is downloaded.
		mIsAutoArchiving = false;
		
		TWApplication application = (TWApplication) mContext.getApplicationContext();
		contentPackagesToDelete = application.daoSession.getContentPackageDao().queryBuilder().where(
						ContentPackageDao.Properties.ContentPackageDownloaded.eq(true)).list();
				
		Log.d(TAG, "archiveAllContentPackages --> contentPackagesToDelete  " + contentPackagesToDelete);
		
		// Every downloaded package is selected, whatever its download token or date.
		if (contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
			
			DeleteNewspapersTask task = new DeleteNewspapersTask();
			task.execute((Void) null);
		} else {
			if (listener != null) {
				listener.onArchived();
			}
		}
		
		// The publication list is read now on the calling thread, before either task has deleted
		// rows, so it holds the rows that existed at the time of this call.
		List<ContentPackagePublication> publications = application.daoSession.getContentPackagePublicationDao().queryBuilder().list();
		DeleteSupplementsTask supplementsTask = new DeleteSupplementsTask();
		// With the default serial executor used by AsyncTask.execute on current Android versions,
		// this task runs after DeleteNewspapersTask has finished. The array wraps the list because
		// doInBackground takes a varargs parameter.
		supplementsTask.execute(new List[]{publications});
	}

	/**
	 * Deletes unzipped XML, HTML and HTML5 folders for each selected package, then removes every
	 * "TabletOptimized" publication row in a single transaction. Packages keep their downloaded
	 * flag.
	 */
	private class DeleteTabletOptimizedPublicationsTask extends AsyncTask<Object, Void, Boolean> {

	
		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				// Iterates the shared field, so it deletes whatever list is stored there when the
				// background thread runs.
				for(ContentPackage cp : contentPackagesToDelete) {
					
					//Remove xml version
					boolean nightEdition = TWAppManager.isNightEdition(mContext);
					long cpId = (int) cp.getContentPackageID();
					File toRemove = ContentPackageHelper.unzipFilePathForContentPackageID(
							cpId, mContext, nightEdition);
					
					//Remove html version
					 File htmlContentPackage = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(
							 cpId, 
					   mContext,nightEdition);
					 
					 // Both paths depend on the night edition setting, so only the folders for the
					 // current setting are removed here.
					 TWUtils.deleteRecursive(toRemove);
					 TWUtils.deleteRecursive(htmlContentPackage);
					 
					 // CLEAN UP HTML 5-TO
					 File html5ToDirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(mContext, cpId);
					 TWUtils.deleteRecursive(html5ToDirectory);

				}
				// clear tablet optimized publications
				final TWApplication application = (TWApplication) mContext.getApplicationContext();
				// Runs inside runInTx so the bulk delete and the session clear happen together in
				// one transaction.
				Runnable runnable = new Runnable() {
					@Override
					public void run() { 
						// Filters only on the format, not on a package ID, so "TabletOptimized"
						// rows of every package are deleted, including packages outside the
						// selected list.
						application.daoSession.getContentPackagePublicationDao().queryBuilder().
						where(ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq("TabletOptimized")).buildDelete().executeDeleteWithoutDetachingEntities();
						// Clears greenDAO's identity scope, because
						// executeDeleteWithoutDetachingEntities leaves deleted entities cached.
						application.daoSession.clear();
					}
				};
				// Runs once, after all packages' files are gone.
				application.daoSession.runInTx(runnable);
	
			
			} catch (TWApiException e) {
				
				Log.d(TAG, "exception " + e.getClass().getSimpleName() + " orccured in DeleteTabletOptimizedPublicationsTask");
				return false;
			} catch (SQLiteException ex) {
				Log.d(TAG, "exception " + ex.getClass().getSimpleName() + " orccured in DeleteTabletOptimizedPublicationsTask");
				return false;
			}
			return true;
		}
		
		/**
		 * Runs whether doInBackground returned true or false: the list is reset and the listener
		 * is notified even after a failure.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A new empty list rather than clear(), so a list object that another caller still
			// holds is not emptied.
			contentPackagesToDelete = new ArrayList<ContentPackage>();
			if (listener != null) {
				listener.onArchived();
			}
			
		}
	}

	
	/**
	 * Same file cleanup as DeleteTabletOptimizedPublicationsTask, but each package gets its own
	 * transaction that deletes only that package's "TabletOptimized" rows, and the session is not
	 * cleared.
	 */
	private class DeleteTabletOptimizedPublicationsEnhancedTask extends AsyncTask<Object, Void, Boolean> {

		
		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				// The loop variable is final because the Runnable below captures it to read the
				// package ID.
				for(final ContentPackage cp : contentPackagesToDelete) {
					
					//Remove xml version
					boolean nightEdition = TWAppManager.isNightEdition(mContext);
					long contentPackageId = (int) cp.getContentPackageID();
					File toRemove = ContentPackageHelper.unzipFilePathForContentPackageID(
							contentPackageId, mContext, nightEdition);
					
					//Remove html version
					 File htmlContentPackage = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(
							 						contentPackageId, 
					   mContext,nightEdition);
					 
					 TWUtils.deleteRecursive(toRemove);
					 TWUtils.deleteRecursive(htmlContentPackage);
					 
					 // CLEAN UP HTML 5-TO
					 File html5ToDirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(mContext, contentPackageId);
					 TWUtils.deleteRecursive(html5ToDirectory);

					// clear tablet optimized publications of this content package
						final TWApplication application = (TWApplication) mContext.getApplicationContext();
						// One transaction per package: if a later package fails, earlier packages'
						// deletions are already committed.
						Runnable runnable = new Runnable() {
							@Override
							public void run() { 
								// The extra ContentPackageID condition limits the delete to the
								// current package, unlike the non-enhanced task.
								application.daoSession.getContentPackagePublicationDao().queryBuilder().
								where(ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq("TabletOptimized"), ContentPackagePublicationDao.Properties.ContentPackageID.eq(cp.getContentPackageID())).
								buildDelete().executeDeleteWithoutDetachingEntities();
								
							}
						};
						// A TWApiException or SQLiteException ends the loop, and doInBackground
						// returns false for the remaining packages.
						application.daoSession.runInTx(runnable);
						
			}
			
			} catch (TWApiException e) {
				
				Log.d(TAG, "exception " + e.getClass().getSimpleName() + " orccured in DeleteTabletOptimizedPublicationsTask");
				return false;
			} catch (SQLiteException ex) {
				Log.d(TAG, "exception " + ex.getClass().getSimpleName() + " orccured in DeleteTabletOptimizedPublicationsTask");
				return false;
			}
				
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			contentPackagesToDelete = new ArrayList<ContentPackage>();
			if (listener != null) {
				listener.onArchived();
			}
			
		}
	}

	
	/**
	 * Returns the downloaded packages of one token that are not in ContentPackageHelper's keep
	 * list for the given number of days. Example: local {P1, P2, P3}, keep {P3}, P2 not
	 * downloaded, so the result is {P1}.
	 */
	private ArrayList<ContentPackage> getContentPackagesToDeleteForDownloadToken(String downloadToken,int days) {
	
		List<ContentPackage> allLocalContentPackages = ContentPackageHelper.getAllContentPackagesForDownloadToken(mContext, downloadToken);
		List<ContentPackage> contentPackagesToKeep = ContentPackageHelper.getAllContentPackagesToKeepForDownloadToken(mContext, downloadToken, days);
	
		// The size is taken from the unmodified source list, so removing items from the copy does
		// not change the loop bounds.
		int contentpackageSize = allLocalContentPackages.size();
		ArrayList<ContentPackage> contentPackagesToDelete = new ArrayList<ContentPackage>();
		contentPackagesToDelete.addAll(allLocalContentPackages);
			
		// Reads from allLocalContentPackages and removes from the copy, so the iteration never
		// sees its own removals.
		for (int i = 0; i < contentpackageSize; i++) {
			ContentPackage cp = allLocalContentPackages.get(i);
			for (int j = 0; j<contentPackagesToKeep.size(); j++) {
				if (contentPackagesToKeep.get(j).getContentPackageID() == cp.getContentPackageID()) {
					contentPackagesToDelete.remove(cp);
				}
			}
				
			// Packages that are not downloaded have no files to delete and are dropped even if
			// they are not kept.
			if (cp.getContentPackageDownloaded() == false) {
				contentPackagesToDelete.remove(cp);
			}
		}
		Log.e(TAG, "contentPackagesToDelete " + contentPackagesToDelete);
		return contentPackagesToDelete;
	}
	
	/**
	 * Same keep-list subtraction as getContentPackagesToDeleteForDownloadToken, but the source is
	 * every package without additional tokens and the keep list is for the main download token.
	 */
	private ArrayList<ContentPackage> getAllContentPackagesToDelete(int days) {
	
		List<ContentPackage> allLocalContentPackages = ContentPackageHelper.getAllContentPackagesWithoutHorsSeries(mContext);
		List<ContentPackage> contentPackagesToKeep = ContentPackageHelper.getAllContentPackagesToKeepForDownloadToken(mContext, TWPreferencesHelper.getDownloadToken(mContext), days);
	
		// As in the per-token variant, the copy is edited while the original is iterated by index.
		int contentpackageSize = allLocalContentPackages.size();
		ArrayList<ContentPackage> contentPackagesToDelete = new ArrayList<ContentPackage>();
		contentPackagesToDelete.addAll(allLocalContentPackages);
			
		for (int i = 0; i < contentpackageSize; i++) {
			ContentPackage cp = allLocalContentPackages.get(i);
			for (int j = 0; j<contentPackagesToKeep.size(); j++) {
				if (contentPackagesToKeep.get(j).getContentPackageID() == cp.getContentPackageID()) {
					contentPackagesToDelete.remove(cp);
				}
			}
				
			if (cp.getContentPackageDownloaded() == false) {
				contentPackagesToDelete.remove(cp);
			}
		}
		Log.e(TAG, "contentPackagesToDelete " + contentPackagesToDelete);
		return contentPackagesToDelete;
		
	}
	        

	/**
	 * Deletes files and database rows for every package in the shared contentPackagesToDelete list
	 * on a background thread. The list is captured when the task is created, so a later archive
	 * call does not change the packages this task deletes.
	 */
	private class DeleteNewspapersTask extends AsyncTask<Object, Void, Boolean> {

		private final List<ContentPackage> mPackages = contentPackagesToDelete;

		/**
		 * Holds a TWApiException, or an SQLiteException wrapped as one, after a failed run;
		 * nothing in this class reads it.
		 */
		TWApiException mException;
		
		
		@Override
		protected void onPreExecute() {
            Log.e(TAG, "ArchiveHelper - onPreExceute");
			super.onPreExecute();
		}
			
		@Override
		protected Boolean doInBackground(Object... params) {
            // The size logged comes from the shared field, which can differ from mPackages if
            // another archive call replaced the list after this task was created.
            Log.e(TAG, "ArchiveHelper - doInBackground " + contentPackagesToDelete.size());
			try {
                // Per package: publications first, then package folders and supplement rows, and
                // finally the downloaded flag, which is cleared only after all of that succeeds.
                for(final ContentPackage cp : mPackages) {

					//Remove xml version
					boolean nightEdition = TWAppManager.isNightEdition(mContext);
					int contentPackageId = (int) cp.getContentPackageID(); 
					File toRemove = ContentPackageHelper.unzipFilePathForContentPackageID(
                            (int) cp.getContentPackageID(), mContext, nightEdition);

					//Remove html version
					File htmlContentPackage = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(
                            (int) cp.getContentPackageID(),
							mContext,nightEdition);

					// remove advertisement file
					File advertiseFile = ContentPackageHelper.advertiseFilePathForContentPackageID((int) cp.getContentPackageID(), mContext);
					
					// Remove all publication files.
					List<ContentPackagePublication> publications = cp.getPublications();

                    // Resolved inside the loop because each per-publication Runnable captures it
                    // as final.
                    final TWApplication application = (TWApplication) mContext.getApplicationContext();

					// A package with no publications still gets its folders deleted and its flag
					// cleared.
					if(publications != null) {
						for(final ContentPackagePublication publication : publications) {
							File publicationDir = PublicationHelper.publicationFilePathForPublicationID((int) publication.getPublicationID(), mContext);
							 TWUtils.deleteRecursive(publicationDir);
							
							
							// Removes, in one transaction per publication, every row tied to the
							// publication, then marks the publication not downloaded and resets
							// its last page to 0.
							Runnable runnable = new Runnable() {
								@Override
								public void run() { 
									// reset publication values
									application.daoSession.getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();
									
									application.daoSession.getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

									application.daoSession.getPublicationPageContentItemDao().queryBuilder().where(PublicationPageContentItemDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();
								
									application.daoSession.getContentItemMappingDao().queryBuilder().where(ContentItemMappingDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();
									
									// Content IDs are read before the Content rows are deleted,
									// because ContentItem rows are found only through them;
									// deleting Content first would leave the items orphaned.
									List<Content> publicationContents = application.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).list();
									for (Content content : publicationContents) {
										application.daoSession.getContentItemDao().queryBuilder().where(ContentItemDao.Properties.ContentID.eq(content.getContentID())).buildDelete().executeDeleteWithoutDetachingEntities();
									}
									
									// Content rows go last among the child tables, after their
									// items.
									application.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();
							
									ContentPackagePublicationDao cppDao = application.daoSession.getContentPackagePublicationDao();
									// Setting the flags and calling update keeps the publication
									// row for now; the supplements delete after the loop then
									// removes all of this package's publication rows.
									publication.setDownloaded(false);
		        					publication.setLastPage(0);
		        					cppDao.update(publication);
		        					// Clears cached entities so later reads do not see the rows
		        					// deleted above, which executeDeleteWithoutDetachingEntities
		        					// leaves in the session.
		        					application.daoSession.clear();
								} 
							};
							// If this transaction throws, the exception ends doInBackground and
							// the remaining publications and packages are left in place.
							application.daoSession.runInTx(runnable);
							

						}
					}
					 // delete xml version of publication
					 TWUtils.deleteRecursive(toRemove);
					 // delete html version of publication
					 TWUtils.deleteRecursive(htmlContentPackage);
					 // delete advertise of publication
					 TWUtils.deleteRecursive(advertiseFile);
					 // clean up html 5-to
					 File html5ToDirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(mContext, contentPackageId);
					 TWUtils.deleteRecursive(html5ToDirectory);

					//delete all supplements of this CP
                    application.daoSession.getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(cp.getContentPackageID())).buildDelete().executeDeleteWithoutDetachingEntities();

					// The downloaded flag is saved last, so a failure earlier leaves the package
					// marked downloaded and it is chosen again on a later archive run.
					cp.setContentPackageDownloaded(false);
                    application.daoSession.getContentPackageDao().update(cp);

				}
				
			} catch (TWApiException e) {
				// Stores the error and stops at the first failing package; packages already
				// processed stay deleted.
				mException = e;
				return false;
            } catch (SQLiteException ex) {
                // SQLite errors are wrapped as TWApiException with the same message.
                mException = new TWApiException(ex.getMessage());
                return false;
            }
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Cleanup runs on the UI thread whatever the result.
			super.onPostExecute(result);
            Log.e(TAG, "ArchiveHelper - onPostExecute");
				// Resets the shared list; if another archive call has stored a newer list in the
				// meantime, that list is replaced too.
				contentPackagesToDelete = new ArrayList<ContentPackage>();
            // Finishing any deletion marks the "upgrade_to_102" step done, which ends the zero-day
            // period for the "ds" app in archiveContentPackages.
            if (!TWPreferencesHelper.getBooleanValue(mContext, "upgrade_to_102")) {
                TWPreferencesHelper.saveBooleanValue(mContext, true, "upgrade_to_102");
            }   
            // Skipped for automatic runs, because archiveContentPackages has already notified the
            // listener before starting this task.
            if (listener != null && !mIsAutoArchiving) {
					listener.onArchived();

			}
		}
	}
	
	/**
	 * Like DeleteNewspapersTask, but it reads the shared list directly, skips the HTML5 folder,
	 * and deletes only the package's publication rows whose format matches the PDF download mode
	 * string.
	 */
	private class DeleteNewspapersOnlyTask extends AsyncTask<Object, Void, Boolean> {

		TWApiException mException;
		
		
		@Override
		protected void onPreExecute() {
            Log.e(TAG, "ArchiveHelper - onPreExceute");
			super.onPreExecute();
		}
			
		@Override
		protected Boolean doInBackground(Object... params) {
            // Reads the shared field when this method runs; the loop below uses that same field.
            Log.e(TAG, "ArchiveHelper - doInBackground " + contentPackagesToDelete.size());
			try {
                // Per package, publications are reset in their own transactions before the package
                // folders are deleted.
                for(final ContentPackage cp : contentPackagesToDelete) {

					//Remove xml version
					boolean nightEdition = TWAppManager.isNightEdition(mContext);
					File toRemove = ContentPackageHelper.unzipFilePathForContentPackageID(
                            (int) cp.getContentPackageID(), mContext, nightEdition);

					//Remove html version
					File htmlContentPackage = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(
                            (int) cp.getContentPackageID(),
							mContext,nightEdition);

					// remove advertisement file
					File advertiseFile = ContentPackageHelper.advertiseFilePathForContentPackageID((int) cp.getContentPackageID(), mContext);

					// Remove all publication files.
					List<ContentPackagePublication> publications = cp.getPublications();

                    final TWApplication application = (TWApplication) mContext.getApplicationContext();

					if(publications != null) {
						for(final ContentPackagePublication publication : publications) {
							File publicationDir = PublicationHelper.publicationFilePathForPublicationID((int) publication.getPublicationID(), mContext);
							 TWUtils.deleteRecursive(publicationDir);


							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									// reset publication values
									application.daoSession.getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

									application.daoSession.getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

									application.daoSession.getPublicationPageContentItemDao().queryBuilder().where(PublicationPageContentItemDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

									application.daoSession.getContentItemMappingDao().queryBuilder().where(ContentItemMappingDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

									List<Content> publicationContents = application.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).list();
									for (Content content : publicationContents) {
										application.daoSession.getContentItemDao().queryBuilder().where(ContentItemDao.Properties.ContentID.eq(content.getContentID())).buildDelete().executeDeleteWithoutDetachingEntities();
									}

									application.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

									ContentPackagePublicationDao cppDao = application.daoSession.getContentPackagePublicationDao();
									publication.setDownloaded(false);
									publication.setLastPage(0);
									cppDao.update(publication);
									application.daoSession.clear();
								}
							};
							application.daoSession.runInTx(runnable);


						}
					}
					 // delete xml version of publication
					 TWUtils.deleteRecursive(toRemove);
					 // delete html version of publication
					 TWUtils.deleteRecursive(htmlContentPackage);
					 // delete advertise of publication
					 TWUtils.deleteRecursive(advertiseFile);

					 //delete all supplements of DownloadMode Pdf
					application.daoSession.getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.PublicationTitleFormat.like(ContentPackageHelper.stringForDownloadMode(TWDownloadHelper.DownloadMode.DownloadModePDF,mContext)),ContentPackagePublicationDao.Properties.ContentPackageID.eq(cp.getContentPackageID())).buildDelete().executeDeleteWithoutDetachingEntities();

					// The flag is cleared only after every step above has succeeded for this
					// package.
					cp.setContentPackageDownloaded(false);
                    application.daoSession.getContentPackageDao().update(cp);

				}
				
			} catch (TWApiException e) {
				mException = e;
				return false;
            } catch (SQLiteException ex) {
                mException = new TWApiException(ex.getMessage());
                return false;
            }
			return true;
		}
		
		/**
		 * Same completion steps as DeleteNewspapersTask: reset the list, set the upgrade flag, and
		 * notify the listener unless the run is automatic.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
            Log.e(TAG, "ArchiveHelper - onPostExecute");
				contentPackagesToDelete = new ArrayList<ContentPackage>();
            if (!TWPreferencesHelper.getBooleanValue(mContext, "upgrade_to_102")) {
                TWPreferencesHelper.saveBooleanValue(mContext, true, "upgrade_to_102");
            }
            if (listener != null && !mIsAutoArchiving) {
					listener.onArchived();

			}
		}
	}
	
	
	 
	
	/**
	 * Started only by archiveAllContentPackages with the list of publications read at that moment.
	 * It returns nothing and has no onPostExecute, so the listener is never told when it finishes.
	 */
	private class DeleteSupplementsTask extends AsyncTask<List<ContentPackagePublication>, Void, Void> {
	
		@Override
		protected Void doInBackground(List<ContentPackagePublication>... params) {
			// Only the first varargs entry is used; the caller always passes a single list.
			List<ContentPackagePublication> con = params[0];
			try {
				// Each publication loses its content item folder and its PublicationPage rows, one
				// publication at a time, with no transaction around them.
				for(final ContentPackagePublication publication : con) {
					// remove the content items of the publication
					final TWApplication application = (TWApplication) mContext.getApplicationContext();

					// The publication ID is cast to int to build the folder path.
					File toRemove = ContentHelper.contentItemsDirectory(mContext, (int)publication.getPublicationID());					 

					TWUtils.deleteRecursive(toRemove);
					
					// Only page rows are removed here; other per-publication tables such as
					// Content are not touched by this task.
					application.daoSession.getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();
					// This delete has no where clause, so it removes every
					// ContentPackagePublication row, and it runs again on each pass of the loop.
					application.daoSession.getContentPackagePublicationDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
					
				}
			} catch (Exception ex) { 
			
				
			}
			// Any exception ends the loop and is ignored, so the remaining publications keep their
			// files and rows and the caller is not told.
			return null;
		}
	}
}
