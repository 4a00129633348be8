/*
 * Maps the application's numeric error and warning codes to string resource ids, so a caller
 * holding a code can show a localized message. The codes are int constants of the interface, so
 * any class that implements it, such as the splash activity, can use them and the nested
 * ResourceId class by simple name. ResourceId fills one static SparseIntArray a single time, when
 * the class is first initialized, and after that only reads it. fromCode turns a code into a
 * message id with a fallback, while getListCount and getKeyFromIndex let a caller walk every
 * registered code. Many codes share one message, so the mapping is many-to-one.
 */
package com.zennolor.psn.android.hdvcm.manager;

import android.util.SparseIntArray;

import com.zennolor.psn.android.hdvcm.R;

/**
 * アプリ用エラーコード
 *
 */
public interface ApplicationErrorCode {

	/**
	 * リソースID
	 *
	 */
	abstract class ResourceId {
		/**
		 * Table from error code to string resource id. Only the static block below writes to it,
		 * and the JVM runs that block once, on first use of ResourceId, before any of its static
		 * methods can return. SparseIntArray keeps its keys sorted in ascending order and holds
		 * each key once.
		 */
		private static SparseIntArray sValues = new SparseIntArray();
		static {
			// Each append adds one code and the message shown for it. Every constant here is a
			// compile-time int, so the keys are fixed at build time.
			sValues.append(INTERNAL_ERROR, R.string.err_internal_error);
			// Worked order: 33300 and then 33301 are ascending, so append adds each one at the end
			// of the key array without a search.
			sValues.append(INTERNAL_ERROR_MEDIASTREAM_TIMEOUT, R.string.err_internal_error_mediastream_timeout);
			sValues.append(ERROR_SERVER_CONNECTION_FAILURE_QUIT,R.string.err_server_connection_failure_quit);
			sValues.append(ERROR_CANNOT_GET_WAN_IP,R.string.err_cannot_get_wan_ip);
			sValues.append(ERROR_SIP_REGISTRATION_FAILURE,R.string.err_sip_registration_failure);
			// The session critical failure code shows the same text as the media stream timeout
			// code above, so the message alone does not tell these two cases apart.
			sValues.append(ERROR_SESSION_CRITICAL_FAILURE,R.string.err_internal_error_mediastream_timeout);
			// The history limit and the address limit both resolve to err_full_contact.
			sValues.append(ERROR_HISTORY_FULL_CONTACT,R.string.err_full_contact);
			sValues.append(ERROR_ADDRESS_FULL_CONTACT,R.string.err_full_contact);
			// The new and edit terminal number length codes, 34331 and 34440, share one message,
			// while the missing site name code between them has its own.
			sValues.append(ERROR_ADDRESS_NEW_TERMINAL_NUMBER_TOO_SHORT,R.string.msg_terminal_id_should_seven_digits);
			sValues.append(ERROR_ADDRESS_PLEASE_ENTER_NAME_FOR_SITE,R.string.msg_please_enter_name_for_site);
			sValues.append(ERROR_ADDRESS_EDIT_TERMINAL_NUMBER_TOO_SHORT,R.string.msg_terminal_id_should_seven_digits);
			sValues.append(ERROR_ADDRESS_NO_CONTACT,R.string.err_no_contact);
			sValues.append(ERROR_ADDRESS_INVALID_CONTACT_FORMAT,R.string.err_invalid_contact_format);
			sValues.append(ERROR_ADDRESS_DELETE_CONTACT_FAILURE,R.string.err_delete_contact_failure);
			// Both export failures, access and write, resolve to err_access_contact_failure, so
			// the dialog text does not say which step failed.
			sValues.append(ERROR_ADDRESS_EXPORT_ACCESS_FAILURE,R.string.err_access_contact_failure);
			sValues.append(ERROR_ADDRESS_EXPORT_WRITE_FAILURE,R.string.err_access_contact_failure);
			sValues.append(ERROR_SERVICE_EXPIRE, R.string.err_service_expire);
			sValues.append(ERROR_SERVICE_OUT, R.string.err_service_out);
			sValues.append(ERROR_OUTGOING_NETWORK_CONNECTION_FAILURE, R.string.err_network_connection_failure);
			// Each code from here through ERROR_SIP_ERROR_RESPONSE gives err_connection_failure. A
			// caller that needs the exact cause must keep the code itself, because fromCode
			// returns only the shared message.
			sValues.append(ERROR_OUTGOING_UNREGISTERED, R.string.err_connection_failure);
			sValues.append(ERROR_ENV_INCOMPATIBLE_OUT_SIDE, R.string.err_connection_failure);
			sValues.append(ERROR_STUN_AUTH_FAILURE_OUT_SIDE, R.string.err_connection_failure);
			sValues.append(ERROR_SIP_AUTH_FAILURE, R.string.err_connection_failure);
			sValues.append(ERROR_NO_SIP_RESPONSE, R.string.err_connection_failure);
			sValues.append(ERROR_SIP_ERROR_RESPONSE, R.string.err_connection_failure);
			// ERROR_UNREGISTERED_SERVICE breaks this run with its own err_outgoing_failure text,
			// and the loopback code on the next line has its own text as well.
			sValues.append(ERROR_UNREGISTERED_SERVICE, R.string.err_outgoing_failure);
			sValues.append(ERROR_OUTGOING_LOOPBACK,R.string.err_confirm_outgoing_address);
			sValues.append(ERROR_ENV_INCOMPATIBLE_IN_SIDE, R.string.err_connection_failure);
			sValues.append(ERROR_NO_RESPONSE_WHEN_INVITE, R.string.err_connection_failure);
			sValues.append(ERROR_UNREGISTERED_IN_SIDE, R.string.err_connection_failure);
			// The three not-supported codes share err_not_supported.
			sValues.append(ERROR_NOT_SUPPORT_NO_HDCOM, R.string.err_not_supported);
			sValues.append(ERROR_NOT_SUPPORT_VERSION, R.string.err_not_supported);
			sValues.append(ERROR_NOT_SUPPORT_CODEC, R.string.err_not_supported);
			// The key mismatch code 35140 is appended before 35138 and 35139. append sees each of
			// those smaller keys and inserts it in sorted position through put, so the order of
			// these lines does not change lookups.
			sValues.append(ERROR_MISMATCH_ENCRYPTION_KEY, R.string.err_mismatch_encryption_key);
	        // 暗号化設定
	        sValues.append(ERROR_MISMATCH_ENCRYPTION_OUTSIDE_OFF, R.string.err_mismatch_encryption_configuration);
	        // Both encryption setting mismatch codes show err_mismatch_encryption_configuration,
	        // which is separate from the key mismatch text above.
	        sValues.append(ERROR_MISMATCH_ENCRYPTION_OUTSIDE_ON, R.string.err_mismatch_encryption_configuration);
			sValues.append(ERROR_CONNECTION_FAILURE, R.string.err_connection_failure);
			sValues.append(ERROR_BUSY, R.string.err_busy);
			sValues.append(ERROR_MPCS_CONF_ROOM_NO_PERMISSION, R.string.err_mpcs_conf_room_no_permission);
			sValues.append(ERROR_MPCS_CONF_ROOM_NOT_READY, R.string.err_mpcs_conf_room_not_ready);
			sValues.append(ERROR_RTP_PORT_OPEN_FAILURE, R.string.err_failed_no_rtp_port_acquired);
			sValues.append(ERROR_FLOATING_LICENSE_GET_FAILURE, R.string.err_floating_license_get_failure);
			// The disconnect and timeout codes below map to msg_ strings rather than err_ strings;
			// they live in the same table and are looked up the same way.
			sValues.append(ERROR_DECLINED, R.string.err_declined);
			sValues.append(ERROR_TALKING_DISCONNECT, R.string.msg_disconnect);
			sValues.append(ERROR_TALKING_DISCONNECTED, R.string.msg_disconnected);
			sValues.append(ERROR_OUTGOING_DISCONNECT_OWN, R.string.msg_disconnect);
			sValues.append(ERROR_INCOMING_DISCONNECT_OWN, R.string.msg_disconnect);
			sValues.append(ERROR_INCOMING_DISCONNECT_OUTSIDE, R.string.msg_disconnected);
			sValues.append(ERROR_SESSION_TIME_OUT, R.string.msg_disconnected);
			// ERROR_INCALL_TIME_OUT is the only code in this run mapped to err_no_response; the
			// incoming call timeout shows msg_disconnected instead.
			sValues.append(ERROR_INCALL_TIME_OUT, R.string.err_no_response);
			sValues.append(ERROR_INCOMINGCALL_TIME_OUT, R.string.msg_disconnected);
			sValues.append(ERROR_ABORT_REQUEST_FROM_MEDIA_CONTROLLER, R.string.msg_disconnected);
			sValues.append(ERROR_ENCRYPTION_KEY_TOO_SHORT, R.string.err_confirm_encryption_key);
			// All three re-registration terminal number codes resolve to
			// err_invalid_connection_no.
			sValues.append(ERROR_REREGISTER_SHORT_TERMINAL_NUMBER, R.string.err_invalid_connection_no);
			sValues.append(ERROR_REREGISTER_INVALID_TERMINAL_NUMBER, R.string.err_invalid_connection_no);
			sValues.append(ERROR_REREGISTER_ACTIVATION_KEY_NOT_CORRESPOND_TERMINAL, R.string.err_invalid_connection_no);
			// The re-registration duplicate MAC code shares err_registered_non_free_already with
			// three confirm-service codes further down.
			sValues.append(ERROR_REREGISTER_ALREADY_EXIST_MAC_ADDRESS, R.string.err_registered_non_free_already);
			// 366267 is smaller than the last key, 366363, so append falls back to put, which
			// finds the slot by binary search and shifts the larger keys right.
			sValues.append(ERROR_REGISTERNEW_ALERADY_EXIST_TERMINAL_NUMBER, R.string.err_unexpected_server_response);
			// The server-unavailable codes here, and the KMS, SIP and terminal-id-limit entries
			// further down, all resolve to err_server_unavailable.
			sValues.append(ERROR_COMMON_SERVER_UNAVALIABLE_DATABASE, R.string.err_server_unavailable);
			sValues.append(ERROR_COMMON_SERVER_UNAVAILABLE_MAX_ACCOUNT, R.string.err_server_unavailable);
			sValues.append(ERROR_COMMON_NETWORK_CONNECTION_FAILURE, R.string.err_network_connection_failure);
			sValues.append(ERROR_COMMON_SERVER_CONNECTION_FAILURE, R.string.err_server_connection_failure);
			sValues.append(ERROR_COMMON_INTERRUPTED_CONNECTION, R.string.err_interrupted_connection);
			// The codes from here through ERROR_COMMON_INVALID_TERMINAL_NUMBER all resolve to
			// err_unexpected_server_response.
			sValues.append(ERROR_COMMON_UNEXPECTED_SERVER_RESPONSE, R.string.err_unexpected_server_response);
			sValues.append(ERROR_COMMON_INVALID_MAC_ADDRESS, R.string.err_unexpected_server_response);
			sValues.append(ERROR_COMMON_INVALID_ACTIVATION_KEY_NO, R.string.err_unexpected_server_response);
			sValues.append(ERROR_COMMON_INVALID_ACTIVATION_REGISTRATION_SET, R.string.err_unexpected_server_response);
			sValues.append(ERROR_COMMON_APPLIED_ACTIVATION_KEY_CARD_ALREADY, R.string.err_unexpected_server_response);
			sValues.append(ERROR_COMMON_INVALID_REGISTRATION_ID, R.string.err_unexpected_server_response);
			sValues.append(ERROR_COMMON_ALREADY_EXIST_MAC_ADDRESS, R.string.err_unexpected_server_response);
			sValues.append(ERROR_COMMON_INVALID_TERMINAL_NUMBER, R.string.err_unexpected_server_response);
			// Three confirm-service codes, including the life-time one, give
			// err_registered_non_free_already, while the extend-confirm free code gives the
			// separate err_registered_free_already.
			sValues.append(ERROR_CONFIRMSERVICE_REGISTERED_FREE_ALREADY, R.string.err_registered_non_free_already);
			sValues.append(ERROR_CONFIRMSERVICE_REGISTERD_NON_FREE_ALREADY, R.string.err_registered_non_free_already);
			sValues.append(ERROR_CONFIRMSERVICE_CONFIRM_LIFE_TIME, R.string.err_registered_non_free_already);
			sValues.append(ERROR_EXTENDCONFIRMSERVICE_REGISTERD_FREE_ALREADY, R.string.err_registered_free_already);
			sValues.append(ERROR_EXTENDCONFIRMSERVICE_CONFIRM_LIFE_TIME, R.string.err_confirm_lifetime);
			// The short and invalid activation key number codes, and the invalid activation and
			// registration set code, all give err_invalid_activation_key_no.
			sValues.append(ERROR_CONFIRMSERVICE_SHORT_ACTIVATION_KEY_NO, R.string.err_invalid_activation_key_no);
			sValues.append(ERROR_CONFIRMSERVICE_SHORT_REGISTRATION_ID, R.string.err_invalid_registration_id);
			sValues.append(ERROR_CONFIRMSERVICE_INVALID_ACTIVATION_KEY_NO, R.string.err_invalid_activation_key_no);
			sValues.append(ERROR_CONFIRMSERVICE_INVALID_ACTIVATION_REGISTRATION_SET, R.string.err_invalid_activation_key_no);
			sValues.append(ERROR_CONFIRMSERVICE_APPLIED_ACTIVATION_KEY_CARD_ALREADY, R.string.err_applied_activation_key_card_already);
			sValues.append(ERROR_CONFIRMSERVICE_INVALID_REGISTRATION_ID, R.string.err_invalid_registration_id);
			// The captcha display and captcha get codes use the err_confirm_retry_in_ strings; the
			// invalid captcha URL code shares the unexpected-response retry text.
			sValues.append(ERROR_DISPLAYCAPTCHA_NETWORK_CONNECTION_FAILURE, R.string.err_confirm_retry_in_network_connection_failure);
			sValues.append(ERROR_DISPLAYCAPTCHA_SERVER_CONNECTION_FAILURE, R.string.err_confirm_retry_in_server_unavailable);
			sValues.append(ERROR_DISPLAYCAPTCHA_UNEXPECTED_SERVER_RESPONSE, R.string.err_confirm_retry_in_receiving_unexpected_server_response);
			sValues.append(ERROR_DISPLAYCAPTCHA_INVALID_CAPTCHA_URL, R.string.err_confirm_retry_in_receiving_unexpected_server_response);
			// The SSL peer code and ERROR_LOGIN_NOT_SUPPORT, two lines down, both show
			// err_not_compatible.
			sValues.append(ERROR_SSL_PEER_UNVERIFIED, R.string.err_not_compatible);
			sValues.append(ERROR_CANNOT_GET_SYSTEM_INFO, R.string.err_cannot_get_system_info);
			// initSplashActivity passes ERROR_LOGIN_NOT_SUPPORT to fromCode when no MAC address
			// can be read, so changing this entry changes the text of the unsupported-device
			// dialog.
			sValues.append(ERROR_LOGIN_NOT_SUPPORT, R.string.err_not_compatible);
			sValues.append(ERROR_LOGIN_SHORT_CAPTCHA, R.string.err_invalid_input);
			sValues.append(ERROR_LOGIN_INVALID_CAPTCHA, R.string.err_invalid_input);
			sValues.append(ERROR_GETCAPTCHA_NETWORK_CONNECTION_FAILURE, R.string.err_confirm_retry_in_network_connection_failure);
			sValues.append(ERROR_GETCAPTCHA_SERVER_CONNECTION_FAILURE, R.string.err_confirm_retry_in_server_unavailable);
			sValues.append(ERROR_GETCAPTCHA_UNEXPECTED_SERVER_RESPONSE, R.string.err_confirm_retry_in_receiving_unexpected_server_response);
			sValues.append(ERROR_RELEASE_INVALID_REGISTRATION_KEY, R.string.err_unexpected_server_response);
			// These release codes and ERROR_COMMON_NO_MAC_ADDRESS give err_cancelled_contract. Key
			// 36840 is smaller than keys already present, so put places it in sorted position.
			sValues.append(ERROR_RELEASE_NO_TERMINAL_NUMBER, R.string.err_cancelled_contract);
			sValues.append(ERROR_RELEASE_NO_ACTIVATION_KEY_NO_MOBILEHDCOM, R.string.err_cancelled_contract);
			sValues.append(ERROR_COMMON_NO_MAC_ADDRESS, R.string.err_cancelled_contract);
			sValues.append(ERROR_COMMON_NOT_FOUND_REGISTRATION_KEY, R.string.err_unexpected_server_response);
			sValues.append(ERROR_COMMON_SERVER_UNAVALIABLE_KMS_ACCESS, R.string.err_server_unavailable);
			sValues.append(ERROR_COMMON_SERVER_UNAVALIABLE_SIP_ACCESS, R.string.err_server_unavailable);
			// The license shortage code has its own err_unavailable_license text, separate from
			// the server-unavailable group around it.
			sValues.append(ERROR_COMMON_UNAVARABLE_LICENSE, R.string.err_unavailable_license);
			sValues.append(ERROR_EXTENDTIME_NO_MAC_ADDRESS_MOBILEHDCOM,R.string.err_cancelled_contract);
			sValues.append(ERROR_EXTENDTIME_FREE_LICENSE_USED,R.string.err_unexpected_server_response);
			sValues.append(ERROR_EXTENDTIME_OVER_LIFE_TIME,R.string.err_unexpected_server_response);
			// Appending a code that is already present goes through put and overwrites its value.
			// The table therefore still holds one slot per code, and getListCount does not grow.
			sValues.append(ERROR_EXTENDTIME_FREE_LICENSE_USED,R.string.err_unexpected_server_response);
			sValues.append(ERROR_EXTENDTIME_OVER_LIFE_TIME,R.string.err_unexpected_server_response);
			sValues.append(ERROR_GETNUMBER_SERVER_UNAVAILABLE_MAX_TERMINAL_ID, R.string.err_server_unavailable);
			// 999999 is the largest key in the table, so after all appends it sits at index
			// getListCount()-1; the two smaller codes appended after it are inserted near the
			// front.
			sValues.append(WARNING_STG_SERVER_ACCESS, R.string.warning_stg_server_access);
			// 33306 and 33307 land right after 33305, so with the keys shown getKeyFromIndex(6)
			// returns 33306.
			sValues.append(INTERNAL_ERROR_MEDIASTREAM_CALL_START, R.string.err_internal_restart_call_start);
			sValues.append(INTERNAL_ERROR_MEDIASTREAM_CALL_END, R.string.err_internal_restart_call_end);
		}

