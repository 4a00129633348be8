/*
 * Re-registration result returned by reregistService, adding a registration key to the status and
 * error list.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public class ResultReregistService extends ResultConfigServerWithErrors {
    public String registrationKey;
}
