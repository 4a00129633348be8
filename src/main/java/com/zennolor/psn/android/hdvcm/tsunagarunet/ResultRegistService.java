/*
 * Result of a service registration, carrying only the status code and no server error list.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public class ResultRegistService extends ResultConfigServer {
}
