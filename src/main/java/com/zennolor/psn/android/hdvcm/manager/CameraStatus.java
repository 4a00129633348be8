/*
 * A fixed set of camera status constants; each registers itself in a shared static list as it is
 * built, so fromInt can map an integer back to a constant and toString returns its text label.
 */
package com.zennolor.psn.android.hdvcm.manager;

import java.util.Vector;

public final class CameraStatus {
	/**
	 * Declared before the constants because static fields initialize in text order, and each
	 * constant's constructor adds itself to this list.
	 */
	private static Vector<CameraStatus> sValues = new Vector<CameraStatus>();
	public static final CameraStatus NONE = new CameraStatus(0, "none");
	public static final CameraStatus FRONT_FACING = new CameraStatus(1, "front-facing");
	public static final CameraStatus BACK_FACING = new CameraStatus(1, "back-facing");
	public static final CameraStatus ALL = new CameraStatus(1, "all");

	protected final int mValue;
	private final String mStringValue;

	private CameraStatus(int aValue, String stringValue) {
		mValue = aValue;
		sValues.addElement(this);
		mStringValue = stringValue;
	}

	public static CameraStatus fromInt(int aValue) {
		// Scans in registration order and returns the first match, so when constants share a value
		// the earliest declared one is returned; a value with no match throws.
		for (int x = 0, size = sValues.size(); x < size; ++x) {
			CameraStatus lCameraStatus = sValues.elementAt(x);
			if (lCameraStatus.mValue == aValue) {
				return lCameraStatus;
			}
		}
		throw new IllegalArgumentException("state not found [" + aValue + "]");
	}

	@Override
	public String toString() {
		return mStringValue;
	}
}
