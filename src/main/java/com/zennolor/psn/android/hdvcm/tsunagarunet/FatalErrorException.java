package com.zennolor.psn.android.hdvcm.tsunagarunet;

/**
 * 致命的なエラーに陥ったことを示す例外です。
 */
public class FatalErrorException extends RuntimeException {

}
