/*
 * Time extension result that also returns a registration key, which is null until set.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public class ResultRegistTimeExtention extends ResultConfigServerWithErrors {
    public String registrationKey;
}
