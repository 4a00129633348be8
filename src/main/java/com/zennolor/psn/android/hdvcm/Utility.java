/*
 * Provides static helpers for an Android video-calling client, grouped by the data they handle.
 * One group keeps a call history database pruned and linked to the current call. Others switch the
 * application locale and read orientation, encryption and license settings from preferences and
 * downloaded configuration. Network helpers find the device MAC and a local IPv4 address:
 * getIpAdder calls getIPAddressFromContext, which picks a target MAC per transport and scans
 * interfaces through getIPAddressFromNetworkIF and macAddressToString. The remaining helpers turn
 * call statistics, durations, dates and times into display strings and check typed IP-mode
 * addresses. The class has no mutable state of its own; everything comes from arguments, system
 * services, preference objects and the current call.
 */
package com.zennolor.psn.android.hdvcm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.zennolor.psn.android.hdvcm.manager.CameraStatus;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.CallDirection;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmAddress;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCall;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCallParams;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;
import com.zennolor.psn.android.hdvcm.manager.core.VideoSize;
import com.zennolor.psn.android.hdvcm.tsunagarunet.ConfigManager;

import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * ユーティリティクラス
 *
 */
public class Utility {
    /**
     * Returned by getNetworkType when there is no active network or it is not connected;
     * package-private, so other classes in this package can compare against it.
     */
    static final String NETWORK_NOT_CONNECTED = "not Connected";

    /**
     * VPN種別定義の文字列
     */
    private static final String VPN_TUN = "tun";
    /**
     * Interface display-name prefixes that getIPAddressFromNetworkIF treats as VPN interfaces, but
     * only when the caller asks for a VPN lookup.
     */
    private static final String VPN_PPP = "ppp";
    private static final String VPN_TAP = "tap";

    /**
     * <br>
     * 履歴DB登録処理
     *
     * @param context
     * @param historyType
     * @param key
     * @return
     */
    public static long writeHistory(Context context, int historyType,
                                    String key) {
        Context ctx = context;
        // Pruning runs first through historyMaxRecordCheck, which opens, commits and closes its
        // own adapter, so the prune and the insert below are two separate transactions.
        HistoryDatabaseAdapter historyDbAdapter
                = new HistoryDatabaseAdapter(ctx);
        long returnVal = -1;

        // 履歴件数の上限チェック
        historyMaxRecordCheck(context);

        // 履歴DBを開く
        historyDbAdapter.open();
        // トランザクション開始
        historyDbAdapter.transactionStart();
        // DBに書き込み
        returnVal = historyDbAdapter.saveData(key, historyType, 0);
        // トランザクションのコミット
        historyDbAdapter.transactionCommit();
        // 履歴DBを閉じる
        historyDbAdapter.close();

        // After saving, the new row id is attached to the current call only for an outgoing call
        // with historyType 4 or an incoming call with historyType 2; other combinations, or no
        // current call, leave nothing linked.
        HdvcmCall call = HdvcmManager.getHc().getCurrentCall();
        if (call != null) {
            CallDirection direction = call.getDirection();
            if (direction == CallDirection.OUTGOING && historyType == 4
                    || direction == CallDirection.INCOMING && historyType == 2) {
                // The long row id returned by saveData is narrowed to int before it is stored on
                // the call.
                call.setHistoryIndex((int) returnVal);
            }
        }

        return returnVal;
    }

    /**
     * <br>
     * Intent格納値の初期値設定用処理
     *
     * @param intent
     * @param code
     * @param defaultValue
     *            :初期値
     * @return
     */
    public static String getStringEx(Intent intent, String code,
                                     String defaultValue) {
        // A missing extra (null) and an empty string both fall back to defaultValue, so an empty
        // extra is never returned.
        String s = intent.getStringExtra(code);
        if (s == null || s.equals("")) {
            s = defaultValue;
        }
        return s;
    }

    /**
     * <br>
     * アプリケーションの言語設定を、引数の国名に変更する 内部でsetAplcationLocaleへ引数を渡して処理
     *
     * @param language
     *            :国名：ex) Japanese,English
     * @param context
     * @return
     */
    public static boolean setLocalLocale(String language, Context context) {
        Locale local;
        // getLocalVal returns null for a value it does not recognise, and that null is passed to
        // setAplcationLocale unchanged; the method returns true in every case.
        local = getLocalVal(language, context);
        setAplcationLocale(local, context);
        return true;

    }

    /**
     * アプリケーションの言語設定を端末のデフォルトに戻す
     */
    public static void setLocalLocale(Context context) {
        // Reapplies the JVM default locale to the application resources, undoing an earlier
        // setLocalLocale(String, Context).
        Locale local = Locale.getDefault();
        setAplcationLocale(local, context);
    }

    /**
     * <br>
     * 現在の言語設定が、引数と同じならtrueを返す
     *
     * @param language
     * @return
     */
    public static boolean isLocal(String language, Context context) {
        context = context.getApplicationContext();
        Locale local = context.getResources().getConfiguration().locale;

        // For an unknown language value getLocalVal yields null, and equals(null) is false, so
        // unknown values always report false.
        if (local.equals(getLocalVal(language, context))) {
            return true;
        }

        return false;
    }

    /**
     * <br>
     * ctxで指定されたintent、settingから取得した言語をローカル形式の文字列に変換する
     *
     * @param language
     * @param ctx
     * @return
     */
    private static Locale getLocalVal(String language, Context ctx) {
        ctx = ctx.getApplicationContext();
        Locale local = null;
        // Compares the preference value with each language value resource in turn. American
        // English maps to Locale.ENGLISH, which has no country, and British English maps to
        // Locale.UK. Spanish, Dutch and Portuguese are built from bare language codes, and any
        // other value leaves null.
        if (ctx.getString(R.string.val_language_japanese).equals(language)) {
            local = Locale.JAPAN;
        } else if (ctx.getString(R.string.val_language_english_american)
                .equals(language)) {
            local = Locale.ENGLISH;
        } else if (ctx.getString(R.string.val_language_english_british)
                .equals(language)) {
            local = Locale.UK;
        } else if (ctx.getString(R.string.val_language_french).equals(language)) {
            local = Locale.FRANCE;
        } else if (ctx.getString(R.string.val_language_spanish).equals(
                language)) {
            local = new Locale("es");
        } else if (ctx.getString(R.string.val_language_german).equals(language)) {
            local = Locale.GERMAN;
        } else if (ctx.getString(R.string.val_language_italian)
                .equals(language)) {
            local = Locale.ITALIAN;
        } else if (ctx.getString(R.string.val_language_dutch).equals(language)) {
            local = new Locale("nl");
        } else if (ctx.getString(R.string.val_language_portuguese).equals(
                language)) {
            local = new Locale("pt");
        }
        return local;
    }

    /**
     * 言語設定値から表示文字列を取得するメソッド
     *
     * @param ctx
     * @param language
     * @return
     */
    public static String getLocalDisplayString(Context ctx, String language) {
        ctx = ctx.getApplicationContext();
        // Walks the same chain of value resources as getLocalVal but returns the matching
        // display-name resource; an unknown value yields an empty string rather than null.
        String localDisplayString = "";

        if (ctx.getString(R.string.val_language_japanese).equals(language)) {
            localDisplayString = ctx
                    .getString(R.string.language_japanese);
        } else if (ctx.getString(R.string.val_language_english_american)
                .equals(language)) {
            localDisplayString = ctx
                    .getString(R.string.language_english_american);
        } else if (ctx.getString(R.string.val_language_english_british).equals(
                language)) {
            localDisplayString = ctx
                    .getString(R.string.language_english_british);
        } else if (ctx.getString(R.string.val_language_french)
                .equals(language)) {
            localDisplayString = ctx
                    .getString(R.string.language_french);
        } else if (ctx.getString(R.string.val_language_spanish).equals(language)) {
            localDisplayString = ctx
                    .getString(R.string.language_spanish);
        } else if (ctx.getString(R.string.val_language_german).equals(language)) {
            localDisplayString = ctx
                    .getString(R.string.language_german);
        } else if (ctx.getString(R.string.val_language_italian)
                .equals(language)) {
            localDisplayString = ctx
                    .getString(R.string.language_italian);
        } else if (ctx.getString(R.string.val_language_dutch)
                .equals(language)) {
            localDisplayString = ctx
                    .getString(R.string.language_dutch);
        } else if (ctx.getString(R.string.val_language_portuguese).equals(
                language)) {
            localDisplayString = ctx
                    .getString(R.string.language_portuguese);
        }
        return localDisplayString;
    }

