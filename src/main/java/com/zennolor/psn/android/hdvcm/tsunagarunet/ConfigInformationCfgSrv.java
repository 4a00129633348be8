/*
 * Callback that receives the result of a configuration information request.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public interface ConfigInformationCfgSrv {
		
		public void onGetCfgInfoEnd(ResultGetConfigInformation obj);
		
}
