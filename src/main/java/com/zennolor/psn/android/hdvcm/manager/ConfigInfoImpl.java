/*
 * Moves the configuration fields inherited from ConfigInfo between memory and storage:
 * SharedPreferences for most values and HdvcmPreferenceManager for the expiry date and
 * registration data. setContext must run before load or update, either through the Context
 * constructor or after the no-argument one; otherwise the preference and resource references are
 * still null. load fills every field, using defaults for missing keys, and picks the STUN server
 * defaults by a MAC-address parity flag. update writes the fields back, keeping the STUN entries
 * only when the service is enabled, then commits the batch once. equals compares configuration
 * values field by field.
 */
package com.zennolor.psn.android.hdvcm.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.zennolor.psn.android.hdvcm.ConfigInfo;
import com.zennolor.psn.android.hdvcm.R;

/**
 * 構成情報クラス.<br>
 * 他パッケージからはConfigInfo経由でアクセスされる.
 * @see com.zennolor.psn.android.hdvcm.ConfigInfo
 */
public final class ConfigInfoImpl extends ConfigInfo {

	// Contextオブジェクト
	private Context mContext;
	// Resourcesオブジェクト
	private Resources mResources;
	// SharedPreferencesオブジェクト
	private SharedPreferences mSharedPreferences;
	// HdvcmPreferenceMngオブジェクト
	private HdvcmPreferenceManager mHdvcmPreferenceMng;

	/**
	 * コンストラクタ.<br>
	 * ConfigInfoクラスからインスタンスを作成する際に必要
	 */
	public ConfigInfoImpl() {
		// 特に処理なし
	}

	/**
	 * コンストラクタ.<br>
	 * コンフィグ情報の永続化対象となるXMLの参照や現在の値の
	 * 取得に必要
	 * @param context 親となるコンテキスト
	 */
	protected ConfigInfoImpl(Context context) {
		// Delegates to setContext so both construction paths end with the same four references
		// set.
		setContext(context);
	}

	/**
	 * Contextを設定する.
	 * @param context 親となるアプリケーションコンテキスト
	 */
	protected void setContext(Context context) {
		// The context is kept and the other three objects are derived from it, so replacing the
		// context through this method replaces all four together.
		mContext = context;
		mResources = mContext.getResources();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(context);
	}

