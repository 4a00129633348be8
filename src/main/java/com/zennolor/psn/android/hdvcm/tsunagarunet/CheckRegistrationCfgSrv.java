package com.zennolor.psn.android.hdvcm.tsunagarunet;

/**
 * Callbacks for the registration steps, one method per step result.
 */
public interface CheckRegistrationCfgSrv {
		
		/**
		 * 新規登録確認完了時のコールバック
		 * @param result
		 */
		public void onCheckRegistrationEnd(ResultRequestNewRegistration result);

		/**
		 * サービス登録完了時のコールバック
		 * @param result
		 */
		public void onRegistServiceEnd(ResultRegistService result);

		/**
		 * 再登録完了時のコールバック
		 * @param result
		 */
		public void onReregisterEnd(ResultReregistService result);
}
