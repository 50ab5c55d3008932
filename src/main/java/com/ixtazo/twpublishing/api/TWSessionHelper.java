/*
 * Handles two separate jobs. openNewSession runs TWSessionHelperParser.openNewSession on an
 * AsyncTask and reports to the listener. insertToHomePublications runs synchronously on the
 * calling thread and inserts a "hometo" publication row for front-list ids kept in preferences
 * under keys suffixed with the current download token. If a row with the same cpId and pbId
 * already exists, it is replaced only when its stored timestamp differs from the preferences date.
 * Replacing deletes the old row and its unzipped folders first. Rows go through the DAO session
 * held by TWApplication.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.parser.TWSessionHelperParser;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.util.Date;

public class TWSessionHelper {
    private static final String TAG = "TWSessionHelper";

    private final Context mContext;
    private onSessionHelperListener listener;

    public TWSessionHelper(Context context) {
        this.mContext = context;
    }

    public void setOnSessionHelperListener(onSessionHelperListener listener) {
        this.listener = listener;
    }

    public void openNewSession(){
        new OpenNewSessionTask().execute();
    }

    public void insertToHomePublications() {
		String downloadToken = TWPreferencesHelper.getDownloadToken(mContext);
		// Keys include the download token, so each token has its own front list; token "abc" reads
		// "FrontListCPIDForDTokenabc".
		String cpIdKey = "FrontListCPIDForDToken"+downloadToken;
		int cpId = TWPreferencesHelper.getIntvalue(mContext, cpIdKey);
		String pbIdKey = "FrontListPBIDForDToken"+downloadToken;
		int pbId = TWPreferencesHelper.getIntvalue(mContext, pbIdKey);
		
		String pbDateKey = "FrontListPBDateForDToken"+downloadToken;
		// The stored long is used as epoch milliseconds and later compared with the row's
		// timestamp string.
		Date pbDate = new Date(TWPreferencesHelper.getLongvalue(mContext, pbDateKey));
		
		// Zero counts as absent for both ids, and both must be non-zero for an insert.
		if(cpId != 0 && pbId != 0){
			insertTOPublicationWithPublicationID(pbId, cpId, pbDate);
		}
	}
    
    private void insertTOPublicationWithPublicationID(int publicationID, int contentPackageID, Date publicationDate) {
		ContentPackagePublicationDao contentPackagePublicationDao = 
				((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackagePublicationDao();

		// clear old publication
		ContentPackagePublication cpp = contentPackagePublicationDao.queryBuilder().where(
				ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageID),  
				ContentPackagePublicationDao.Properties.PublicationID.eq(publicationID)).unique();

		if(cpp != null) {
			// The timestamp is kept as a string of epoch milliseconds (see setTimestamp below) and
			// is parsed back to a long. A non-numeric string throws NumberFormatException here.
			long ts = Long.valueOf(cpp.getTimestamp());
			Date ppDate = new Date(ts);

			// Only when the publication date differs
			if(publicationDate == null || (ppDate.compareTo(publicationDate) != 0)) { 
				cpp.delete();
				// Both unzipped folders of the package are removed, so no files of the replaced
				// publication remain under those paths.
				File contentPackageFilesPath = ContentPackageHelper.unzipFilePathForContentPackageID(contentPackageID, mContext, false);
				File htmlContentPackageFilesPath = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(contentPackageID, mContext, false);
				try {
					TWUtils.deleteRecursive(contentPackageFilesPath);
					TWUtils.deleteRecursive(htmlContentPackageFilesPath);
				} catch (TWApiException e) {
					e.printStackTrace();
				}

			} else {
				return;
			}
		}

		ContentPackagePublication tContentPackagePublication;
		try {
			tContentPackagePublication = new ContentPackagePublication();
			tContentPackagePublication.setContentPackageID(contentPackageID);
			// The new row starts not downloaded at page 0. Its timestamp is the date as a string,
			// so the next call can compare against it.
			tContentPackagePublication.setDownloaded(false);
			tContentPackagePublication.setLastPage(0);
			tContentPackagePublication.setPublicationID(publicationID);
			tContentPackagePublication.setTimestamp(String.valueOf(publicationDate.getTime()));
			tContentPackagePublication.setPublicationTitleFormat("hometo");
			tContentPackagePublication.setPublicationName("hometo");
			tContentPackagePublication.setPublicationType("hometo");
			contentPackagePublicationDao.insert(tContentPackagePublication);
		} catch (Exception e) {
			new TWApiException(e.getMessage());
		}
	}
    
    public static abstract class onSessionHelperListener {

        public abstract void onOpenNewSessionFinished();

        public abstract void onApiException(TWApiException apiException);
    }

    /**
     * The result is false when the parser throws. A false result without an exception also goes to
     * onApiException, which then gets null.
     */
    private class OpenNewSessionTask extends AsyncTask<Void, Void, Boolean> {

        TWApiException mException;

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                return new TWSessionHelperParser(mContext).openNewSession();
            } catch (TWApiException e) {
                mException = e;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && mException == null) {
                listener.onOpenNewSessionFinished();
            } else {
                listener.onApiException(mException);
            }
        }
    }
}