		/**
		 * 引数のエラーコードにあったリソースIDを取得する
		 * @param code エラーコード
		 * @return リソースID
		 */
		public static int fromCode(int code) {
			// SparseIntArray.get returns 0 for a missing key, and 0 is not a valid resource id, so
			// 0 marks an unregistered code.
			int value = sValues.get(code);
			// Example: fromCode(ERROR_BUSY) finds R.string.err_busy and returns it.
			// fromCode(12345) finds nothing, gets 0, and falls back to err_internal_error, the
			// same message that INTERNAL_ERROR maps to.
			if (value != 0) {
				return value;
			} else {
				// エラーコードに対応するリソースIDが存在しない場合
				return R.string.err_internal_error;
			}
		}

		/**
		 * Indexからキーを取得する
		 * @param index インデックス
		 * @return キー
		 */
		public static int getKeyFromIndex(int index) {
			// Keys come back in ascending numeric order, not insertion order, so index 0 holds
			// INTERNAL_ERROR (33300). Valid indexes run from 0 to getListCount()-1.
			return sValues.keyAt(index);
		}

		/**
		 * コードとIDのリストの数を取得する
		 * @return コードとIDのリストの数
		 */
		public static int getListCount() {
			// Counts distinct codes, so a code appended twice is counted once. Together with
			// getKeyFromIndex it lets a caller visit every registered code.
			return sValues.size();
		}

	}

