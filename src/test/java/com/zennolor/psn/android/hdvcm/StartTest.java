package com.zennolor.psn.android.hdvcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: from the launcher icon to the dial screen, as the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppDriver mDriver = new AppDriver();

    @After
    public void tearDown() {
        mDriver.close();
    }

    @Test
    public void firstRun() {
        mDriver.device().launch();
        mDriver.runUntil(InitSettingLanguageSelectActivity.class, 10000);
        mDriver.click(R.id.RightButton);
        mDriver.runUntil(InitSettingAgrryActivity.class, 5000);
        mDriver.click(R.id.RightButton);
        InitSettingServiceCheckActivity choice = mDriver.runUntil(InitSettingServiceCheckActivity.class, 5000);
        ((RadioButton) choice.findViewById(R.id.InitServiceCheck_RadioUnRegist)).setChecked(true);
        mDriver.click(R.id.RightButton);
        mDriver.runUntil(DialerActivity.class, 20000);
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
    }
}
