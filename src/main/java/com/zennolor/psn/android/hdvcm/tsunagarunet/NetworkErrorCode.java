/*
 * Maps numeric network and captcha error states to application resource IDs, wrapped in a
 * ResultNetworkErrorCode. Both static methods branch first on httpStatus and then on a second
 * status code. httpStatus 0 means no error and returns resourceId 0. Unhandled httpStatus values
 * store the fallback code 33300 and then throw FatalErrorException, so callers never receive that
 * result. The STATUS_ constants name request kinds for convertToResouceId, while GETCAPTCHA and
 * DISPLAYCHAPTCHA reuse the values 1 and 2 for the captcha method, so which table applies depends
 * only on the method called.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * エラーコードを管理する。
 */
public class NetworkErrorCode implements ApplicationErrorCode {
	
	//HTTP状態
	/** ログイン */
	public static final int STATUS_LOGIN = 1;
	/** 接続確認 */
	public static final int STATUS_CONFIRMSERVICE = 2;
	/** 接続確認再実行 */
	public static final int STATUS_EXTENDCONFIRMSERVICE = 3;
	/** 端末番号発行 */
	public static final int STATUS_GETTERMINALNUMBER = 4;
	/** 新規登録 */
	public static final int STATUS_NEWREGISTRATION = 5;
	/** 時限延長*/
	public static final int STATUS_TIMEEXTENTION = 6;
	/** 再登録 */
	public static final int STATUS_REREGISTRATION = 7;
	/** 解除*/
	public static final int STATUS_RELEASE = 8;
	/** 登録 */
	public static final int STATUS_REGIST = 9;
	
	/** 画像認証 取得 */
	public static final int GETCAPTCHA = 1;
	/** 認証画像 表示 */
	public static final int DISPLAYCHAPTCHA = 2;
	
	/**
	 * コンストラクタ。
	 */
	NetworkErrorCode() {
	}
	
	/**
	 * エラーからリソースIDを取得する。
	 * 
	 * @param httpStatus 通信の状態。
	 * @param status XMLの状態
	 * @return リソースID。
	 * @throws FatalErrorException 対象項目が取得不可
	 */
	public static ResultNetworkErrorCode convertToResouceId(int httpStatus,int status) throws FatalErrorException  {
		// A new result is built on each call, and every path of this method leaves retryFlag
		// false.
		ResultNetworkErrorCode result = new ResultNetworkErrorCode();
		int resourceId;
		result.retryFlag = false;
		result.resourceId = 0;
		// Example: httpStatus 4 with status STATUS_RELEASE (8) gives fromCode(366156), while
		// httpStatus 4 with status 10 falls to the inner default and gives fromCode(33300).
		switch(httpStatus){
		case 0 :
			// エラーなしの場合
			break;
		// Within each handled httpStatus, all nine STATUS_ values share one code, so the request
		// kind only decides whether the status is known, not which resource is chosen.
		case 3 :
			switch(status){
			case STATUS_LOGIN :
			case STATUS_CONFIRMSERVICE :
			case STATUS_EXTENDCONFIRMSERVICE :
			case STATUS_GETTERMINALNUMBER :
			case STATUS_NEWREGISTRATION :
			case STATUS_TIMEEXTENTION :
			case STATUS_REREGISTRATION :
			case STATUS_RELEASE :
			case STATUS_REGIST :
				resourceId = ApplicationErrorCode.ResourceId.fromCode(366157);
				break ;
			default:
				resourceId = ApplicationErrorCode.ResourceId.fromCode(33300);
				break;
			}
			result.resourceId = resourceId;
			break;
		case 4 :
			switch(status){
			case STATUS_LOGIN :
			case STATUS_CONFIRMSERVICE :
			case STATUS_EXTENDCONFIRMSERVICE :
			case STATUS_GETTERMINALNUMBER :
			case STATUS_NEWREGISTRATION :
			case STATUS_TIMEEXTENTION :
			case STATUS_REREGISTRATION :
			case STATUS_RELEASE :
			case STATUS_REGIST :
				resourceId = ApplicationErrorCode.ResourceId.fromCode(366156);
				break ;
			default:
				resourceId = ApplicationErrorCode.ResourceId.fromCode(33300);
				break;
			}
			result.resourceId = resourceId;
			break ;
		// Statuses 5, 6 and 7 share one table and one resulting code.
		case 5 :
		case 6 :
		case 7 :
			switch(status){
			case STATUS_LOGIN :
			case STATUS_CONFIRMSERVICE :
			case STATUS_EXTENDCONFIRMSERVICE :
			case STATUS_GETTERMINALNUMBER :
			case STATUS_NEWREGISTRATION :
			case STATUS_TIMEEXTENTION :
			case STATUS_REREGISTRATION :
			case STATUS_RELEASE :
			case STATUS_REGIST :
				resourceId = ApplicationErrorCode.ResourceId.fromCode(366155);
				break ;
			default:
				resourceId = ApplicationErrorCode.ResourceId.fromCode(33300);
				break;
			}
			result.resourceId = resourceId;
			break ;
		// The fallback ID is set on the result before throwing, but the result is never returned
		// on this path.
		default :
			// 想定外の状態の場合
			result.resourceId = ApplicationErrorCode.ResourceId.fromCode(33300);
			throw new FatalErrorException();
		}
		// Reached on every non-throwing path, including httpStatus 0, where resourceId is still 0.
		Log.i("NetworkErrorCode#ResultNetworkErrorCode() resourceID = ", result.resourceId,
				"status = ",status);
		return result;
	}
	