	/**
	 * 設定情報をプリファレンスから読み込む.
	 */
	protected void load() {
		// Missing string keys read as empty strings, so after load these fields are non-null
		// whenever stored values are non-null.
		serviceEnable = mSharedPreferences.getString(
				mResources.getString(R.string.pref_service_enable_key), "");
		// The expiry date is held by the preference manager rather than read from a key here, and
		// update writes it back through the same manager.
		serviceExpire = mHdvcmPreferenceMng.getServiceExpireDate();
		expireMessage = mSharedPreferences.getString(
				mResources.getString(R.string.pref_expire_message_key), "");
		serverInfo = mSharedPreferences.getString(
				mResources.getString(R.string.pref_server_info_key), "");
		// A missing config version reads as "00.00" rather than an empty string.
		configVersion = mSharedPreferences.getString(
				mResources.getString(R.string.pref_config_version_key),
				"00.00");
		sipProxyAddr1 = mSharedPreferences.getString(
				mResources.getString(R.string.pref_sip_proxy_addr1_key), "");
		// Stored as an int, so the key must have been written with putInt; update does that. The
		// port defaults to 15060 when the key is absent.
		proxyPort1 = mSharedPreferences.getInt(
				mResources.getString(R.string.pref_sip_proxy_port1_key), 15060);
		sipAuthid = mSharedPreferences.getString(
				mResources.getString(R.string.pref_sip_authid_key), "");
		sipPass = mSharedPreferences.getString(
				mResources.getString(R.string.pref_sip_pass_key), "");
		sipSvcdomain = mSharedPreferences.getString(
				mResources.getString(R.string.pref_sip_svcdomain_key), "");
		sipUri1 = mSharedPreferences.getString(
				mResources.getString(R.string.pref_sip_uri1_key), "");
		terminalid1 = mSharedPreferences.getString(
				mResources.getString(R.string.pref_terminalid1_key), "");

		////////////////////////////////////////////////////////////////////////////////////////////
		// プリファレンスの設定値ではなく、メモリの内部設定値にてUX判別を行う。
		////////////////////////////////////////////////////////////////////////////////////////////
		String defStunServer1_Auth;		// デフォルトUX機のstun_server1_auth
		// All twelve locals are assigned in both branches below, which Java requires before they
		// are used as defaults for getString and getInt.
		String defStunServer1_Addr; 	// デフォルトUX機のstun_server1_addr
		int defStunServer1_Port1;		// デフォルトUX機のstun_server1_port1
		int defStunServer1_Port2;		// デフォルトUX機のstun_server1_port2

		String defStunServer2_Auth;;	// デフォルトUX機のstun_server2_auth
		String defStunServer2_Addr; 	// デフォルトUX機のstun_server2_addr
		int defStunServer2_Port1;		// デフォルトUX機のstun_server2_port1
		int defStunServer2_Port2;		// デフォルトUX機のstun_server2_port2

		String defStunServer3_Auth;		// デフォルトUX機のstun_server3_auth
		String defStunServer3_Addr; 	// デフォルトUX機のstun_server3_addr
		int defStunServer3_Port1;		// デフォルトUX機のstun_server3_port1
		int defStunServer3_Port2;		// デフォルトUX機のstun_server3_port2

		//------------------------------------------------------------------------------------
		// macAddress_Even_falgの結果で2つに分岐
		//-----------------------------------------------------------------------------------
		if (mHdvcmPreferenceMng.macAddress_Even_falg) {
			// デフォルトUX機のMACアドレス分岐結果偶数
			defStunServer1_Auth = "STUN_AUTH_B";
			// With the flag true, server 1 takes the second address and auth pair with ports
			// 13479/13478, while servers 2 and 3 both take the first pair with ports 13478/13479.
			defStunServer1_Addr = "stun2.relay.example";
			defStunServer1_Port1 = 13479;
			defStunServer1_Port2 = 13478;

			defStunServer2_Auth = "STUN_AUTH_A";
			defStunServer2_Addr = "stun1.relay.example";
			defStunServer2_Port1 = 13478;
			defStunServer2_Port2 = 13479;

			defStunServer3_Auth = "STUN_AUTH_A";
			defStunServer3_Addr = "stun1.relay.example";
			defStunServer3_Port1 = 13478;
			defStunServer3_Port2 = 13479;
		} else {
			// デフォルトUX機のMACアドレス分岐結果奇数
			defStunServer1_Auth = "STUN_AUTH_A";
			// The odd branch mirrors the even one: server 1 gets the first pair with 13478/13479,
			// and servers 2 and 3 get the second pair with 13479/13478.
			defStunServer1_Addr = "stun1.relay.example";
			defStunServer1_Port1 = 13478;
			defStunServer1_Port2 = 13479;

			defStunServer2_Auth = "STUN_AUTH_B";
			defStunServer2_Addr = "stun2.relay.example";
			defStunServer2_Port1 = 13479;
			defStunServer2_Port2 = 13478;

			defStunServer3_Auth = "STUN_AUTH_B";
			defStunServer3_Addr = "stun2.relay.example";
			defStunServer3_Port1 = 13479;
			defStunServer3_Port2 = 13478;
		}

		// 各Prefrenceの取得
		int stun_server1_addr_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server1_addr_key);
		// Each STUN key goes through selectPreferenceKey, which maps one string resource id to the
		// id actually used, and is then turned into a key name. A stored value wins, and the
		// parity default applies only when that key is absent.
		stunServer1Addr = mSharedPreferences.getString(
				mResources.getString(stun_server1_addr_key), defStunServer1_Addr);

