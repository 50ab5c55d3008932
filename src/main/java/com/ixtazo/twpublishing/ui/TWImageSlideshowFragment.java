/*
 * Shows a slideshow of front images from the database by fading between two image views.
 * startAnimation loads the items with content type image/front and, when any exist, builds a
 * DissolveTransition that fills both views and starts a chain of fade steps 100 ms later. Each
 * finished fade loads a new random image into the view not being shown and starts the next fade.
 * mAnimationStarted gates both the start and every step, and stopAnimation clears it and cancels
 * the animations.
 */
package com.ixtazo.twpublishing.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentItemDao;
import com.ixtazo.twpublishing.helper.HomeImagesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TWImageSlideshowFragment extends Fragment {
    private final static String TAG = "TWImageSlideshowFragment";
    private Handler handler;
    /**
     * Used as both the start offset and the duration of each fade, so one step takes 6000 ms.
     */
    private final int TIME_PER_SLIDE = 3000;
    // image views for current image and next image
    private ImageView leftSlide, rightSlide;
    private DissolveTransition animation;
    private final boolean playingSlides = true;
    public List<ContentItem> frontlistImages;
    /**
     * True between a successful startAnimation and stopAnimation; every slide step checks it, so
     * the chain ends once it is cleared.
     */
    private boolean mAnimationStarted;

    public static TWImageSlideshowFragment newInstance() {
        return new TWImageSlideshowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_imageslideshow_layout, null);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        leftSlide = (ImageView) view.findViewById(R.id.slide0);
        rightSlide = (ImageView) view.findViewById(R.id.slide1);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The views are dropped here; the slide code checks them for null before use.
        animation = null;

        leftSlide = null;
        rightSlide = null;
        super.onDestroy();
    }


    /**
     * Does nothing if already running, if detached, or if no front images exist. In the last case
     * mAnimationStarted stays false, so a later call tries again.
     */
    public void startAnimation() {
        if (mAnimationStarted == true)
            return;

        if (getActivity() != null) {
            TWApplication twApplication = (TWApplication) getActivity().getApplicationContext();
            frontlistImages = twApplication.daoSession.getContentItemDao().queryBuilder().where(ContentItemDao.Properties.ContentType.eq("image/front")).list();

            if (frontlistImages.size() > 0) {
                animation = new DissolveTransition();
                handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        // If stopAnimation ran during the 100 ms delay, animation is null and the
                        // chain never starts.
                        if (animation != null)
                            animation.nextSlide();
                    }
                };
                handler.postDelayed(runnable, 100);
                mAnimationStarted = true;
            }
        }
    }

    public void stopAnimation() {
        // The already posted first step still runs but finds animation null.
        handler = null;
        if (leftSlide != null)
            leftSlide.clearAnimation();

        if (rightSlide != null)
            rightSlide.clearAnimation();

        if (animation != null) {
            animation.stopAllAnimations();
            animation = null;
        }

        mAnimationStarted = false;
    }

    /**
     * Only rightSlide is faded; leftSlide stays still. Each new image goes into whichever view the
     * current fade leaves out of sight.
     */
    private class DissolveTransition {

        private final ArrayList<Animation> animationList;
        private int count = 0;
        private Bitmap currentImage = null;
        /**
         * Index in frontlistImages of the last image picked, or -1 before the first pick.
         */
        int current = -1;
        private final Random rnd;

        private Bitmap nextImage = null;

        public DissolveTransition() {
            rnd = new Random(System.currentTimeMillis());
            animationList = new ArrayList<>();

            // the first two images
            currentImage = getNextImage();
            if (currentImage != null && !currentImage.isRecycled())
                leftSlide.setImageBitmap(currentImage);

            nextImage = getNextImage();
            if (nextImage != null && !nextImage.isRecycled())
                rightSlide.setImageBitmap(nextImage);
            // Starting at 1 makes the first step a fade-in of rightSlide; after that, odd steps
            // fade it in and even steps fade it out.
            count = 1;
        }

        public void stopAllAnimations() {
            // animationList holds every fade started since creation, so all of them are cancelled,
            // including finished ones.
            for (int index = 0; index < animationList.size(); index++) {
                Animation animation = animationList.get(index);
                animation.cancel();
            }
        }

        /**
         * Returns null when detached, when the index or file lookup throws, when the file is
         * missing, or when decoding runs out of memory; callers skip null images.
         */
        private Bitmap getImage(int nr) {
            if (getActivity() == null)
                return null;

            try {
                File homeImage = HomeImagesHelper.frontListImageForContentItemId((int) frontlistImages.get(nr).getContentItemId(), getActivity());
                if (homeImage != null && homeImage.exists()) {
                    try {
                        return BitmapFactory.decodeFile(homeImage.getAbsolutePath());
                    } catch (OutOfMemoryError exc) {
                        exc.printStackTrace();
                    }

                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            return null;
        }

        private void nextSlide() {
            if (playingSlides == false) {
                // slides are not played automatically
                return;
            }

            if (!mAnimationStarted)
                return;

            // fade in on odd counts, fade out on even counts
            AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1f);

            if (count % 2 == 0)
                fadeAnimation = new AlphaAnimation(1f, 0f);

            // With a 3000 ms offset and a 3000 ms duration, each image stays still for three
            // seconds and then fades for three.
            fadeAnimation.setStartOffset(TIME_PER_SLIDE);

            fadeAnimation.setDuration(TIME_PER_SLIDE);

            fadeAnimation.setFillAfter(true);

            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!mAnimationStarted)
                        return;

                    // parent activity may have been destroyed
                    nextImage = getNextImage();

                    // switch images
                    if (nextImage != null) {
                        // Trace: count 1 fades rightSlide in, so the new image goes to leftSlide;
                        // count 2 fades it out, so rightSlide gets the next image while
                        // transparent.
                        ImageView nextLayer = (count % 2 == 0) ? rightSlide : leftSlide;

                        if (nextImage != null && !nextImage.isRecycled() && nextLayer != null)
                            nextLayer.setImageBitmap(nextImage);
                    }

                    count++;

                    // Recursion through the listener keeps the chain going until mAnimationStarted
                    // is cleared.
                    nextSlide();
                }
            });

            if (rightSlide != null)
                rightSlide.startAnimation(fadeAnimation);
            if (nextImage != null) currentImage = nextImage;

            animationList.add(fadeAnimation);
        }

        /**
         * Picks a random index different from the previous pick whenever there are at least two
         * images; with one image it always returns index 0. On the first call current takes the
         * first draw and the loop redraws, so with 3 images a first draw of 1 gives 0 or 2.
         * startAnimation builds the transition only for a non-empty list, so nextInt never gets 0.
         */
        public Bitmap getNextImage() {
            int nr = rnd.nextInt(frontlistImages.size());

            if (current < 0)
                current = nr;

            while (nr == current && frontlistImages.size() > 1) {
                nr = rnd.nextInt(frontlistImages.size());
            }

            current = nr;
            return getImage(nr);
        }
    }
}
