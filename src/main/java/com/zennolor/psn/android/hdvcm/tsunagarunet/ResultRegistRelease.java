/*
 * Result of a release request, holding only the inherited status and server error list.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public class ResultRegistRelease extends ResultConfigServerWithErrors {
}
