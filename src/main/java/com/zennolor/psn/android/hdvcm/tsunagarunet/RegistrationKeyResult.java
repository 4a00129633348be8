/*
 * Parses a server JSON reply into a registration key, adding to whatever the parent JSONResult
 * reads from the same object.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import org.json.JSONException;
import org.json.JSONObject;

class RegistrationKeyResult extends JSONResult {
    public String registrationKey;

    @Override
    public void read(JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException(); //$NON-NLS-1$
        }
        super.read(json);

        // A missing registration_key leaves registrationKey null rather than throwing, so callers
        // must check for null before using it.
        try {
            registrationKey = json.getString("registration_key");
        } catch (JSONException e) {
            registrationKey = null;
        }
    }
}
