/*
 * Pairs a string resource id with a retry flag; the package-private constructor limits creation to
 * this package.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public class ResultNetworkErrorCode {
    public int resourceId;

    public boolean retryFlag;

    ResultNetworkErrorCode() {
    }
}
