/*
 * Translates a language name, as the app's string resources render it for the given context, into
 * the short language code the server expects. The constructor reads each name from resources once
 * and maps it to its fixed code, so changetoServerLocale is a plain table lookup.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.R;

import java.util.Hashtable;

public class LanguageId {
	/**
	 * Keys are the resolved display strings, so they follow the context's resource configuration
	 * when the object is built. A later change of that configuration does not refresh them.
	 */
	private Hashtable<String, String> hash;

	private final static String HDCOM_LANGID_JAPANESE = "jpn";
	private final static String HDCOM_LANGID_ENGLISH_AMERICAN = "eng-US";
	private final static String HDCOM_LANGID_ENGLISH_BRITISH = "eng";
	private final static String HDCOM_LANGID_FRENCH = "fra";
	private final static String HDCOM_LANGID_CANADA_FRENCH = "fra-CA";
	private final static String HDCOM_LANGID_SPANISH = "spa";
	private final static String HDCOM_LANGID_GERMAN = "ger";
	private final static String HDCOM_LANGID_ITALIAN = "ita";
	private final static String HDCOM_LANGID_DUTCH = "dut";
	private final static String HDCOM_LANGID_PORTUGUESE = "por";
	private final static String HDCOM_LANGID_CHINESE = "chi-SI";

	/**
	 * Each put replaces any earlier entry with the same key, so if two resource strings resolve to
	 * the same text the later code wins: matching American and British names would map to "eng".
	 */
	LanguageId(Context context) {
		hash = new Hashtable<String, String>();
		
		CharSequence japanese = context.getString(R.string.val_language_japanese);
		hash.put(japanese.toString(), HDCOM_LANGID_JAPANESE);
		
		CharSequence english_american = context.getString(R.string.val_language_english_american);
		hash.put(english_american.toString(), HDCOM_LANGID_ENGLISH_AMERICAN);
		
		CharSequence english_british = context.getString(R.string.val_language_english_british);
		hash.put(english_british.toString(), HDCOM_LANGID_ENGLISH_BRITISH);
		
		CharSequence french = context.getString(R.string.val_language_french);
		hash.put(french.toString(), HDCOM_LANGID_FRENCH);
		
		CharSequence canada_french = context.getString(R.string.val_language_canada_french);
		hash.put(canada_french.toString(), HDCOM_LANGID_CANADA_FRENCH);
		
		CharSequence spanish = context.getString(R.string.val_language_spanish);
		hash.put(spanish.toString(), HDCOM_LANGID_SPANISH);
		
		CharSequence german = context.getString(R.string.val_language_german);
		hash.put(german.toString(), HDCOM_LANGID_GERMAN);
		
		CharSequence italian = context.getString(R.string.val_language_italian);
		hash.put(italian.toString(), HDCOM_LANGID_ITALIAN);
		
		CharSequence dutch = context.getString(R.string.val_language_dutch);
		hash.put(dutch.toString(), HDCOM_LANGID_DUTCH);
		
		CharSequence portuguese = context.getString(R.string.val_language_portuguese);
		hash.put(portuguese.toString(), HDCOM_LANGID_PORTUGUESE);
		
		CharSequence chinese = context.getString(R.string.val_language_chinese);
		hash.put(chinese.toString(), HDCOM_LANGID_CHINESE);
	}
	
	/**
	 * Returns null for any string that is not one of the resource names. A null argument throws,
	 * since Hashtable does not accept null keys.
	 */
	public String changetoServerLocale(String locale) {
		return hash.get(locale);
	}
}
