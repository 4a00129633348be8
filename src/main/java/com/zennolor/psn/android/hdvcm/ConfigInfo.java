/*
 * Holds the configuration values of one service setup: service status and expiry, SIP proxy and
 * credentials, terminal id, up to three STUN servers, and registration keys. Each field is public
 * and mutable and starts from one of the DEFAULT_* constants below. The class is abstract and adds
 * only two checks on serviceEnable; the *_LENGTH constants give fixed string lengths, and
 * TERMINAL_NUMBER_LENGTH of 7 matches the seven-digit limit of the number field in code mode. The
 * third STUN server takes its address and password defaults from the second server's constants,
 * and its ports from DEFAULT_STUN_SERVER_PORT1 and PORT2.
 */
package com.zennolor.psn.android.hdvcm;

import com.zennolor.psn.android.hdvcm.manager.MetaInfo;

/**
 * Java版のHdvcmEngドメインのコンフィグ情報
 */
public abstract class ConfigInfo implements MetaInfo {

    /**
     * 有効なサービスかどうか
     *
     * @return true:有効/false:有効でない
     */
    public boolean isServiceEnable() {
        // Returns true for any serviceEnable value except exactly "N", including the empty default
        // and null. For example, "" gives true and "N" gives false, so a service that was never
        // registered still counts as enabled here; use isServiceRegistered to tell the two cases
        // apart.
        return !"N".equals(serviceEnable);
    }
    /**
     * サービス登録されたかどうか
     * serviceEnableが空でなければ登録済み
     */
    public boolean isServiceRegistered() {
        // Returns true when serviceEnable holds any text, including "N". The default "" gives
        // false. Because isEmpty is called on the field, serviceEnable must not be null here,
        // unlike in isServiceEnable, which also handles null.
        return !serviceEnable.isEmpty();
    }

    /** 有効なサービスかどうかの状態 */
    public String serviceEnable = DEFAULT_SERVICE_ENABLE;
    /** サービス有効期限 */
    public String serviceExpire = DEFAULT_SERVICE_EXPIRE;
    /** 有効期限切れメッセージ */
    public String expireMessage = DEFAULT_EXPIRE_MESSAGE;
    /** サーバー情報 */
    public String serverInfo = DEFAULT_SERVER_INFO;
    /** XML版数 */
    public String configVersion = DEFAULT_CONFIG_VERSION;
    /** 接続先アドレス */
    public String sipProxyAddr1 = DEFAULT_SIP_PROXY_ADDR;
    /** ポート番号 */
    public int proxyPort1 = DEFAULT_SIP_PROXY_PORT;
    /** SIP 認証ID */
    public String sipAuthid = DEFAULT_SIP_AUTHID;
    /** SIP 接続パスワード */
    public String sipPass = DEFAULT_SIP_PASS;
    /** SIP サービスドメイン */
    public String sipSvcdomain = DEFAULT_SIP_SVCDOMAIN;
    /** SIP URI */
    public String sipUri1 = DEFAULT_SIP_URI;
    /** 端末ID */
    public String terminalid1 = DEFAULT_TERMINAL_ID;
    /** STUNサーバ アドレス1 */
    public String stunServer1Addr = DEFAULT_STUN_SERVER1_ADDR;
    /** STUNサーバ 認証パスワード1 */
    public String stunServer1Auth = DEFAULT_STUN_SERVER1_AUTH;
    /** STUNサーバ port1 */
    public int stunServer1Port1 = DEFAULT_STUN_SERVER1_PORT1;
    /** STUNサーバ port2 */
    public int stunServer1Port2 = DEFAULT_STUN_SERVER1_PORT2;
    /** STUNサーバ アドレス2 */
    public String stunServer2Addr = DEFAULT_STUN_SERVER2_ADDR;
    /** STUNサーバ 認証パスワード2 */
    public String stunServer2Auth = DEFAULT_STUN_SERVER2_AUTH;
    /** STUNサーバ port3 */
    public int stunServer2Port1 = DEFAULT_STUN_SERVER2_PORT1;
    /** STUNサーバ port4 */
    public int stunServer2Port2 = DEFAULT_STUN_SERVER2_PORT2;
    /** STUNサーバ アドレス3 */
    public String stunServer3Addr = DEFAULT_STUN_SERVER2_ADDR;
    /** STUNサーバ 認証パスワード3 */
    public String stunServer3Auth = DEFAULT_STUN_SERVER2_AUTH;
    /** STUNサーバ port5 */
    public int stunServer3Port1 = DEFAULT_STUN_SERVER_PORT1;
    /** STUNサーバ port6 */
    public int stunServer3Port2 = DEFAULT_STUN_SERVER_PORT2;
    /** 登録キー */
    public String registrationKey = DEFAULT_REGSTRATION_KEY;
    /** アクティベーションキー番号 */
    public String activationKeyNo = DEFAULT_ACTIVATION_KEY_NO;
    /** 組織ID */
    public String registrationId = DEFAULT_REGISTRATION_ID;

