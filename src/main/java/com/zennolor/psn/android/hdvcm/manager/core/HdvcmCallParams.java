package com.zennolor.psn.android.hdvcm.manager.core;

/**
 * Per-call media settings and live statistics read from native code.
 */
public interface HdvcmCallParams {
   
    /**
     * The codes 0 to 2 come from native code; NOT_READY is reported before the call starts.
     */
    public enum PacketStatus {
        NOT_READY(0, "NotReady"),
        BAD(1, "Bad"),
        GOOD(2, "Good");
        
        private final int mValue;
        private final String mStringValue;

        PacketStatus(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }

        /**
         * An unknown code throws IllegalArgumentException.
         */
        public static PacketStatus fromInt(int value) {
            final PacketStatus[] states = PacketStatus.values();
            for (PacketStatus state : states) {
                if (state.mValue == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("state not found [" + value + "]");
        }
    }

    public boolean getVideoEnabled();

    public void setVideoEnabled(boolean videoEnabled);

    public HdvcmCore.MediaEncryption getMediaEncryption();

    // If call has not been started, return value is -1.0
    public float getDownloadFps();

    // If call has not been started, return value is -1.0
    public float getDownloadFpsSub();

    // If call has not been started, return value is -1.0
    public float getUploadFps();

    // If call has not been started, return 0.
    public int getBandwidth();

    // If call has not been started, return 0.
    public int getDownloadBandwidth();

    // If call has not been started, return 0.
    public int getUploadBandwidth();

    // If call has not been started, return null.
    public String getTerminatedName();

    // If call has not been started, return NotReady.
    public PacketStatus getPacketStatus(); 
    
    // If call has not been started, return -1.
    public float getPacketLostRatio();
}
