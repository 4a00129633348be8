/*
 * Callbacks receiving the results of fetching a captcha URL and of certifying a captcha.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public interface CaptchaCfgSrv {
		
		public void onGetCaptchaEnd(ResultGetCaptchaUrl obj);
		public void onCertifyCaptchaEnd(ResultCertifyCaptcha obj);
		
}