    // 以下、共通定数部
    /** デフォルトの有効状態 (無効にする。==未登録) */
    public static final String DEFAULT_SERVICE_ENABLE = "";
    /** デフォルトの有効期限 */
    public static final String DEFAULT_SERVICE_EXPIRE = "";
    /** デフォルトの有効期限切れメッセージ */
    public static final String DEFAULT_EXPIRE_MESSAGE = "";
    /** デフォルトのavalon接続デフォルトサーバー名  IP address or Domain  name*/
    public static final String DEFAULT_SERVER_INFO = "";
    /** デフォルトのavalon接続アドレス */
    public static final String DEFAULT_SIP_PROXY_ADDR = "";
    /** デフォルトのavalon接続ポート */
    public static final int DEFAULT_SIP_PROXY_PORT = 15060;
    /** デフォルトの認証ID */
    public static final String DEFAULT_SIP_AUTHID = "";
    /** デフォルトの認証パスワード */
    public static final String DEFAULT_SIP_PASS = "";
    /** デフォルトのSIPサービスドメイン */
    public static final String DEFAULT_SIP_SVCDOMAIN = "";
    /** デフォルトのSIP URI */
    public static final String DEFAULT_SIP_URI = "";
    /** デフォルトの端末ID */
    public static final String DEFAULT_TERMINAL_ID = "";
    /** デフォルトのSTUNサーバアドレス1 */
    public static final String DEFAULT_STUN_SERVER1_ADDR = "stun-01.example";
    /** デフォルトのSTUNサーバ認証パスワード1 */
    public static final String DEFAULT_STUN_SERVER1_AUTH = "STUN_AUTH_1";
    /** デフォルトのSTUNサーバport1 */
    public static final int DEFAULT_STUN_SERVER1_PORT1 = 13478;
    /** デフォルトのSTUNサーバport2 */
    public static final int DEFAULT_STUN_SERVER1_PORT2 = 13479;
    /** デフォルトのSTUNサーバアドレス2 */
    public static final String DEFAULT_STUN_SERVER2_ADDR = "stun-02.example";
    /** デフォルトのSTUNサーバ認証パスワード2 */
    public static final String DEFAULT_STUN_SERVER2_AUTH = "STUN_AUTH_2";
    /** デフォルトのSTUNサーバport3 */
    public static final int DEFAULT_STUN_SERVER2_PORT1 = 13478;
    /** デフォルトのSTUNサーバport4 */
    public static final int DEFAULT_STUN_SERVER2_PORT2 = 13479;
    /** デフォルトのSTUNサーバアドレス3 */
    public static final String DEFAULT_STUN_SERVER_ADDR = "";
    /** デフォルトのSTUNサーバ認証パスワード3 */
    public static final String DEFAULT_STUN_SERVER_AUTH = "";
    /** デフォルトのSTUNサーバport5 */
    public static final int DEFAULT_STUN_SERVER_PORT1 = 13478;
    /** デフォルトのSTUNサーバport6 */
    public static final int DEFAULT_STUN_SERVER_PORT2 = 13479;
    /** デフォルトの登録キー */
    public static final String DEFAULT_REGSTRATION_KEY = "";
    /** デフォルトの登録キー番号 */
    public static final String DEFAULT_ACTIVATION_KEY_NO = "";
    /** デフォルトの組織ID */
    public static final String DEFAULT_REGISTRATION_ID = "";
    /** 登録キーの文字列長 */
    public static final int REGSTRATION_KEY_LENGTH = 16;
    /** 登録キー番号の文字列長 */
    public static final int ACTIVATION_KEY_NO_LENGTH = 16;
    /** 組織IDの文字列長 */
    public static final int REGISTRATION_ID_LENGTH = 8;
    /** デフォルトのコンフィグバージョン */
    public static final String DEFAULT_CONFIG_VERSION = "00.00";
    /** デフォルトの端末IDの文字列長 */
    public static final int TERMINAL_NUMBER_LENGTH = 7;
    /** 端末IDの最大文字列長 */
    public static final int TERMINAL_ID_MAX_LENGTH = 32;
    /** STUNサーバの認証パスワードの最大文字列長 */
    public static final int STUN_SERVER_AUTH_MAX_LENGTH = 8;
}
