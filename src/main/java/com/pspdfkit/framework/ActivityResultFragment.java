package com.pspdfkit.framework;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * A fragment that provides a callback for
 * activity results, passes them to
 * a callback function and then
 * removes itself.
 */
public final class ActivityResultFragment extends Fragment {
    /**
     * Holds the callback for results with request code 999; when it is null the result is dropped
     * but the fragment still removes itself.
     */
    private Function3<? super Integer, ? super Integer, ? super Intent, Unit> resultCallback;
    private boolean removePending;

    /**
     * Sets the {@link Function3} callback to receive result data.
     * Params passed to the callback:
     * 1) {@link Integer} - Request code
     * 2) {@link Integer} - Result code
     * 3) {@link Intent} - Intent with result data
     *
     * @param callback Callback to receive result data.
     */
    public final void setResultCallback(Function3<? super Integer, ? super Integer, ? super Intent, Unit> callback) {
        this.resultCallback = callback;
    }

    /**
     * Only request code 999 is handled. Removal waits until the fragment is resumed, because
     * committing a transaction after state is saved can throw.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            Function3<? super Integer, ? super Integer, ? super Intent, Unit> callback = resultCallback;
            if (callback != null) {
                // The callback runs before removal, so it still sees the fragment attached.
                callback.invoke(requestCode, resultCode, data);
            }
            if (isResumed()) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (transaction != null) {
                        FragmentTransaction removeTransaction = transaction.remove(this);
                        if (removeTransaction != null) {
                            removeTransaction.commit();
                        }
                    }
                }
            } else {
                // The fragment is not resumed here, so removal is deferred to onResume.
                removePending = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (removePending) {
            // Cleared before committing so that a later resume does not try to remove the fragment
            // a second time.
            removePending = false;
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (transaction != null) {
                    FragmentTransaction removeTransaction = transaction.remove(this);
                    if (removeTransaction != null) {
                        removeTransaction.commit();
                    }
                }
            }
        }
    }
}