	/**
	 * 警告（端末識別番号取得中）
	 */
	int WARNING_STG_SERVER_ACCESS=999999;

	/**
	 * 内部エラー
	 */
	int INTERNAL_ERROR = 33300;

	/**
	 * 内部エラー(メディアストリームタイマータイムアウト)
	 */
	int INTERNAL_ERROR_MEDIASTREAM_TIMEOUT = 33301;

    /**
     * サーバ接続タイムアウト
     */
    int ERROR_SERVER_CONNECTION_FAILURE_QUIT = 33302;

    /**
     * グローバルIPアドレス取得失敗
     */
    int ERROR_CANNOT_GET_WAN_IP = 33303;
    
    /**
     * SIP登録失敗
     */
    int ERROR_SIP_REGISTRATION_FAILURE = 33304;

	/**
	 * セッション共有メモリアクセス異常（重大エラー）
	 */
	int ERROR_SESSION_CRITICAL_FAILURE = 33305;

    /**
     * 通話開始中にメディアストリームが完了した場合
     */
    int INTERNAL_ERROR_MEDIASTREAM_CALL_START = 33306;

	/**
	 * 通話終了中にメディアストリームが完了した場合
	 */
	int INTERNAL_ERROR_MEDIASTREAM_CALL_END = 33307;

