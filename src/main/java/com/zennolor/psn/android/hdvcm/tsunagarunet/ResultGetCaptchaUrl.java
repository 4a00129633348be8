/*
 * Result of a captcha URL request; captchaUrl stays null unless the call fills it.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public class ResultGetCaptchaUrl extends ResultConfigServer {
    public String captchaUrl;
}
