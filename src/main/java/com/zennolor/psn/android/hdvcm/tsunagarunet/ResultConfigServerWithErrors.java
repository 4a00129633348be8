/*
 * Adds server-side error codes and a list for them to the base result, for calls whose replies can
 * carry several application errors. The codes are grouped by area: the 100s for activation keys,
 * 400s for MAC addresses, 500s for registration keys, 700s for terminal numbers, the 1000s for
 * licences, sessions and captcha, and 8000 and above for external servers and the database.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import java.util.ArrayList;

public abstract class ResultConfigServerWithErrors extends ResultConfigServer {
    // エラーコード(登録サービス)
    public static final int ERROR_NO_REGISTRATION_KEY = 501;

    public static final int ERROR_INVALID_REGISTRATION_KEY = 500;

    public static final int ERROR_DATABASE = 9500;

    // アクティベートキー認証に失敗した場合
    public static final int ERROR_NO_ACTIVATION_KEY = 101;

    public static final int ERROR_INVALID_ACTIVATION_KEY = 100;

    public static final int ERROR_USED_ACTIVATION_KEY = 102;

    public static final int ERROR_INVALID_REGISTRATION_ID = 200;

    // 無料ライセンスを利用しようとしたが、すでに無料ライセンスを利用済みだった場合
    public static final int ERROR_FREE_LICENCE_USED = 1003;

    // 指定されたライセンス種類が存在しなかった場合
    public static final int ERROR_NO_LICENCE = 1001;

    // ライセンス発行数チェックでエラーとなった場合
    public static final int ERROR_OVER_LICENCE = 1004;

    // サービス提供上、利用が許されないライセンス種類が指定された場合
    public static final int ERROR_FORBIDDEN_LICENCE = 1007;

    // MACアドレスが入力されていない
    public static final int ERROR_NO_MAC_ADDRESS = 401;

    // MACアドレスが規定の形式ではない
    public static final int ERROR_INVALID_MAC_ADDRESS = 400;

    // MACアドレスが既にDBに登録されている
    public static final int ERROR_USED_MAC_ADDRESS = 402;

    /**
     * Terminal number already in use; it belongs to the 700 terminal number group listed below.
     */
    public static final int ERROR_USED_TERMINAL_NUMBER = 702;

    // 以下、再登録・回復登録
    // 再登録・回復登録(時間延長)において接続番号未入力の場合
    public static final int ERROR_NO_TERMINAL_NUMBER = 701;

    // 再登録・回復登録(時間延長)において接続番号が規定の形式ではない場合
    public static final int ERROR_INVALID_TERMINAL_NUMBER = 700;

    // 再登録においてリリースされたマシンが存在しない場合
    public static final int ERROR_NO_RELEASED_MACHINE = 703;

    /**
     * Session and captcha codes share the 1000 range with the licence codes.
     */
    public static final int ERROR_NO_SESSION = 1011;

    public static final int ERROR_INVALID_CAPTCHA = 1010;

    // 以下、外部サーバエラー
    public static final int ERROR_KMS_SERVER = 9000;

    // SIPサーバのライセンス上アカウントが作れない
    public static final int ERROR_OVER_ACCOUNT_COUNT = 1020;

    // SIPサーバのライセンス上接続番号が作れない
    public static final int ERROR_OVER_TERMINAL_NUMBER_COUNT = 1021;

    // SIPサーバエラー
    public static final int ERROR_SIP_SERVER = 8001;

    /**
     * Starts as an empty list rather than null, so callers can iterate it when the reply has no
     * errors.
     */
    public ArrayList<Integer> serverError = new ArrayList<Integer>();
}
