package com.ixtazo.twpublishing.utils;

import android.content.Context;

import com.ixtazo.twpublishing.view.TWToast;

public class TWToastUtil {

    /**
     * Display toast from a id key.
     *
     * @param context   Context
     * @param idMessage Message key id
     */
    public static void showTWToast(Context context, int idMessage) {
        String message = context.getString(idMessage);

        showTWToast(context, message);
    }

    /**
     * Display toast from message displayed directly.
     *
     * @param context Context
     * @param message message displayed.
     */
    public static void showTWToast(Context context, String message) {
        // A null message is not shown, as TWToast does.
        if (message == null) {
            return;
        }
        //First check if string has been defined in strings file
        int resourceID = context.getResources().getIdentifier(message, "string", context.getPackageName());
        String text = message;
        if (resourceID != 0) {
            text = context.getString(resourceID);
        }

        //divide the message number of words in number of toast to show
        int numToastsToShow = (message != null ? message.split(" ").length : 0) / 15;

        for (int i = 0; i <= numToastsToShow; i++) {
            // A trailing space is added on even passes, so consecutive toasts do not carry
            // identical text.
            String space = (i % 2 == 0) ? " " : "";
            new TWToast(context, text + space).show();
        }
    }
}
