// Stand-in for the Smart AdServer display SDK's SASAdStatus (the SDK is not served).
package com.smartadserver.android.library.model;

public enum SASAdStatus {
    READY,
    NOT_AVAILABLE,
    EXPIRED
}
