/*
 * Callback that receives the service type result of a classification request.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public interface ClassificationCfgSrv {
		
		public void onClassificationEnd(ResultGetServiceType obj);
		
}
