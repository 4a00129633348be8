/*
 * Result carrying configuration information; each instance starts with a fresh ConfigInfo from
 * ConfigInfoFactory, cast from what create returns.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import com.zennolor.psn.android.hdvcm.ConfigInfo;
import com.zennolor.psn.android.hdvcm.manager.ConfigInfoFactory;

public class ResultGetConfigInformation extends ResultConfigServer {
    public ConfigInfo configInformation = (ConfigInfo) (new ConfigInfoFactory()).create();
}
