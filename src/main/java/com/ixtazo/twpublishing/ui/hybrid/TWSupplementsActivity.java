/*
 * onCreate adds one TWSupplementsView per PDF supplement of the content package, each row calling
 * select with its publication. select fills the result intent, picks the result code from the
 * downloaded flag and finishes. finish is overridden so that every way out closes without an
 * animation.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.view.TWSupplementsView;

/**
 * Lists the supplements of the content package "CONTENTPACKAGE_ID". Choosing one returns result 1
 * (open it) when it is downloaded, else 2 (download it), with its id as "SelectedPublication" and
 * "OPEN_IN_ISOLATED_READER".
 */
public class TWSupplementsActivity extends Activity {

    /**
     * Chosen to differ from RESULT_OK and RESULT_CANCELED; leaving with the close button or back
     * keeps RESULT_CANCELED and returns no data.
     */
    public static final int RESULT_OPEN = 1;
    public static final int RESULT_DOWNLOAD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplements_layout);

        findViewById(R.id.btnSupplementsClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 0 when the extra is missing.
        long contentPackageId = getIntent().getLongExtra("CONTENTPACKAGE_ID", 0);
        LinearLayout list = (LinearLayout) findViewById(R.id.supplementsList);
        for (final ContentPackagePublication publication : PublicationHelper.getAllPdfSupplementsForContentPackageId(contentPackageId, this)) {
            TWSupplementsView supplementView = new TWSupplementsView(this, true);
            supplementView.setPublication(publication);
            // Each row's action holds its own publication.
            supplementView.setOnAction(new Runnable() {
                @Override
                public void run() {
                    select(publication);
                }
            });
            list.addView(supplementView);
        }
    }

    private void select(ContentPackagePublication publication) {
        Intent result = new Intent();
        result.putExtra("SelectedPublication", publication.getPublicationID());
        // The caller also learns whether the application wants the isolated reader.
        result.putExtra("OPEN_IN_ISOLATED_READER", ((TWApplication) getApplicationContext()).shouldOpenInIsolatedReader());
        // A null downloaded flag counts as not downloaded and gives RESULT_DOWNLOAD.
        setResult(Boolean.TRUE.equals(publication.getDownloaded()) ? RESULT_OPEN : RESULT_DOWNLOAD, result);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, which turns off the exit animation for every way of closing.
        overridePendingTransition(0, 0);
    }
}
