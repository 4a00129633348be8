/*
 * Parses a JSON response into the base result fields plus the captcha URL. A null object is
 * rejected with IllegalArgumentException before any parsing. When reading cap_url throws a
 * JSONException, for example because the key is missing, captchaURL is set to null rather than
 * failing the whole read.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import org.json.JSONException;
import org.json.JSONObject;

class CaptchaResult extends JSONResult {
	
	private static final String NAME_CAPTCHA				= "cap_url";
	
	public String captchaURL;
	
	public void read(JSONObject json) {
		
		if (json == null) {
			throw new IllegalArgumentException();
		}
		
		super.read(json);
		
		try {
			captchaURL = json.getString(NAME_CAPTCHA);
		} catch (JSONException e) {
			captchaURL = null;
		}
		
	}
	
}
