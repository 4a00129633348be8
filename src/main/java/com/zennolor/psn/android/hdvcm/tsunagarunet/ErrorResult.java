/*
 * Fills the id and msg fields in place from an error response JSON object. A missing or wrongly
 * typed field falls back to 0 or null, so read never fails on content.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * エラー時の応答内容.
 * <p>
 * エラー時の応答結果となるクラスである.
 *
 */
class ErrorResult {

    /** エラーID. */
    public int id;

    /** エラーメッセージ. */
    public String msg;


    /** エラー種別. */
    private static final String NAME_ID = "id";

    /** エラーメッセージ. */
    private static final String NAME_MESSAGE = "msg";


    /**
     * jsonデータの読込みを行う.
     * @param json エラー指定のjsonデータ.
     */
    public void read(JSONObject json) {
        // 引数チェック
        if (json == null) {
            // A null object is rejected rather than given defaults.
            throw new IllegalArgumentException();
        }

        try {
            // エラー種別のセット
            id = json.getInt(NAME_ID);
        } catch (JSONException e) {
            // 0 marks a missing or non-integer id, so it cannot be told apart from a real id of 0.
            id = 0;
        }

        try {
            // エラーメッセージのセット
            msg = json.getString(NAME_MESSAGE);
        } catch (JSONException e) {
            msg = null;
        }
    }

}
