package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.utilities.ViewUtils;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AnnotationMediaController implements PooledView {
    // Annotation types for which we will try to display video.
    private static final EnumSet<AnnotationType> VIDEO_ANNOTATION_TYPES = EnumSet.of(AnnotationType.SCREEN, AnnotationType.RICHMEDIA, AnnotationType.LINK);
    private final PageView view;
    private final PdfConfiguration configuration;
    private final ActionResolver actionResolver;
    private final AnnotationHitTester2 hitTester;
    /**
     * Each key is a media state; the value is its player view, or null while the state is known
     * but no view has been added to the page yet.
     */
    private Map<MediaAnnotationState, VideoPlayerView> mediaViews = new HashMap<>();
    private GestureCallbacks gestureHandler;
    private Disposable subscription;
    private PdfDocument document;

    // Set by activate() and cleared by deactivate().
    private boolean activated = false;
    // Set once loading the media annotations has completed.
    private boolean attached = false;
    // Boolean that tells us weather we have received states.
    private boolean statesReceived = false;
    // Boolean that tells us if pending state was already applied to videos.
    private boolean initialUpdatePending = true;
    //Pending state of media views
    private List<PageInfo> pendingStates = null;
    private VideoPlayerView.PlaybackChangeListener playbackListener;

    AnnotationMediaController(PageView view, DocumentHolder documentHolder, PdfConfiguration configuration,
                              ActionResolver actionResolver, HitTestConfig hitTestConfig) {
        this.view = view;
        this.configuration = configuration;
        this.actionResolver = actionResolver;
        gestureHandler = new AnnotationTouchListener();
        hitTester = new AnnotationHitTester2(hitTestConfig);
        //We only care about link annotations
        hitTester.setAnnotationFilter(AnnotationMediaController::isLinkAnnotation);
        this.document = documentHolder;
    }

    private static boolean isLinkAnnotation(Annotation annotation) {
        return annotation instanceof LinkAnnotation;
    }

    /**
     * Cancel subscribtion if previously loaded.
     */
    private void cancelSubscription() {
        FrameworkHelpers.disposeAndRun(subscription, this::markInactive);
        subscription = null;
    }

    /**
     * Clears the flag that marks the media annotations as loaded.
     */
    private void markInactive() throws Exception {
        attached = false;
    }

    /**
     * Called when loading the media annotations has completed. Applies the pending state if the controller is active.
     */
    private void markActive() throws Exception {
        attached = true;
        if (activated) {
            applyPendingState();
        }
    }

    /**
     * Remove all media views from page view.
     */
    private void removeAllMediaViews() {
        cancelSubscription();
        for (MediaAnnotationState annotationState : mediaViews.keySet()) {
            VideoPlayerView view = mediaViews.get(annotationState);
            if (view != null) {
                view.stop();
                view.setMediaContent(null);
                mediaViews.put(annotationState, null);
                this.view.removeView(view);
            }
        }
    }

    /**
     * Apply pending state once we have all the info that we need.
     */
    private void applyPendingState() {
        // Runs only once all three preconditions hold: states were received, loading is attached,
        // and this is the first update since activation. Whichever of activate(), markActive() or
        // setPendingStates() arrives last does the work.
        if (!statesReceived || !initialUpdatePending || !attached) {
            return;
        }
        //Without pending states, start all media that should play automatically.
        if (pendingStates == null || pendingStates.isEmpty()) {
            for (MediaAnnotationState annotationState : mediaViews.keySet()) {
                if (annotationState.shouldAutoplay()) {
                    play(annotationState);
                }
            }
        } else {
            // This check is never true in this branch, since the outer condition already excluded
            // null and empty lists.
            if (pendingStates == null || pendingStates.isEmpty()) {
                return;
            }

            for (PageInfo pendingState : pendingStates) {
                for (MediaAnnotationState state : mediaViews.keySet()) {
                    Annotation annotation = state.getAnnotation();
                    // The annotation is matched by comparing its page index against getPageCount()
                    // and its object number against getPageIndex() of the pending entry, so both
                    // PageInfo fields must be filled accordingly.
                    if (annotation.getPageIndex() == pendingState.getPageCount() && annotation.getObjectNumber() == pendingState.getPageIndex()) {
                        if (pendingState.isVisible()) {
                            play(state);
                        } else {
                            pause(state);
                        }
                        // The rotation value of the matched entry is passed to seekTo() as the
                        // playback position.
                        int rotation = pendingState.getRotation();
                        VideoPlayerView view = getOrCreateMediaView(state);
                        if (view != null) {
                            view.seekTo(rotation);
                        }
                        // Clearing pendingStates makes a later setPendingStates() list the one a
                        // future activation applies; the loops keep running over the current list.
                        pendingStates = null;
                    }
                }
            }
        }
        //Add other views.
        for (MediaAnnotationState state : mediaViews.keySet()) {
            // Views for states with an activation mode are created even when nothing plays, so
            // they are visible and tappable; deferred states stay without a view.
            if (state.getActivationMode() != MediaAnnotationState.ActivationMode.NONE && !state.isMediaViewDeferred()) {
                ensureMediaView(state);
            }
        }
        //Mark state as updated.
        initialUpdatePending = false;
    }

    @Override
    public void recycle() {
        removeAllMediaViews();
        mediaViews.clear();
    }

    private static boolean isVideoAnnotation(Annotation annotation) throws Exception {
        return VIDEO_ANNOTATION_TYPES.contains(annotation.getType());
    }

    /**
     * Add annotation to video views if needed.
     *
     * @param annotation Annotation to add.
     */
    private void updateAnnotation(Annotation annotation) throws Exception {
        // Before the initial update, annotations are registered by loadAnnotationsFrom() instead;
        // afterwards, an annotation that already has a state is ignored so it is not added twice.
        if (initialUpdatePending || findStateByAnnotation(annotation) != null) {
            return;
        }
        MediaAnnotationState state = getOrCreateState(annotation);
        //If there is no state then return.
        if (state == null) {
            return;
        }
        //Play the video right away if it should play automatically.
        if (state.shouldAutoplay()) {
            play(state);
        } else if (state.getActivationMode() != MediaAnnotationState.ActivationMode.NONE) {
            //Add the media view to page view.
            getOrCreateMediaView(state);
        }
    }

    /**
     * Gets the page index from the state of the page view.
     *
     * @return Page index from the state of the page view.
     */
    public int getState() {
        return view.getState().getPageIndex();
    }

    /**
     * Hides all media views of media controller.
     */
    void deactivate() {
        // Guarded so that a second deactivate() leaves initialUpdatePending untouched.
        if (activated) {
            removeAllMediaViews();
            activated = false;
            // Re-arms applyPendingState() for the next activate().
            initialUpdatePending = true;
        }
    }

    /**
     * Activates media view of the media controller.
     */
    void activate() {
        activated = true;
        applyPendingState();
    }

    /**
     * Returns the existing media view for the state, or creates and adds a new one if video playback is
     * enabled.
     *
     * @param state The state that contains all the information how and what to load.
     */
    private VideoPlayerView getOrCreateMediaView(MediaAnnotationState state) {
        for (MediaAnnotationState annotationState : mediaViews.keySet()) {
            // Identity comparison: a state from findState() that is not registered in the map
            // never matches and gets a fresh view.
            if (annotationState == state) {
                VideoPlayerView view = mediaViews.get(annotationState);
                if (view != null) { //if we created and added the view before
                    return view;
                }
            }
        }
        //If we need to create a new view.
        VideoPlayerView mediaPlayerView = null;
        // With no document or with video playback disabled, this returns null and callers must
        // handle that.
        if (document != null && configuration.isVideoPlaybackEnabled()) {
            mediaPlayerView = new VideoPlayerView(view.getContext(), document);
            mediaPlayerView.setLayoutParams(new MediaLayoutParams.MediaLayoutConfig(state.getAnnotation().getBoundingBox(), MediaLayoutParams.MediaLayoutConfig.CoordinateSpace.PDF));
            mediaPlayerView.setOnMediaPlaybackChangeListener(playbackListener);
            mediaPlayerView.setMediaContent(state);
            // Registers the state if it was unknown, so later calls reuse this view.
            mediaViews.put(state, mediaPlayerView);
            view.addView(mediaPlayerView);
        }
        return mediaPlayerView;
    }

    /**
     * Load media views.
     *
     * @param params Load params for the curent document and page.
     */
    public void loadAnnotations(PageView.LoadParams params) {
        loadAnnotationsFrom(document, params);
    }

    /**
     * Adds the video annotations of the list to the media views if needed.
     *
     * @param annotations The list of annotations.
     */
    void showAnnotations(List<Annotation> annotations) {
        // Only SCREEN, RICHMEDIA and LINK annotations pass; updateAnnotation() then decides per
        // annotation.
        Observable.fromIterable(annotations)
                .filter(AnnotationMediaController::isVideoAnnotation)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateAnnotation);
    }

    /**
     * Sets the playback change listener on this controller and all existing media views.
     *
     * @param listener value change listener for playback state.
     */
    public void setPlaybackListener(VideoPlayerView.PlaybackChangeListener listener) {
        playbackListener = listener;
        for (VideoPlayerView mediaView : mediaViews.values()) {
            if (mediaView != null) {
                mediaView.setOnMediaPlaybackChangeListener(listener);
            }
        }
    }

    /**
     * Removes the media view if the activation mode is NONE, otherwise stops its playback.
     *
     * @param state The state that contains all information how and what to load.
     */
    public void updateMediaView(MediaAnnotationState state) {
        // With activation mode NONE the view is detached and its map entry reset to null, keeping
        // the state registered so it can be recreated.
        if (state.getActivationMode() == MediaAnnotationState.ActivationMode.NONE) {
            for (MediaAnnotationState annotationState : mediaViews.keySet()) {
                if (annotationState == state) {
                    VideoPlayerView view = mediaViews.get(state);
                    if (view != null) {
                        view.stop();
                        view.setMediaContent(null);
                        mediaViews.put(state, null);
                        this.view.removeView(view);
                        return;
                    }
                }
            }

        } else {
            // Otherwise the view is created if missing and playback is stopped.
            VideoPlayerView view = getOrCreateMediaView(state);
            if (view != null) {
                view.stop();
            }
        }
    }

    /**
     * Starts video playback for video annotation.
     *
     * @param state The state that contains all information how and what to load.
     */
    public void play(MediaAnnotationState state) {
        VideoPlayerView view = getOrCreateMediaView(state);
        if (view != null && !view.isPlaying()) {
            view.start();
        }
    }

    /**
     * Pauses video playback.
     *
     * @param state The state that represents which media view to pause.
     */
    public void pause(MediaAnnotationState state) {
        VideoPlayerView view = getOrCreateMediaView(state);
        if (view != null && view.isPlaying()) {
            view.pause();
        }
    }

    /**
     * Load media annotations for the provided page.
     *
     * @param document The document that contains the annotations.
     * @param params   The parameters that define which annotation need to be loaded.
     */
    private void loadAnnotationsFrom(PdfDocument document, PageView.LoadParams params) {
        // Earlier views and the previous load are discarded first, so states from another page do
        // not survive.
        removeAllMediaViews();
        mediaViews.clear();

        // The page count argument of 1 limits loading to the single page of these params; each
        // emitted annotation is registered without a view, and completion marks the controller
        // attached.
        subscription = document.getAnnotationProvider().getAllAnnotationsOfTypeAsync(VIDEO_ANNOTATION_TYPES, params.getPageIndex(), 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::markActive)
                .subscribe(this::getOrCreateState, AnnotationMediaController::logLoadError);
    }

    /**
     * Finds the registered state for the annotation, or creates a new one that is not registered.
     *
     * @param linkAnnotation Annotation to find the state of.
     */
    private MediaAnnotationState findState(Annotation linkAnnotation) {
        for (MediaAnnotationState state : mediaViews.keySet()) {
            if (state != null && state.getAnnotation() == linkAnnotation) {
                return state;
            }
        }
        // The fallback state is not put into the map, so it is only kept if a later
        // getOrCreateMediaView() call registers it.
        return MediaAnnotationState.fromAnnotation(linkAnnotation);
    }

    /**
     * Return existing state from a annotation if exists.
     *
     * @param annotation Annotation from state map.
     */
    private MediaAnnotationState findStateByAnnotation(Annotation annotation) {
        for (Map.Entry<MediaAnnotationState, VideoPlayerView> entry : mediaViews.entrySet()) {
            // Uses equals() on getMediaAnnotation(), unlike findState(), which compares
            // getAnnotation() by identity.
            if (entry.getKey().getMediaAnnotation().equals(annotation)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Creates a media view only if it doesn't exist and media activation type is not NONE.
     *
     * @param state The state that contains all information how and what to load.
     */
    private void ensureMediaView(MediaAnnotationState state) {
        if (state.getActivationMode() != MediaAnnotationState.ActivationMode.NONE) {
            getOrCreateMediaView(state);
        }
    }

    private static void logLoadError(Throwable e) throws Exception {
        PdfLog.e("PSPDFKit.MediaAnnotation", e, "Error while retrieving video annotations.");
    }

    /**
     * Method to set pending state to media controller.
     *
     * @param pendingStates pending state to be apllyed to media annotations. An empty list keeps the previously set pending states.
     */
    public void setPendingStates(List<PageInfo> pendingStates) {
        // Received is marked even for an empty list, so an empty call still lets autoplay proceed
        // in applyPendingState().
        this.statesReceived = true;
        //If the pending state list is not empty then set it, otherwise keep the old one.
        if (!pendingStates.isEmpty()) {
            this.pendingStates = pendingStates;
        }
        applyPendingState();
    }

    /**
     * Handle rendition action for annotation controller.
     *
     * @param renditionAction The rendition action to handle.
     */
    public void onRenditionAction(RenditionAction renditionAction) {
        if (document == null) {
            return;
        }
        renditionAction.getScreenAnnotationAsync(document)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(annotation -> handleRendition(renditionAction, annotation));
    }

    private void handleRendition(RenditionAction renditionAction, ScreenAnnotation annotation) throws Exception {
        MediaAnnotationState state = findState(annotation);
        if (state == null) {
            return;
        }
        VideoPlayerView view;
        // Dispatches on the ordinal of the rendition action type.
        switch (renditionAction.getRenditionActionType().ordinal()) {
            case 0:
                view = getOrCreateMediaView(state);
                if (view != null) {
                    if (view.isPlaying()) {
                        updateMediaView(state);
                    } else {
                        play(state);
                    }
                }
                break;
            case 1:
                updateMediaView(state);
                break;
            case 2:
                pause(state);
                break;
            case 3:
            case 4:
                play(state);
                break;
        }
    }

    /**
     * Handle rich media action for annotation controller.
     *
     * @param richMediaAction The rich media action request to handle.
     */
    public void onRichMediaAction(RichMediaExecuteAction richMediaAction) {
        if (document == null) {
            return;
        }
        richMediaAction.getRichMediaAnnotationAsync(document)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(annotation -> handleRichMedia(richMediaAction, annotation));
    }

    private void handleRichMedia(RichMediaExecuteAction richMediaAction, RichMediaAnnotation annotation) throws Exception {
        MediaAnnotationState state = findState(annotation);
        if (state == null) {
            return;
        }
        VideoPlayerView view;
        // Dispatches on the ordinal of the rich media action type.
        switch (richMediaAction.getRichMediaExecuteActionType().ordinal()) {
            case 1:
                pause(state);
                break;
            case 2:
                int currentPosition = getPosition(state) + 5000;
                view = getOrCreateMediaView(state);
                if (view != null) {
                    view.seekTo(currentPosition);
                }
                break;
            case 3:
                // No clamping is done here; a position under 5000 yields a negative seek target.
                currentPosition = getPosition(state) - 5000;
                view = getOrCreateMediaView(state);
                if (view != null) {
                    view.seekTo(currentPosition);
                }
                break;
            default:
                play(state);
                break;
        }
    }

    /**
     * Gets existing or creates new state for the annotation
     *
     * @param annotation Screen or RichMedia annotation.
     * @return the existing or newly created state for the annotation or null, if it is not appropriate for any reason
     */
    private MediaAnnotationState getOrCreateState(Annotation annotation) {
        MediaAnnotationState existingState = findStateByAnnotation(annotation);
        if (existingState != null) {
            return existingState;
        } else {
            MediaAnnotationState newState = MediaAnnotationState.fromAnnotation(annotation);
            if (newState != null) {
                mediaViews.put(newState, null);
            }
            return newState;
        }
    }

    /**
     * Gets position for the media view for the provided state.
     *
     * @param state The state that contains all information how and what to load.
     * @return Position of media playback.
     */
    public int getPosition(MediaAnnotationState state) {
        // This can create and attach a view as a side effect; it returns 0 when no view can exist.
        VideoPlayerView view = getOrCreateMediaView(state);
        if (view != null) {
            return view.getPosition();
        } else {
            return 0;
        }
    }

    GestureCallbacks getGestureHandler() {
        return gestureHandler;
    }

    boolean isTouchOnMedia(MotionEvent event) {
        boolean isTouchOnSomething = false;

        for (VideoPlayerView view1 : mediaViews.values()) {
            if (view1 != null) {
                // Once one view has taken the touch, the flag short-circuits the test, so later
                // views are not dispatched to; a view gets the event only if the point lies inside
                // it.
                if (isTouchOnSomething || ViewUtils.isPointInView(view1, event) && ViewUtils.dispatchTouchWithOffset(view1, event)) {
                    isTouchOnSomething = true;
                }
            }
        }

        return isTouchOnSomething;
    }

    private class AnnotationTouchListener extends GestureListenerBase {

        private final Matrix matrix = new Matrix();
        private boolean touchConsumed;

        @Override
        public boolean onTap(MotionEvent event) {
            // The matrix is the one filled in onDown() by getPdfToViewTransformation(); the filter
            // set in the constructor means only link annotations are found.
            Annotation annotation = hitTester.findAnnotationAt(event, matrix, true);

            // This branch is unreachable with the link-only filter, since a widget is not a
            // LinkAnnotation.
            if (annotation instanceof WidgetAnnotation) {
                final Action action = ((WidgetAnnotation) annotation).getAction();
                if (action != null) {
                    actionResolver.executeAction(action);
                    return true;
                }
            } else if (annotation != null) {
                MediaAnnotationState state = findState(annotation);
                if (state != null) {
                    play(state);
                }
            }

            return false;
        }

        @Override
        public boolean isTouchActive(MotionEvent e) {
            return touchConsumed;
        }

        @Override
        public void onDown(MotionEvent e) {
            // Marks the gesture as active only when the touch-down lands on a link annotation,
            // which lets this handler claim the following gesture.
            touchConsumed = hitTester.findAnnotationAt(e, view.getPdfToViewTransformation(matrix), true) != null;
        }
    }
}
