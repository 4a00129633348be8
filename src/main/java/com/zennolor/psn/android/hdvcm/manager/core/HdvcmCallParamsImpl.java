/*
 * Wraps a native call-parameter record and reads or changes it through one native method per
 * interface method. The constructor is public and accepts any pointer, and the finalizer deletes
 * that pointer. So each record must be wrapped by exactly one instance, as
 * HdvcmCallImpl.getCurrentParamsCopy does with a fresh copy.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

public final class HdvcmCallParamsImpl implements HdvcmCallParams {

    protected final long nativePtr;

    /**
     * create the params for Call update (eg modifying video)
     */
    public HdvcmCallParamsImpl(final long nativePtr) {
        this.nativePtr = nativePtr;
    }

    /**
     * Runs only when the object is collected, so the native record stays allocated for as long as
     * any reference to this wrapper is held.
     */
    @Override
    protected void finalize() throws Throwable {
        delete(nativePtr);
        super.finalize();
    }

   @Override
   public boolean getVideoEnabled() {
      return getVideoEnabled(nativePtr);
   }

    @Override
    public void setVideoEnabled(final boolean videoEnabled) {
        enableVideo(nativePtr, videoEnabled);
    }

    @Override
    public HdvcmCore.MediaEncryption getMediaEncryption() {
        // Converts the native code with MediaEncryption.fromInt: 0 gives NONE, 1 gives SRTP, and
        // any other value throws IllegalArgumentException.
        return HdvcmCore.MediaEncryption.fromInt(getMediaEncryption(nativePtr));
    }

    @Override
    public float getDownloadFps() {
        return getDownloadFps(nativePtr);
    }

    @Override
    public float getDownloadFpsSub() {
        return getDownloadFpsSub(nativePtr);
    }

    @Override
    public float getUploadFps() {
        return getUploadFps(nativePtr);
    }

    @Override
    public int getBandwidth() {
        return getBandwidth(nativePtr);
    }

    @Override
    public int getDownloadBandwidth() {
        return getDownloadBandwidth(nativePtr);
    }

    @Override
    public int getUploadBandwidth() {
        return getUploadBandwidth(nativePtr);
    }

    @Override
    public String getTerminatedName() {
        return getTerminatedName(nativePtr);
    }

    @Override
    public PacketStatus getPacketStatus() {
        // PacketStatus.fromInt maps 0 to NOT_READY, 1 to BAD and 2 to GOOD; any other code throws.
        return PacketStatus.fromInt(getPacketStatus(nativePtr));
    }

    @Override
    public float getPacketLostRatio() {
        return getPacketLostRatio(nativePtr);
    }

    private native void enableVideo(long nativePtr, boolean enable);
    private native void delete(long nativePtr);
    private native float getDownloadFps(long nativePtr);
    private native float getDownloadFpsSub(long nativePtr);
    private native int getMediaEncryption(long nativePtr);
    private native float getUploadFps(long nativePtr);
    private native int getBandwidth(long nativePtr);
    private native int getDownloadBandwidth(long nativePtr);
    private native int getUploadBandwidth(long nativePtr);

    private native String getTerminatedName(long nativePtr);
    private native int getPacketStatus(long nativePtr);
    private native float getPacketLostRatio(long nativePtr);
    private native boolean getVideoEnabled(long nativePtr);
}
