/*
 * Base for config-server call results: result holds one of the status codes below, with 0 meaning
 * success and 1 to 8 naming the kind of failure.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public abstract class ResultConfigServer {
    public static final int RESULT_OK = 0;

    public static final int RESULT_ERROR_PARAM = 1;

    public static final int RESULT_ERROR_FATAL = 2;

    public static final int RESULT_ERROR_NETWORK = 3;

    public static final int RESULT_ERROR_TIMEOUT = 4;

    public static final int RESULT_ERROR_HTTPSTATUS = 5;

    public static final int RESULT_ERROR_VALUE = 6;

    public static final int RESULT_ERROR_REGKEY_NOT_FOUND = 7;

    public static final int RESULT_ERROR_SSLPEERUNVERIFIED = 8;

    /**
     * Defaults to 0, which is RESULT_OK, until a caller sets it.
     */
    public int result;
}