	/**
	 * 画像認証のエラーからリソースIDを取得する。
	 * 
	 * @return リソースID。
	 * @throws FatalErrorException 対象項目が取得不可
	 * @param httpStatus 通信の状態。
	 * @param captchaStatus 画像認証の状態。
	 */
	public static ResultNetworkErrorCode retryCaptchaErrorconvertToResouceId(int httpStatus, int captchaStatus) throws FatalErrorException {
		ResultNetworkErrorCode result = new ResultNetworkErrorCode();
		// Captcha errors are marked retryable on every path, unlike the results of
		// convertToResouceId.
		result.retryFlag = true;
		result.resourceId = 0;
		switch(httpStatus){
		case 0:
			// エラーなしの場合
			break;
		case 3:
			switch(captchaStatus){
			case GETCAPTCHA :
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(36920);
				break ;
			case DISPLAYCHAPTCHA :
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(37924);
				break ;
			default:
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(33300);
				break;
			}
			break;
		case 4:
			switch(captchaStatus){
			case GETCAPTCHA :
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(36921);
				break ;
			case DISPLAYCHAPTCHA :
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(37925);
				break ;
			default:
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(33300);
				break;
			}
			break;
		case 5:
		case 6:
		case 7:
			switch(captchaStatus){
			case GETCAPTCHA :
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(36922);
				break ;
			case DISPLAYCHAPTCHA :
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(37926);
				break ;
			default:
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(33300);
				break;
			}
			break;
		// httpStatus 8 is handled only by this method and has a code for GETCAPTCHA alone, so
		// DISPLAYCHAPTCHA with status 8 gets 33300.
		case 8:
			switch(captchaStatus){
			case GETCAPTCHA :
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(37927);
				break ;
			default:
				result.resourceId = ApplicationErrorCode.ResourceId.fromCode(33300);
				break;
			}
			break;
		// Any httpStatus other than 0 and 3 to 8 throws, as in convertToResouceId.
		default :
			result.resourceId = ApplicationErrorCode.ResourceId.fromCode(33300);
			throw new FatalErrorException();
		}
		Log.i("NetworkErrorCode#ResultNetworkErrorCode() resourceID = ", result.resourceId,"captchaStatus = ",captchaStatus);
		return result;
	}
}
