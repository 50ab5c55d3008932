/*
 * Shows a toast with a null message through both TWToastUtil.showTWToast and TWToast, and expects
 * no toast at all.
 */
package com.ixtazo.twpublishing.view;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtazo.twpublishing.utils.TWToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TWToastTest {

    @Test
    public void aFailureWithoutMessageShowsNoToast() {
        Context context = RuntimeEnvironment.getApplication();
        // a download failure whose exception carries no message, as the readers pass it on
        TWToastUtil.showTWToast(context, (String) null);
        new TWToast(context, (String) null).show();
        // Runs posted work, so a toast shown through the main looper would be seen here.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowToast.getLatestToast());
    }
}
