package com.zennolor.psn.android.hdvcm.manager.core;

/**
 * Wraps a native address pointer. Only an instance built with ownPtr true frees the pointer when
 * it is finalized.
 */
public final class HdvcmAddressImpl implements HdvcmAddress {

    protected final long nativePtr;
    private boolean ownPtr;

    /**
     * this HdvcmAddressImpl does not own the nativePtr
     */
    protected HdvcmAddressImpl(final long nativePtr) {
        this.ownPtr = false;
        this.nativePtr = nativePtr;
    }

    /**
     * @param ownPtr set ownPtr to true if this HdvcmAddressImpl is responsible to delete nativePtr, set to false otherwise.
     */
    protected HdvcmAddressImpl(final long nativePtr, final boolean ownPtr) {
        this.ownPtr = ownPtr;
        this.nativePtr = nativePtr;
    }

    /**
     * Deletes only when owned, so a borrowed pointer is never freed twice. The pointer is not
     * zeroed afterwards, so the object must not be used after finalization.
     */
    @Override
   protected void finalize() throws Throwable {
      if (ownPtr) {
         delete(nativePtr);
      }
      super.finalize();
   }

    /***
     * return the quoted display name or user name if display name is null or empty
     */
   @Override
   public String getDisplayName() {
      return getDisplayName(nativePtr);
   }

   /***
    * return the user name (not quoted)
    */
   @Override
   public String getUserName() {
      return getUserName(nativePtr);
   }

   /***
    * return the valid uri (including quoted display name, valid)
    */
   @Override
   public String toString() {
      return toString(nativePtr);
   }

   @Override
   public void setDisplayName(String str) {
      setDisplayName(nativePtr, str);
   }

   @Override
   public String asStringUriOnly() {
      return toUri(nativePtr);
   }

   private native long newHdvcmAddressImpl(String userName, String displayName);
   private native void delete(long nativePtr);
   private native String getDisplayName(long nativePtr);
   private native void setDisplayName(long nativePtr, String displayName);
   private native String getUserName(long nativePtr);
   private native String toString(long nativePtr);
   private native String toUri(long nativePtr);
}