    /**
     * 履歴登録可能最大数を超過
     */
    int ERROR_HISTORY_FULL_CONTACT = 33320;

    /**
     * アドレス登録可能最大数を超過
     */
    int ERROR_ADDRESS_FULL_CONTACT = 34330;

    /**
     * 新規追加用端末番号短すぎエラー
     */
    int ERROR_ADDRESS_NEW_TERMINAL_NUMBER_TOO_SHORT = 34331;

    /**
     * 「マイ端末名」入力なしエラー
     */
    int ERROR_ADDRESS_PLEASE_ENTER_NAME_FOR_SITE = 34332;

    /**
     * 端末番号短すぎエラー
     */
    int ERROR_ADDRESS_EDIT_TERMINAL_NUMBER_TOO_SHORT = 34440;

	/**
	 * アドレス情報削除失敗
	 */
	int ERROR_ADDRESS_DELETE_CONTACT_FAILURE = 34550;

    /**
     * 端末内アドレス情報が存在しないエラー
     */
    int ERROR_ADDRESS_NO_CONTACT = 34540;

    /**
     * エクスポート　アドレス情報不正エラー
     */
    int ERROR_ADDRESS_INVALID_CONTACT_FORMAT = 34541; 

	/**
	 * アドレス情報へのアクセス失敗
	 * (エクスポート処理の際、バックアップファイルへアクセスができない場合に発生)
	 */
	int ERROR_ADDRESS_EXPORT_ACCESS_FAILURE = 34570;

