package com.zennolor.psn.android.hdvcm.manager.core;

/**
 * Java view of an address held on the native side; every getter goes through to native code.
 */
public interface HdvcmAddress {

    /***
     * return the quoted display name or user name if display name is null or empty
     */
    String getDisplayName();

    /***
     * reset the quoted display name
     */
    void setDisplayName(String display);

    /***
     * return the user name (not quoted)
     */
    String getUserName();

    /***
     * return the valid uri (including quoted display name, valid)
     */
    String toString();
    
    /***
     * return the uri only, without the display name
     */
    String asStringUriOnly();
}