		int stun_server1_auth_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server1_auth_key);
		stunServer1Auth = mSharedPreferences.getString(
				mResources.getString(stun_server1_auth_key), defStunServer1_Auth);

		int stun_server1_port1_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server1_port1_key);
		// Port keys are read with getInt, so they must hold ints. update writes them with putInt
		// under the same selected key, so a save followed by a load round-trips.
		stunServer1Port1 = mSharedPreferences.getInt(
				mResources.getString(stun_server1_port1_key), defStunServer1_Port1);

		int stun_server1_port2_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server1_port2_key);
		stunServer1Port2 = mSharedPreferences.getInt(
				mResources.getString(stun_server1_port2_key), defStunServer1_Port2);

		int stun_server2_addr_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server2_addr_key);
		// Server 2 follows the same lookup as server 1, with the server-2 parity defaults.
		stunServer2Addr = mSharedPreferences.getString(
				mResources.getString(stun_server2_addr_key), defStunServer2_Addr);

		int stun_server2_auth_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server2_auth_key);
		stunServer2Auth = mSharedPreferences.getString(
				mResources.getString(stun_server2_auth_key), defStunServer2_Auth);

		int stun_server2_port1_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server2_port1_key);
		stunServer2Port1 = mSharedPreferences.getInt(
				mResources.getString(stun_server2_port1_key), defStunServer2_Port1);

		int stun_server2_port2_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server2_port2_key);
		stunServer2Port2 = mSharedPreferences.getInt(
				mResources.getString(stun_server2_port2_key), defStunServer2_Port2);

		int stun_server3_addr_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server3_addr_key);
		// Server 3 follows the same lookup, with the server-3 parity defaults.
		stunServer3Addr = mSharedPreferences.getString(
				mResources.getString(stun_server3_addr_key), defStunServer3_Addr);

		int stun_server3_auth_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server3_auth_key);
		stunServer3Auth = mSharedPreferences.getString(
				mResources.getString(stun_server3_auth_key), defStunServer3_Auth);

		int stun_server3_port1_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server3_port1_key);
		stunServer3Port1 = mSharedPreferences.getInt(
				mResources.getString(stun_server3_port1_key), defStunServer3_Port1);

		int stun_server3_port2_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server3_port2_key);
		stunServer3Port2 = mSharedPreferences.getInt(
				mResources.getString(stun_server3_port2_key), defStunServer3_Port2);
		////////////////////////////////////////////////////////////////////////////////////////////

		registrationKey = mHdvcmPreferenceMng.getRegistrationKey();
		// Activation and registration values come from the preference manager, not
		// SharedPreferences, matching the setters used in update.
		activationKeyNo = mHdvcmPreferenceMng.getActivationKeyNo();
		registrationId = mHdvcmPreferenceMng.getRegistrationId();
	}

	/**
	 * プリファレンスに設定情報を保存する.
	 */
	protected void update() {
		// Every put and remove below is batched in this editor and takes effect only at commit at
		// the end of the method.
		SharedPreferences.Editor editor = mSharedPreferences.edit();

		editor.putString(mResources.getString(R.string.pref_service_enable_key), serviceEnable);
		// This goes through the preference manager, so it is not part of the editor batch
		// committed below.
		mHdvcmPreferenceMng.setServiceExpireDate(serviceExpire);
		editor.putString(mResources.getString(R.string.pref_expire_message_key), expireMessage);
		editor.putString(mResources.getString(R.string.pref_server_info_key), serverInfo);
		editor.putString(mResources.getString(R.string.pref_config_version_key), configVersion);
		editor.putString(mResources.getString(R.string.pref_sip_proxy_addr1_key), sipProxyAddr1);
		editor.putInt(mResources.getString(R.string.pref_sip_proxy_port1_key), proxyPort1);
		editor.putString(mResources.getString(R.string.pref_sip_authid_key), sipAuthid);
		editor.putString(mResources.getString(R.string.pref_sip_pass_key), sipPass);
		editor.putString(mResources.getString(R.string.pref_sip_svcdomain_key), sipSvcdomain);
		editor.putString(mResources.getString(R.string.pref_sip_uri1_key), sipUri1);
		editor.putString(mResources.getString(R.string.pref_terminalid1_key), terminalid1);

		////////////////////////////////////////////////////////////////////////////////////////////
		// 各Prefrenceの格納（サービス有効("Y")の場合のみ格納し、それ以外は削除する）
		////////////////////////////////////////////////////////////////////////////////////////////
		int stun_server1_addr_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server1_addr_key);
		// The check is exact and case-sensitive. For any value other than "Y", including the empty
		// default from load, the key is removed, so the next load falls back to the MAC-parity
		// default. Example: serviceEnable "y" removes the key, and load then returns
		// defStunServer1_Addr.
		if(serviceEnable.equals("Y")) {
			editor.putString(mResources.getString(stun_server1_addr_key), stunServer1Addr);
		} else {
			// Removing uses the same selected key as load, so the later lookup misses and its
			// default applies.
			editor.remove(mResources.getString(stun_server1_addr_key));
		}

		int stun_server1_auth_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server1_auth_key);
		if(serviceEnable.equals("Y")) {
			editor.putString(mResources.getString(stun_server1_auth_key), stunServer1Auth);
		} else {
			editor.remove(mResources.getString(stun_server1_auth_key));
		}

		int stun_server2_addr_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server2_addr_key);
		if(serviceEnable.equals("Y")) {
			editor.putString(mResources.getString(stun_server2_addr_key), stunServer2Addr);
		} else {
			editor.remove(mResources.getString(stun_server2_addr_key));
		}

		int stun_server2_auth_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server2_auth_key);
		if(serviceEnable.equals("Y")) {
			editor.putString(mResources.getString(stun_server2_auth_key), stunServer2Auth);
		} else {
			editor.remove(mResources.getString(stun_server2_auth_key));
		}

		int stun_server3_addr_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server3_addr_key);
		if(serviceEnable.equals("Y")) {
			editor.putString(mResources.getString(stun_server3_addr_key), stunServer3Addr);
		} else {
			editor.remove(mResources.getString(stun_server3_addr_key));
		}

		int stun_server3_auth_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server3_auth_key);
		if(serviceEnable.equals("Y")) {
			editor.putString(mResources.getString(stun_server3_auth_key), stunServer3Auth);
		} else {
			editor.remove(mResources.getString(stun_server3_auth_key));
		}

		// Port keys follow the same store-or-remove rule, written as ints so load's getInt reads
		// them back.
		int stun_server1_port1_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server1_port1_key);
		if(serviceEnable.equals("Y")) {
			editor.putInt(mResources.getString(stun_server1_port1_key), stunServer1Port1);
		} else {
			editor.remove(mResources.getString(stun_server1_port1_key));
		}

		int stun_server1_port2_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server1_port2_key);
		if(serviceEnable.equals("Y")) {
			editor.putInt(mResources.getString(stun_server1_port2_key), stunServer1Port2);
		} else {
			editor.remove(mResources.getString(stun_server1_port2_key));
		}

		int stun_server2_port1_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server2_port1_key);
		if(serviceEnable.equals("Y")) {
			editor.putInt(mResources.getString(stun_server2_port1_key), stunServer2Port1);
		} else {
			editor.remove(mResources.getString(stun_server2_port1_key));
		}

		int stun_server2_port2_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server2_port2_key);
		if(serviceEnable.equals("Y")) {
			editor.putInt(mResources.getString(stun_server2_port2_key), stunServer2Port2);
		} else {
			editor.remove(mResources.getString(stun_server2_port2_key));
		}

		int stun_server3_port1_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server3_port1_key);
		if(serviceEnable.equals("Y")) {
			editor.putInt(mResources.getString(stun_server3_port1_key), stunServer3Port1);
		} else {
			editor.remove(mResources.getString(stun_server3_port1_key));
		}

		int stun_server3_port2_key = mHdvcmPreferenceMng.mCommonAndKeyManagder.selectPreferenceKey(R.string.pref_stun_server3_port2_key);
		if(serviceEnable.equals("Y")) {
			editor.putInt(mResources.getString(stun_server3_port2_key), stunServer3Port2);
		} else {
			editor.remove(mResources.getString(stun_server3_port2_key));
		}
		////////////////////////////////////////////////////////////////////////////////////////////

		mHdvcmPreferenceMng.setRegistrationKey(registrationKey);
		// Registration values are saved through the preference manager, outside this editor batch,
		// mirroring how load reads them.
		mHdvcmPreferenceMng.setActivationKeyNo(activationKeyNo);
		mHdvcmPreferenceMng.setRegistrationId(registrationId);

		// commit applies all batched puts and removes at once and writes them synchronously.
		editor.commit();
	}

	@Override
	public String toString() {
		// Builds one "name = value" line per field, mostly in alphabetical order, for use in logs
		// or debugging.
		StringBuffer sb = new StringBuffer();
		sb.append("activationKeyNo = ").append(activationKeyNo).append("\n");
		sb.append("configVersion = ").append(configVersion).append("\n");
		sb.append("expireMessage = ").append(expireMessage).append("\n");
		sb.append("proxyPort1 = ").append(proxyPort1).append("\n");
		sb.append("registrationId = ").append(registrationId).append("\n");
		sb.append("registrationKey = ").append(registrationKey).append("\n");
		sb.append("serverInfo = ").append(serverInfo).append("\n");
		sb.append("serviceEnable = ").append(serviceEnable).append("\n");
		sb.append("serviceExpire = ").append(serviceExpire).append("\n");
		sb.append("sipAuthid = ").append(sipAuthid).append("\n");
		sb.append("sipPass = ").append(sipPass).append("\n");
		sb.append("sipProxyAddr1 = ").append(sipProxyAddr1).append("\n");
		sb.append("sipSvcdomain = ").append(sipSvcdomain).append("\n");
		sb.append("sipUri1 = ").append(sipUri1).append("\n");
		sb.append("stunServer1Addr = ").append(stunServer1Addr).append("\n");
		sb.append("stunServer1Auth = ").append(stunServer1Auth).append("\n");
		sb.append("stunServer1Port1 = ").append(stunServer1Port1).append("\n");
		sb.append("stunServer1Port2 = ").append(stunServer1Port2).append("\n");
		sb.append("stunServer2Addr = ").append(stunServer2Addr).append("\n");
		sb.append("stunServer2Auth = ").append(stunServer2Auth).append("\n");
		sb.append("stunServer2Port1 = ").append(stunServer2Port1).append("\n");
		sb.append("stunServer2Port2 = ").append(stunServer2Port2).append("\n");
		sb.append("stunServer3Addr = ").append(stunServer3Addr).append("\n");
		sb.append("stunServer3Auth = ").append(stunServer3Auth).append("\n");
		sb.append("stunServer3Port1 = ").append(stunServer3Port1).append("\n");
		sb.append("stunServer3Port2 = ").append(stunServer3Port2).append("\n");
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class is final, so an exact class match here is the same as an instanceof check.
		if (getClass() != obj.getClass())
			return false;
		ConfigInfoImpl other = (ConfigInfoImpl) obj;
		// Only serviceEnable is compared null-safely; two null values count as equal.
		if (serviceEnable == null ? other.serviceEnable != null : !serviceEnable.equals(other.serviceEnable))
			return false;
		if (!activationKeyNo.equals(other.activationKeyNo))
			return false;
		if (!configVersion.equals(other.configVersion))
			return false;
		if (!expireMessage.equals(other.expireMessage))
			return false;
		if (!registrationId.equals(other.registrationId))
			return false;
		if (!registrationKey.equals(other.registrationKey))
			return false;
		if (!serverInfo.equals(other.serverInfo))
			return false;
		if (!serviceExpire.equals(other.serviceExpire))
			return false;
		if (!sipAuthid.equals(other.sipAuthid))
			return false;
		if (!sipPass.equals(other.sipPass))
			return false;
		if (!sipProxyAddr1.equals(other.sipProxyAddr1))
			return false;
		// Ports are primitive ints and are compared with != directly.
		if (proxyPort1 != other.proxyPort1)
			return false;
		if (!sipSvcdomain.equals(other.sipSvcdomain))
			return false;
		if (!sipUri1.equals(other.sipUri1))
			return false;
		// Each STUN field from load is compared. Two instances loaded with the same parity flag
		// and no stored STUN keys get the same defaults and so compare equal on these fields.
		if (!stunServer1Addr.equals(other.stunServer1Addr))
			return false;
		if (!stunServer1Auth.equals(other.stunServer1Auth))
			return false;
		if (stunServer1Port1 != other.stunServer1Port1)
			return false;
		if (stunServer1Port2 != other.stunServer1Port2)
			return false;
		if (!stunServer2Addr.equals(other.stunServer2Addr))
			return false;
		if (!stunServer2Auth.equals(other.stunServer2Auth))
			return false;
		if (stunServer2Port1 != other.stunServer2Port1)
			return false;
		if (stunServer2Port2 != other.stunServer2Port2)
			return false;
		if (!stunServer3Addr.equals(other.stunServer3Addr))
			return false;
		if (!stunServer3Auth.equals(other.stunServer3Auth))
			return false;
		if (stunServer3Port1 != other.stunServer3Port1)
			return false;
		if (stunServer3Port2 != other.stunServer3Port2)
			return false;
		// terminalid1 is the last field checked; if every comparison above matches, the objects
		// are equal.
		if (!terminalid1.equals(other.terminalid1))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mContext == null) ? 0 : mContext.hashCode());
		result = prime * result + ((mResources == null) ? 0 : mResources.hashCode());
		result = prime * result + ((mSharedPreferences == null) ? 0 : mSharedPreferences.hashCode());
		return result;
	}

}