	/**
	 * アドレス情報へのアクセス失敗
	 * (エクスポート処理の際、バックアップファイルにアドレス情報が書き込めない場合に発生)
	 */
	int ERROR_ADDRESS_EXPORT_WRITE_FAILURE = 34571;

    /**
     * 契約期限切れ
     */
    int ERROR_SERVICE_EXPIRE = 35120;

    /**
     * ライセンス超過
     */
    int ERROR_SERVICE_OUT = 35121;

    /**
     * 発信時ネットワーク接続失敗
     */
    int ERROR_OUTGOING_NETWORK_CONNECTION_FAILURE = 35122;

    /**
     * 発信時未登録エラー
     */
    int ERROR_OUTGOING_UNREGISTERED = 35123;

    /**
     * 発信時環境不備 (Global)
     */
    int ERROR_ENV_INCOMPATIBLE_OUT_SIDE = 35124;

    /**
     * 発信時STUNサーバ接続失敗 (Global)
     */
    int ERROR_STUN_AUTH_FAILURE_OUT_SIDE = 35125;

    /**
     * SIP認証失敗 
     */
    int ERROR_SIP_AUTH_FAILURE = 35126;

    /**
     * 発信時SIPレスポンスが返らない
     */
    int ERROR_NO_SIP_RESPONSE = 35127;

