/*
 * Immutable PayloadType holding one native pointer; only same-package code can construct it.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

public final class PayloadTypeImpl implements PayloadType {

    protected final long nativePtr;

    protected PayloadTypeImpl(long nativePtr) {

        this.nativePtr = nativePtr;
    }
}
