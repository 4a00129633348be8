/*
 * Shows one address-book entry for editing or adding, with a name, a reading (kana) and a connect
 * number, and saves it through AddressBookDatabaseAdapter. onCreate builds the views, paints the
 * action bar from the service state and connection mode, and registers three status receivers that
 * repaint it later. onResume closes the screen unless the service is ready, sets the number
 * field's input rules for the mode, and loads the row named by the "Id" extra or prepares a new
 * entry. mIsCreate and mRotateFlg decide whether onResume refills the fields or keeps text the
 * system restored. onOkButtonClick validates the input and writes it in one transaction, and
 * errors appear through managed dialogs.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

import java.util.regex.Pattern;

/**
 * アドレス帳の登録・編集画面.
 */
public class AddressEditActivity extends Activity {

    /**
     * Character cap shared by the name and reading fields, applied in onResume by a LengthFilter
     * placed ahead of each kana filter.
     */
    private static final int SITE_MAX_LENGTH = 24;

    /**
     * Row id of the entry; 0 means a new entry. onResume sets it from the "Id" extra, and
     * onOkButtonClick uses it to choose between insert and update.
     */
    private int mId;
    private String mName = ""; // 名称
    private String mKana = ""; // 読み
    private String mDial = ""; // ダイヤル

    /**
     * Read from the saved bundle in onRestoreInstanceState; while true, onResume leaves the
     * restored field text alone instead of loading database values.
     */
    private boolean mRotateFlg = false;// 画面回転ありか

    private static final String KEY_NAME = "name";
    private static final String KEY_KANA = "kana";
    private static final String KEY_CONNECT_ID = "connectid";
    private static final String KEY_ROTATE = "rotate";
    /**
     * True from onCreate until the first onResume fills the fields, so a later resume after a
     * pause does not overwrite what the user has typed.
     */
    private boolean mIsCreate = false;

    private TextView mTextViewHeaderName = null;
    private EditText mEditTextMeetingName = null;
    private EditText mEditTextMeetingNameKana = null;
    private EditText mEditTextConnectNo = null;
    private TextView mTextViewTerminalID = null;
    private HdvcmPreferenceManager mHdvcmPreferenceMng = null;

    /**
     * Opened and closed around each use: once in onResume to read the entry and once in
     * onOkButtonClick to write it.
     */
    private AddressBookDatabaseAdapter mAddressBookDatabaseAdapter;

    /**
     * DIALOG_ID_MSG_DIALOG takes a string resource id under KEY_MESSAGE_ID in its args;
     * DIALOG_ID_MSG_FATAL takes no args.
     */
    private static final int DIALOG_ID_MSG_DIALOG = 0;
    private static final int DIALOG_ID_MSG_FATAL = 1;

    private static final String KEY_MESSAGE_ID = "msgid";

    ActionBar mBar;
    /**
     * Registered in onCreate and unregistered in onDestroy; each one repaints mBar when the
     * service broadcasts its status.
     */
    private BroadcastReceiver mStatusNoReadyReceiver;
    private BroadcastReceiver mStatusRestrictedReceiver;
    private BroadcastReceiver mStatusReadyReceiver ;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i("HdvcmGUI : AddressEditActivity onCreate()");

        Utility.setLocalLocale(getApplicationContext());

        super.onCreate(savedInstanceState);
        // ソフトキーボードを表示しない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.address_edit_activity);

        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(getApplicationContext());

        // 各エリアにデータセット
        mTextViewHeaderName = (TextView)findViewById(R.id.DialogAddressEdit_TitleName_TextView);
        mEditTextMeetingName = (EditText)findViewById(R.id.DialogAddressEdit_MeetingName_TextEdit);
        mEditTextMeetingNameKana = (EditText)findViewById(R.id.DialogAddressEdit_MeetingNameKANA_TextEdit);
        mEditTextConnectNo = (EditText)findViewById(R.id.DialogAddressEdit_ConnectNo_TextEdit);
        mTextViewTerminalID = (TextView)findViewById(R.id.DialogAddressEdit_ConnectNo_TextView);

        // Outside a Japanese app locale the reading field and its label are hidden, and
        // onOkButtonClick blanks the reading before validation.
        if (!Utility.isAplLocaleJapanese(getApplicationContext())) {
            mEditTextMeetingNameKana.setVisibility(View.GONE);
            findViewById(R.id.DialogAddressEdit_MeetingNameKANA_TextView).setVisibility(View.GONE);
        }

        // データベース取得
        mAddressBookDatabaseAdapter = new AddressBookDatabaseAdapter(getApplicationContext());

