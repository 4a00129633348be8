/*
 * Translates a device's hyphenated language-region tag into the numeric string ID that selects a
 * terms-of-use document on the server. The constructor fills a per-instance Hashtable with every
 * native tag declared here. After that, changetoServerLocale only reads the table, so one instance
 * can be built once and queried many times. The result depends on the tag's region as much as on
 * its language: most tags fall into one of two English IDs, while the Chinese and Japanese tags
 * get their own IDs. Tags not in the table yield null.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import java.util.Hashtable;

public class TermsOfUseLangID {
	// LANGID
	public static final String LANGID_CHINESE = "zh";   // 中国語
	public static final String LANGID_DEUTSCH = "de";   // ドイツ語
	public static final String LANGID_DUTCH = "nl";     // オランダ語
	public static final String LANGID_ENGLISH = "en";   // 英語
	public static final String LANGID_FRENCH = "fr";    // フランス語
	public static final String LANGID_ITALIAN = "it";   // イタリア語
	public static final String LANGID_JAPANESE = "ja";  // 日本語
	public static final String LANGID_PORTUGUESE = "pt";// ポルトガル語
	public static final String LANGID_SPANISH = "es";   // スペイン語

	// LANGID(contents on server)
	public static final String ENGLISH_AOA = "1";  	// English_AOA
	/**
	 * Server document IDs are kept as decimal strings because changetoServerLocale returns them as
	 * they are. The table built in the constructor hands out only four of them: ENGLISH_AOA "1",
	 * ENGLISH_EU "3", CHINESE "9" and JAPANESE "10".
	 */
	public static final String SPANISH_EU = "2";  	// Spanish_EU
	public static final String ENGLISH_EU = "3";  	// English_EU
	public static final String DEUTSCH_EU = "4";  	// German_EU
	public static final String FRENCH_EU = "5";  	// French_EU
	public static final String ITALIAN_EU = "6";  	// Italian_EU
	public static final String DUTCH_EU = "7";  	// Dutch_EU
	public static final String PORTUGUESE_AOA = "8";	// Portuguese_AOA
	public static final String CHINESE = "9";  		// Chinese
	public static final String JAPANESE = "10";   	// Japanese
	public static final String PORTUGUESE_EU = "11";	// Portuguese_EU
	public static final String FRENCH_CANADA = "12";// French_Canada
	public static final String DEUTSCH_ETC = "13";	// German_etc.
	public static final String FRENCH_ETC = "14";	// French_etc.
	public static final String ITALIAN_ETC = "15";	// Italian_etc.
	public static final String DUTCH_ETC = "16";	// Dutch_etc.
	public static final String PORTUGUESE_ETC = "17";// Portuguese_etc.
	public static final String CHINESE_ETC = "18";	// Chinese_etc

	// HDCOM native ID
	public static final String HDCOM_LANGID_BAHASA_INDONESIA = "in-ID";  //1 Indonesia(Bahasa Indonesia)
	/**
	 * Like the tag above, each native tag is a language and a region joined by a hyphen, and
	 * lookups match it exactly. The number at the start of each trailing comment is the server ID
	 * the constructor maps that tag to, so keep the two in step when editing.
	 */
	public static final String HDCOM_LANGID_CATALA = "ca-ES";  			//3 Spain(Catala)
	public static final String HDCOM_LANGID_DANSK = "da-DK";			//3 Denmark(Dansk)
	public static final String HDCOM_LANGID_DEUTSCH_DEUT = "de-DE";		//3 Germany (Deutsch)
	public static final String HDCOM_LANGID_DEUTSCH_OSTE = "de-AT";		//3 Austria (Deutsch)
	public static final String HDCOM_LANGID_DEUTSCH_SCHW = "de-CH";		//3 Switzerland(Deutsch)
	public static final String HDCOM_LANGID_ENGLISH_AUSTRALIA = "en-AU";//1 Australia (English)
	public static final String HDCOM_LANGID_ENGLISH_IRELAND = "en-IE";	//3 Ireland (English)
	public static final String HDCOM_LANGID_ENGLISH_NEWZEALAND = "en-NZ";//1 New Zealand(English)
	public static final String HDCOM_LANGID_ENGLISH_SOUTHAFRICA = "en-ZA";//1 South Africa (English)
	public static final String HDCOM_LANGID_ENGLISH_UK = "en-GB";		//3 U.K.(English)
	public static final String HDCOM_LANGID_ENGLISH_US = "en-US";		//1 U.S.A.(English)
	public static final String HDCOM_LANGID_ENGLISH_CANADA = "en-CA";	//1 Canada(English)
	public static final String HDCOM_LANGID_ENGLISH_PHILIPPINES = "en-PH";//1 Philippines(English)
	public static final String HDCOM_LANGID_ESPANOL_ESP = "es-ES";		//3 Spain (Espanol)
	public static final String HDCOM_LANGID_ESPANOL_EST = "es-US";		//1 U.S.A.(Spain)
	public static final String HDCOM_LANGID_EUSKERA = "eu-ES";			//3 Spain (Euskera)
	public static final String HDCOM_LANGID_FRENCH_BEL = "fr-BE";		//3 Belgium(French)
	public static final String HDCOM_LANGID_FRENCH_FRA = "fr-FR";		//3 France (French)
	public static final String HDCOM_LANGID_FRENCH_SUI = "fr-CH";		//3 Switzerland(French)
	public static final String HDCOM_LANGID_FRENCH_CAN = "fr-CA";		//1 Canada(French)
	public static final String HDCOM_LANGID_GALEGO = "gl-ES";			//3 Spain (Galego)
	public static final String HDCOM_LANGID_HRVATSKI = "hr-HR";			//1 Croatia (Hrvatski)
	public static final String HDCOM_LANGID_ITALIANO = "it-IT";			//3 Italy (Italiano)
	public static final String HDCOM_LANGID_MAGYAR = "hu-HU";			//3 Hungary (Magyar)
	public static final String HDCOM_LANGID_NEDERLANDS_BEL = "nl-BE";	//3 Belgium (Nederlands)
	public static final String HDCOM_LANGID_NEDERLANDS_NED = "nl-NL";	//3 Netherlands (Nederlands)
	public static final String HDCOM_LANGID_NORSKBOKMAL = "nb-NO";		//3 Norway (Norsk bokmal)
	public static final String HDCOM_LANGID_POLSKI = "pl-PL";			//3 Poland (Polski)
	public static final String HDCOM_LANGID_PORTUGUES_BRA = "pt-BR";	//1 Brazil (Portugues)
	public static final String HDCOM_LANGID_PORTUGUES_POR = "pt-PT";	//3 Portugal (Portugues)
	public static final String HDCOM_LANGID_SLOVENSCINA = "sl-SI";		//3 Slovenija (Slovenscina)
	public static final String HDCOM_LANGID_SLOVENCINA = "sk-SK";		//3 Slovakia (Slovencina)
	public static final String HDCOM_LANGID_ICELANDIC = "is-IS";		//3	Iceland (Icelandic)
	public static final String HDCOM_LANGID_SUOMI = "fi-FI";			//3 Finland (Suomi)
	public static final String HDCOM_LANGID_SVENSKA = "sv-SE";			//3 Sweden(Svenska)
	public static final String HDCOM_LANGID_CESTINA = "cs-CZ";			//3	Czech Republic (Cestina)
	public static final String HDCOM_LANGID_IRISH = "ga-IE";			//3 Ireland (Irish)
	public static final String HDCOM_LANGID_ROMANA = "ro-RO";			//3 Romania(Romana)
	public static final String HDCOM_LANGID_MACEDONIAN = "mk-MK";		//3 FYROMacedonian(Macedonian)
	public static final String HDCOM_LANGID_SRPSKI = "sr-RS";			//3 Serbia (Srpski)
	public static final String HDCOM_LANGID_EESTI = "et-EE";			//3 Estonia(Eesti)
	public static final String HDCOM_LANGID_LATVIESU = "lv-LV";			//1 Latvia(Latvijas)
	public static final String HDCOM_LANGID_LIETUVIU = "lt-LT";			//1 Lietuva(Lithuania)
	public static final String HDCOM_LANGID_GREEK = "el-GR";			//3 Greece(Greek)
	public static final String HDCOM_LANGID_BULGARIA = "bg-BG";			//3 Bulgaria(Bulgarian)
	public static final String HDCOM_LANGID_GEORGIAN = "ka-GE";			//1 Georgia(Georgian)
	public static final String HDCOM_LANGID_BAHASA_MALAYSIA = "ms-MY";	//1 Malaysia(Bahasa Melayu)
	public static final String HDCOM_LANGID_AZERBAIJANI = "az-AZ";		//1	Azerbaijan(Azerbaijani)
	public static final String HDCOM_LANGID_KAZAKH = "kk-KZ";			//3 Kazakhstan(Kazakh)
	public static final String HDCOM_LANGID_ARMENIA = "hy-AM";			//1	Armenia(Armenian)
	/**
	 * Japanese and the four Chinese regions are the only tags given a non-English server ID: ja-JP
	 * maps to "10" and each zh-* tag maps to "9".
	 */
	public static final String HDCOM_LANGID_JAPANESE = "ja-JP";			//10 	Japan(Japanise)
	public static final String HDCOM_LANGID_CHINESE_CHI = "zh-CN";		//9 	P.R.C.(chinese)
	public static final String HDCOM_LANGID_CHINESE_HON = "zh-HK";		//9 	Hong Kong(Chinese)
	public static final String HDCOM_LANGID_CHINESE_SIN = "zh-SG";		//9 	Singapore(Chinese)
	public static final String HDCOM_LANGID_CHINESE_TAI = "zh-TW";		//9 	Taiwan(Chinese)
	
	
	/**
	 * Only the constructor fills this table; afterwards it is only read. As a Hashtable it accepts
	 * no null key or value, and its methods are synchronized.
	 */
	private Hashtable<String, String> hash = new Hashtable<String, String>();

	/**
	 * Adds one entry per native tag, choosing the value by region rather than by language. For
	 * example, de-AT gives ENGLISH_EU "3" and es-US gives ENGLISH_AOA "1", so neither gets the
	 * German or Spanish ID. Every key is distinct, so no put overwrites another and the order of
	 * the puts does not matter.
	 */
	public TermsOfUseLangID(Context context) {
		hash.put(HDCOM_LANGID_ARMENIA				, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_AZERBAIJANI			, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_BAHASA_INDONESIA		, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_BAHASA_MALAYSIA		, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_CATALA				, ENGLISH_EU);
		
		
		hash.put(HDCOM_LANGID_CESTINA				, ENGLISH_EU);
		hash.put(HDCOM_LANGID_DANSK					, ENGLISH_EU);
		hash.put(HDCOM_LANGID_DEUTSCH_DEUT			, ENGLISH_EU);
		hash.put(HDCOM_LANGID_DEUTSCH_OSTE			, ENGLISH_EU);
		
		hash.put(HDCOM_LANGID_DEUTSCH_SCHW			, ENGLISH_EU);
		hash.put(HDCOM_LANGID_EESTI					, ENGLISH_EU);
		// English splits by region: en-AU, en-CA, en-NZ, en-PH, en-ZA and en-US go to "1", while
		// en-IE and en-GB go to "3".
		hash.put(HDCOM_LANGID_ENGLISH_AUSTRALIA		, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_ENGLISH_CANADA		, ENGLISH_AOA);
		
		hash.put(HDCOM_LANGID_ENGLISH_IRELAND		, ENGLISH_EU);
		hash.put(HDCOM_LANGID_ENGLISH_NEWZEALAND	, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_ENGLISH_PHILIPPINES	, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_ENGLISH_SOUTHAFRICA	, ENGLISH_AOA);
		
		hash.put(HDCOM_LANGID_ENGLISH_UK			, ENGLISH_EU);
		hash.put(HDCOM_LANGID_ENGLISH_US			, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_ESPANOL_ESP			, ENGLISH_EU);
		hash.put(HDCOM_LANGID_ESPANOL_EST			, ENGLISH_AOA);
		
		hash.put(HDCOM_LANGID_EUSKERA				, ENGLISH_EU);
		hash.put(HDCOM_LANGID_FRENCH_BEL			, ENGLISH_EU);
		hash.put(HDCOM_LANGID_FRENCH_CAN			, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_FRENCH_FRA			, ENGLISH_EU);
		
		hash.put(HDCOM_LANGID_FRENCH_SUI			, ENGLISH_EU);
		hash.put(HDCOM_LANGID_GALEGO				, ENGLISH_EU);
		hash.put(HDCOM_LANGID_GEORGIAN				, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_HRVATSKI				, ENGLISH_AOA);
		
		hash.put(HDCOM_LANGID_ICELANDIC				, ENGLISH_EU);
		hash.put(HDCOM_LANGID_IRISH					, ENGLISH_EU);
		hash.put(HDCOM_LANGID_ITALIANO				, ENGLISH_EU);
		hash.put(HDCOM_LANGID_KAZAKH				, ENGLISH_EU);
		
		hash.put(HDCOM_LANGID_LATVIESU				, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_LIETUVIU				, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_MACEDONIAN			, ENGLISH_EU);
		hash.put(HDCOM_LANGID_MAGYAR				, ENGLISH_EU);
		
		hash.put(HDCOM_LANGID_NEDERLANDS_BEL		, ENGLISH_EU);
		hash.put(HDCOM_LANGID_NEDERLANDS_NED		, ENGLISH_EU);
		hash.put(HDCOM_LANGID_NORSKBOKMAL			, ENGLISH_EU);
		hash.put(HDCOM_LANGID_POLSKI				, ENGLISH_EU);
		
		// Portuguese also splits by region: pt-BR gives "1" and pt-PT gives "3".
		hash.put(HDCOM_LANGID_PORTUGUES_BRA			, ENGLISH_AOA);
		hash.put(HDCOM_LANGID_PORTUGUES_POR			, ENGLISH_EU);
		hash.put(HDCOM_LANGID_ROMANA				, ENGLISH_EU);
		hash.put(HDCOM_LANGID_SLOVENCINA			, ENGLISH_EU);
		
		hash.put(HDCOM_LANGID_SLOVENSCINA			, ENGLISH_EU);
		hash.put(HDCOM_LANGID_SRPSKI				, ENGLISH_EU);
		hash.put(HDCOM_LANGID_SUOMI					, ENGLISH_EU);
		hash.put(HDCOM_LANGID_SVENSKA				, ENGLISH_EU);
		
		hash.put(HDCOM_LANGID_GREEK 				, ENGLISH_EU);
		hash.put(HDCOM_LANGID_BULGARIA				, ENGLISH_EU);
		hash.put(HDCOM_LANGID_CHINESE_SIN			, CHINESE);
		hash.put(HDCOM_LANGID_CHINESE_HON			, CHINESE);
		
		hash.put(HDCOM_LANGID_CHINESE_TAI			, CHINESE);
		hash.put(HDCOM_LANGID_CHINESE_CHI			, CHINESE);
		hash.put(HDCOM_LANGID_JAPANESE				, JAPANESE);
	}

	/**
	 * Looks up the tag by exact, case-sensitive string match and returns the stored ID, or null
	 * when the tag is not in the table. For example, "fr-CA" returns "1" (not FRENCH_CANADA "12")
	 * and "en-GB" returns "3". "en_GB", "EN-GB" and "ko-KR" all return null. A null argument makes
	 * Hashtable.get throw NullPointerException.
	 */
	public String changetoServerLocale(String nativeLocale) {
		return hash.get(nativeLocale);
	}
}
