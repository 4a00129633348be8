/*
 * Two user statuses, each pairing an integer code with a display string. fromCode maps a code back
 * by linear search and throws IllegalArgumentException for an unknown code such as 2.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

public enum UserStatus {

    NONE(0, "None"),
    BUSY(1, "Busy");

    protected final int mValue;

    private final String mStringValue;

    private UserStatus(int mValue, String mStrValue) {

        this.mValue = mValue;
        mStringValue = mStrValue;
    }

    public static UserStatus fromCode(int val) {

        for (UserStatus s : values()) {
            if (s.mValue == val) {
                return s;
            }
        }
        throw new IllegalArgumentException("state not found [" + val + "]");
    }
}
