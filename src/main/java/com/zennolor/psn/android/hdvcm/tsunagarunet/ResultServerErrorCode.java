/*
 * Same shape as ResultNetworkErrorCode: a resource id plus a retry flag, constructible only inside
 * this package.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public class ResultServerErrorCode {
    public int resourceId;

    public boolean retryFlag;

    ResultServerErrorCode() {
    }
}
