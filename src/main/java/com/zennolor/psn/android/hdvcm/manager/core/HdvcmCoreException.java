/*
 * Checked exception the core layer throws for rejected input or a failed native allocation, as
 * HdvcmAuthInfoImpl does; the four constructors mirror the message and cause forms of Exception.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

@SuppressWarnings("serial")
public class HdvcmCoreException extends Exception {

    public HdvcmCoreException() {
    }

    public HdvcmCoreException(String detailMessage) {
        super(detailMessage);
    }

    public HdvcmCoreException(Throwable throwable) {
        super(throwable);
    }

    public HdvcmCoreException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
