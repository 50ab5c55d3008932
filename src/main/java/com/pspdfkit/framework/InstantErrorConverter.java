/*
 * Converts errors from the native Instant layer into the public InstantException and its error
 * code, and folds OkHttp response headers into a map. The code conversion switches on the native
 * enum's ordinal, so its cases depend on the declaration order of NativeInstantErrorCode. Null,
 * UNKNOWN and every ordinal without a dedicated case map to InstantErrorCode.UNKNOWN. Ordinals 13,
 * 14 and those above 22 are also passed to PreconditionUtils.reportError.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.utilities.PreconditionUtils;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.framework.jni.NativeInstantError;
import com.pspdfkit.instant.framework.jni.NativeInstantErrorCode;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.Headers;

public class InstantErrorConverter {
    static HashMap<String, String> headersToMap(Headers headers) {
        // Header names are lowercased with Locale.US, so lookups ignore case and do not depend on
        // the device locale's casing rules. Repeated headers are joined with a comma and a space
        // in the order seen: two Accept values a and b give "a, b".
        HashMap<String, String> map = new HashMap<>();

        for(int idx = 0; idx < headers.size(); ++idx) {
            String name = headers.name(idx).toLowerCase(Locale.US);
            String value = headers.value(idx);
            if(map.containsKey(name)) {
                value = map.get(name) + ", " + value;
            }

            map.put(name, value);
        }

        return map;
    }

    public static InstantErrorCode toInstantErrorCode(NativeInstantErrorCode from) {
        // UNKNOWN returns here, so whichever switch case matches its ordinal is never reached for
        // it.
        if(from != null && from != NativeInstantErrorCode.UNKNOWN) {
            // Because matching is by ordinal, adding, removing or reordering constants in
            // NativeInstantErrorCode changes this mapping. Every case must stay in step with that
            // enum's declaration order.
            switch(from.ordinal()) {
                case 0:
                    return InstantErrorCode.UNKNOWN;
                case 1:
                    return InstantErrorCode.USER_CANCELLED;
                case 2:
                    return InstantErrorCode.AUTHENTICATION_FAILED;
                case 3:
                    return InstantErrorCode.UNKNOWN;
                case 4:
                    return InstantErrorCode.ALREADY_SYNCING;
                case 5:
                    return InstantErrorCode.REQUEST_FAILED;
                case 6:
                    return InstantErrorCode.OLD_CLIENT;
                case 7:
                    return InstantErrorCode.OLD_SERVER;
                case 8:
                    return InstantErrorCode.INVALID_REQUEST;
                case 9:
                    return InstantErrorCode.INVALID_SERVER_DATA;
                case 10:
                    return InstantErrorCode.WRITE_FAILED;
                case 11:
                    return InstantErrorCode.READ_FAILED;
                case 12:
                    return InstantErrorCode.DATABASE_ERROR;
                case 13:
                case 14:
                    // These two ordinals are passed to reportError and then mapped to UNKNOWN
                    // instead of to their own codes.
                    PreconditionUtils.reportError(new IllegalArgumentException("Android neither needs nor supports content migrations - yet."));
                    return InstantErrorCode.UNKNOWN;
                case 15:
                    return InstantErrorCode.SERVER_UUID_PENDING;
                case 16:
                    return InstantErrorCode.INVALID_JWT;
                case 17:
                    return InstantErrorCode.USER_MISMATCH;
                case 18:
                    return InstantErrorCode.ATTACHMENT_NOT_LOADED;
                case 19:
                    return InstantErrorCode.NO_SUCH_ATTACHMENT;
                case 20:
                    return InstantErrorCode.ATTACHMENT_TRANSFER_IN_PROGRESS;
                case 21:
                    return InstantErrorCode.ATTACHMENT_ALREADY_TRANSFERRED;
                case 22:
                    return InstantErrorCode.NO_SUCH_ATTACHMENT_TRANSFER;
                default:
                    // Any ordinal above 22 ends up here, is reported along with the constant's
                    // name, and falls back to UNKNOWN.
                    PreconditionUtils.reportError(new IllegalArgumentException("Not implemented conversion for NativeInstantErrorCode: " + from));
                    return InstantErrorCode.UNKNOWN;
            }
        } else {
            return InstantErrorCode.UNKNOWN;
        }
    }

    public static InstantException toInstantException(NativeInstantError from) {
        // from must not be null, because getCode is called on it directly. Only the code is
        // translated; the message and the underlying error are passed to the new exception as they
        // are.
        return new InstantException(toInstantErrorCode(from.getCode()), from.getMessage(), from.getUnderlyingError());
    }
}
