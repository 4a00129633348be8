/*
 * Shared constants: the intent extra keys passed between screens, the entry caps for the address
 * book and history, the names of the CSV files, and the request codes. The message, duration and
 * calling flag keys are read back by CuttingCallActivity when it finishes.
 */
package com.zennolor.psn.android.hdvcm;

/**
 * This class has constant values.
 * 
 */

public class ConstDefine {
    /**
     * These are intent extra names. The sender and the reader must use the same constant, or the
     * reader gets its default value.
     */
    public static final String KEY_DIALOG_ID = "DialogId";
    public static final String KEY_ADDRESS = "Address";
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_DIALOG_DISPLAY = "DialogDisplay";
    public static final String KEY_CALLINGFLG = "CallFlg";
    public static final String KEY_MESSAGE = "Message";
    public static final String KEY_DATA = "data";
    public static final String KEY_DURATION = "Duration";

    public static final int ADDRESSBOOK_MAX_ENTRY = 300;
    public static final int HISTORY_MAX_ENTRY = 100;

    public static final String ITEM_ID = "Id";
    public static final String ITEM_NAME = "Name";
    public static final String ITEM_URL = "Url";
    public static final String ITEM_DATE = "Date";
    public static final String ITEM_DIAL = "Dial";
    public static final String ITEM_TALKTIME = "TalkTime";
    public static final String ITEM_STATUS = "Status";
    public static final String ITEM_MODE = "Mode";

    /**
     * Each temporary file name is its main CSV name with "__temp_" appended.
     */
    public static final String CSV_FILENAME = "HDComMobile_address_book.csv";
    public static final String CSV_FILENAM_TMPE = "HDComMobile_address_book.csv__temp_";
    public static String CSV_IP_MODE_FILENAME = "HDComMobile_ip_mode_book.csv";
    public static String CSV_IP_MODE_FILENAM_TMPE = "HDComMobile_ip_mode_book.csv__temp_";
	public static String CSV_NAT_TRAVERSAL_FILENAME = "HDComMobile_address_book.csv";
	public static String CSV_NAT_TRAVERSAL_FILENAM_TMPE = "HDComMobile_address_book.csv__temp_";

    /**
     * Each activity request code
     */
    public static final int DIALERACTIVITY = 1;
    /**
     * Request codes 1, 2 and 3 are distinct so that a result can be traced to the screen that was
     * started.
     */
    public static final int HISTORYACTIVITY = 2;
    public static final int ADDRESSBOOKACTIVITY = 3;

    /**
     * -99 does not clash with the platform's RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_FAIL = -99;
}
