/*
 * Marker type with no members; HdvcmCore.addAuthInfo accepts it and HdvcmAuthInfoImpl implements
 * it.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

public interface HdvcmAuthInfo {

}