    /**
     * 発信時SIPサーバからエラーレスポンス
     */
    int ERROR_SIP_ERROR_RESPONSE = 35128;

    /**
     * 発信時未登録サービスエラー
     */
    int ERROR_UNREGISTERED_SERVICE = 35129;

    /**
     * 発信ループバック
     */
    int ERROR_OUTGOING_LOOPBACK = 35131;

    /**
     * 発信時環境不備 ( Local ）
     */
    int ERROR_ENV_INCOMPATIBLE_IN_SIDE = 35132;

    /**
     * 発信時グローバルIPアドレス取得失敗
     */
    int ERROR_NO_RESPONSE_WHEN_INVITE = 35133;

    /**
     * 発信先非登録ユーザ
     */
    int ERROR_UNREGISTERED_IN_SIDE = 35134;

    /**
     * 発信先端末がHD-Tv-Phoneアプリ端末でない
     */
    int ERROR_NOT_SUPPORT_NO_HDCOM = 35135;

    /**
     * 発信先端末のプロトコルバージョンが違う
     */
    int ERROR_NOT_SUPPORT_VERSION = 35136;

    /**
     * 発信先端末の映像コーデックが非対応
     */
    int ERROR_NOT_SUPPORT_CODEC = 35137;

    /**
     * 暗号設定不一致（無効、有効）
     */
    int ERROR_MISMATCH_ENCRYPTION_OUTSIDE_OFF = 35138;

    /**
     * 暗号設定不一致（有効、無効）
     */
    int ERROR_MISMATCH_ENCRYPTION_OUTSIDE_ON = 35139;

    /**
     * 暗号鍵交換不一致
     */
    int ERROR_MISMATCH_ENCRYPTION_KEY = 35140;

    /**
     * 発信時 Mediaサーバ接続失敗
     */
    int ERROR_CONNECTION_FAILURE = 35141;

    /**
     * 発信時 相手話中
     */
    int ERROR_BUSY = 35142;

    /**
     * テレビ会議室不正
     */
    int ERROR_MPCS_CONF_ROOM_NO_PERMISSION = 35143;

    /**
     * テレビ会議室待ち上限超過
     */
    int ERROR_MPCS_CONF_ROOM_NOT_READY = 35144;

    /**
     * RTPポート不足
     */
    int ERROR_RTP_PORT_OPEN_FAILURE = 35145;

    /**
     * 現在、HD-Coaboアプリ のフローティングライセンスを越えているためフローティングライセンスを取得できない
     */
    int ERROR_FLOATING_LICENSE_GET_FAILURE = 35146;
    
   /**
     * 相手辞退
     */
    int ERROR_DECLINED = 35520;

    /**
     * 通信中切断
     */
    int ERROR_TALKING_DISCONNECT = 35521;

    /**
     * 通信中切断（相手が切断）
     */
    int ERROR_TALKING_DISCONNECTED = 35522;

    /**
     * 発信時切断（ユーザによる切断）
     */
    int ERROR_OUTGOING_DISCONNECT_OWN = 35523;

    /**
     * 着信時切断（ユーザによる切断）
     */
    int ERROR_INCOMING_DISCONNECT_OWN = 35524;

    /**
     * 発着信時相手切断？
     */
    int ERROR_INCOMING_DISCONNECT_OUTSIDE = 35525;

    /**
     * セッションタイムアウト
     */
    int ERROR_SESSION_TIME_OUT = 35526;

