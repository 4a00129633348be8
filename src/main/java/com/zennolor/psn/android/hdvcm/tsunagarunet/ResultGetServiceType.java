/*
 * Result of asking which service applies: serviceType is one of the four codes below, from 1 for
 * new registration to 4 for in use, and the other fields carry the key, paying state and terminal
 * number.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public class ResultGetServiceType extends ResultConfigServerWithErrors {
    public static final int SERVICE_NEWREGISTRATION = 1;

    public static final int SERVICE_TIMEEXTENTION = 2;

    public static final int SERVICE_REREGISTRATION = 3;

    public static final int SERVICE_USING = 4;

    public int serviceType;

    public String registrationKey;

    public boolean payingFlag;

    public String terminalNumber;
}
