/*
 * Wraps a natively built credential record. The constructor rejects an empty user name, then asks
 * native code to build the record and throws if it returns 0. The finalizer frees it, so each
 * instance owns its pointer.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

import android.text.TextUtils;

public final class HdvcmAuthInfoImpl implements HdvcmAuthInfo {

    protected final long nativePtr;

    protected HdvcmAuthInfoImpl(final String username, final String password) throws HdvcmCoreException {
        if (TextUtils.isEmpty(username)) {
            throw new HdvcmCoreException("bad authinfo: username");
        }
        nativePtr = newHdvcmAuthInfo(username, password);
        if (0L == nativePtr) {
            throw new HdvcmCoreException("bad authinfo");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        delete(nativePtr);
        super.finalize();
    }

    private native long newHdvcmAuthInfo(String username, String password);
    private native void delete(long nativePtr);
}
