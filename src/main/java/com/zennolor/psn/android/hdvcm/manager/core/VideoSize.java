package com.zennolor.psn.android.hdvcm.manager.core;

/**
 * A video resolution in pixels, as the core reports it; -1 when there is none.
 */
public final class VideoSize {

    /**
     * Check for -1 before using either field as a divisor or a size.
     */
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