    /**
     * <br>
     * アプリケーションの言語設定を、引数の国名に変更する
     *
     * @param local
     * @return
     */
    private static void setAplcationLocale(Locale local, Context ctx) {
        ctx = ctx.getApplicationContext();
        Resources resources = ctx.getResources();
        // A fresh Configuration carries only the chosen locale into updateConfiguration; the null
        // display-metrics argument means no new metrics are supplied.
        Configuration confg = new Configuration();
        confg.locale = local;
        resources.updateConfiguration(confg, null);
    }

    /**
     * <br>
     * 現在の言語が日本語か否かチェック
     *
     * @return
     */
    public static boolean isAplLocaleJapanese(Context context) {
        // Compares string forms: Locale.JAPAN prints as ja_JP, so a current locale of plain "ja"
        // without a country returns false.
        Locale currentLocale = context.getResources().getConfiguration().locale;

        String defaultLocale = Locale.JAPAN.toString();
        if (currentLocale.toString().equals(defaultLocale)) {
            return true;
        } else if (currentLocale.toString().equals(
                new Locale("ja_JP").toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <br>
     * 画面の回転ロックチェック処理
     *
     * @param context
     * @return 1 縦向きのみロック <br>
     *         -1 ロックなし
     */
    public static int getOrientationLockParam(Context context) {
        // -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so the result is a valid
        // requested-orientation value either way; only the fixed-vertical preference, default
        // false, switches it to portrait.
        int ret = -1;

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean prefFixedVertical = pref.getBoolean(
                context.getString(R.string.pref_fixed_vertical_key),
                false);

        if (prefFixedVertical) {
            ret = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        return ret;
    }

    /**
     * 通信中のスクリーンオリエンテーション
     *
     * @param context
     * @return
     */
    public static int getCommunicatingOrientationLockParam(Context context) {
        int ret = -1;
        // The online layout preference is a string code: "2" gives portrait, "3" landscape, and
        // any other value leaves -1 (unspecified).
        String screenOrientation = HdvcmPreferenceManager.getInstance(context).getLayoutOnline();

        if (true == screenOrientation.equals("2")) {
            ret = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (true == screenOrientation.equals("3")) {
            ret = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        return ret;
    }

    /**
     * 非通信中のスクリーンオリエンテーション
     *
     * @param context
     * @return
     */
    public static int getNonCommunicatingOrientationLockParam(Context context) {
        int ret = -1;
        // Same mapping as getCommunicatingOrientationLockParam, but read from the offline layout
        // preference.
        String screenOrientation = HdvcmPreferenceManager.getInstance(context).getLayoutOffline();

        if (true == screenOrientation.equals("2")) {
            ret = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (true == screenOrientation.equals("3")) {
            ret = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        return ret;
    }

    /**
     * Mac addressを取得します. 取得できない場合は"-"を返す
     *
     * @param context
     * @return
     */
    public static String getMacAdder(Context context) {
        // getMacAdderss returns null when no usable MAC was found; TextUtils.isEmpty treats null
        // and empty alike, so both become "-". The lowercase result is then uppercased, so
        // "0a:ff..." becomes "0A:FF...".
        String mac = getMacAdderss(context);
        if (TextUtils.isEmpty(mac)) {
            mac = "-";
        }

        return mac.toUpperCase(Locale.US);
    }

    /**
     * hex2int
     * @param hex
     * @return
     */
    public static int hex2int(String hex) {
        int ret = 0;
        try {
            // Parses in radix 16, so "ff" gives 255 and "0A" gives 10; null, empty or non-hex
            // input throws inside and yields 0.
            ret = Integer.parseInt(hex,16);
        } catch (Exception e){
            // 変換できなければ0を返す
        }
        return ret;
    }

    /**
     * Wi-FiのMAC Addressを取得します。ローカル管理アドレスの場合は wlan0 から取得します
     *
     * @param context
     * @return
     */
    public static String getMacAdderss(Context context) {
        String macAdderss = null;
        // Read MAC address
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wifi.getConnectionInfo();
        // 接続情報が取得できない場合は null
        if (wi != null) {
            String macStr = wi.getMacAddress();
            if (macStr != null) {
                // 読み出したMACのローカル管理ビット確認
                String[] bytes = macStr.split(":",0);
                // Only the first octet of the colon-separated string is parsed, masked to 0..255,
                // and its 0x02 bit is tested: a first octet "02" or "0a" has the bit set, "00"
                // does not.
                int b = hex2int(bytes[0]) & 0xFF;
                if ((b & 0x02) != 0) {
                    // nif wlan0のローカル管理ビット確認
                    try {
                        // When the reported address has the bit set, the wlan0 interface is asked
                        // for its hardware address instead. That address is used only if it has
                        // exactly six bytes and its own 0x02 bit is clear; otherwise macAdderss
                        // stays null.
                        NetworkInterface nif = NetworkInterface.getByName("wlan0");
                        if ( nif != null ) {
                            byte[] mac= nif.getHardwareAddress();
                            if ( mac != null && mac.length == 6 ){
                                if (( mac[0] & 0x02) == 0) {
                                    macStr = macAddressToString(mac,":");
                                    macAdderss = macStr;
                                }
                            }
                        }
                    } catch (SocketException e) {
                        Log.e("nif:wlan0 get failer.");
                    }
                } else {
                    // A reported address with the bit clear is taken as it stands.
                    macAdderss = macStr;
                }
            }
        }
        // Lowercased here even though macAddressToString produces uppercase, so this method
        // returns either lowercase text or null.
        if (macAdderss != null) {
            macAdderss = macAdderss.toLowerCase(Locale.US);
        } else {
            Log.w("MAC address is null");
        }
        return macAdderss;
    }

    /**
     * パッケージバージョンを取得する
     *
     * @param context
     * @return
     */
    public static String getPackageVersion(Context context) {
        PackageInfo packageInfo = null;
        String version = "-";
        try {

            // On NameNotFoundException the "-" default is kept and the error is logged; otherwise
            // versionName is returned as the package manager reports it.
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_INSTRUMENTATION);
            version = packageInfo.versionName;

        } catch (NameNotFoundException e) {
            Log.w("getPackageVersion() Err:");
            e.printStackTrace();
        }

        return version;
    }

    /**
     * ネットワークタイプを取得する
     *
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        String networkType = NETWORK_NOT_CONNECTED;
        ConnectivityManager connectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which gives the
        // not-connected marker. A network that exists but is not connected gives the marker too;
        // otherwise the platform's type name is returned.
        NetworkInfo info = connectivityMgr.getActiveNetworkInfo();

        if (info == null) {
            return NETWORK_NOT_CONNECTED;
        }

        if (info.isConnected()) {
            networkType = info.getTypeName();
        }
        return networkType;
    }

    /**
     * ネットワークが生きているかを調べる
     *
     * @param context
     * @return
     */
    public static boolean isNetworkActive(Context context) {
        // Same null and isConnected checks as getNetworkType, reduced to a boolean.
        ConnectivityManager connectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityMgr.getActiveNetworkInfo();

        if (info == null) {
            return false;
        }
        if (info.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * ネットワークからIPアドレスを取得
     *
     * @param context
     * @return IP addressが取得できない場合は"-"
     */
    public static String getIpAdder(Context context) {
        String ret = "-";

        // The address is shown only if one was found and its type is known, as "<address>
        // (<label>)". Bluetooth and Ethernet results have no label of their own and use the
        // generic "other" label.
        HdvcmNetworkInfo nwInfo = getIPAddressFromContext(context);

        if (!nwInfo.ipAddress.isEmpty() &&
                nwInfo.type != HdvcmNetworkType.NETWORK_TYPE_UNKNOWN) {
            String typeString = "";

            if (nwInfo.type == HdvcmNetworkType.NETWORK_TYPE_WIFI) {
                typeString = context.getString(R.string.msg_network_wifi);
            } else if (nwInfo.type == HdvcmNetworkType.NETWORK_TYPE_MOBILE) {
                typeString = context.getString(R.string.msg_network_mobile);
            }else if(nwInfo.type == HdvcmNetworkType.NETWORK_TYPE_VPN) {
                typeString = context.getString(R.string.msg_network_vpn);
            } else {
                typeString = context.getString(R.string.msg_network_other);
            }

            ret = nwInfo.ipAddress + " (" + typeString + ")";
        }

        return ret;
    }

    /**
     * Walks every network interface and its addresses, skipping loopback addresses, non-IPv4
     * addresses and interfaces that are down. With findVpn true, the first address on an interface
     * named with a ppp, tun or tap prefix is returned at once and tagged VPN. Otherwise the
     * interface's hardware address is formatted and compared with targetMacAddress, and the
     * address of the first match is kept.
     */
    public static HdvcmNetworkInfo getIPAddressFromNetworkIF(String targetMacAddress,boolean findVpn) {
        HdvcmNetworkInfo nwInfo = new HdvcmNetworkInfo();
        // Only the VPN branch sets this flag, so the scan stops early only on a VPN hit; after a
        // MAC match the scan continues, but ipAddress keeps its first value.
        Boolean hasFoundTargetMacAddress = false;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); !hasFoundTargetMacAddress && en.hasMoreElements(); ) {
                NetworkInterface ninterface = en.nextElement();
                // isUp() is part of the loop condition, so addresses of a down interface are never
                // examined; isUp can throw SocketException, which is caught below.
                for (Enumeration<InetAddress> enumIpAddr = ninterface.getInetAddresses();
                     !hasFoundTargetMacAddress && enumIpAddr.hasMoreElements() && ninterface.isUp(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        /** IPv4型アドレス取得 */
                        if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                            // VPNの場合、MACアドレスを参照しない
                            if(findVpn && (ninterface.getDisplayName().lastIndexOf(VPN_PPP)==0 || ninterface.getDisplayName().lastIndexOf(VPN_TUN)==0 || ninterface.getDisplayName().lastIndexOf(VPN_TAP)==0)) {
                                // lastIndexOf(prefix)==0 holds only when the display name starts
                                // with the prefix and contains it nowhere later: "tun0" matches,
                                // "tun_tun" does not.
                                nwInfo.ipAddress = inetAddress.getHostAddress().toString();
                                nwInfo.type = HdvcmNetworkType.NETWORK_TYPE_VPN;
                                hasFoundTargetMacAddress = true;
                            } else {
                                // macaddressの指定がない場合比べない
                                String macAddressString = macAddressToString(ninterface.getHardwareAddress(), ":");
                                // && binds tighter than ||. A null target matches every interface.
                                // An empty target matches only interfaces whose hardware address
                                // formats to "" (null bytes). Any other target must equal the
                                // formatted address ignoring case, so a lowercase MAC from
                                // getMacAdderss still matches the uppercase formatting.
                                if ((targetMacAddress == null || targetMacAddress.isEmpty() && macAddressString.isEmpty()) ||
                                        targetMacAddress.equalsIgnoreCase(macAddressString)) {
                                    if (nwInfo.ipAddress.isEmpty()) {
                                        // 最初に見つかったIPアドレスだけを対象にする
                                        nwInfo.ipAddress = inetAddress.getHostAddress().toString();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // A SocketException ends the scan and returns whatever was found so far, or the empty
            // default.
            ex.printStackTrace();
        }
        // type stays NETWORK_TYPE_UNKNOWN unless a VPN interface matched; callers apply the
        // transport type afterwards.
        return nwInfo;
    }

    /**
     * Applies the caller's transport type but never overwrites a VPN tag, so a VPN found during
     * the scan keeps its type through the per-transport labelling in getIPAddressFromContext.
     */
    private static void setNetworkTypeExceptVPN(HdvcmNetworkInfo info,HdvcmNetworkType type) {
        if(info.type != HdvcmNetworkType.NETWORK_TYPE_VPN) {
            info.type = type;
        }
    }

    /**
     * コンテキストから直接取得
     *
     * @param context
     * @return
     */
    public static HdvcmNetworkInfo getIPAddressFromContext(Context context) {

        HdvcmNetworkInfo nwInfo = new HdvcmNetworkInfo();
        // Read user setting
        HdvcmPreferenceManager mgr = HdvcmPreferenceManager.getInstance(context);
        boolean isVpnUse = false;
        // Only the preference value "1" enables VPN lookup; any other string leaves it off.
        if(mgr.getVpnUseMethod().equals("1")) {
            isVpnUse = true;
        }

        ConnectivityManager conexmgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conexmgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            // For Wi-Fi and WiMAX the interface is matched by the Wi-Fi MAC. If getMacAdderss
            // returns null the target is null, so the first usable IPv4 interface is taken. If
            // getConnectionInfo returns null, the result stays empty with UNKNOWN type.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    nwInfo = getIPAddressFromNetworkIF(getMacAdderss(context),isVpnUse);
                    setNetworkTypeExceptVPN(nwInfo,HdvcmNetworkType.NETWORK_TYPE_WIFI);
                }
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN
                    || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS
                    || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
                // Mobile data is tried first against interfaces without a hardware address (empty
                // target); if that finds nothing, any interface is accepted (null target).
                nwInfo = getIPAddressFromNetworkIF("",isVpnUse);
                if(nwInfo.ipAddress.isEmpty()) {
                    nwInfo = getIPAddressFromNetworkIF(null,isVpnUse);
                }
                setNetworkTypeExceptVPN(nwInfo,HdvcmNetworkType.NETWORK_TYPE_MOBILE);
            }
            else if (networkInfo.getType() == 7) {
                // Type 7 uses the Bluetooth adapter's address as the target and is labelled
                // Bluetooth; with no adapter the result stays empty.
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter != null) {
                    nwInfo = getIPAddressFromNetworkIF(btAdapter.getAddress(),isVpnUse);
                    setNetworkTypeExceptVPN(nwInfo,HdvcmNetworkType.NETWORK_TYPE_BLUETOOTH);
                }
            }
            else if (networkInfo.getType() == 9) {
                // Type 9 uses the network's extra info string as the MAC target and is labelled
                // Ethernet, falling back to any interface when nothing matched. A null extra info
                // already matches any interface on the first lookup.
                nwInfo = getIPAddressFromNetworkIF(networkInfo.getExtraInfo(),isVpnUse);
                setNetworkTypeExceptVPN(nwInfo,HdvcmNetworkType.NETWORK_TYPE_ETHER);
                if(nwInfo.ipAddress.isEmpty()) {
                    nwInfo = getIPAddressFromNetworkIF(null,isVpnUse);
                    setNetworkTypeExceptVPN(nwInfo,HdvcmNetworkType.NETWORK_TYPE_ETHER);
                }
            }
            else {
                // 不明なインターフェースタイプの場合最初に見つかったものを返す
                nwInfo = getIPAddressFromNetworkIF(null,isVpnUse);
                // Unknown transports take the first usable address but keep the UNKNOWN type,
                // which getIpAdder renders as "-" unless a VPN was found.
                setNetworkTypeExceptVPN(nwInfo,HdvcmNetworkType.NETWORK_TYPE_UNKNOWN);
            }
        }
        // With no active network, the fresh object is returned: an empty address and UNKNOWN type.
        return nwInfo;
    }

    /**
     * <br>
     * ToastでCall終了と通話時間を通知する
     *
     * @param ctx
     */
    public static void showCallEndToaust(final Context ctx, final String msg,
                                         final int callTime) {
        // Posting to the main looper lets this be called from any thread, because a toast needs a
        // looper thread to show on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // The text is msg, a newline, the duration label and createTimeFormat(callTime);
                // for example, callTime 75 appends "00:01:15".
                Toast.makeText(
                        ctx,
                        msg + "\n"
                                + ctx.getString(R.string.msg_duration)
                                + createTimeFormat(callTime),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * <br>
     * 0:00:00形式の時間文字列に変換する
     *
     * @param time
     * @return
     */
    public static String createTimeFormat(int time) {
        int sec = 0;
        int minute = 0;
        int hours = 0;
        // Negative durations are shown as zero rather than with minus signs.
        if (time < 0) {
            return "00:00:00";
        }
        // time is in seconds. For 3725: 3725%60 = 5 s, (3725/60)%60 = 2 min and 3725/3600 = 1 h,
        // giving "01:02:05". Hours do not wrap at 24 and can exceed two digits, so 360000 gives
        // "100:00:00".
        sec = time % 60;
        minute = (time / 60) % 60;
        hours = (time / 3600);

        return String.format("%02d:%02d:%02d", hours, minute, sec);
    }

    /**
     * <br>
     * サービス使用料期限の文字列を取得(exp:1993/02/07 (GMT))
     *
     * @return
     */
    public static String getServiceExpireFormatter(String dateStr, Context context) {
        String retStr;
        // サービス使用料期限をConfigManagerから取得
        ConfigManager config = new ConfigManager(context.getApplicationContext());
        // The checks run in order. An enabled service ("Y") shows the formatted dateStr argument,
        // not configInfo's expiry, followed by " (GMT)". Otherwise a missing registration key
        // shows the not-registered text, an empty expiry shows "-", and any remaining case is
        // reported as expired.
        ConfigInfo configInfo = config.getConfigInfo();

        if (configInfo.serviceEnable.equals("Y")) {
            Date date = getServiceExpireDateForma(context, dateStr);
            retStr = new String(getDateFormatter(context, date) + " (GMT)");
        } else if (TextUtils.isEmpty(HdvcmPreferenceManager
                .getInstance(context).getRegistrationKey())) {
            retStr = context.getString(R.string.msg_not_registered);
        } else if (TextUtils.isEmpty(configInfo.serviceExpire)) {
            retStr = "-";
        } else {
            retStr = context.getString(R.string.msg_expired);
        }

        return retStr;
    }

    /**
     * <br>
     * yyyyMMddの形式の文字列をdate型に変換
     *
     * @param dateStr
     * @return
     */
    public static Date getServiceExpireDateForma(Context context, String dateStr) {
        Date date;
        String year;
        String month;
        String day;

        // 日付の形式が間違っている時は、nullを返す
        if (TextUtils.isEmpty(dateStr) || dateStr.length() != 8) {
            Log.d("date format error");
            Log.d("date string:", dateStr);
            return null;
        }

        // The string is split at fixed positions: characters 0-4 are the year, 4-6 the month and
        // 6-8 the day.
        year = dateStr.substring(0, 4);
        month = dateStr.substring(4, 6);
        day = dateStr.substring(6, 8);
        try {
            // The deprecated Date constructor takes year minus 1900 and a zero-based month, hence
            // the two offsets; the result is local midnight of that day. Non-digit text raises
            // NumberFormatException and gives null, but month or day values outside their range
            // are not rejected here.
            @SuppressWarnings("deprecation")
            Date temp = new Date(Integer.valueOf(year) - 1900,
                    Integer.valueOf(month) - 1, Integer.valueOf(day));
            date = temp;
        } catch (NumberFormatException e) {
            Log.d("date format error");
            Log.d("year:", year, " month", month, "day", day);
            return null;
        }
        return date;
    }

    /**
     * <br>
     * サービス使用期限が過ぎているか調べる
     *
     * @param dateStr
     * @return true 使用期限内 false 使用期限切れ
     */
    public static boolean isServiceExpireDate(Context context, String dateStr) {
        // Captured before parsing, so "now" is the moment of the call.
        Date date = new Date();

        // An empty date and an unparseable date both count as expired.
        if (TextUtils.isEmpty(dateStr)) {
            return false;
        }

        Date target = getServiceExpireDateForma(context,dateStr);
        // 不正なフォーマットの場合、期限外とする
        if(target == null) {
            return false;
        }

        // The expiry day stays valid through its last second. The time is moved to 23:59:59 local,
        // and the method returns true unless that moment is already before now: at noon on the
        // expiry day it is true, and on the following day it is false.
        target.setHours(23);
        target.setMinutes(59);
        target.setSeconds(59);
        boolean ret = target.before(date);

        return !ret;
    }

    /**
     * <br>
     * 端末の日付形式の文字列を返す
     *
     * @param date
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateFormatter(Context context, Date date) {
        // Uses the device's user-selected short date pattern through Android's DateFormat rather
        // than a fixed pattern.
        java.text.DateFormat df = DateFormat.getDateFormat(context);
        return df.format(date);
    }

    /**
     * 月表示を数値にする フォーマットで返す
     *
     * @param ctx
     * @param aplLocale
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat getDateFormatNumericMonth(Context ctx,
                                                              Locale aplLocale) {
        SimpleDateFormat sdf;
        // Reads the system DATE_FORMAT setting, and null is routed to the year-first branch. A
        // setting that is neither of the two known strings also falls there. Separators are quoted
        // slashes, so they stay literal.
        String df = Settings.System.getString(ctx.getContentResolver(),
                Settings.System.DATE_FORMAT);

        if (df == null) {
            Log.d("Utility : date format null");
            df = "default";
        }

        if (df.equals("MM-dd-yyyy")) {
            sdf = new SimpleDateFormat("MM'/'dd'/'yyyy", aplLocale);
        }
        else if (df.equals("dd-MM-yyyy")) {
            sdf = new SimpleDateFormat("dd'/'MM'/'yyyy", aplLocale);
        }
        else { // df = "default"
            sdf = new SimpleDateFormat("yyyy'/'MM'/'dd", aplLocale);
        }

        return sdf;
    }

    /**
     * ユーザ設定月表現を数値に対応させる
     *
     * @param ctx
     * @param aplLocale
     * @param country
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat getDateFormatNativeMonth(Context ctx,
                                                             Locale aplLocale, String country) {
        SimpleDateFormat sdf;
        String df = Settings.System.getString(ctx.getContentResolver(),
                Settings.System.DATE_FORMAT);

        // 端末設定がない場合は国ごとの形式にする
        if (df == null || df.equals("")) {
            Log.d("Utility : date format null");
            // With no device setting, the country tag picks the order: en-US puts the month first,
            // the listed European tags put the day first, and every other tag, including zh-CN,
            // puts the year first.
            if (country.equals("en-US")) {
                df = "MM-dd-yyyy";
            } else if (country.equals("en-GB") || country.equals("fr-FR")
                    || country.equals("es-ES") || country.equals("de-DE")
                    || country.equals("it-IT") || country.equals("nl-NL")
                    || country.equals("pt-PT")) {
                df = "dd-MM-yyyy";
            } else {
                df = "default";
            }
        }

        // Each order then picks separators by country: slashes with Locale.UK for the English,
        // French, Spanish, Italian and Portuguese tags and for unlisted tags, dots with
        // Locale.GERMAN for de-DE, and hyphens with the application locale for nl-NL and zh-CN.
        // For example, dd-MM-yyyy with de-DE gives dd.MM.yyyy.
        if (df.equals("MM-dd-yyyy")) { // MM/dd/yyyy
            if (country.equals("en-GB") || country.equals("en-US")
                    || country.equals("fr-FR") || country.equals("es-ES")
                    || country.equals("it-IT") || country.equals("pt-PT")) {
                sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.UK);
            } else if (country.equals("de-DE")) { // MM.dd.yyyy
                sdf = new SimpleDateFormat("MM.dd.yyyy", Locale.GERMAN);
            } else if (country.equals("nl-NL") || country.equals("zh-CN")) { // MM-dd-yyyy
                sdf = new SimpleDateFormat("MM-dd-yyyy", aplLocale);
            } else { // MM/dd/yyyy
                sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.UK);
            }
        } else if (df.equals("dd-MM-yyyy")) {
            if (country.equals("en-GB") || country.equals("en-US")
                    || country.equals("fr-FR") || country.equals("es-ES")
                    || country.equals("it-IT") || country.equals("pt-PT")) {
                sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
            } else if (country.equals("de-DE")) {
                sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
            } else if (country.equals("nl-NL") || country.equals("zh-CN")) {
                sdf = new SimpleDateFormat("dd-MM-yyyy", aplLocale);
            } else {
                sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
            }
        } else { // df == default yyyy-MM-dd
            if (country.equals("en-GB") || country.equals("en-US")
                    || country.equals("fr-FR") || country.equals("es-ES")
                    || country.equals("it-IT") || country.equals("pt-PT")) {
                sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.UK);
            } else if (country.equals("de-DE")) {
                sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.GERMAN);
            } else if (country.equals("nl-NL") || country.equals("zh-CN")) {
                sdf = new SimpleDateFormat("yyyy-MM-dd", aplLocale);
            } else {
                sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.UK);
            }
        }

        // Short month names are replaced by the short_months array resource, placed on symbols
        // built for the application locale.
        DateFormatSymbols dfs = new DateFormatSymbols(aplLocale);
        String[] shortMonths = ctx.getApplicationContext().getResources()
                .getStringArray(R.array.short_months);
        dfs.setShortMonths(shortMonths);
        sdf.setDateFormatSymbols(dfs);

        return sdf;
    }

    /**
     * ユーザー設定通りの時間文字列を返す
     *
     * @param ctx
     * @param hour
     * @param min
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeFormatter(Context ctx, int hour, int min) {

        SimpleDateFormat sdf;
        Date d;

        // The deprecated Date(year, month, day, hour, minute) is built with zeros for the date
        // parts; only hour and minute reach the patterns below.
        d = new Date(0, 0, 0, hour, min);
        String s = Settings.System.getString(ctx.getContentResolver(),
                Settings.System.TIME_12_24);
        // An absent or empty TIME_12_24 setting counts as 12-hour. For example, hour 13 and min 5
        // give "1:05 PM" in 12-hour mode and "13:05" in 24-hour mode.
        if (s == null || s.equals("")) {
            s = "12";
        }

        if (s.equals("12")) {
            sdf = new SimpleDateFormat("h:mm a", Locale.US);
        } else { // 24
            sdf = new SimpleDateFormat("H:mm", Locale.JAPAN);
        }

        return sdf.format(d);
    }

    /**
     * <br>
     * 履歴の最新データと指定のデータを比較する
     *
     * @param key
     * @param keyState
     * @return
     */
    public static boolean historyLatestComparison(Context context, String key,
                                                  int keyState) {
        boolean ret = false;

        try {
            /* declare */
            HistoryDatabaseAdapter historyDbAdapter;
            Cursor curs;
            // Stays empty when the table has no rows, so an empty table can only agree with an
            // empty key.
            String checkKeyConnect = "";
            int checkKeyState = 0;

            // DB open
            historyDbAdapter = new HistoryDatabaseAdapter(
                    context.getApplicationContext());
            historyDbAdapter.open();
            // トランザクション開始
            historyDbAdapter.transactionStart();

            // DBのデータ全検索（降順）
            curs = historyDbAdapter.getAllDataToSortDesc();

            // カーソルがDBにある場合実行
            if (curs.moveToFirst()) {

                // keyConnectを取得
                checkKeyConnect = curs.getString(curs
                        .getColumnIndex("keyConnect"));
                checkKeyState = curs.getInt(curs
                        .getColumnIndex("keyState"));
            }

            // データ内容比較
            if (checkKeyConnect.equals(key)) {

                // Stored states 1 and 3 are promoted to 2 and 4 before the comparison. A newest
                // row in state 1 matches keyState 2 and one in state 3 matches keyState 4, while a
                // stored 1 never matches keyState 1.
                if (checkKeyState == 1) {
                    checkKeyState = 2;
                } else if (checkKeyState == 3) {
                    checkKeyState = 4;
                }

                // 1ケース前と一致 => DBにあるデータ削除
                if (checkKeyState == keyState) {
                    // deleteNewData is called only when both the key and the promoted state agree
                    // with the newest row.
                    historyDbAdapter.deleteNewData();
                }
            }
            curs.close();

            // トランザクションコミット
            historyDbAdapter.transactionCommit();
            // DB close
            historyDbAdapter.close();

            // true means the whole sequence ran without an exception, whether or not a row was
            // deleted; any exception is logged and gives false.
            ret = true;
        }
        // Exception処理
        catch (Exception e) {
            Log.e(e.toString());
        }
        return ret;
    }

    /**
     * <br>
     * stringの値をnullチェックする
     *
     * @param str
     * @return 引数の値がnullまたは空の場合、“－”を返す
     */
    public static String stringNullCheck(String str) {
        String nullCheckString;

        if (TextUtils.isEmpty(str)) {
            nullCheckString = "-";
        } else {
            nullCheckString = str;
        }

        return nullCheckString;
    }

    /**
     * <br>
     * 8桁のTerminalIdをフォーマットして返す 引数がnullの場合、“ID未設定”を返す
     *
     * @param terminalId
     * @return
     */
    public static String getTerminalIdFormat(Context context, String terminalId) {
        // Null and empty IDs both show the not-assigned message.
        if (TextUtils.isEmpty(terminalId)) {
            return context.getString(R.string.msg_terminal_id_not_assigned);
        }
        StringBuilder builder = new StringBuilder(terminalId);
        // All-digit IDs get a hyphen after the third character, so "12345678" becomes "123-45678".
        // Any other ID is treated as host:port and loses only a ":5060" suffix; other ports or
        // extra colons leave it unchanged.
        if (terminalId.matches("^[0-9]+$")) {
            // "-"挿入
            builder.insert(3, "-");
        }
        else {
            // IPv4のときip addressのみを返す 例:192.168.0.20:5060 -> 192.168.0.20
            String ipAddress[] = terminalId.toString().split(":");
            if (ipAddress.length == 2 && ipAddress[1].equals("5060")) {
                builder.delete(0, builder.length());
                builder.append(ipAddress[0]);
            }
        }
        return builder.toString();
    }

    /**
     * <br>
     * 暗号化モードを取得する
     *
     * @param context
     * @return
     */
    public static String getEncryptionVal(Context context) {
        HdvcmPreferenceManager pref = HdvcmPreferenceManager
                .getInstance(context);
        if (pref.isEncryption()) {
            // 暗号化 on
            return context.getString(R.string.msg_on);
        } else {
            // 暗号化 off
            return context.getString(R.string.msg_off);
        }
    }

    /**
     * <br>
     * Databaseに100個以上情報がある場合は、古いデータを削除する
     *
     * @param context
     * @return
     */
    public static boolean historyMaxRecordCheck(Context context) {
        boolean ret = false;
        Cursor curs = null;

        HistoryDatabaseAdapter historyDbAdapter = new HistoryDatabaseAdapter(
                context.getApplicationContext());

        // The finally block commits and closes the adapter even when the query or the pruning
        // throws; ret becomes true only if both succeeded.
        try {
            // DB open
            historyDbAdapter = new HistoryDatabaseAdapter(
                    context.getApplicationContext());
            historyDbAdapter.open();
            // トランザクション開始
            historyDbAdapter.transactionStart();

            // 全検索
            curs = historyDbAdapter.getAllDataToSortDesc();
            // The count comes from the full descending query. At 100 rows or more, deleteOldData
            // runs once per call, and writeHistory makes this call before each insert.
            if (curs.getCount() >= 100) {
                historyDbAdapter.deleteOldData();
            }

            ret = true;
        } catch (Exception e) {
            Log.e(e.toString());
        } finally {
            if (curs != null && !curs.isClosed()) {
                curs.close();
            }
            // トランザクションコミット
            historyDbAdapter.transactionCommit();
            // DB close
            historyDbAdapter.close();
        }

        return ret;
    }

    /**
     * <br>
     * サウンドをループ再生する
     *
     * @param context
     * @param mediaPlayer
     */
    public static void playSound(Context context, MediaPlayer mediaPlayer) {
        Log.i("Utility playSound()");

        try {
            // A null player is ignored, and one already playing is left alone, so repeated calls
            // do not restart the sound. start() on a player in the wrong state throws
            // IllegalStateException, which is only logged.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying() == false) {
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
            }
        } catch (IllegalStateException e) {
            Log.d("Utility playSound() IllegalStateException");
        }
    }

    /**
     * サウンド停止処理
     *
     * @param context
     * @param mediaPlayer
     */
    public static void stopSound(Context context, MediaPlayer mediaPlayer) {
        Log.i("Utility stopSound()");

        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying() == true) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.d("Utility stopSound() IllegalStateException");
            }
            // release() runs for every non-null player, even if stop() threw, so the same
            // MediaPlayer cannot be played again; callers need a new instance after this.
            mediaPlayer.release();
            Log.i("Utility stopSound() executed release()");
        }
    }

    /**
     * <br>
     * アプリケーション終了処理
     */
    public static void doBeforeFinish(Context context) {
        Log.i("Utility doBeforeFinish()");

        // Does nothing unless HdvcmActivity reports an existing instance.
        if (HdvcmActivity.isInstanciated() == true) {
            HdvcmActivity.instance().clearInfomationCheck();
        }
    }

    /**
     * 動画 解像度表示フォーマットを実行します
     *
     * @param
     * @return
     */
    public static String getResolutionVal(VideoSize params) {
        StringBuffer str;

        try {
            // A negative width or height means unknown and shows "-"; width 1280 and height 720
            // give "1280x720".
            if (params.width < 0 || params.height < 0) {
                return "-";
            }
            str = new StringBuffer();
            str.append(params.width);
            str.append("x");
            str.append(params.height);
        } catch (Exception e) {
            Log.e("Utility#getResolutionVal() Format error ", "width:",
                    params.width, "hight:", params.height);
            e.printStackTrace();
            return "-";
        }

        return str.toString();
    }

    /**
     * 接続先名称を取得する
     *
     * @param call
     * @param ctx
     * @return
     */
    public static String getRemoteName(HdvcmCall call, Context ctx) {
        if (call == null) {
            return "-";
        }

        // A missing call or address gives "-", while an address with no display name gives the
        // not-assigned message.
        HdvcmAddress addr = call.getRemoteAddress();
        if (addr == null) {
            return "-";
        }

        String remoteName = addr.getDisplayName();
        if (TextUtils.isEmpty(remoteName)) {
            return ctx
                    .getString(R.string.msg_terminal_id_not_assigned);
        } else {
            return remoteName;
        }
    }

    /**
     * 通話パラメータの終端名称を取得する
     *
     * @param call
     * @return
     */
    public static String getTerminatedName(HdvcmCall call) {
        if (call == null) {
            return "-";
        }
        // Reads from getCurrentParamsCopy; null params give "-", and a null or empty terminated
        // name also becomes "-" through stringNullCheck.
        HdvcmCallParams params = call.getCurrentParamsCopy();
        if (params == null) {
            return "-";
        }
        return stringNullCheck(params.getTerminatedName());
    }

    /**
     * 2つ目の空白の位置で端末名を2つに分割する
     */
    public static String[] getSplitTerminalName(String argTerminalName) {
        String[] splitTerminalName = new String[2];
        String strTemp;
        int index1, index2;
        // Splits at the second space: "A B C D" gives ["A B", " C D"], and the second part keeps
        // its leading space. With fewer than two spaces, the whole name goes in the first slot and
        // the second slot is "".
        index1 = argTerminalName.indexOf(" ", 0);
        if (index1 != -1) {
            index2 = argTerminalName.indexOf(" ", index1 + 1);
            if (index2 != -1) {
                strTemp = argTerminalName.substring(0, index2);
                splitTerminalName[0] = strTemp;
                strTemp = argTerminalName.substring(index2, argTerminalName.length());
                splitTerminalName[1] = strTemp;
                return splitTerminalName;
            }
        }
        splitTerminalName[0] = argTerminalName;
        splitTerminalName[1] = "";
        return splitTerminalName;
    }

    public static String getRemovedPanasonicStr(String str1) {
        // Drops the first ten characters unconditionally, so the input must be at least ten
        // characters long or substring throws.
        String str = str1.substring(10);
        return str;
    }

    public static boolean checkPanasonicStr(String str) {
        boolean alreadyExist = false;
        String buffer;
        // Compares the first nine characters, or the whole string if shorter, case-insensitively
        // with a fixed nine-letter word; a string shorter than nine characters therefore never
        // matches.
        buffer = str.length() < 9 ? str : str.substring(0, 9);
        alreadyExist = buffer.equalsIgnoreCase("panasonic");
        return alreadyExist;
    }

    /**
     * 帯域の表示文字列を取得する
     *
     * @param ctx
     * @param call
     * @return
     */
    public static String getBandWidthVal(Context ctx, HdvcmCall call) {
        if (call == null) {
            return "-";
        }
        HdvcmCallParams params = call.getCurrentParamsCopy();
        if (params == null) {
            return "-";
        }
        int bandWidth = params.getBandwidth();
        String tmpBandWidthStr = "";

        // Values from 1000 up are shown in Mbps with one decimal, rounded down: 1599 becomes 1.599
        // and then "1.5 Mbps". Values from 0 to 999 stay as integer kbps, and negative values mean
        // unknown and show "-". The decimal separator follows the default locale.
        if (bandWidth >= 1000) {
            DecimalFormat dec = new DecimalFormat("0.0");
            dec.setRoundingMode(RoundingMode.DOWN);
            float tempPOL = (float) bandWidth / 1000;
            tmpBandWidthStr = dec.format(tempPOL) + " Mbps";
        } else if(bandWidth < 0) {
            tmpBandWidthStr = "-";
        } else {
            tmpBandWidthStr = String.format("%d kbps", bandWidth);
        }
        return tmpBandWidthStr;
    }

    public static String getFreamRateVal(HdvcmCall call) {
        if (call == null) {
            return "- fps";
        }
        HdvcmCallParams params = call.getCurrentParamsCopy();
        if (params == null) {
            return "- fps";
        }
        // Up to one decimal, truncated: 29.97 shows as "29.9" and 30.0 as "30".
        DecimalFormat dec = new DecimalFormat("0.#");
        dec.setRoundingMode(RoundingMode.DOWN);
        float tmp = params.getDownloadFps();
        String tmpDownloadStr = dec.format(tmp);
        // Here zero counts as unknown too, unlike getFrameRateString, where only negative rates
        // do.
        if (tmp <= 0) {
            tmpDownloadStr = "- fps";
        } else {
            StringBuffer str = new StringBuffer();
            str.append(tmpDownloadStr);
            str.append(" fps");
            tmpDownloadStr = str.toString();
        }
        return tmpDownloadStr;
    }

    public static String getPacketStatusVal(Context ctx, HdvcmCall call) {
        if (call == null) {
            return "-";
        }
        HdvcmCallParams params = call.getCurrentParamsCopy();
        if (params == null) {
            return "-";
        }
        HdvcmCallParams.PacketStatus status = params.getPacketStatus();
        String tmp = "";
        // Only GOOD and BAD have symbols; any other status, including null, gives "-".
        if (status == HdvcmCallParams.PacketStatus.GOOD) {
            tmp = ctx.getString(R.string.msg_circle);
        } else if (status == HdvcmCallParams.PacketStatus.BAD) {
            tmp = ctx.getString(R.string.msg_cross_sign);
        } else {
            tmp = "-";
        }
        return tmp;
    }

    public static String getPacketLostRatioVal(Context ctx, HdvcmCall call) {
        if (call == null) {
            return "-";
        }
        HdvcmCallParams params = call.getCurrentParamsCopy();
        if (params == null) {
            return "- %";
        }
        // A negative ratio means unknown. The " %" suffix is appended either way, so 2.56 gives
        // "2.5 %" and -1 gives "- %". A null call returns "-" without the suffix, and null params
        // return "- %".
        float tmp = params.getPacketLostRatio();
        String packetStatus = "";

        DecimalFormat dec = new DecimalFormat("0.#");
        dec.setRoundingMode(RoundingMode.DOWN);
        if (tmp < 0) {
            packetStatus = "-";
        } else {
            packetStatus = dec.format(tmp);
        }

        StringBuffer str = new StringBuffer();
        str.append(packetStatus);
        str.append(" %");

        return str.toString();
    }

    public static String getCamerainfo(Context ctx, CameraStatus info) {
        // info must be non-null, because it is dereferenced for logging before any comparison; any
        // enum value not listed keeps "-".
        Log.d("Utility#getCamerainfo(), input date:", info.toString());
        String cameraInfo = "-";
        if (info == CameraStatus.ALL) {
            cameraInfo = ctx.getString(R.string.msg_available_use_all);
        } else if (info == CameraStatus.BACK_FACING) {
            cameraInfo = ctx.getString(R.string.msg_back);
        } else if (info == CameraStatus.FRONT_FACING) {
            cameraInfo = ctx.getString(R.string.msg_front);
        } else if (info == CameraStatus.NONE) {
            cameraInfo = ctx.getString(R.string.msg_unavailable_use);
        }

        return cameraInfo;
    }

    /**
     * <br>
     * NAT Traversal test Indicationを取得する
     *
     * @param ctx
     * @param state
     * @return
     */
    public static String getNatTraversalTest(Context ctx,
                                             HdvcmCore.NatState state) {
        String ret;

        // Any state other than TRAVERSAL_OK or TRAVERSAL_RESTRICTED, including null, is reported
        // as failed.
        if (state == HdvcmCore.NatState.TRAVERSAL_OK) {
            ret = ctx.getString(R.string.msg_traversal_test_passed);
        } else if (state == HdvcmCore.NatState.TRAVERSAL_RESTRICTED) {
            ret = ctx.getString(R.string.msg_traversal_test_restricted);
        } else {
            ret = ctx.getString(R.string.msg_traversal_test_failed);
        }

        return ret;
    }

    /**
     * <br>
     * ipMode発呼時に、発呼制限に引っかからないかチェック
     *
     * @param address
     * @return
     */
    public static boolean ipModeInputCheck(String address) {

        // 先頭(or 末尾) : . @ は不正文字
        if (true == address.endsWith(":") || true == address.endsWith(".")
                || true == address.endsWith("@") || true == address.startsWith(":")
                || true == address.startsWith(".") || true == address.startsWith("@")) {
            return false;
        }

        // @の前後の処理
        String[] atAddress = address.split("@");
        // split drops trailing empty strings, but the check above already rejects a trailing @;
        // two or more @ signs give more than two parts and fail.
        int atIndex = atAddress.length;
        if (atIndex > 1) {
            if (atIndex > 2) {
                // @が2つ以上
                return false;
            }

            // The part before @ must be 6 to 20 digits: "123456@..." passes, "12345@..." fails on
            // length and "12ab56@..." fails the digit pattern. Only the part after @ is checked
            // further.
            if (atAddress[0].length() > 20 || atAddress[0].length() < 6) {
                // 桁数オーバーまたは桁数なし
                return false;
            }

            Pattern patMac = Pattern.compile("^[0-9]+$");
            Matcher matMac = patMac.matcher(atAddress[0]);
            if (!matMac.matches()) {
                // 数字以外([a-f],[A-F]など)
                return false;
            }

            address = atAddress[1];
        }

        // :のポート番号の処理
        String[] portAddress = address.split(":");
        int portIndex = portAddress.length;
        // At most one colon is allowed, so text with several colons, such as IPv6 notation, fails
        // here.
        if (portIndex != 1) {
            if (portIndex != 2) {
                // portnumberオーバー
                return false;
            }
        }

        // IPv4アドレスの処理
        String[] ipv4Address = portAddress[0].split("\\.");
        int ipv4Index = ipv4Address.length;

        // Exactly four dot-separated parts are needed; an empty part survives the length checks
        // but fails the integer parse below.
        if (4 != ipv4Index) {
            // ex ip:1.2 / 1:2:3:4:243.1.1.3:0:0:2:7
            return false;
        }
        if (3 < ipv4Address[0].length() || 3 < ipv4Address[1].length()
                || 3 < ipv4Address[2].length() || 3 < ipv4Address[3].length()) {
            // 桁数をオーバー
            return false;
        }
        // The first octet may not start with 0 at all. The others may be exactly "0" but may not
        // carry a leading zero, so "01" fails while "0" passes.
        if (true == ipv4Address[0].matches("0.*")) {
            return false;
        }
        if (true == ipv4Address[1].matches("0.*")
                && !ipv4Address[1].equals("0")) {
            return false;
        }
        if (true == ipv4Address[2].matches("0.*")
                && !ipv4Address[2].equals("0")) {
            return false;
        }
        if (true == ipv4Address[3].matches("0.*")
                && !ipv4Address[3].equals("0")) {
            return false;
        }
        try {
            int ip1 = Integer.valueOf(ipv4Address[0]);
            int ip2 = Integer.valueOf(ipv4Address[1]);
            int ip3 = Integer.valueOf(ipv4Address[2]);
            int ip4 = Integer.valueOf(ipv4Address[3]);
            // The first octet must be 1-223 and not 127, and the others 0-255. A first octet of
            // 224 or 127 fails, "-1" parses but fails the range test, and letters fail the parse.
            if (0 >= ip1 || 223 < ip1 || 127 == ip1 || 0 > ip2 || 255 < ip2
                    || 0 > ip3 || 255 < ip3 || 0 > ip4 || 255 < ip4) {
                // IPv4範囲外
                return false;
            }
        } catch (Exception e) {
            // 数値に変換できない文字(-など)
            return false;
        }

        // With no colon, the address is accepted at this point.
        if (1 == portIndex) {
            return true;
        } else if (2 != portIndex) {
            return false;
        }

        // The port must not start with 0, may have at most five digits and must be between 1 and
        // 65535: "5060" passes, while "65536" and "0" fail. "-2" parses to a negative number and
        // fails the range test.
        if (true == portAddress[1].matches("0.*")) {
            // 先頭が0ならばエラー
            return false;
        }

        // ポートナンバー範囲チェック
        if (5 < portAddress[1].length()) {
            return false;
        }

        try {
            int port = Integer.valueOf(portAddress[1]);

            if (0 < port && 65535 >= port) {
                return true;
            }
        } catch (Exception e) {
            // 文字をintに変更できない場合
            // ex: 1.1.1.1:-2
        }

        return false;
    }

    /**
     * 認証キーと浮動ライセンスが有効かどうかを判定する
     * @param context　Context
     * @return ライセンス種類(HdvcmLicenceType)
     */
    public static HdvcmLicenceType getEnableLicense(Context context) {
        HdvcmPreferenceManager pref = HdvcmPreferenceManager.getInstance(context);
        ConfigManager config = new ConfigManager(context.getApplicationContext());
        ConfigInfo info = config.getConfigInfo();
        String regKey = pref.getRegistrationKey();
        boolean paidLicense = pref.isEnabledPaiedLicense();
        String lastDownloadDate = pref.getDownloadedDateOfConfigInfo();
        // Integer.valueOf throws NumberFormatException for a non-numeric connection mode; the
        // parsed value is later tested bit by bit against licence.
        int connectionMode = Integer.valueOf(pref.getConnectionMode());
        int licence = 0x00;

        // With no registration key, only a paid license sets 0x02. With a key, nothing is set if
        // no config was ever downloaded and serviceEnable is empty. Otherwise "N", or an expired
        // or malformed expiry, sets 0x02 only if the license is paid, and an unexpired service
        // sets 0x03.
        if (regKey.length() == 0) {
            // 認証キーなし
            if (paidLicense == true) {
                licence |= 0x02;
            }
        } else {
            //認証キーあり
            if (lastDownloadDate.length() == 0 && info.serviceEnable.equals("")) {
                // サービス有効判定なし
            } else if (info.serviceEnable.equals("N")) {
                // サービス無効
                if (paidLicense == true) {
                    licence |= 0x02;
                }
            } else if (isServiceExpireDate(context, info.serviceExpire)) {
                // サービス有効期限内
                licence |= 0x03;
            } else {
                if (paidLicense == true) {
                    licence |= 0x02;
                }
            }
        }

        HdvcmLicenceType ret = HdvcmLicenceType.NONE;

        // Any shared bit gives STANDARD: licence 0x03 with mode 2 gives 0x02, so STANDARD. licence
        // 0 with mode 2 gives FLOATING. licence 0x02 with mode 1 gives 0, and since the mode is
        // not 2 the result is NONE.
        if ((licence & connectionMode) != 0) {
            ret = HdvcmLicenceType.STANDARD;
        } else if(connectionMode == 2) {
            ret = HdvcmLicenceType.FLOATING;
        }

        // 認証キーはログに出力しない
        Log.d(" regKey=" + (regKey.length() == 0 ? "" : "***") + ", paidLicense=" + paidLicense + ", lastDownloadDate=" + lastDownloadDate + ", serviceEnable=" + info.serviceEnable + ", serviceExpire=" + info.serviceExpire +
                " => licence = " + ret + "( " + licence + " )" );

        return ret;
    }

    public static void showMessage(Context context, String message) {
        // Shows the message as the dialog title with one OK button whose listener does nothing, so
        // pressing it only dismisses the dialog; because cancelable is false, the back key does
        // not close it.
        new AlertDialog.Builder(context)
                .setTitle(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    public static String macAddressToString(byte[] bytes, String separator) {
        String ret = "";

        // A null array gives "". A null or empty separator joins the hex pairs directly, and the
        // final uppercasing uses the default locale.
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                if (i != 0 && separator != null && !separator.isEmpty()) {
                    ret += separator;
                }
                // The formatter treats a negative byte as unsigned, so (byte)0xFF prints "ff", not
                // "-1"; the bytes {0x0A, (byte)0xFF} joined with ":" give "0A:FF".
                ret += String.format("%02x", bytes[i]);
            }
            ret = ret.toUpperCase(Locale.getDefault());
        }

        return ret;
    }

    /**
     * 受信帯域の表示文字列を取得する
     *
     * @param call
     * @return
     */
    public static String getDownloadBandWidthVal(HdvcmCall call) {
        if (call == null) {
            return "- kbps";
        }
        HdvcmCallParams params = call.getCurrentParamsCopy();
        if (params == null) {
            return "- kbps";
        }
        // Uses getBandWidthString, so unlike getBandWidthVal, unknown and negative values end in "
        // kbps".
        return getBandWidthString(params.getDownloadBandwidth());
    }

    /**
     * 送信帯域の表示文字列を取得する
     *
     * @param call
     * @return
     */
    public static String getUploadBandWidthVal(HdvcmCall call) {
        if (call == null) {
            return "- kbps";
        }
        HdvcmCallParams params = call.getCurrentParamsCopy();
        if (params == null) {
            return "- kbps";
        }
        return getBandWidthString(params.getUploadBandwidth());
    }

    /**
     * Applies the same Mbps and kbps rules as getBandWidthVal: 2048 gives "2.0 Mbps", 512 gives
     * "512 kbps" and -1 gives "- kbps". Each result is logged.
     */
    private static String getBandWidthString(int bandWidth) {
        String ret = "";

        if (bandWidth >= 1000) {
            DecimalFormat dec = new DecimalFormat("0.0");
            dec.setRoundingMode(RoundingMode.DOWN);
            float tempPOL = (float) bandWidth / 1000;
            ret = dec.format(tempPOL) + " Mbps";
        } else if(bandWidth < 0) {
            ret = "- kbps";
        } else {
            ret = String.format("%d kbps", bandWidth);
        }

        Log.d(" bandWidth (" , bandWidth, " ) => ", ret );

        return ret;
    }

    /**
     * 受信フレームレートの表示文字列を取得する
     *
     * @param call
     * @return
     */
    public static String getDownloadFrameRateVal(HdvcmCall call) {
        if (call == null) {
            return "- fps";
        }

        HdvcmCallParams params = call.getCurrentParamsCopy();
        if (params == null) {
            return "- fps";
        }
        return getFrameRateString(params.getDownloadFps());
    }

    /**
     * 受信フレームレート(サブ)の表示文字列を取得する
     *
     * @param call
     * @return
     */
    public static String getDownloadFrameRateSubVal(HdvcmCall call) {
        if (call == null) {
            return "- fps";
        }

        HdvcmCallParams params = call.getCurrentParamsCopy();
        if (params == null) {
            return "- fps";
        }
        return getFrameRateString(params.getDownloadFpsSub());
    }

    /**
     * 送信フレームレートの表示文字列を取得する
     *
     * @param call
     * @return
     */
    public static String getUploadFrameRateVal(HdvcmCall call) {
        if (call == null) {
            return "- fps";
        }

        HdvcmCallParams params = call.getCurrentParamsCopy();
        if (params == null) {
            return "- fps";
        }
        return getFrameRateString(params.getUploadFps());
    }

    /**
     * Only a negative rate means unknown here, so 0 prints as "0 fps". Other rates keep at most
     * one decimal, truncated, so 14.99 gives "14.9 fps".
     */
    private static String getFrameRateString(float frameRate) {
        String ret = "";

        if (frameRate < 0) {
            ret = "- fps";
        } else {
            DecimalFormat dec = new DecimalFormat("0.#");
            dec.setRoundingMode(RoundingMode.DOWN);
            String downloadStr = dec.format(frameRate);
            StringBuffer str = new StringBuffer();
            str.append(downloadStr);
            str.append(" fps");
            ret = str.toString();
        }
        Log.d(" frameRate(", frameRate, ") => ", ret);
        return ret;
    }

    public static String getDateTime() {
        Date date = new Date();
        // No locale is passed, so the default locale and time zone apply; HH gives a 24-hour
        // clock.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdfDateTime.format(date);
    }

    /**
     * 先頭のゼロの文字列を削除します。
     * @param string
     * @return 処理後の文字列
     */
    public static String removeHeadZeroString(String string) {
        // Removes only leading zeros: "0050" becomes "50", "1000" is unchanged and an all-zero
        // string becomes empty.
        return  string.replaceFirst("^(0*)", "");
    }

    public static String removeDefaultPortString(String string){
        // Strips ":5060" only when the text has exactly one colon: "host:5060" becomes "host",
        // while "host:5061" and text with several colons are returned unchanged.
        String ipAddress[] = string.toString().split(":");
        if (ipAddress.length == 2 && ipAddress[1].equals("5060")) {
            string = ipAddress[0];
        }
        return string;
    }

    /**
     * ネットワーク情報保持する
     */
    public static class HdvcmNetworkInfo {
        /**
         * An empty string, not null, marks that no address was found; callers test isEmpty().
         */
        public String ipAddress;
        public HdvcmNetworkType type;
        /**
         * The defaults mean "nothing found", which is what getIPAddressFromContext returns when
         * there is no active network.
         */
        public HdvcmNetworkInfo() {
            ipAddress = "";
            type = HdvcmNetworkType.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * ネットワークタイプ
     */
    public enum HdvcmNetworkType {
        /** 不明なネットワーク */
        NETWORK_TYPE_UNKNOWN,
        /** WiFi */
        NETWORK_TYPE_WIFI,
        /** 携帯電話網 */
        NETWORK_TYPE_MOBILE,
        /** Bluetooth */
        NETWORK_TYPE_BLUETOOTH,
        /** Ethernet */
        NETWORK_TYPE_ETHER,
        /** VPN */
        NETWORK_TYPE_VPN
    }

    /**
     * ライセンス種別.
     */
    public enum HdvcmLicenceType {
        /** 未契約. */
        NONE,
        /** スタンダードライセンス. */
        STANDARD,
        /** 浮動ライセンス. */
        FLOATING
    }
}
