/*
 * Result of a captcha check, holding only the inherited status code and server error list.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public class ResultCertifyCaptcha extends ResultConfigServerWithErrors {
}
