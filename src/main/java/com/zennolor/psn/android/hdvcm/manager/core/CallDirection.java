/*
 * Fixed two-value call direction whose constants carry the text toString returns; HdvcmCallImpl
 * picks one from the native incoming flag.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

public final class CallDirection {

    private final String mStringValue;
    
    public static final CallDirection OUTGOING = new CallDirection("CallOutgoing");
    public static final CallDirection INCOMING = new CallDirection("Callincoming");
    
    private CallDirection(String type) {
        mStringValue = type;
    }

    public String toString() {
       return mStringValue;
    }

}
