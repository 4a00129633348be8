/*
 * Keeps one ConfigServer for the app and builds it lazily from the app's version name and a MAC
 * address with the colons removed. setMacAddressToConfigServer should run before createConfigInfo,
 * because the user agent embeds mMacAddress; otherwise the text "null" is appended in its place.
 * createConfigInfo targets the test-property URL when it is non-empty, else the default address.
 * The MAC lookup can fall back to switching Wi-Fi on for a while and polling, which blocks the
 * caller.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.zennolor.psn.android.hdvcm.R;
import com.zennolor.psn.android.hdvcm.Utility;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmTestPropFile;
import com.zennolor.psn.android.hdvcm.mediacont.Log;

/**
 * ConfigServerのManager管理クラス.
 * <p>
 * ConfigSeverのオブジェクト作成を行う.
 *
 */
public class ConfigServerManager extends Application {

    /** ConfigServerオブジェクト. */
    public ConfigServer configServer = null;

    /** Macアドレス. */
    private String mMacAddress = null;

    /** e-じゃん端末認証サーバアドレス. */
    private String mTsunagarunetServerAddress =
            ConfigServerParam.TSUNAGARUNET_ADDR;

    /**
     * ConfigServerオブジェクト作成を行う.
     */
    public synchronized void createConfigInfo() {
        // Returns early once the instance exists, so it is built at most once; synchronized stops
        // two concurrent callers from both building it. A MAC address set later never reaches an
        // instance that already exists.
        if (configServer != null) {
            return;
        }

        String versionName;

        // バージョン情報取得
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo =
                    pm.getPackageInfo(getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 通常、発生しない
            Log.e("ConfigServerManager#createConfigInfo() versionName error");

            // On failure it shows an error dialog and leaves configServer null, so a later call
            // tries again.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.err_internal_error);
            builder.setPositiveButton("OK", null);
            builder.show();

            return;
        }
        // HTTPのユーザーエージェント情報作成
        StringBuilder userAgent = new StringBuilder();
        // The user agent is the USER_AGENT prefix, then MODEL, then "/" and the version name, then
        // the MAC in parentheses; for example, version "1.2" and MAC "AABBCCDDEEFF" end in "/1.2
        // (AABBCCDDEEFF)".
        userAgent.append(ConfigServerParam.USER_AGENT);
        userAgent.append(ConfigServerParam.MODEL);
        userAgent.append("/");
        userAgent.append(versionName);
        userAgent.append(" (");
        userAgent.append(mMacAddress);
        userAgent.append(")");

        // An empty test URL means the default address is used; isEmpty is called directly, so this
        // value must not be null.
        String cfgAddr = HdvcmTestPropFile.getCfgServerUrl();
        if (cfgAddr.isEmpty()) {
            cfgAddr = mTsunagarunetServerAddress;
        }
        // ConfigServerインスタンスを作成
        configServer = new ConfigServer(cfgAddr, userAgent.toString());
    }

    /**
     * Basic認証に使用するMACアドレス設定を行う.
     * @return true：成功 false：失敗
     */
    public boolean setMacAddressToConfigServer(Context context) {

        // The first value that succeeds is kept and never read again.
        if (mMacAddress != null) {
            // 既にあるはず
            return true;
        }

        // MACアドレスを取得
        String macAddress = getMacAddressForMobilePhone(context);

        if (macAddress == null) {
            return false;
        }

        // ":"で区切られていれば除去する。
        StringBuffer strBuff = new StringBuffer();
        // Splitting on ":" and joining drops the separators, so "aa:bb:cc:dd:ee:ff" becomes
        // "aabbccddeeff" and then "AABBCCDDEEFF" after upper-casing; a string without colons
        // passes through unchanged.
        for (String text : macAddress.split(":")) {
            strBuff.append(text);
        }
        // 大文字化
        mMacAddress = strBuff.toString().toUpperCase();

        return true;
    }


    /**
     * MACアドレスを取得する.
     * @return MACアドレスを返す。異常時はnullを返す。
     */
    public String getMacAddress () {
        // Stays null until setMacAddressToConfigServer succeeds.
        return mMacAddress;
    }

    /**
     * Returns null when there is no WifiManager, when Wi-Fi is already on but the lookup fails, or
     * when every retry fails.
     */
    private String getMacAddressForMobilePhone(Context context) {

        String macAddress = null;

        WifiManager wifiManager =
                (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            return macAddress;
        }

        macAddress = Utility.getMacAdderss(context);

        if (macAddress != null) {
            return macAddress;
        }

        // Retries only while Wi-Fi is off; if Wi-Fi is on and the lookup gave null, it gives up at
        // once.
        if (false == wifiManager.isWifiEnabled()) {

            int retryMax = 5;

            // 一時的にWi-Fiを有効にしてMACアドレス取得をリトライする
            wifiManager.setWifiEnabled(true);

            // Five attempts 2000 ms apart block the calling thread for up to about 10 seconds; the
            // first success turns Wi-Fi back off.
            for (int i = 0; i < retryMax; i++) {
                SystemClock.sleep(2000);
                macAddress = Utility.getMacAdderss(context);

                if (macAddress != null) {
                    wifiManager.setWifiEnabled(false);
                    break;
                }
            }

            if (macAddress != null) {
                return macAddress;
            }
        }
        return null;
    }
}