    /**
     * 発信時応答なし
     */
    int ERROR_INCALL_TIME_OUT = 35527;

    /**
     * 着信時応答なし
     */
    int ERROR_INCOMINGCALL_TIME_OUT = 35528;

    /**
     * ハードウェアコントローラからの通話終了要求
     */
    int ERROR_ABORT_REQUEST_FROM_MEDIA_CONTROLLER = 35529;

    /**
     * 暗号鍵が短い
     */
    int ERROR_ENCRYPTION_KEY_TOO_SHORT = 36520;

    /**
     * MobileHD-Com無料期間中
     */
    int ERROR_EXTENDCONFIRMSERVICE_REGISTERD_FREE_ALREADY = 36740;
    
    /**
     * 無料期間終了
     */
    int ERROR_EXTENDCONFIRMSERVICE_CONFIRM_LIFE_TIME = 36741;

    /**
     * 無効な契約で解約を行った場合発生
     */
    int ERROR_RELEASE_INVALID_REGISTRATION_KEY = 36841;

    /**
     * MobileHD-Vcmアプリでは無効な契約で解約を行った場合発生
     */
    int ERROR_RELEASE_NO_TERMINAL_NUMBER = 36842;

    /**
     * MobileHD-Vcmアプリでは無効な契約で解約を行った場合発生
     */
    int ERROR_RELEASE_NO_ACTIVATION_KEY_NO_MOBILEHDCOM = 36843;
    
    /**
     * MobileHD-Comで無効な契約で契約確認を行った場合発生
     */
    int ERROR_EXTENDTIME_NO_MAC_ADDRESS_MOBILEHDCOM = 367100;
    
    /**
     * MobileHD-Comで無効な契約で解約を行った場合発生
     */
    int ERROR_EXTENDTIME_FREE_LICENSE_USED = 367101;
    
    /**
     * MobileHD-Comで無効な契約で解約を行った場合発生
     */
    int ERROR_EXTENDTIME_OVER_LIFE_TIME = 367102;
    
    /**
     * 再登録端末番号短すぎエラー
     */
    int ERROR_REREGISTER_SHORT_TERMINAL_NUMBER = 366320;

    /**
     * 再登録端末番号不正
     */
    int ERROR_REREGISTER_INVALID_TERMINAL_NUMBER = 366350;

    /**
     * 再登録ACT対応端末番号不正
     */
    int ERROR_REREGISTER_ACTIVATION_KEY_NOT_CORRESPOND_TERMINAL = 366362;

    /**
     * 再登録MAC重複エラー
     */
    int ERROR_REREGISTER_ALREADY_EXIST_MAC_ADDRESS = 366363;

	/**
	 * 登録済みIDとの重複
	 */
	int ERROR_REGISTERNEW_ALERADY_EXIST_TERMINAL_NUMBER = 366267;

	/**
	 * カプチャーイメージをURLにより取得に失敗
	 */
	int ERROR_GETCAPTCHA_NETWORK_CONNECTION_FAILURE = 36920;

	/**
	 * カプチャーイメージをURLにより取得にサーバー接続失敗
	 */
	int ERROR_GETCAPTCHA_SERVER_CONNECTION_FAILURE = 36921;

	/**
	 * カプチャーイメージをURLにより取得なしレスポンスの不正又はないの不正
	 */
	int ERROR_GETCAPTCHA_UNEXPECTED_SERVER_RESPONSE = 36922;

	/**
	 * カプチャーイメージのURL不正
	 */
	int ERROR_DISPLAYCAPTCHA_INVALID_CAPTCHA_URL = 37923;

	/**
	 * カプチャーイメージをURLにより取得に失敗
	 */
	int ERROR_DISPLAYCAPTCHA_NETWORK_CONNECTION_FAILURE = 37924;

	/**
	 * カプチャーイメージをURLにより取得にサーバー接続失敗
	 */
	int ERROR_DISPLAYCAPTCHA_SERVER_CONNECTION_FAILURE = 37925;

	/**
	 * カプチャーイメージをURLにより取得なしレスポンスの不正又はないの不正
	 */
	int ERROR_DISPLAYCAPTCHA_UNEXPECTED_SERVER_RESPONSE = 37926;

	/**
	 * SSLピア未検証
	 */
	int ERROR_SSL_PEER_UNVERIFIED = 37927;

	/**
	 * captcha文字数が短い場合
	 */
	int ERROR_LOGIN_SHORT_CAPTCHA = 36950;

	/**
	 * captchaが不正の場合
	 */
	int ERROR_LOGIN_INVALID_CAPTCHA = 36951;
	
	/**
	 * OSバージョンが合わない/MacAddress取得不可の場合
	 */
	int ERROR_LOGIN_NOT_SUPPORT = 36960;
	
