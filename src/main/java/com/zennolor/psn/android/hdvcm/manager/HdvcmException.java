package com.zennolor.psn.android.hdvcm.manager;

/**
 * サービスの状態を判断する際に発生する例外.
 */
public class HdvcmException extends Exception {

	/**
	 * コンストラクタ.
	 */
	public HdvcmException() {
		super();
	}

	/**
	 * コンストラクタ.
	 * @param message 例外に詳細メッセージ
	 */
	public HdvcmException(String message) {
		super(message);
	}

	/**
	 * コンストラクタ.
	 * @param th 無効の原因（nullのときは原因不明）
	 */
	public HdvcmException(Throwable th) {
		super(th);
	}

	/**
	 * コンストラクタ.
	 * @param message 例外に詳細メッセージ
	 * @param th 無効の原因（nullのときは原因不明）
	 */
	public HdvcmException(String message, Throwable th) {
		super(message, th);
	}

}
