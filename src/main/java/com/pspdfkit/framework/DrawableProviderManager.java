package com.pspdfkit.framework;

import com.pspdfkit.framework.utilities.ListenerSet;
import com.pspdfkit.framework.utilities.PreconditionUtils;
import com.pspdfkit.ui.drawable.PdfDrawableManager;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps a registry of drawable providers and exposes it as observable lists, either of all
 * providers or of those that apply to one page. The listener set is built with a callback that
 * pushes a new ProvidersState into a BehaviorProcessor. Each subscriber gets the latest state when
 * it subscribes and again after each change. Each state is mapped to a new list read from the
 * current providers. The mapping functions ignore the state's contents and use it only as a change
 * signal. Subscription runs on the given scheduler, which defaults to the computation scheduler.
 */
public class DrawableProviderManager implements PdfDrawableManager {
    /**
     * createDefault seeds the processor, so a new subscriber receives a first list right away,
     * before any provider has been added or removed.
     */
    private BehaviorProcessor<ProvidersState> stateProcessor = BehaviorProcessor.createDefault(new ProvidersState());
    private final ListenerSet<PdfDrawableProvider> providers = new ListenerSet<>(listenerSet -> onProvidersChanged(listenerSet));
    private Scheduler scheduler;

    /**
     * This package-private constructor lets code in this package choose the scheduler used for
     * subscribing. The public constructor uses the computation scheduler.
     */
    DrawableProviderManager(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public DrawableProviderManager() {
        this(Schedulers.computation());
    }

    private void onProvidersChanged(ListenerSet listenerSet) {
        this.stateProcessor.onNext(new ProvidersState());
    }

    @Override
    public void addDrawableProvider(PdfDrawableProvider drawableProvider) {
        PreconditionUtils.requireArgumentNotNull(drawableProvider, "drawableProvider");
        providers.add(drawableProvider);
    }

    @Override
    public void removeDrawableProvider(PdfDrawableProvider drawableProvider) {
        PreconditionUtils.requireArgumentNotNull(drawableProvider, "drawableProvider");
        providers.remove(drawableProvider);
    }

    private Function<ProvidersState, List<PdfDrawableProvider>> allProvidersMapper() {
        return DrawableProviderManager.this::loadAllProviders;
    }

    private Function<ProvidersState, List<PdfDrawableProvider>> pageProvidersMapper(int pageIndex) {
        return (state) -> loadProvidersForPage(pageIndex, state);
    }

    /**
     * subscribeOn only moves the subscription and the first replayed list onto the scheduler.
     * Lists for later changes are built on the thread that added or removed the provider, because
     * the processor emits onNext on the caller's thread.
     */
    public Observable<List<PdfDrawableProvider>> getProvidersForPage(int pageIndex) {
        return stateProcessor.toObservable()
                .map(pageProvidersMapper(pageIndex))
                .subscribeOn(scheduler);
    }

    public Observable<List<PdfDrawableProvider>> getProviders() {
        return stateProcessor.toObservable()
                .map(allProvidersMapper())
                .subscribeOn(scheduler);
    }

    private List<PdfDrawableProvider> loadAllProviders(ProvidersState state) throws Exception {
        // Copying into a new ArrayList gives each emission a snapshot that later add or remove
        // calls do not change.
        return new ArrayList<>(providers.getListeners());
    }

    private List<PdfDrawableProvider> loadProvidersForPage(int pageIndex, ProvidersState state) throws Exception {
        List<PdfDrawableProvider> filtered = new ArrayList<>();
        for (PdfDrawableProvider provider : providers) {
            // NO_FILTERED_PAGES means the provider is used on every page.
            Set<Integer> filteredPages = provider.getFilteredPages();
            // The identity comparison only matches providers that return the shared
            // NO_FILTERED_PAGES instance. Any other set is checked for this page index, so an
            // empty set matches no page.
            if (filteredPages == PdfDrawableProvider.NO_FILTERED_PAGES || filteredPages.contains(pageIndex)) {
                filtered.add(provider);
            }
        }
        return filtered;
    }
}
