/*
 * Java handle on one native call. Every query passes nativePtr to a native method, then wraps or
 * converts the result. The object owns its pointer and frees it when finalized. Addresses it
 * returns don't own their pointers, while the parameter copies it returns do own theirs. Equality
 * and hashing use the pointer, so two wrappers of the same native call compare equal.
 */
package com.zennolor.psn.android.hdvcm.manager.core;

import com.zennolor.psn.android.hdvcm.manager.Log;

public final class HdvcmCallImpl implements HdvcmCall {

    protected final long nativePtr;
    /**
     * Stays -1 until setHistoryIndex is called; the value lives only on this object and is never
     * sent to native code.
     */
    private int historyIndex = -1;

    private HdvcmCallImpl(final long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    protected void finalize() throws Throwable {
        delete(nativePtr);
        super.finalize();
    }

    @Override
    public CallDirection getDirection() {
       if(isIncoming(nativePtr)){
          return CallDirection.INCOMING;
       } else {
          return CallDirection.OUTGOING;
       }
    }

    @Override
    public HdvcmAddress getRemoteAddress() {
        // A 0 pointer means there is no remote address and gives null. Otherwise the wrapper is
        // built with the constructor that leaves ownership with native code, so the wrapper never
        // frees that pointer.
        final long ptr = getRemoteAddress(nativePtr);
        if (0L != ptr) {
            return new HdvcmAddressImpl(ptr);
        } else {
            return null;
        }
    }

    @Override
    public HdvcmCall.State getState() {
        return HdvcmCall.State.fromInt(getState(nativePtr));
    }

    @Override
    public HdvcmCallParams getCurrentParamsCopy() {
        // The new params object frees this copy in its finalizer, so each call allocates a fresh
        // native copy that lives until that wrapper is collected.
        return new HdvcmCallParamsImpl(getCurrentParamsCopy(nativePtr));
    }

    @Override
    public void enableCamera(boolean enabled) {
        Log.d("sakalog: HdvcmCallImpl enableCamera() enabled="+enabled);
        enableCamera(nativePtr, enabled);
    }

    @Override
    public boolean cameraEnabled() {
        return cameraEnabled(nativePtr);
    }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (obj instanceof HdvcmCallImpl) {
         return (nativePtr == ((HdvcmCallImpl) obj).nativePtr);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 17;
      // Folds the 64-bit pointer into 32 bits. For 0x100000002, the high part 1 xor the whole
      // value gives 3 in the low int, so the result is 31*17+3 = 530.
      result = prime * result + (int) (nativePtr ^ (nativePtr >>> 32));
      return result;
   }

   @Override
   public void enableEchoCancellation(boolean value) {
      enableEchoCancellation(nativePtr, value);
   }

    private native boolean cameraEnabled(long nativePtr);

    private native void delete(long nativePtr);

    private native void enableCamera(long nativePtr, boolean value);

    private native long getCurrentParamsCopy(long nativePtr);

    private native long getRemoteAddress(long nativePtr);

    private native int getState(long nativePtr);

    private native boolean isIncoming(long nativePtr);
    
    private native void enableEchoCancellation(long nativePtr, boolean value);

    private native int getDuration(long nativePtr);

    @Override
    public int getDuration() {
        return getDuration(nativePtr);
    }
    
    private native void setAudioMode(long nativePtr, int mode);

    @Override
    public void setAudioMode(boolean state) {
        // Maps true to mode 0 and false to mode 1 before the native call.
        setAudioMode(nativePtr, ((state ? 0 : 1)));
    }

   @Override
   public String toString() {
      return "Call " + nativePtr;
   }

   @Override
   public void setHistoryIndex(int value) {
      historyIndex = value;
   }

   @Override
   public int getHistoryIndex() {
      return historyIndex;
   }
}