	/**
	 * ネットワーク未接続
	 */
	int ERROR_CANNOT_GET_SYSTEM_INFO = 36961;
    
    /**
     * 端末無料期間中エラー
     */
    int ERROR_CONFIRMSERVICE_REGISTERED_FREE_ALREADY = 366144;

    /**
     * 契約期限終了エラー
     */
    int ERROR_CONFIRMSERVICE_CONFIRM_LIFE_TIME = 366146;

    /**
     * 本登録済みエラー
     */
    int ERROR_CONFIRMSERVICE_REGISTERD_NON_FREE_ALREADY = 366145;
    
    /**
     * アクティベーションキーカード番号短すぎエラー
     */
    int ERROR_CONFIRMSERVICE_SHORT_ACTIVATION_KEY_NO = 366120;

    /**
     * 登録ID短すぎエラー
     */
    int ERROR_CONFIRMSERVICE_SHORT_REGISTRATION_ID = 366121;

    /**
     * 無効なアクティベーションキーカード番号
     */
    int ERROR_CONFIRMSERVICE_INVALID_ACTIVATION_KEY_NO = 366140;

    /**
     * 無効なアクティベーションキーカード番号
     */
    int ERROR_CONFIRMSERVICE_INVALID_ACTIVATION_REGISTRATION_SET = 366141;
    
    /**
     * アクティベーションキーカード適用済み
     */
    int ERROR_CONFIRMSERVICE_APPLIED_ACTIVATION_KEY_CARD_ALREADY = 366142;

    /**
     * 無効な登録ID
     */
    int ERROR_CONFIRMSERVICE_INVALID_REGISTRATION_ID = 366143;
    
    /**
     * 端末種別誤りエラー
     */
    int ERROR_COMMON_INVALID_ACTIVATION_KEY_NO = 366260;

    /**
     * 端末種別誤りエラー
     */
    int ERROR_COMMON_INVALID_ACTIVATION_REGISTRATION_SET = 366261;
    
    /**
     * アクティベーションキーカード適用済み
     */
    int ERROR_COMMON_APPLIED_ACTIVATION_KEY_CARD_ALREADY = 366262;

    /**
     * パラメータエラー（ユーザーID）
     */
    int ERROR_COMMON_INVALID_REGISTRATION_ID = 366263;
    
    /**
     * パラメータエラー（ＭＳセグメント）
     */
    int ERROR_COMMON_INVALID_TERMINAL_NUMBER = 366266;

    /**
     * パラメータエラー（MacAddress）
     */
    int ERROR_COMMON_INVALID_MAC_ADDRESS = 366151;
    
    /**
     * パラメータエラー（UUID）契約鍵ペア値不正
     */
    int ERROR_COMMON_NOT_FOUND_REGISTRATION_KEY = 366360;
    
    /**
     * 準備なしエラー契約鍵ペア値準備なし
     */
    int ERROR_COMMON_NO_MAC_ADDRESS = 36840;
    
    /**
     * サーバ不在エラー
     */
    int ERROR_COMMON_SERVER_UNAVALIABLE_DATABASE = 366154;

    /**
     * サーバ不在エラー
     */
    int ERROR_COMMON_SERVER_UNAVAILABLE_MAX_ACCOUNT = 366152;

    /**
     * サーバ不在エラー
     */
    int ERROR_COMMON_SERVER_UNAVALIABLE_KMS_ACCESS = 366153;
    
    /**
     * サーバ不在エラー
     */
    int ERROR_COMMON_SERVER_UNAVALIABLE_SIP_ACCESS = 366269;
    
    /**
     * ライセンス不足エラー
     */
    int ERROR_COMMON_UNAVARABLE_LICENSE = 366268;
    
    /**
     * ネットワーク接続に失敗しました
     */
    int ERROR_COMMON_NETWORK_CONNECTION_FAILURE = 366157;

    /**
     * サーバとの接続に失敗しました
     */
    int ERROR_COMMON_SERVER_CONNECTION_FAILURE = 366156;

    /**
     * 通信に失敗しました 
     */
    int ERROR_COMMON_INTERRUPTED_CONNECTION = 366150;

    /**
     * 想定外のレスポンス 
     */
    int ERROR_COMMON_UNEXPECTED_SERVER_RESPONSE = 366155;
    
    /**
     * MacAddress重複エラー
     */
    int ERROR_COMMON_ALREADY_EXIST_MAC_ADDRESS = 366265;

    /**
     * 端末番号取得時 利用限界端末数超過エラー
     */
    int ERROR_GETNUMBER_SERVER_UNAVAILABLE_MAX_TERMINAL_ID = 366221;
}
