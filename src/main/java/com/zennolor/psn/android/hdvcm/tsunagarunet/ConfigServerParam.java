package com.zennolor.psn.android.hdvcm.tsunagarunet;

/**
 * ConfigServerの設定値.
 *
 */
public class ConfigServerParam extends Thread {

    /** 機種名. */
    public static final String MODEL = "HDVC-Mobile";


    /** HTTPのユーザエージェント. */
    public static final String USER_AGENT = "PanasonicTabletA_";


    /** 種別：加入. */
    public static final int REGISTRATION = 1;

    /** 種別：延長. */
    public static final int EXTENTION = 2;

    /** 種別：退会. */
    public static final int UNREGISTRATION = 3;

    /**
     * e-じゃん端末認証サーバアドレス.
     */
    public static final String TSUNAGARUNET_ADDR =
            "https://config.service.example/mobi";


    // e-じゃんサービスタイプ
    /** 新規契約. */
    public static final int SERVICE_TYPE_NEW_REGISTRATION = 1;

    /** 延長. */
    public static final int SERVICE_TYPE_EXTENTION = 2;

    /** 再契約. */
    public static final int SERVICE_TYPE_REREGISTRATION = 3;

    /** 利用中. */
    public static final int SERVICE_TYPE_NOW_USING = 4;

}
