/*
 * Marker interface with no members, implemented by PayloadTypeImpl.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

public interface PayloadType {
}
