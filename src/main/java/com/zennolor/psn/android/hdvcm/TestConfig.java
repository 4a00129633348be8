/*
 * Builds a ConfigInfo from ConfigInfoFactory, reads and then sets config through the
 * HdvcmPreferenceManager singleton fetched with a null context, then sets proxyPort1 to 100 on the
 * local reference.
 */
package com.zennolor.psn.android.hdvcm;

import com.zennolor.psn.android.hdvcm.manager.ConfigInfoFactory;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;

public class TestConfig {

	public void TestConfig() {

		@SuppressWarnings("static-access")
		ConfigInfo configInfo = (ConfigInfo) new ConfigInfoFactory().create();

        HdvcmPreferenceManager preMng = HdvcmPreferenceManager.getInstance(null);

        preMng.getConfigInfo();
        preMng.setConfigInfo(configInfo);

        configInfo.proxyPort1 = 100;
	}
}
