/*
 * Parses a server reply object into a success flag and a list of error entries, then gives the
 * errors back as one joined string or as the first entry's message or id. Call read before the
 * getters: they only see what read last stored, and until then errors is null and result is false.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JSONResult {
	private static final String NAME_ERROR = "error";
	private static final String NAME_RESULT = "result";
	protected static final String NAME_REGISTRATION_ID = "registration_id";
	protected static final String NAME_REGISTRATION_KEY = "registration_key";
	protected static final String NAME_ACTIVATION_KEY = "activation_key";
	protected static final String NAME_MAC_ADDRESS = "mac_address";
	protected static final String NAME_PAYING_FLAG = "paying_flag";
	protected static final String NAME_TERMINAL_NUMBER = "terminal_number";
	
	public boolean result = false;
	public List<ErrorResult> errors;

	/**
	 * Only null input throws. Every other problem is absorbed, so a missing or non-boolean result
	 * reads as false.
	 */
	public void read(JSONObject json) {
        if(json == null) throw new IllegalArgumentException();

        try {
        	result = json.getBoolean(NAME_RESULT);
        } catch (JSONException e) {
        	result = false;
        }
        
        // Cleared first so that a missing error array leaves null rather than the previous call's
        // list. A bad element partway through keeps the entries read before it.
        errors = null;
        try {
        	JSONArray arrayError = json.getJSONArray(NAME_ERROR);
        	if (arrayError != null) {
        		final int length = arrayError.length();
        		errors = new ArrayList<ErrorResult>();
            	for (int i = 0; i < length; i++) {
                	JSONObject element = arrayError.getJSONObject(i);
                	ErrorResult errorResult = new ErrorResult();
                    errorResult.read(element);
                    errors.add(errorResult);
            	}
        	}
        } catch (JSONException e) {
        }
	}

	/**
	 * Joins messages with newlines: "A" and "B" give "A\nB". No errors give an empty string.
	 */
	public String getErrorMessages() {
		StringBuffer msg = new StringBuffer();
		if (errors != null) {
        	boolean first = true;
            for (ErrorResult errorResult : errors) {
            	if (!first) {
            		msg.append("\n");
            	}
            	msg.append(errorResult.msg);
            	first = false;
            }
        }
		return msg.toString();
	}
	
	public String getFirstErrorMessage() {
		if (errors != null) {
			if (errors.size() > 0) {
				return errors.get(0).msg;
			}
		}
		return null;
	}

	public int getFirstErrorID() {
		if (errors != null) {
			if (errors.size() > 0) {
				return errors.get(0).id;
			}
		}
		// 0 stands for no errors, as null does for the message getter.
		return 0;
	}
}
