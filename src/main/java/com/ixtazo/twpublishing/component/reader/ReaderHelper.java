package com.ixtazo.twpublishing.component.reader;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.PointF;
import android.util.Log;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageContent;

import java.util.List;

public class ReaderHelper {

    private static final String TAG = ReaderHelper.class.getSimpleName();
    private static  ReaderHelper sInstance;

    private Context mContext;

    public ReaderHelper(Context context) {
        mContext = context;
    }

    /**
     * The instance is never stored, so each call builds a new helper bound to the given context.
     */
    public static synchronized ReaderHelper getInstance(Context contex){
        if(sInstance!=null)
            return sInstance;

        return new ReaderHelper(contex);
    }

    /**
     * Checks if there's any article at the clicked coordinate
     * @param coordinate - the cliked coordinate (x, y) from android screen
     * @param realCoordinate - the real coordinate info (x, y) for the loaded page from TW Application
     * @param page - the info about the clicked page
     * @return null or article
     */
    public PublicationPageContent getArticleAtCoordinates( PointF coordinate, PointF
            realCoordinate, PublicationPage page) {

        //get newspaper original size in points (pt)
        int newsPaperWidth = TWAppManager.getNewspaperWidth(mContext);
        int newsPaperHeight = TWAppManager.getNewspaperHeight(mContext);

        //convert screen coordinates (px) to newspaper points (pt)
        double xToSearch = coordinate.x * (newsPaperWidth / realCoordinate.x);
        // Y is flipped because page content rectangles measure from the bottom edge while screen y
        // grows downward.
        double yToSearch = newsPaperHeight - (coordinate.y * ((float) newsPaperHeight / realCoordinate.y));

        Log.e(TAG, "newspaperWidth " + newsPaperWidth + " rescaledX " + xToSearch);
        Log.e(TAG, "newspaperHeight " + newsPaperHeight + " rescaledY " + yToSearch);


        TWApplication application = ((TWApplication) mContext.getApplicationContext());

        // Strict inequalities mean a tap exactly on a rectangle edge finds no article.
        String query = "WHERE PUBLICATION_ID = "
                + page.getPublicationID()
                + " AND PUBLICATION_PAGE_ID = "
                + page.getPublicationPageID()
                + " AND START_X < " + xToSearch
                + " AND START_Y < " + yToSearch
                + " AND " + xToSearch + " < (START_X + WIDTH)"
                + " AND " + yToSearch + " < (START_Y + HEIGHT)";

        try {

            List<PublicationPageContent> articles = application.daoSession
                    .getPublicationPageContentDao()
                    .queryRaw(query, null);

            Log.e(TAG, "articles found for coordinates --> " + articles.size());

            for (PublicationPageContent a : articles) {
                Log.d(TAG, "x " + a.getStartX() + " y " + a.getStartY() + " width " +
                        a.getWidth() + " height " + a
                        .getHeight());
            }

            // If two articles match, return the one with the smaller width
            if ((articles != null) && (articles.size() > 0)) {
                // When exactly two rectangles overlap the tap, the narrower one is treated as the
                // more specific article; with three or more, the first row wins.
                if (articles.size() == 2) {
                    PublicationPageContent articleA = articles.get(0);
                    PublicationPageContent articleB = articles.get(1);
                    if (articleA.getWidth() > articleB.getWidth()) {
                        return articleB;
                    } else {
                        return articleA;
                    }
                } else {
                    return (PublicationPageContent) articles.get(0);
                }
            }


        } catch (SQLiteException e) {
            // The exception object is created for its constructor's side effects only; the method
            // then falls through to null.
            new TWApiException(e.getMessage(), true);
        }


        return null;
    }

    public void showNoArticleFoundImage() {

    }



}