        // Default result for the caller. Only the fatal-error dialog changes it, to -99, so both a
        // saved entry and a cancel return RESULT_OK.
        setResult(Activity.RESULT_OK);

        mIsCreate = true;

        mBar = getActionBar();

        //タイトルバー反映
        HdvcmService.SystemState state = HdvcmService.instance().getStateReady();
        //System is ready state
        if(state.equals(HdvcmService.SystemState.SYSTEM_STATE_READY)){
            // The bar depends on the service state and the connection mode, where "1" is code mode
            // and anything else is IP address mode; e.g. ready with "1" gives title_1 and
            // icon_ct_2, and not ready in IP mode gives title_2 and icon_ct_3. The receivers below
            // repeat this mapping.
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                //Code(8digit) Mode
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                mBar.setIcon(R.drawable.icon_ct_2);
            } else {
                //IP address Mode
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                mBar.setIcon(R.drawable.icon_ct_4);
            }
        }
        //System is restricted state
        else if(state.equals(HdvcmService.SystemState.SYSTEM_STATE_RESTRICTED)){
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                //Code(8digit) Mode
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                mBar.setIcon(R.drawable.icon_ct_5);
            }else{
                //IP address Mode
                Log.w("AddressEditActivity onCreate() Restricted in IP mode error :");
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                mBar.setIcon(R.drawable.icon_ct_3);
            }
        }
        //System is not ready state
        else{
            mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
            if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                //Code(8digit) Mode
                mBar.setIcon(R.drawable.icon_ct_1);
            }else{
                //IP address Mode
                mBar.setIcon(R.drawable.icon_ct_3);
            }
        }
        // The mask is DISPLAY_SHOW_TITLE and the value is 0, so only the title is hidden and the
        // other display options stay unchanged.
        mBar.setDisplayOptions( 0, ActionBar.DISPLAY_SHOW_TITLE);
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mBar.setDisplayShowHomeEnabled(true);

        IntentFilter filter1 = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_READY");
        mStatusReadyReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                //Code(8digit)Mode
                if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                    mBar.setIcon(R.drawable.icon_ct_2);
                //IP address Mode
                }else{
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                    mBar.setIcon(R.drawable.icon_ct_4);
                }

                // The title is turned on and then off, so it ends up hidden after the bar has been
                // repainted.
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        // It stays registered until onDestroy, so the bar also follows status changes while the
        // activity is in the background.
        registerReceiver(mStatusReadyReceiver, filter1);

        IntentFilter filter2 = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
        mStatusRestrictedReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                //Code(8digit)Mode
                if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                    mBar.setIcon(R.drawable.icon_ct_5);
                }else{
                    //IP address Mode
                    //Restricted in IP mode is ignore
                    Log.w("AddressEditActivity BroadcastReceiver() Restricted in IP mode error :");
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                    mBar.setIcon(R.drawable.icon_ct_3);
                }

                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusRestrictedReceiver, filter2);

        IntentFilter filter3 = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
        mStatusNoReadyReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));

                    // ServiceState is not ready state
                    if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                        mBar.setIcon(R.drawable.icon_ct_1);
                    }else{
                        mBar.setIcon(R.drawable.icon_ct_3);
                    }

                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };

        registerReceiver(mStatusNoReadyReceiver, filter3);

        // add the new flags to the window, and manually set the navigation bar background color.
        // these are approaches to coloring the navigation bar that require Lollipop or newer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    // Configuration の変更等で画面が回転すると呼ばれる
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);


        // The current field text is saved so that onRestoreInstanceState can put it back after the
        // activity is recreated.
        bundle.putString(KEY_NAME, mEditTextMeetingName.getText().toString());
        bundle.putString(KEY_KANA, mEditTextMeetingNameKana.getText().toString());
        bundle.putString(KEY_CONNECT_ID, mEditTextConnectNo.getText().toString());

        // Always true, so onResume treats any recreation from saved state as a rotation and does
        // not reload the stored values.
        bundle.putBoolean(KEY_ROTATE, true);

    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        mEditTextMeetingName.setText(bundle.getString(KEY_NAME));
        mEditTextMeetingNameKana.setText(bundle.getString(KEY_KANA));
        mEditTextConnectNo.setText(bundle.getString(KEY_CONNECT_ID));

        mRotateFlg = bundle.getBoolean(KEY_ROTATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("HdvcmGUI : AddressEditActivity onResume()");
        // ついなが〜るInfoダイアログの表示フラグをOFFにする
        HdvcmActivity.tsunagaruInfoDialogDisplayFlag = false;
        // 自動着信応答モードをOFFにする
        HdvcmManager.getInstance().setAutoCallResponseUI(false);

        // Check the service if this activity should be active or not
        try {
            // The screen only works while the service is ready. If the check fails or throws, the
            // activity finishes at once and none of the setup below runs.
            if (!HdvcmService.isReady()) {
                Log.i("HdvcmGUI : AddressEditActivity onResume() No service running  ");
                finish();

                return;
            }
        } catch (Exception e) {
            Log.i("HdvcmGUI : AddressEditActivity onResume() No service running Exception!!!  ");
            finish();
            return;
        }

        Utility.setLocalLocale(getApplicationContext());

        // The number field follows the connection mode. In mode "1" it accepts only digits, up to
        // 7 (e.g. "1234567"). In any other mode it accepts digits plus '.', ':' and '@', up to 42
        // characters.
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            mTextViewTerminalID.setText(R.string.msg_terminal_id_omit_number);

            mEditTextConnectNo.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            mEditTextConnectNo.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            // setFilters replaces the whole filter array, so any filter set on this field before
            // is dropped.
            mEditTextConnectNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
        } else {
            mTextViewTerminalID.setText(R.string.msg_text_ipaddress);

            mEditTextConnectNo.setKeyListener(DigitsKeyListener.getInstance("0123456789.:@"));
            // IPv6に対応する
            mEditTextConnectNo.setRawInputType(InputType.TYPE_CLASS_TEXT);
            mEditTextConnectNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(42) });
        }

        // Lock screen rotation
        this.setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));

        Intent intent = getIntent();

        String id = intent.getStringExtra("Id");

        // An "Id" that is missing or empty means a new entry. A value that is not an integer, such
        // as "12a", throws NumberFormatException and also falls back to 0.
        try {
            if (id == null || id.equals("") == true) {
                // アドレス登録の場合
                mId = 0;
            }else {
                // アドレス編集の場合
                mId = Integer.valueOf(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mId = 0;
        }

        // idによりValueを変更
        mAddressBookDatabaseAdapter.open();
        // If the cursor has a row, the entry is edited with its stored name, reading and dial.
        // Otherwise the screen adds a new entry.
        Cursor cursor = mAddressBookDatabaseAdapter.getData(mId);
        if (cursor.moveToFirst()) {
            // アドレス編集の場合
            mName = cursor.getString(cursor.getColumnIndex("keyName"));
            mKana = cursor.getString(cursor.getColumnIndex("keyKana"));
            mDial = cursor.getString(cursor.getColumnIndex("keyDial"));
            mTextViewHeaderName.setText(mName);
        } else {
            // アドレス追加の場合
            mDial = intent.getStringExtra("Dial");
            // For a new entry the caller may prefill the number through the "Dial" extra. A
            // missing extra becomes "".
            if (mDial == null) {
                mDial = "";
            }
            // A number that the caller supplied is locked, so the new entry keeps exactly that
            // number.
            if (!TextUtils.isEmpty(mDial)) {
                // 指定されたダイヤルは編集不可にする
                mEditTextConnectNo.setEnabled(false);
                mEditTextConnectNo.setFocusable(false);
            }
            mTextViewHeaderName.setText(R.string.msg_add_new_entry);
        }

        // The cursor and the adapter are closed here; onOkButtonClick opens the adapter again to
        // write.
        cursor.close();
        mAddressBookDatabaseAdapter.close();

        // 画面回転ではない場合は新たにセット（画面回転時は自動でセットされる）
        if (mRotateFlg == false) {
            // The fields are filled only on the first resume after onCreate, and only when no
            // state was restored. After a rotation the restored text stays, and after returning
            // from another screen the unsaved edits stay.
            if (mIsCreate) {
                mEditTextMeetingName.setText(mName);
                mEditTextMeetingNameKana.setText(mKana);
                mEditTextConnectNo.setText(mDial);
                mIsCreate = false;
            }
        }
        // 画面回転後カーソル位置が変更されるのでカーソル位置を設定処理を再度呼ぶ
        mEditTextMeetingName.setSelection(mEditTextMeetingName.length());
        mEditTextMeetingNameKana.setSelection(mEditTextMeetingNameKana.length());
        mEditTextConnectNo.setSelection(mEditTextConnectNo.length());

        // The name field gets the length cap plus KanaFilter, which never removes characters. The
        // reading field gets the cap plus KanaFilter2, which strips disallowed characters from
        // plain-string input.
        InputFilter[] filter = new InputFilter[] { new InputFilter.LengthFilter(SITE_MAX_LENGTH),
                new KanaFilter() };
        mEditTextMeetingName.setFilters(filter);
        InputFilter[] filter2 = new InputFilter[] { new InputFilter.LengthFilter(SITE_MAX_LENGTH),
                new KanaFilter2() };
        mEditTextMeetingNameKana.setFilters(filter2);

        mEditTextMeetingNameKana.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    // フォーカスがなくなったら再セットしてフィルタを通し、対象外の文字を削除
                    String str = mEditTextMeetingNameKana.getText().toString();
                    // setText with a String sends a non-Spanned source through the filters, so
                    // KanaFilter2 removes the disallowed characters; e.g. "ヤマダ山田" becomes "ヤマダ".
                    mEditTextMeetingNameKana.setText(str);
                }
            }
        });

    }

    @Override
    protected void onDestroy(){
        Log.i("HdvcmGUI : AddressEditActivity onDestroy()");
        // These calls pair with the three registerReceiver calls in onCreate.
        unregisterReceiver(mStatusReadyReceiver);
        unregisterReceiver(mStatusNoReadyReceiver);
        unregisterReceiver(mStatusRestrictedReceiver);
        super.onDestroy();
    }

    /**
     * Handler for the layout's OK button. It checks the name, then the reading, then the number,
     * and stops at the first failure with a message dialog, so only input that passes reaches the
     * database.
     */
    public void onOkButtonClick(View v) {
        Bundle args = new Bundle();

        String name = mEditTextMeetingName.getText().toString();
        String kana = mEditTextMeetingNameKana.getText().toString();
        String dial = mEditTextConnectNo.getText().toString();

        // The reading is hidden outside Japanese locales, so it is cleared to keep any leftover
        // text out of the saved row.
        if (!Utility.isAplLocaleJapanese(getApplicationContext())) {
            kana = "";
        }

        // 入力チェック
        if (!mAddressBookDatabaseAdapter.checkColName(name)) {
            // name is empty
            args.putInt(KEY_MESSAGE_ID, R.string.msg_please_enter_name_for_site);
            // removeDialog drops the cached dialog so that onCreateDialog runs again with the new
            // args. Without it, showDialog would reuse the first message it built.
            removeDialog(DIALOG_ID_MSG_DIALOG);
            showDialog(DIALOG_ID_MSG_DIALOG, args);
            return;
        }

        if (!mAddressBookDatabaseAdapter.checkColKana(kana)) {
            // kana is empty
            args.putInt(KEY_MESSAGE_ID, R.string.msg_please_enter_site_kana);
            removeDialog(DIALOG_ID_MSG_DIALOG);
            showDialog(DIALOG_ID_MSG_DIALOG, args);
            return;
        }

        // The message depends on the mode: the seven-digit rule in code mode, an address mismatch
        // otherwise.
        if (!mAddressBookDatabaseAdapter.checkColDial(dial, true)) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                args.putInt(KEY_MESSAGE_ID, R.string.msg_terminal_id_should_seven_digits);
            } else {
                args.putInt(KEY_MESSAGE_ID, R.string.err_ipaddress_mismatch);
            }
            removeDialog(DIALOG_ID_MSG_DIALOG);
            showDialog(DIALOG_ID_MSG_DIALOG, args);
            return;
        }

        // in addressbook
        mAddressBookDatabaseAdapter.open();
        // The insert or update runs in one transaction. On failure it is rolled back, the adapter
        // is closed and the fatal dialog is shown. On success it is committed, the adapter is
        // closed and the activity finishes.
        mAddressBookDatabaseAdapter.transactionStart();
        boolean result;

        // mId 0 means onResume found no row, so a new row is inserted; otherwise the row with that
        // id is updated.
        if (mId == 0) {
            result = mAddressBookDatabaseAdapter.saveData(name, kana, dial);
            if (!result) {
                // save data fail
                mAddressBookDatabaseAdapter.transactionRollback();
                mAddressBookDatabaseAdapter.close();
                Log.e("AddressEditActivity#onOkButtonClick() Address save fail");
                removeDialog(DIALOG_ID_MSG_FATAL);
                showDialog(DIALOG_ID_MSG_FATAL);
                return;
            }
        } else {
            result = mAddressBookDatabaseAdapter.updateData(mId, name, kana, dial);
            if (!result) {
                // save data fail
                mAddressBookDatabaseAdapter.transactionRollback();
                mAddressBookDatabaseAdapter.close();
                Log.e("AddressEditActivity#onOkButtonClick() Address save fail");
                removeDialog(DIALOG_ID_MSG_FATAL);
                showDialog(DIALOG_ID_MSG_FATAL);
                return;
            }
        }

        mAddressBookDatabaseAdapter.transactionCommit();
        mAddressBookDatabaseAdapter.close();

        // 遷移元のActivityに戻す
        finish();
    }

    /**
     * Leaves without saving; the result stays RESULT_OK, as set in onCreate.
     */
    public void onCancelButtonClick(View v) {
        finish();
    }

    /**
     * カタカナ、英数字、記号のみを抽出して返す.
     */
    private static String extractionNameKana(String str) {
        // カタカナ、英数字、記号だけを抽出
        if (TextUtils.isEmpty(str)) {
            // Null or empty input gives "".
            return "";
        }
        StringBuffer result = new StringBuffer();
        StringBuffer buffer = new StringBuffer(str);

        // Each character that checkAddressKanaStr accepts is kept, in order; e.g. "アイbc漢字" becomes
        // "アイbc".
        for (int i = 0; i < buffer.length(); i++) {
            char chara = buffer.charAt(i);
            if (checkAddressKanaStr(chara)) {
                result.append(chara);
            }
        }
        return result.toString();
    }

    /**
     * A character is accepted if it is in the Katakana Unicode block or matches the pattern:
     * full-width or ASCII letters and digits, space, and the listed symbols. Hiragana and kanji
     * fail both tests. The pattern is compiled again on every call.
     */
    private static boolean checkAddressKanaStr(char chara) {
        // 全角・半角英数字、記号判定用
        Pattern p = Pattern
                .compile("[ａ-ｚＡ-Ｚ０-９a-zA-Z0-9\\.\\(\\)\\[\\]\\^\\$\\\\\\-\\*\\+\\~ @:;=#_%!?/`{|}']+$");
        // カタカナ判定
        if (Character.UnicodeBlock.of(chara) == Character.UnicodeBlock.KATAKANA || p.matcher(String.valueOf(chara)).matches()) {
            return true;
        }
        return false;
    }

    /**
     * A Spanned source comes back as a SpannableString with its spans copied and no characters
     * removed. Only a plain, non-Spanned source is run through extractionNameKana.
     */
    private static class KanaFilter2 implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            String str = source.toString();
            int len = str.length();

            if (source instanceof Spanned) {
                SpannableString convertedStr = new SpannableString(str);

                // Spans from start to the end of the source are copied onto the new string,
                // starting at offset 0.
                TextUtils.copySpansFrom((Spanned) source, start, len, null, convertedStr, 0);

                return convertedStr;
            } else {

                return extractionNameKana(str);
            }

        }
    }
    /**
     * Never removes characters. A Spanned source comes back as a SpannableString copy with its
     * spans, and any other source is returned as it is. The name field's length limit comes only
     * from the LengthFilter placed before it.
     */
    private class KanaFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            String str = source.toString();
            int len = str.length();
            if(source instanceof Spanned) {
                SpannableString convertedStr = new SpannableString(str);
                TextUtils.copySpansFrom((Spanned) source, start, len, null, convertedStr, 0);
                return convertedStr;
            } else {
                return source;
            }
        }
    }

    /**
     * This runs once per id until removeDialog discards the dialog. DIALOG_ID_MSG_DIALOG needs
     * args that hold KEY_MESSAGE_ID.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
        // 確認ダイアログ
        case DIALOG_ID_MSG_DIALOG:
            return setDialogMessage(args);
        case DIALOG_ID_MSG_FATAL:
            return setDialogFatalMessage();
        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     *
     * @param args
     *            表示するメッセージのID/ 文字列
     * @return
     */
    private Dialog setDialogMessage(Bundle args) {
        // With no args, or with no message id (-1 is the default), no dialog is built and null is
        // returned.
        if (args == null) {
            Log.w("AddressEditActivity#setDialogMessage() args is NULL! Check the argument");
            return null;
        } else {
            int msgid = args.getInt(KEY_MESSAGE_ID, -1);
            if (msgid == -1) {
                return null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(msgid);

            // The OK button has no listener, so it only dismisses the dialog.
            builder.setPositiveButton(R.string.msg_ok, null);
            return builder.create();
        }
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out. It sets result code -99 instead of
     * RESULT_OK and finishes the activity.
     */
    private Dialog setDialogFatalMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.err_internal_error);
        builder.setCancelable(false); // キャンセル不可にする

        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                    int which) {
                setResult(-99);
                finish();
            }
        });
        return builder.create();
    }

}
