/*
 * Reads the precheck reply's service_type, terminal_number and paying_flag on top of the fields
 * handled by RegistrationKeyResult. Each field is read in its own try block, so a missing or
 * mistyped value falls back to its default (0, null or false) without affecting the others.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 受信した接続確認の結果を管理する。
 */
class PrecheckResult extends RegistrationKeyResult {
	
	/** 「service_type」の名前。*/
	private static final String NAME_SERVICE_TYPE = "service_type";
	/**
	 * 「service_type」のget,set
	 */
	public int serviceType;
	
	/**
	 * 「terminal_number」のget,set
	 */
	public String terminalNumber;
	/**
	 * 「paying_flag」のget,set
	 */
	public boolean payingFlag;
	
	/* (非 Javadoc)
	 * @see com.zennolor.psn.android.hdvcm.tsunagarunet.RegistrationKeyResult#read(org.json.JSONObject)
	 */
	@Override
	public void read(JSONObject json) {
		if (json == null) {
			throw new IllegalArgumentException();
		}
		
		// Runs first, so the base fields are filled even if every field below falls back to its
		// default.
		super.read(json);	// 基幹クラスの処理を行う。
		
		// 「サービスタイプ情報」を設定する。取得できない場合には、0とする。
		try {
			this.serviceType = json.getInt(PrecheckResult.NAME_SERVICE_TYPE);
		} catch (JSONException exception) {
			this.serviceType = 0;
		}
		// 「端末番号」を設定する。取得できない場合には、nullとする。
		try {
			this.terminalNumber = json.getString("terminal_number");
		} catch (JSONException exception) {
			this.terminalNumber = null;
		}
		// 「有料動画サービス契約有無」を設定する。取得できない場合には、「未契約状態」とする。
		try {
			// org.json's getBoolean also accepts the strings "true" and "false", so both a boolean
			// and a string value parse here.
			this.payingFlag = json.getBoolean("paying_flag");
		} catch (JSONException exception) {
			this.payingFlag = false;
		}
	}
}
