/*
 * Factory subclass whose createMetaInfo returns a new ConfigInfoImpl typed as ConfigInfo, so
 * callers in other packages get the implementation without naming it.
 */
package com.zennolor.psn.android.hdvcm.manager;

import com.zennolor.psn.android.hdvcm.ConfigInfo;

/**
 * コンフィグ情報クラスのファクトリークラス.<br>
 * 他パッケージからのインスタンス作成要求を受ける為、publicクラスとして定義.
 */
public class ConfigInfoFactory extends MetaInfoFactory {

	/**
	 * コンフィグ情報のインスタンス作成処理.<br>
	 * 呼び出し元はあくまでConfigInfoクラスであり、ConfigInfoImplクラスは
	 * パッケージpublicと変える必要がある.
	 * @return ConfigInfoクラスのインスタンス
	 */
	@Override
	protected ConfigInfo createMetaInfo() {
		return (new ConfigInfoImpl());
	}

}
