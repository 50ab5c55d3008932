/*
 * Checks the order in which TWUtils picks an error message. The server's own message comes first,
 * then the no-internet string when there is no active network, and otherwise null, which leaves
 * the choice to the caller.
 */
package com.ixtazo.twpublishing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TWUtilsTest {

    @Test
    public void errorMessageIsTheServersOwnThenNoInternetThenLeftToTheCaller() {
        Context context = RuntimeEnvironment.getApplication();
        // The second argument is the server's message for the user; plain carries none.
        TWApiException refused = new TWApiException("refused", "Your subscription has ended.");
        TWApiException plain = new TWApiException("500 failed");

        assertEquals("Your subscription has ended.", TWUtils.getErrorMessageForException(refused, context));
        assertNull(TWUtils.getErrorMessageForException(plain, context));

        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.no_internet), TWUtils.getErrorMessageForException(plain, context));
        // Even offline, a server message still wins.
        assertEquals("Your subscription has ended.", TWUtils.getErrorMessageForException(refused, context));
    }
}
