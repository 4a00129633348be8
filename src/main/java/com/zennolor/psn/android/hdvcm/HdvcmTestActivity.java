/*
 * Builds this screen's layout in code as one vertical column with three parts. At the top are two
 * check boxes, one for each IT bit of the value HdvcmTestPropFile stores. Any change to either box
 * rebuilds the whole bitmask, writes it back and shows the stored value again. Below them, a
 * button runs TestMethod's preference test on the UI thread and shows whether it passed, or the
 * TestMethod step where it failed. The rest of the screen is a scrolling list with one row per
 * ResourceId error code and its message.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode.ResourceId;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmTestPropFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Hidden test screen, started from the dial pad by dialling 0000000 while EnableMsgTest=true in the
 * test properties file. It lists every error code with its message, sets the IT mode
 * (ConfigurationForIT) and runs the preference self-test of TestMethod.
 */
public class HdvcmTestActivity extends Activity {

    /**
     * ConfigurationForIT bit: ask for confirmation (IT dialog) before the config download.
     */
    private static final int IT_CONFIRM_BEFORE_GET_CONFIG = 0x01;

    /**
     * ConfigurationForIT bit: shut the config server connection down before the config download.
     */
    private static final int IT_RESET_CONNECTION_BEFORE_GET_CONFIG = 0x02;

    /**
     * Shows the value read back from the property file after each write, so it reflects what was
     * stored and not only what the boxes show.
     */
    private TextView mITModeText = null;
    private CheckBox mConfirmCheck = null;
    private CheckBox mResetCheck = null;
    private TextView mSelfTestResult = null;

    /**
     * IT用：構成情報取得前に確認ダイアログを表示するか
     * @param modeIT HdvcmTestPropFile#getConfigurationForIT()
     * @return true: 表示する
     */
    public static boolean isShowConfirmBeforeGetConfig(int modeIT) {
        // Only the given bit is tested and other bits are ignored, e.g. mode 3 gives true here and
        // in isResetConnectionBeforeGetConfig, while mode 2 gives false here.
        return (modeIT & IT_CONFIRM_BEFORE_GET_CONFIG) != 0;
    }

    /**
     * IT用：構成情報取得前に接続をリセットするか
     * @param modeIT HdvcmTestPropFile#getConfigurationForIT()
     * @return true: リセットする
     */
    public static boolean isResetConnectionBeforeGetConfig(int modeIT) {
        return (modeIT & IT_RESET_CONNECTION_BEFORE_GET_CONFIG) != 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("HdvcmGUI : HdvcmTestActivity onCreate()");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // IT mode
        final int modeIT = HdvcmTestPropFile.getConfigurationForIT();
        mITModeText = new TextView(this);
        layout.addView(mITModeText);
        mConfirmCheck = new CheckBox(this);
        mConfirmCheck.setText("IT: confirm before config download");
        // The boxes get their state from the stored mode before any listener is attached, so
        // setChecked here does not trigger a write.
        mConfirmCheck.setChecked(isShowConfirmBeforeGetConfig(modeIT));
        layout.addView(mConfirmCheck);
        mResetCheck = new CheckBox(this);
        mResetCheck.setText("IT: reset connection before config download");
        mResetCheck.setChecked(isResetConnectionBeforeGetConfig(modeIT));
        layout.addView(mResetCheck);
        showITMode();
        // Listeners are set after the initial state so that opening the screen writes nothing.
        CompoundButton.OnCheckedChangeListener itListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mask is rebuilt from both boxes, so buttonView and isChecked are not needed.
                // With both boxes checked it is 0x01 | 0x02 = 3. Any other bits set in the stored
                // value are not carried over.
                int mode = 0;
                if (mConfirmCheck.isChecked()) {
                    mode |= IT_CONFIRM_BEFORE_GET_CONFIG;
                }
                if (mResetCheck.isChecked()) {
                    mode |= IT_RESET_CONNECTION_BEFORE_GET_CONFIG;
                }
                Log.i("HdvcmTestActivity setConfigurationForIT = ", mode);
                HdvcmTestPropFile.setConfigurationForIT(mode);
                showITMode();
            }
        };
        mConfirmCheck.setOnCheckedChangeListener(itListener);
        mResetCheck.setOnCheckedChangeListener(itListener);

        // Preference self-test
        Button selfTestButton = new Button(this);
        selfTestButton.setText("Run preference self-test");
        selfTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runPreferenceTest();
            }
        });
        layout.addView(selfTestButton);
        mSelfTestResult = new TextView(this);
        layout.addView(mSelfTestResult);

        // Message test: every error code and its message
        List<String> messages = new ArrayList<String>();
        // Goes from index to code to string resource, so rows follow ResourceId's index order and
        // each row reads like "code : message".
        for (int i = 0; i < ResourceId.getListCount(); i++) {
            int code = ResourceId.getKeyFromIndex(i);
            messages.add(code + " : " + getString(ResourceId.fromCode(code)));
        }
        ListView messageList = new ListView(this);
        messageList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages));
        // A height of 0 with weight 1 gives the list all space left below the controls, and the
        // list scrolls on its own.
        layout.addView(messageList, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        setContentView(layout);
    }

    /**
     * 設定ファイルに保存されているIT用モードを表示する
     */
    private void showITMode() {
        // Reads the file rather than the check boxes, so the text confirms the write that the
        // listener just made.
        mITModeText.setText("ConfigurationForIT = " + HdvcmTestPropFile.getConfigurationForIT());
    }

    /**
     * プリファレンスの自己テストを実行し、結果を表示する
     */
    private void runPreferenceTest() {
        String result;
        try {
            // Runs on the calling (UI) thread. The test passes when testPreference returns without
            // throwing.
            new TestMethod().testPreference(getApplicationContext());
            result = "Preference self-test: passed";
        } catch (AssertionError e) {
            result = "Preference self-test: failed at " + failedStep(e) + "\n" + e;
        } catch (RuntimeException e) {
            result = "Preference self-test: failed at " + failedStep(e) + "\n" + e;
        }
        Log.i("HdvcmTestActivity ", result);
        mSelfTestResult.setText(result);
    }

    /**
     * 失敗したテスト手順（TestMethodのメソッド名と行番号）を取得する
     * @param e 発生した例外
     * @return テスト手順
     */
    private static String failedStep(Throwable e) {
        // getStackTrace lists the innermost frame first, so the first TestMethod frame found is
        // the deepest TestMethod call on the failing path. An assertion thrown inside a helper
        // called from a TestMethod method still names that method.
        for (StackTraceElement element : e.getStackTrace()) {
            if (TestMethod.class.getName().equals(element.getClassName())) {
                return element.getMethodName() + " (TestMethod.java:" + element.getLineNumber() + ")";
            }
        }
        // Reached when no frame belongs to TestMethod, for example when the exception is raised
        // before any TestMethod code runs.
        return "unknown step";
    }
}
