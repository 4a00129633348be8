/*
 * Defines a call as the app sees it: direction, remote address, state, a copy of the current
 * parameters, camera and echo-cancellation switches, duration, audio mode and a history slot.
 * HdvcmCallImpl forwards each query to native code and turns the integer state it gets into a
 * constant with State.fromInt. Both nested enums map native integer codes to constants.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

public interface HdvcmCall {

    public enum State {
        IDLE(0, "Idle"),
        INCOMING_RECEIVED(1, "IncomingReceived"),
        OUTGOING_INIT(2, "OutgoingInit"),
        OUTGOING_PROGRESS(3, "OutgoingProgress"),
        OUTGOING_RINGING(4, "OutgoingRinging"),
        OUTGOING_EARLY_MEDIA(5, "OutgoingEarlyMedia"),
        CONNECTED(6, "Connected"),
        STREAMS_RUNNING(7, "StreamsRunning"),
        PAUSING(8, "Pausing"),
        PAUSED(9, "Paused"),
        RESUMING(10, "Resuming"),
        REFERED(11, "Refered"),
        ERROR(12, "Error"),
        CALL_END(13, "CallEnd"),
        PAUSED_BY_REMOTE(14, "PausedByRemote"),
        CALL_UPDATED_BY_REMOTE(15, "CallUpdatedByRemote"),
        CALL_INCOMING_EARLY_MEDIA(16, "CallIncomingEarlyMedia"),
        CALL_UPDATED(17, "CallUpdated"),
        CALL_RELEASED(18, "CallReleased");
        
        private final int mValue;
        private final String mStringValue;

        State(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }

        /**
         * Scans values() in order. The codes 0 to 18 each have one constant, so fromInt(6) returns
         * CONNECTED, while fromInt(19) or fromInt(-1) throws IllegalArgumentException, which
         * getState passes on to its caller.
         */
        public static State fromInt(int value) {
            final State[] states = State.values();
            for (State state : states) {
                if (state.mValue == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("state not found [" + value + "]");
        }
    }

    /**
     * Media-stream conditions reported by native code, coded 0 to 7: two device-open errors, four
     * stream condition levels, and the sub-stream switching on or off.
     */
    public enum MediastreamState {
        MIC_OPEN_ERROR(0, "Mic open error"),
        CAMERA_OPEN_ERROR(1, "Camera open error"),
        STREAM_CONDITION_LEVEL3(2, "stream condition level3"),
        STREAM_CONDITION_LEVEL2(3, "stream condition level2"),
        STREAM_CONDITION_LEVEL1(4, "stream condition level1"),
        STREAM_CONDITION_LEVEL0(5, "stream condition level0"),
        DUALSTREAM_SUB_ON(6, "SubStream ON"),
        DUALSTREAM_SUB_OFF(7, "SubStream OFF");
        
        protected final int mValue;
        private final String mStringValue;

        MediastreamState(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }

        /**
         * Same scan as State.fromInt: fromInt(5) returns STREAM_CONDITION_LEVEL0, and any code
         * outside 0 to 7 throws.
         */
        public static MediastreamState fromInt(int value) {
            final MediastreamState[] quals = MediastreamState.values();
            for (MediastreamState qual : quals) {
                if (qual.mValue == value) {
                    return qual;
                }
            }
            throw new IllegalArgumentException("value not found [" + value + "]");
        }
    }
    
    public CallDirection getDirection();

    public HdvcmAddress getRemoteAddress();

    public HdvcmCall.State getState();

    public HdvcmCallParams getCurrentParamsCopy();
    /**
    * Enables or disables video stream.
    */
    public void enableCamera(boolean value);
    
    /**
    * Returns if video stream is currently enabled or not.
    */
    public boolean cameraEnabled();

    public void enableEchoCancellation(boolean value);
    
    public int getDuration();
    
    /**
     * HdvcmCallImpl sends 0 to native code for true and 1 for false.
     */
    public void setAudioMode(boolean value);

    /**
     * HdvcmCallImpl keeps this only in a Java field.
     */
    public void setHistoryIndex(int value);

    public int getHistoryIndex();
}
