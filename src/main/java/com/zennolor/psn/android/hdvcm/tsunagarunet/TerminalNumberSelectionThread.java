/*
 * Fetches terminal numbers from the config server on a worker thread and tells the server which
 * numbers to leave out. The constructor copies the given list into a set, so duplicates collapse
 * and later changes to the list are not seen. run locks the shared ConfigServerManager application
 * object around the request and turns IOException and JSONException into result codes. It then
 * hands the result to the callback on this thread; if setCallBack was not called before start,
 * nothing happens.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.content.Context;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

public class TerminalNumberSelectionThread extends ConfigServerParam {
    private static final int TIMEOUT_VALUE = 5000; /* タイムアウト判定時間(ms) */
    private Context mContext;
    private TerminalNumberSelectionCfgSrv mTerminalNumberSelectionCfgSrv = null;
    private Set<String> mUsedNumber = new HashSet<String>();
    private long mTimerStart = 0L;

    TerminalNumberSelectionThread(Context context, ArrayList<String> usedNumber) {
        for(int i = 0; i < usedNumber.size(); i++) {
            mUsedNumber.add(usedNumber.get(i));
        }
        mContext = context;
    }

    @Override
    public void run() {
        if (mTerminalNumberSelectionCfgSrv != null) {
            ResultGetTerminalNumber ret = new ResultGetTerminalNumber();
            ConfigServerManager configServerManager =
                (ConfigServerManager) mContext.getApplicationContext();
            mTimerStart = System.currentTimeMillis();
            try {
                // Locked so this request cannot overlap another caller that synchronizes on the
                // same application object.
                synchronized (configServerManager) {
                    ret = configServerManager.configServer.getTerminalNumber(mUsedNumber);
                }
            } catch (IOException e) {
                long mTimerEnd = System.currentTimeMillis();
                Log.w("TerminalNumberSelectionThread#run() IOException Time = ",
                    mTimerEnd - mTimerStart);
                // An IOException after more than 5000 ms is reported as 4 and a quicker one as 3;
                // for example, failing after 6200 ms gives 4.
                if ((mTimerEnd - mTimerStart) > TIMEOUT_VALUE) {
                    ret.result = 4;
                } else {
                    ret.result = 3;
                }
            } catch (JSONException e) {
                ret.result = 6;
            }
            mTerminalNumberSelectionCfgSrv.onSelectTerminalNumberEnd(ret);
        }
    }

    public void setCallBack(final TerminalNumberSelectionCfgSrv terminalNumberSelectionCfgSrv) {
        mTerminalNumberSelectionCfgSrv = terminalNumberSelectionCfgSrv;
    }
}
