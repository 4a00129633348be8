/*
 * Android input filter that lowercases inserted text whenever the inserted range contains an
 * uppercase letter, and keeps the source's spans when the source is Spanned.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class SmallLetterFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

    	// The scan stops at the first uppercase character and lowercases the whole start..end
    	// range at once; for example, inserting "aB" yields "ab". Returning null lets the edit
    	// through unchanged.
    	for (int i = start; i < end;  i++){
            if (Character.isUpperCase(source.charAt(i))) {
            	char[] v = new char[end - start];
            	TextUtils.getChars(source, start, end, v, 0);
            	String result = new String(v);
            	result = result.toLowerCase();

            	if (source instanceof Spanned) {
            		SpannableString sp = new SpannableString (result);
            		TextUtils.copySpansFrom((Spanned) source, start, end, null,  sp, 0);
                    return sp;
            	}

                return result;

        }
        }
    	//そのままの文字列を返す
    	return null;

    }
}
