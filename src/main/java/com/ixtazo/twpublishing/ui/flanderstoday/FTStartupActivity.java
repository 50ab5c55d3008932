/*
 * Startup screen showing a styled loading label and an endlessly spinning progress image. When the
 * base TWStartupActivity calls doNextStepAfterContentPackageList, it checks for the latest live
 * news. It then calls showAdvertise once that check reports it has finished.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.FTLiveNewsUpdateHelper;
import com.ixtazo.twpublishing.ui.TWStartupActivity;
import com.ixtazo.twpublishing.utils.Typefaces;

public class FTStartupActivity extends TWStartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ft_startup_layout);
        // setupViews must follow setContentView because it looks up views in this layout.
        setupViews();

    }

    @Override
    public void setupViews() {
        TextView txtStartup = (TextView)findViewById(R.id.txtStartup);
        // The label may be absent from the layout. The spinner image may not, since it is used
        // without a null check.
        if(txtStartup != null) {
            txtStartup.setTypeface(Typefaces.get(this, "fonts/Trade_Gothic_Condensed_No_18.otf"));
        }


        rotateLoadingSpinner();

    }

    @Override
    public void doNextStepAfterContentPackageList() {
        Log.e("TWStartupActivity","do next step after CP list!");


        // This inserts the live news check between the content package list step and the advert.
        checkLatestTeaserList();
    }

    private void checkLatestTeaserList() {
        FTLiveNewsUpdateHelper liveNewsUpdateHelper = new FTLiveNewsUpdateHelper(this);
        liveNewsUpdateHelper.setOnLiveNewsUpdateHelperListener(new FTLiveNewsUpdateHelper.onLiveNewsUpdateHelperListener() {
            @Override
            public void onLiveNewsCheckFinished() {
                Log.d("TWStartupActivity","onLiveNewsCheckFinished");
                showAdvertise();
            }
        });
        // The listener is set before the check starts so the finish callback has a target.
        liveNewsUpdateHelper.checkLatestLiveNews();
    }

    private void rotateLoadingSpinner() {
        // This gives a full turn about the image's centre, with pivots at half its width and
        // height. Each turn takes 1000 ms at constant speed, with no repeat limit.
        Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);

        final ImageView imgProgress = (ImageView)findViewById(R.id.imgProgressStartup);
        imgProgress.startAnimation(anim);
    }
}
