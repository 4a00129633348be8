/*
 * Reads the number_list array of a received JSON reply into a list of strings, after super.read
 * has filled the JSONResult base fields.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 受信した端末番号のリストを管理する。
 */
class NumberSelectResult extends JSONResult {
	
	/** 「number_list」の名前。*/
	private static final String NAME_NUMBER_LIST = "number_list";
	/**
	 * 「number_list」のリスト。
	 */
	public List<String> numberList;
	
	/* (非 Javadoc)
	 * @see com.zennolor.psn.android.hdvcm.tsunagarunet.JSONResult#read(org.json.JSONObject)
	 */
	@Override
	public void read(JSONObject json) {
		if (json == null) {
			throw new IllegalArgumentException();
		}
		
		super.read(json);
		
		// The list is reset first, so a reply without number_list leaves null rather than a list
		// kept from an earlier read of the same object.
		this.numberList = null;
		try {
			// 受信データより端末番号リストを取得する。
			JSONArray numbers = json.getJSONArray(NumberSelectResult.NAME_NUMBER_LIST);
			if (numbers != null) {
				int count = numbers.length();
				this.numberList = new ArrayList<String>();
				for (int i = 0; i < count; i++) {
					String number = numbers.getString(i);
					this.numberList.add(number);
				}
			}
		} catch (JSONException exception) {
			// Parse errors are ignored: a missing key leaves numberList null, and a failure at
			// element i keeps the i entries already added.
			;	// NOP
		}
	}
}
