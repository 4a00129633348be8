/*
 * Wraps a fixed set of HTTP calls to one configuration server, all addressed relative to a base
 * URL given to the constructor. Most public methods first check their arguments locally, returning
 * result 1 on a bad one, then build a URL-encoded form or a GET and hand it to transferJSON,
 * transferXML or transfer, copying the parsed fields into a result object. Those helpers share one
 * lazily created DefaultHttpClient and an isBusy flag, so an instance carries at most one request
 * at a time, and a request made while the flag is set is not sent. Result codes are 0 when no
 * error status came back, 1 for rejected input, 5 for a non-200 status and 7 for a 404 with one
 * exact reason phrase, while other I/O, XML and JSON errors are thrown to the caller.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.SAXException;

public class ConfigServer {
    /**
     * Exact lengths demanded by the _check helpers; each check rejects any other length, so for
     * example a 12-character MAC address means bare hex digits with no separators.
     */
    static final public int LENGTH_MAC_ADDRESS = 12;
    static final public int LENGTH_TERMINAL_NUMBER = 7;
    static final public int LENGTH_ACTIVATION_KEY = 16;
    static final public int LENGTH_REGISTRATION_ID = 8;
    static final public int LENGTH_REGISTRATION_KEY = 16;
    static final public int LENGTH_CAPTCHA = 4;

    /**
     * Paths relative to baseURL, which the constructor forces to end in "/", so a base ending in
     * app resolves URL_START to app/android/start with no separator added here.
     */
    static final private String URL_LOGIN = "android/login";
    static final private String URL_PRECHECK = "android/precheck";
    static final private String URL_REGISTER = "register";
    static final private String URL_SAVE_UPDATE = "android/save/update";
    static final private String URL_SAVE_CREATE = "android/save/create";
    static final private String URL_SAVE_RELEASE = "android/save/release";
    static final private String URL_SAVE_REREGIST = "android/save/reregist";
    static final private String URL_START = "android/start";
    static final private String URL_SELECT_NUMBER = "android/selectnumber";
    static final private String URL_DOWNLOAD = "download";
    
    /**
     * Form field names for the JSON endpoints; used_number[] is added once per number, so the
     * server receives the same key repeated.
     */
    static final private String POSTPARAM_REGISTRATION_KEY = "registration_key";
    static final private String POSTPARAM_MAC_ADDRESS = "mac_address";
    static final private String POSTPARAM_TERMINAL_NUMBER = "terminal_number";
    static final private String POSTPARAM_ACTIVATION_KEY = "activation_key";
    static final private String POSTPARAM_REGISTRATION_ID = "registration_id";
    static final private String POSTPARAM_CAPTCHA = "captcha";
    static final private String POSTPARAM_LANGUAGE = "lang";
    static final private String POSTPARAM_USED_NUMBER = "used_number[]";

    /**
     * Upper-case field names used only by registerService and getConfigInformation, which post to
     * register and download rather than to the android paths.
     */
    static final private String POSTPARAM_REGISTRATION_KEY_CONFIG = "REGIST_KEY";
    static final private String POSTPARAM_LANGUAGE_CONFIG = "LANG";
    
    /**
     * Compared exactly, case included, by getReturnCodeFromHTTPException to decide between result
     * 7 and result 5 for a 404.
     */
    static final private String STATUS404_INVALID_CONNECTION = "Request page Not found";
    
    /**
     * Applied in createClient to both the connect timeout and the socket read timeout, in
     * milliseconds, so each wait may last up to 60000 ms.
     */
    static final public int HTTP_TIMEOUT_VALUE  = 60 * 1000;

    /**
     * Set by readyClient and cleared either in transfer's finally or by releaseBusy after a
     * returned body is read; while it is true, transfer sends nothing and returns null.
     */
    protected boolean isBusy = false;
    /**
     * Built on first use by createClient and set back to null by shutdown; the next request after
     * shutdown goes through createClient again and gets a new client.
     */
    protected DefaultHttpClient httpClient = null;
    protected String userAgent = null;      // HTTP User Agent
    /**
     * Ends with "/" once the constructor has run, so the path constants are simply appended to it.
     */
    protected String baseURL = null;        // 基準となるURL
    
	////////////////////////////////////////////////////////////////////////////////////////////////
    ///	open interface
	////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * コンストラクタ
     * @param baseURL           基準となるURL
     * @param userAgent         HTTP User Agentヘッダ
     */
	public ConfigServer(String baseURL, String userAgent) {
        if (baseURL == null || !(baseURL.startsWith("http://") || baseURL.startsWith("https://"))) {
            throw new IllegalArgumentException();
        }
        if (userAgent == null) {
            throw new IllegalArgumentException();
        }
	    this.baseURL = baseURL;
        // Appending the slash here makes a base given with or without a trailing "/" produce the
        // same request URLs.
        if (!baseURL.endsWith("/")) {
            this.baseURL += "/";
        }
	    this.userAgent = userAgent;
	}
	
	/**
	 * クライアントの終了処理を行う 以後、このインスタンスは動作しない
	 */
    public synchronized void shutdown() {
        // A second call finds the field null and does nothing; shutting down the connection
        // manager releases the connections it holds before the client is dropped.
        if (this.httpClient != null) {
            ClientConnectionManager cm = this.httpClient.getConnectionManager();
            if (cm != null) {
                cm.shutdown();
            }
            this.httpClient = null;
        }
    }

    /**
     * 登録サービス本登録
     * @param registrationKey       登録キー。半角英数(16バイト長)
     * @return リターンコード、登録サービス情報レスポンス
     * @throws IOException
     */
    public ResultRegistService registerService(String registrationKey)
        throws IOException {
        ResultRegistService ret = new ResultRegistService();
        // Result 1 here means the key was not 16 hex digits, so nothing is sent.
        if (!_checkRegistrationKey(registrationKey)) {
            ret.result = 1;
            return ret;
        }
        
        //  parameters
        List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        // The key goes out under REGIST_KEY, not under registration_key as in registRelease.
        nvpList.add(new BasicNameValuePair(POSTPARAM_REGISTRATION_KEY_CONFIG, registrationKey));
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(nvpList);
        } catch (UnsupportedEncodingException e) {
            // 原則として通らない
            ret.result = 1;
            return ret;
        }

        //  コマンド送信
        HttpPost post = new HttpPost(baseURL + URL_REGISTER);
        post.setEntity(entity);
        try {
            // The response body is not parsed here. Any 200 response counts as success, result 0.
            // It is consumed, so the connection is free for the next request.
            HttpEntity responseEntity = this.transfer(post);
            // A non-null entity means transfer left the busy flag set, so releaseBusy has to run
            // here; the finally clears it even when consumeContent throws.
            if (responseEntity != null) {
                try {
                    responseEntity.consumeContent();
                } finally {
                    releaseBusy();
                }
            }
            ret.result = 0;
        } catch (HttpStatusExcetpion e) {
            // A non-200 status becomes 5 or 7; any other IOException from transfer leaves this
            // method unchanged.
            ret.result = getReturnCodeFromHTTPException(e);
        }
        return ret;
    }
    
    /**
     * サービス情報ダウンロード、設定情報取得
     * @param registrationKey       登録キー。半角英数(16バイト長)
     * @param language              言語
     * @return リターンコード、設定情報
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public ResultGetConfigInformation getConfigInformation(String registrationKey, String language) // download
        throws IOException, ParserConfigurationException, SAXException {
        ResultGetConfigInformation ret = new ResultGetConfigInformation();
        // Same 16-hex-digit key rule as registerService; language is not checked at all.
        if (!_checkRegistrationKey(registrationKey)) {
            ret.result = 1;
            return ret;
        }
        
        //  parameters
        List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        // LANG is placed before REGIST_KEY in the form body.
        nvpList.add(new BasicNameValuePair(POSTPARAM_LANGUAGE_CONFIG, language));
        nvpList.add(new BasicNameValuePair(POSTPARAM_REGISTRATION_KEY_CONFIG, registrationKey));
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(nvpList);
        } catch (UnsupportedEncodingException e) {
            // 原則として通らない
            ret.result = 1;
            return ret;
        }

        //  コマンド送信
        HttpPost post = new HttpPost(baseURL + URL_DOWNLOAD);
        post.setEntity(entity);
        Config config = null;
        try {
            // This endpoint answers in XML parsed into Config. transferXML returns null when the
            // client was busy or the body had no stream; result is then still 0 and none of the
            // configInformation fields below are written.
            config = this.transferXML(post, Config.class);
            ret.result = 0;
        } catch (HttpStatusExcetpion e) {
            ret.result = getReturnCodeFromHTTPException(e);
        }
        if (config != null) {
            // String values are copied one to one; only the port fields are converted to int.
            ret.configInformation.serviceEnable = config.getService_enable();
            ret.configInformation.serviceExpire = config.getService_expire();
            ret.configInformation.expireMessage = config.getExpire_message_message();
            ret.configInformation.serverInfo = config.getServer_info_message();
            ret.configInformation.configVersion = config.getConfig_version();
            ret.configInformation.sipProxyAddr1 = config.getSip_proxy_addr_1();
            try {
                // Integer.parseInt throws NumberFormatException for null as well as for
                // non-numeric text, so a missing or malformed port such as abc becomes 0, while
                // 5060 becomes 5060.
                ret.configInformation.proxyPort1 = Integer.parseInt(config.getSip_proxy_port_1());
            } catch (NumberFormatException e) {
                ret.configInformation.proxyPort1 = 0;
            }
            ret.configInformation.sipAuthid = config.getSip_authid();
            ret.configInformation.sipPass = config.getSip_pass();
            ret.configInformation.sipSvcdomain = config.getSip_svcdomain();
            ret.configInformation.sipUri1 = config.getSip_uri_1();
            ret.configInformation.terminalid1 = config.getTerminalid_1();
            ret.configInformation.stunServer1Addr = config.getStun_server1_addr();
            ret.configInformation.stunServer1Auth = config.getStun_server1_auth();
            try {
                // Each STUN server has two ports, each parsed in its own try, so one bad value
                // zeroes only its own field.
                ret.configInformation.stunServer1Port1 = Integer.parseInt(config.getStun_server1_port1());
            } catch (NumberFormatException e) {
                ret.configInformation.stunServer1Port1 = 0;
            }
            try {
                ret.configInformation.stunServer1Port2 = Integer.parseInt(config.getStun_server1_port2());
            } catch (NumberFormatException e) {
                ret.configInformation.stunServer1Port2 = 0;
            }
            ret.configInformation.stunServer2Addr = config.getStun_server2_addr();
            ret.configInformation.stunServer2Auth = config.getStun_server2_auth();
            try {
                ret.configInformation.stunServer2Port1 = Integer.parseInt(config.getStun_server2_port1());
            } catch (NumberFormatException e) {
                ret.configInformation.stunServer2Port1 = 0;
            }
            try {
                ret.configInformation.stunServer2Port2 = Integer.parseInt(config.getStun_server2_port2());
            } catch (NumberFormatException e) {
                ret.configInformation.stunServer2Port2 = 0;
            }
            ret.configInformation.stunServer3Addr = config.getStun_server3_addr();
            ret.configInformation.stunServer3Auth = config.getStun_server3_auth();
            try {
                ret.configInformation.stunServer3Port1 = Integer.parseInt(config.getStun_server3_port1());
            } catch (NumberFormatException e) {
                ret.configInformation.stunServer3Port1 = 0;
            }
            try {
                ret.configInformation.stunServer3Port2 = Integer.parseInt(config.getStun_server3_port2());
            } catch (NumberFormatException e) {
                ret.configInformation.stunServer3Port2 = 0;
            }
        }
        // ret is returned whether or not the request succeeded; callers read result before
        // trusting configInformation.
        return ret;
    }
    
    /**
     * キャプチャURLの取得
     * @return リターンコード、キャプチャURL
     * @throws IOException
     * @throws JSONException
     */
    public ResultGetCaptchaUrl getCaptchaUrl() // start
        throws IOException, JSONException {
        // A plain GET with no parameters and no local check, so this method never returns result
        // 1; it can return 0, 5 or 7.
        HttpGet httpGet = new HttpGet(baseURL + URL_START);
        CaptchaResult res = new CaptchaResult();
        int ret = this.transferJSON(httpGet, res);
        ResultGetCaptchaUrl retCaptcha = new ResultGetCaptchaUrl();
        retCaptcha.result = ret;
        // captchaUrl is copied whatever read set or left, including after a status error, when res
        // was never read.
        retCaptcha.captchaUrl = res.captchaURL;
        return retCaptcha;
    }

    /**
     * キャプチャ認証、チェック
     * @param lang              言語
     * @param captchaString     認証対象のキャプチャ文字列。半角英小文字(4文字長)
     * @return リターンコード、サーバエラー配列
     * @throws IOException
     * @throws JSONException
     */
    public ResultCertifyCaptcha certifyCaptcha(String lang, String captchaString) // login
        throws IOException, JSONException {
        ResultCertifyCaptcha retCaptcha = new ResultCertifyCaptcha();
        // Only exactly four lower-case ASCII letters pass: abcd is sent, while Abcd, abc1 or abcde
        // give result 1 with no request.
        if (captchaString == null || captchaString.length() != LENGTH_CAPTCHA || !captchaString.matches("^[a-z]+$")) {
            retCaptcha.result = 1;
            return retCaptcha;
        }

        //  parameters
        List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        nvpList.add(new BasicNameValuePair(POSTPARAM_CAPTCHA, captchaString));
        // With a null lang the form carries only the captcha field.
        if (lang != null) {
            // language を付加
            nvpList.add(new BasicNameValuePair(POSTPARAM_LANGUAGE, lang));
        }
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(nvpList);
        } catch (UnsupportedEncodingException e) {
            // 原則として通らない
            retCaptcha.result = 1;
            return retCaptcha;
        }

        //  コマンド送信
        HttpPost post = new HttpPost(baseURL + URL_LOGIN);
        post.setEntity(entity);
        JSONResult res = new JSONResult();
        // On a status error res is never read; errors reported inside a 200 body arrive as ids in
        // res.errors and are copied in order.
        retCaptcha.result = this.transferJSON(post, res);
        if (res.errors != null) {
            for (ErrorResult errorR : res.errors) {
                retCaptcha.serverError.add(Integer.valueOf(errorR.id));
            }
        }
        return retCaptcha;
    }

    /**
     * サービスタイプ選択
     * @param activationKey     アクティベーションキー。アルファベット大小区別
     * @param registrationId    登録ID。 半角英数
     * @param macAddress        MACアドレス。 半角英数
     * @return リターンコード、サーバエラー配列、サービスタイプ選択ダイアログレスポンス
     */
    public ResultGetServiceType getServiceType(String activationKey, String registrationId, String macAddress)// precheck
        throws IOException, JSONException {
        ResultGetServiceType ret = new ResultGetServiceType();
        // The three checks run in order and stop at the first failure; each gives the same result
        // 1, so a caller cannot tell which argument was rejected.
        if (!_checkActivationKey(activationKey)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkRegistrationID(registrationId)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkMacAddress(macAddress)) {
            ret.result = 1;
            return ret;
        }
        
        //  parameters
        List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        nvpList.add(new BasicNameValuePair(POSTPARAM_ACTIVATION_KEY, activationKey));
        nvpList.add(new BasicNameValuePair(POSTPARAM_REGISTRATION_ID, registrationId));
        nvpList.add(new BasicNameValuePair(POSTPARAM_MAC_ADDRESS, macAddress));
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(nvpList);
        } catch (UnsupportedEncodingException e) {
            // 原則として通らない
            ret.result = 1;
            return ret;
        }

        //  コマンド送信
        HttpPost post = new HttpPost(baseURL + URL_PRECHECK);
        post.setEntity(entity);
        PrecheckResult res = new PrecheckResult();
        ret.result = this.transferJSON(post, res);
        if (res.errors != null) {
            for (ErrorResult errorR : res.errors) {
                ret.serverError.add(Integer.valueOf(errorR.id));
            }
        }
        // These four fields are copied even when result is nonzero, carrying whatever res holds
        // without a read.
        ret.serviceType = res.serviceType;
        ret.registrationKey = res.registrationKey;
        ret.terminalNumber = res.terminalNumber;
        ret.payingFlag = res.payingFlag;
        return ret;
    }

    /**
     * 電話番号選択
     * @param usedNumberList            他端末が取得済みの電話番号の配列。
     * @return リターンコード、サーバエラー配列、電話番号選択ダイアログレスポンス
     */
    public ResultGetTerminalNumber getTerminalNumber(Set<String> usedNumberList)//selectnumber
        throws IOException, JSONException {
        ResultGetTerminalNumber ret = new ResultGetTerminalNumber();
        // Every number is checked before any form field is built, so one bad entry, such as six
        // digits, rejects the whole call with result 1; a null set skips the checks and sends an
        // empty form.
        if (usedNumberList != null) {
            for (String phone : usedNumberList) {
                if (!_checkTerminalNumber(phone)) {
                    ret.result = 1;
                    return ret;
                }
            }
        }
        
        //  parameters
        List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        if (usedNumberList != null) {
            // Fields follow the set's iteration order, each number under the same used_number[]
            // key.
            for (String phone : usedNumberList) {
                nvpList.add(new BasicNameValuePair(POSTPARAM_USED_NUMBER, phone));
            }
        }
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(nvpList);
        } catch (UnsupportedEncodingException e) {
            // 原則として通らない
            ret.result = 1;
            return ret;
        }

        //  コマンド送信
        HttpPost post = new HttpPost(baseURL + URL_SELECT_NUMBER);
        post.setEntity(entity);
        NumberSelectResult res = new NumberSelectResult();
        ret.result = this.transferJSON(post, res);
        if (res.errors != null) {
            for (ErrorResult errorR : res.errors) {
                ret.serverError.add(Integer.valueOf(errorR.id));
            }
        }
        // Numbers are appended to ret.numberList in the order the server listed them.
        if (res.numberList != null) {
            for (String number : res.numberList) {
                ret.numberList.add(number);
            }
        }
        return ret;
    }

    /**
     * 登録キー発行
     * @param activationKey         アクティベーションキー。アルファベット大小区別
     * @param registrationId        登録ID。 半角英数
     * @param macAddress            MACアドレス。 半角英数
     * @param terminalNumber        電話番号(個別)。半角数字
     * @return リターンコード、サーバエラー配列、登録キー発行オブジェクト
     */
    public ResultRequestNewRegistration requestNewRegistration(String activationKey, String registrationId, String macAddress, String terminalNumber)//save/create
        throws IOException, JSONException {
        ResultRequestNewRegistration ret = new ResultRequestNewRegistration();
        // Checks run activation key, registration ID, MAC address, terminal number, in that order,
        // stopping at the first failure with result 1.
        if (!_checkActivationKey(activationKey)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkRegistrationID(registrationId)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkMacAddress(macAddress)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkTerminalNumber(terminalNumber)) {
            ret.result = 1;
            return ret;
        }
        
        //  parameters
        List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        nvpList.add(new BasicNameValuePair(POSTPARAM_ACTIVATION_KEY, activationKey));
        nvpList.add(new BasicNameValuePair(POSTPARAM_REGISTRATION_ID, registrationId));
        nvpList.add(new BasicNameValuePair(POSTPARAM_MAC_ADDRESS, macAddress));
        nvpList.add(new BasicNameValuePair(POSTPARAM_TERMINAL_NUMBER, terminalNumber));
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(nvpList);
        } catch (UnsupportedEncodingException e) {
            // 原則として通らない
            ret.result = 1;
            return ret;
        }

        //  コマンド送信
        HttpPost post = new HttpPost(baseURL + URL_SAVE_CREATE);
        post.setEntity(entity);
        RegistrationKeyResult res = new RegistrationKeyResult();
        ret.result = this.transferJSON(post, res);
        if (res.errors != null) {
            for (ErrorResult errorR : res.errors) {
                ret.serverError.add(Integer.valueOf(errorR.id));
            }
        }
        // The key is copied regardless of result, so it is only meaningful when result is 0 and
        // serverError is empty.
        ret.registrationKey = res.registrationKey;
        return ret;
    }

    /**
     * 登録の延長、登録キーの取得
     * @param activationKey     アクティベーションキー。アルファベット大小区別
     * @param registrationId    登録ID。 半角英数
     * @param macAddress        MACアドレス。 半角英数
     * @param terminalNumber    電話番号(個別)。半角数字
     * @return リターンコード、サーバエラー配列、登録キー発行オブジェクト
     */
    public ResultRegistTimeExtention registTimeExtention(String activationKey, String registrationId, String macAddress,
            String terminalNumber)  // save/update
        throws IOException, JSONException {
        ResultRegistTimeExtention ret = new ResultRegistTimeExtention();
        if (!_checkActivationKey(activationKey)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkRegistrationID(registrationId)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkMacAddress(macAddress)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkTerminalNumber(terminalNumber)) {
            ret.result = 1;
            return ret;
        }
        
        //  parameters
        List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        nvpList.add(new BasicNameValuePair(POSTPARAM_ACTIVATION_KEY, activationKey));
        nvpList.add(new BasicNameValuePair(POSTPARAM_REGISTRATION_ID, registrationId));
        nvpList.add(new BasicNameValuePair(POSTPARAM_MAC_ADDRESS, macAddress));
        nvpList.add(new BasicNameValuePair(POSTPARAM_TERMINAL_NUMBER, terminalNumber));
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(nvpList);
        } catch (UnsupportedEncodingException e) {
            // 原則として通らない
            ret.result = 1;
            return ret;
        }

        //  コマンド送信
        HttpPost post = new HttpPost(baseURL + URL_SAVE_UPDATE);
        post.setEntity(entity);
        RegistrationKeyResult res = new RegistrationKeyResult();
        ret.result = this.transferJSON(post, res);
        if (res.errors != null) {
            for (ErrorResult errorR : res.errors) {
                ret.serverError.add(Integer.valueOf(errorR.id));
            }
        }
        ret.registrationKey = res.registrationKey;
        return ret;
    }

    /**
     * サービス再登録、登録キーの取得
     * @param activationKey     アクティベーションキー。アルファベット大小区別
     * @param registrationId    登録ID。 半角英数
     * @param macAddress        MACアドレス。 半角英数
     * @param terminalNumber    電話番号(個別)。半角数字
     * @return リターンコード、サーバエラー配列、登録キー発行オブジェクト
     */
    public ResultReregistService reregistService(String activationKey, String registrationId, String macAddress, // save/reregist
        String terminalNumber) throws IOException, JSONException {
        ResultReregistService ret = new ResultReregistService();
        if (!_checkActivationKey(activationKey)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkRegistrationID(registrationId)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkMacAddress(macAddress)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkTerminalNumber(terminalNumber)) {
            ret.result = 1;
            return ret;
        }
        
        //  parameters
        List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        nvpList.add(new BasicNameValuePair(POSTPARAM_ACTIVATION_KEY, activationKey));
        nvpList.add(new BasicNameValuePair(POSTPARAM_REGISTRATION_ID, registrationId));
        nvpList.add(new BasicNameValuePair(POSTPARAM_MAC_ADDRESS, macAddress));
        nvpList.add(new BasicNameValuePair(POSTPARAM_TERMINAL_NUMBER, terminalNumber));
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(nvpList);
        } catch (UnsupportedEncodingException e) {
            // 原則として通らない
            ret.result = 1;
            return ret;
        }

        //  コマンド送信
        HttpPost post = new HttpPost(baseURL + URL_SAVE_REREGIST);
        post.setEntity(entity);
        RegistrationKeyResult res = new RegistrationKeyResult();
        ret.result = this.transferJSON(post, res);
        if (res.errors != null) {
            for (ErrorResult errorR : res.errors) {
                ret.serverError.add(Integer.valueOf(errorR.id));
            }
        }
        ret.registrationKey = res.registrationKey;
        return ret;
    }

    /**
     * 登録の解除
     * @param macAddress        MACアドレス。 半角英数
     * @param terminalNumber    電話番号(個別)。半角数字
     * @param registrationKey   登録キー。半角英数(16バイト長)
     * @return リターンコード、サーバエラー配列
     */
    public ResultRegistRelease registRelease(String macAddress, // save/release
        String terminalNumber, String registrationKey) throws IOException, JSONException {
        ResultRegistRelease ret = new ResultRegistRelease();
        // Checks run MAC address, terminal number, key, while the form below lists the key first.
        if (!_checkMacAddress(macAddress)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkTerminalNumber(terminalNumber)) {
            ret.result = 1;
            return ret;
        }
        if (!_checkRegistrationKey(registrationKey)) {
            ret.result = 1;
            return ret;
        }
        
        //  parameters
        List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        // Uses the lower-case registration_key name rather than REGIST_KEY.
        nvpList.add(new BasicNameValuePair(POSTPARAM_REGISTRATION_KEY, registrationKey));
        nvpList.add(new BasicNameValuePair(POSTPARAM_MAC_ADDRESS, macAddress));
        nvpList.add(new BasicNameValuePair(POSTPARAM_TERMINAL_NUMBER, terminalNumber));
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(nvpList);
        } catch (UnsupportedEncodingException e) {
            // 原則として通らない
            ret.result = 1;
            return ret;
        }

        //  コマンド送信
        HttpPost post = new HttpPost(baseURL + URL_SAVE_RELEASE);
        post.setEntity(entity);
        // A plain JSONResult is read, so only the errors list is taken from the reply.
        JSONResult res = new JSONResult();
        ret.result = this.transferJSON(post, res);
        if (res.errors != null) {
            for (ErrorResult errorR : res.errors) {
                ret.serverError.add(Integer.valueOf(errorR.id));
            }
        }
        return ret;
    }

	////////////////////////////////////////////////////////////////////////////////////////////////
    ///	インターナルI/F
	////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean _checkActivationKey(String activationKey){
        // String.matches needs the whole string to match, so all 16 characters must be hex digits
        // in either case: 0123456789abcdeF passes, a 16-character string containing g fails.
        if (activationKey == null || activationKey.length() != LENGTH_ACTIVATION_KEY  || !activationKey.matches("^[a-fA-F0-9]+$")) {
            return false;
        }
        return true;
    }
    
    private boolean _checkRegistrationID(String registrationID){
        // Eight hex digits in either case; null, seven or nine characters, or any non-hex
        // character fails.
        if (registrationID == null || registrationID.length() != LENGTH_REGISTRATION_ID  || !registrationID.matches("^[a-fA-F0-9]+$")) {
            return false;
        }
        return true;
    }
    
    private boolean _checkMacAddress(String macAddress){
        // Twelve hex digits with no separators; a colon-separated form such as 00:11:22:33:44:55
        // is 17 characters long and fails.
        if (macAddress == null || macAddress.length() != LENGTH_MAC_ADDRESS  || !macAddress.matches("^[a-fA-F0-9]+$")) {
            return false;
        }
        return true;
    }
    
    private boolean _checkTerminalNumber(String terminalNumber){
        // Exactly seven ASCII digits; leading zeros survive because the value stays a string.
        if (terminalNumber == null || terminalNumber.length() != LENGTH_TERMINAL_NUMBER  || !terminalNumber.matches("^[0-9]+$")) {
            return false;
        }
        return true;
    }
    
    private boolean _checkRegistrationKey(String registrationKey){
        // Sixteen hex digits in either case; shared by registerService, getConfigInformation and
        // registRelease.
        if (registrationKey == null || registrationKey.length() != LENGTH_REGISTRATION_KEY  || !registrationKey.matches("^[a-fA-F0-9]+$")) {
            return false;
        }
        return true;
    }
    
    /**
     * ClientインスタンスをDefaultな内容で生成（未生成の場合のみ）
     */
    private synchronized void createClient() {
        // Returning early keeps the existing client and its settings, so repeated calls from
        // readyClient cost nothing.
        if (this.httpClient != null) {
            return;
        }
        this.httpClient = new DefaultHttpClient();
        
        HttpParams httpParams = this.httpClient.getParams();
        // A server that stalls past 60000 ms on connect or read makes execute throw an
        // IOException, which transfer passes on to the caller.
        HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT_VALUE);
        HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT_VALUE);
        
        // Registering under the name https replaces the client's default entry for that scheme, so
        // every https URL, including the base URL, goes through MySocketFactory, on port 443
        // unless the URL names a port.
        this.httpClient.getConnectionManager().getSchemeRegistry().register(
            new Scheme("https", new MySocketFactory(), 443));
    }
    
    /**
     * クライアントの準備をする
     * @return 送信可能な状態にできた場合true、通信中の場合false
     */
    protected synchronized boolean readyClient() {
        // クライアントの生成
        createClient();
        // The check and the set of isBusy happen under one monitor, so two threads cannot both see
        // false and both proceed.
        if (this.httpClient == null) {
            return false;
        }
        // 通信中ビジーチェック
        if (this.isBusy) {
            return false;
        }
        else {
            this.isBusy = true;
            return true;
        }
    }

    /**
     * 通信中フラグを解除する
     */
    private synchronized void releaseBusy() {
        // Used by the transfer helpers and registerService to end the busy period that transfer
        // leaves open when it hands back an entity.
        this.isBusy = false;
    }
    
    /**
     * リクエストを送信し、コンテンツをHttpEntityで返す
     * @param httpUriRequest
     * @return レスポンスのエンティティ。送信できなかった場合null
     * @throws IOException
     */
    protected synchronized HttpEntity transfer(HttpUriRequest httpUriRequest)
            throws IOException {
        // Returns null without sending when the flag is still set, which happens while an earlier
        // entity has not been released; because transfer is synchronized, a concurrent caller
        // otherwise waits here for the running execute.
        if (!readyClient()) {
            return null;
        }
        HttpEntity result = null;
        try {
            // setHeader replaces any User-Agent already on the request, so every call goes out
            // with the constructor's value.
            httpUriRequest.setHeader("User-Agent", this.userAgent);
            
            HttpResponse response = httpClient.execute(httpUriRequest);
            final StatusLine sl = response.getStatusLine();
            final int statusCode = sl.getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                // HttpStatusExcetpion is an IOException, so any status other than 200 leaves
                // through the IOException path. transferJSON and the public methods catch it and
                // map it to 5 or 7. Every other IOException propagates to the caller. The body is
                // consumed first, so the connection is free for the next request.
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                throw new HttpStatusExcetpion(statusCode, sl.getReasonPhrase());
            }
            // The entity is returned with busy still set; the caller must read it and then call
            // releaseBusy, as transferString, transferXML and registerService do.
            result = response.getEntity();
            return result;
        } catch (RuntimeException ex) {
            // Runtime failures abort the request so its connection is released, then rethrow;
            // IOExceptions skip this block and only reach the finally.
            httpUriRequest.abort();
            throw ex;
        } finally {
            // The busy flag is cleared here unless an entity is returned. In that case the caller
            // clears it with releaseBusy after the body has been read.
            if (result == null) {
                this.isBusy = false;
            }
        }
    }

    /**
     * リクエストを送信し、レスポンスボディの内容をStringで返す
     * @param httpUriRequest
     * @return レスポンスボディ。取得できなかった場合null
     * @throws IOException
     */
    protected String transferString(HttpUriRequest httpUriRequest)
            throws IOException {
        HttpEntity entity = null;
        InputStream is = null;
        try {
            entity = transfer(httpUriRequest);
            // Null is returned for a busy client as well as for a body with no stream, and
            // transferJSON treats both as result 0.
            if (entity == null) {
                return null;
            }
            is = entity.getContent();
            if (is == null) {
                return null;
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line;
            // readLine drops each line ending and a newline is appended back, so CRLF text comes
            // out with LF only and the result always ends in a newline: a, CR, LF, b becomes a,
            // LF, b, LF.
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer.toString();
        } finally {
            // Errors from close and consume are swallowed so they neither hide an exception from
            // the try nor replace the returned string.
            try {
                if (is != null) {
                    is.close();
                }
                if (entity != null) {
                    entity.consumeContent();
                }
            } catch (IOException e) {
                // ignore
            }
            // releaseBusy runs only when transfer returned an entity; a null entity means this
            // call never held the flag or transfer already cleared it, and clearing it here could
            // free a flag that another request owns.
            if (entity != null) {
                releaseBusy();
            }
        }
    }
    /**
     * リクエストを送信し、レスポンスボディをXMLパースした結果を返す
     * @param httpUriRequest
     * @param <T>
     * @param resObjClz
     * @return パース結果。取得できなかった場合null
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    protected <T> T transferXML(HttpUriRequest httpUriRequest, Class<T> resObjClz)
        throws IOException, ParserConfigurationException, SAXException {
        HttpEntity entity = null;
        InputStream is = null;
        try {
            entity = transfer(httpUriRequest);
            if (entity == null) {
                return null;
            }
            is = entity.getContent();
            // An entity without a stream returns null; the finally still consumes it and clears
            // the busy flag.
            if (is == null) {
                return null;
            }
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            // 外部エンティティを読み込まない
            try {
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // 未対応のパーサでは既定の設定のまま
            }
            // The handler fills an object of resObjClz during parse, and getParsedData is read
            // only after parse returns; a SAXException from parse reaches the caller, with the
            // finally still releasing the flag.
            XmlSAXReader<T> handler = new XmlSAXReader<T>(resObjClz);
            parser.parse(is, handler);
            T response = handler.getParsedData();
            return response;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (entity != null) {
                    entity.consumeContent();
                }
            } catch (IOException e) {
                // ignore
            }
            // Same release rule as transferString: only an entity this call obtained clears the
            // flag.
            if (entity != null) {
                releaseBusy();
            }
        }
    }
    /**
     * リクエストを送信し、レスポンスボディのJSONパース結果にメンバを設定する
     * @param httpUriRequest
     * @param jsonRes
     * @return レスポンスコード
     * @throws IOException
     * @throws JSONException
     */
    protected int transferJSON(HttpUriRequest httpUriRequest, JSONResult jsonRes)
            throws IOException, JSONException {
        int ret = 0;
        try {
            String resStr = transferString(httpUriRequest);
            // A null body returns 0 with jsonRes never read, so callers see result 0 while their
            // result objects keep their initial contents.
            if (resStr == null) {
                return 0;
            }
            // Jsonパースして結果メンバに設定
            Object json = new JSONTokener(resStr).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObjRes = (JSONObject) json;
                jsonRes.read(jsonObjRes);
            } else {
                throw new JSONException("cannot convert JSON:" + json);
            }
        } catch (HttpStatusExcetpion e) {
            ret = getReturnCodeFromHTTPException(e);
        }
        return ret;
    }
    
    /**
     * 404 with exactly the reason Request page Not found gives 7; 404 with another reason such as
     * Not Found, a null reason, or any other non-200 status such as 500 gives 5.
     */
    private int getReturnCodeFromHTTPException(HttpStatusExcetpion e){
        //HTTP通信エラー
        if(e.responseCode == 404 && e.reason != null
                && e.reason.equals(STATUS404_INVALID_CONNECTION)) {
            return 7;
        } else {
            return 5;
        }
    }
    
    /**
     * HttpStatusExcetpionクラス
     *   受信したステータスコードを格納するための内部クラス
     */
    class HttpStatusExcetpion extends IOException {
        /** レスポンスコード*/
        int responseCode;
        /** 理由*/
        String reason;

        /**
         * The message joins code and reason, for example status error:404 Not Found, while the two
         * fields keep them apart for getReturnCodeFromHTTPException; as an IOException it passes
         * through every helper declared to throw IOException.
         */
        HttpStatusExcetpion(int statusCode, String reason) {
            super("status error:" + statusCode + " " + reason);
            this.responseCode = statusCode;
            this.reason = reason;
        }
    }
}
