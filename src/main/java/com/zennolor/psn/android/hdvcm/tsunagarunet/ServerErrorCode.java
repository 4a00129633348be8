/*
 * Maps a numeric server result code, together with the step that was running (one of the STATUS_
 * constants), to a ResultServerErrorCode that holds a message resource id and a retry flag.
 * convertToResouceId is a static two-level lookup. The outer switch picks the server code and the
 * inner switch picks the step, so the same server code can give different resources or retry
 * behaviour depending on the step. Any pair not listed falls back to the resource built from code
 * 33300, and SERVER_OK gives resource id 0 with no retry. No state is kept between calls: each
 * call builds a fresh result, logs it and returns it.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import com.zennolor.psn.android.hdvcm.manager.ApplicationErrorCode;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * Holds only constants and the static mapper. The package-private constructor stops code outside
 * this package from creating instances, and nothing here needs one.
 */
public class ServerErrorCode implements ApplicationErrorCode {

    /**
     * Step identifiers passed in as state, with values from 1 to 8. These are the only labels the
     * inner switches match, so any other state value gets the 33300 fallback for every non-zero
     * errorCode.
     */
    public static final int STATUS_RELEASE = 8;
    public static final int STATUS_TIMEEXTENTION = 6;
    public static final int STATUS_REREGISTRATION = 7;
    public static final int STATUS_LOGIN = 1;
    public static final int STATUS_CONFIRMSERVICE = 2;
    public static final int STATUS_GETTERMINALNUMBER = 3;
    public static final int STATUS_EXTENDCONFIRMSERVICE = 5;
    public static final int STATUS_NEWREGISTRATION = 4;

    /**
     * Server code for success. It is the only code that sets resourceId to 0 directly instead of
     * calling ResourceId.fromCode.
     */
    public static final int SERVER_OK = 0;

    ServerErrorCode() {}

    /**
     * Retry is set true only for codes 100, 101, 102, 200, 1003 and 1004 under
     * STATUS_CONFIRMSERVICE or STATUS_EXTENDCONFIRMSERVICE, and for 1010 under STATUS_LOGIN; every
     * other pair stays non-retryable. Example: errorCode 1003 with state 5 gives the resource from
     * 36740 with retry true, while 1003 with state 6 gives 367101 with retry false.
     */
    public static ResultServerErrorCode convertToResouceId(int errorCode, int state) throws FatalErrorException {

        // Defaults are set first so that any branch that only assigns resourceId leaves the result
        // non-retryable.
        ResultServerErrorCode errCode = new ResultServerErrorCode();
        errCode.retryFlag = false;
        errCode.resourceId = 0;

        // Every outer case ends in break, so no server code falls through into the next one, and
        // every path reaches the log and return below.
        switch (errorCode) {
            case SERVER_OK:
                errCode.resourceId = 0;
                break;
            // Codes 100, 101 and 200 share one shape: the two confirm-service steps get a
            // retryable resource, time extension and both registration steps get a non-retryable
            // one, and any other step gets the fallback.
            case 100:
                switch (state) {
                    case STATUS_CONFIRMSERVICE:
                    case STATUS_EXTENDCONFIRMSERVICE:
                        errCode.resourceId = ResourceId.fromCode(366140);
                        errCode.retryFlag = true;
                        break;
                    case STATUS_TIMEEXTENTION:
                    case STATUS_REREGISTRATION:
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366260);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            case 101:
                switch (state) {
                    case STATUS_CONFIRMSERVICE:
                    case STATUS_EXTENDCONFIRMSERVICE:
                        errCode.resourceId = ResourceId.fromCode(366141);
                        errCode.retryFlag = true;
                        break;
                    case STATUS_TIMEEXTENTION:
                    case STATUS_REREGISTRATION:
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366261);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // Same shape as 100, except that STATUS_REREGISTRATION is not listed, so 102 during
            // re-registration resolves to the 33300 fallback. Time extension and new registration
            // reach 366262 through two separate cases.
            case 102:
                switch (state) {
                    case STATUS_CONFIRMSERVICE:
                    case STATUS_EXTENDCONFIRMSERVICE:
                        errCode.resourceId = ResourceId.fromCode(366142);
                        errCode.retryFlag = true;
                        break;
                    case STATUS_TIMEEXTENTION:
                        errCode.resourceId = ResourceId.fromCode(366262);
                        break;
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366262);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;

            case 200:
                switch (state) {
                    case STATUS_CONFIRMSERVICE:
                    case STATUS_EXTENDCONFIRMSERVICE:
                        errCode.resourceId = ResourceId.fromCode(366143);
                        errCode.retryFlag = true;
                        break;
                    case STATUS_TIMEEXTENTION:
                    case STATUS_REREGISTRATION:
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366263);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;

            // Code 400 gives one resource for six of the eight steps; only STATUS_LOGIN and
            // STATUS_GETTERMINALNUMBER fall to the fallback.
            case 400:
                switch (state) {
                    case STATUS_RELEASE:
                    case STATUS_TIMEEXTENTION:
                    case STATUS_REREGISTRATION:
                    case STATUS_NEWREGISTRATION:
                    case STATUS_CONFIRMSERVICE:
                    case STATUS_EXTENDCONFIRMSERVICE:
                        errCode.resourceId = ResourceId.fromCode(366151);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 401 is mapped only for release and time extension. Example: state 8 gives 36840,
            // state 6 gives 367100, and state 7 gives 33300.
            case 401:
                switch (state) {
                    case STATUS_RELEASE:
                        errCode.resourceId = ResourceId.fromCode(36840);
                        break;
                    case STATUS_TIMEEXTENTION:
                        errCode.resourceId = ResourceId.fromCode(367100);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 402 is mapped only for re-registration and new registration, each with its own
            // resource.
            case 402:
                switch (state) {
                    case STATUS_REREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366363);
                        break;
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366265);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 500 is mapped only during release; every other step gives the fallback.
            case 500:
                switch (state) {
                    case STATUS_RELEASE:
                        errCode.resourceId = ResourceId.fromCode(36841);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 501 gives the same resource for re-registration and for release.
            case 501:
                switch (state) {
                case STATUS_REREGISTRATION:
                case STATUS_RELEASE:
                    errCode.resourceId = ResourceId.fromCode(366360);
                    break;
                default:
                    errCode.resourceId = ResourceId.fromCode(33300);
                    break;
                }
                break;

            // 700 gives the same resource for new registration and release. Re-registration uses
            // 366350, the same resource that 703 gives for re-registration.
            case 700:
                switch (state) {
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366266);
                        break;
                    case STATUS_REREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366350);
                        break;
                    case STATUS_RELEASE:
                        errCode.resourceId = ResourceId.fromCode(366266);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 701 is mapped only during release.
            case 701:
                switch (state) {
                    case STATUS_RELEASE:
                        errCode.resourceId = ResourceId.fromCode(36842);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 702 is mapped only during new registration.
            case 702:
                switch (state) {
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366267);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 703 is mapped only during re-registration and shares its resource with 700 in that
            // step.
            case 703:
                switch (state) {
                    case STATUS_REREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366350);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;

            // 9500 and 9000 each map four steps to one resource. They differ in that 9500 includes
            // STATUS_GETTERMINALNUMBER, while 9000 includes STATUS_TIMEEXTENTION instead.
            case 9500:
                switch (state) {
                    case STATUS_CONFIRMSERVICE:
                    case STATUS_EXTENDCONFIRMSERVICE:
                    case STATUS_GETTERMINALNUMBER:
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366154);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;

            case 9000:
                switch (state) {
                    case STATUS_CONFIRMSERVICE:
                    case STATUS_EXTENDCONFIRMSERVICE:
                    case STATUS_TIMEEXTENTION:
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366153);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 8001 and 1007 cover the same pair of steps, time extension and new registration, but
            // map to different resources.
            case 8001:
                switch (state) {
                    case STATUS_TIMEEXTENTION:
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366269);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;

            // 1001 gives different resources for re-registration and release.
            case 1001:
                switch (state) {
                    case STATUS_REREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366362);
                        break;
                    case STATUS_RELEASE:
                        errCode.resourceId = ResourceId.fromCode(36843);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 1003 and 1004 give separate resources to confirm and extended confirm, both
            // retryable, whereas the 100-range codes give both steps one shared resource. Time
            // extension is also mapped but not retryable.
            case 1003:
                switch (state) {
                    case STATUS_CONFIRMSERVICE:
                        errCode.resourceId = ResourceId.fromCode(366144);
                        errCode.retryFlag = true;
                        break;
                    case STATUS_EXTENDCONFIRMSERVICE:
                        errCode.resourceId = ResourceId.fromCode(36740);
                        errCode.retryFlag = true;
                        break;
                    case STATUS_TIMEEXTENTION:
                        errCode.resourceId = ResourceId.fromCode(367101);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            case 1004:
                switch (state) {
                    case STATUS_CONFIRMSERVICE:
                        errCode.resourceId = ResourceId.fromCode(366146);
                        errCode.retryFlag = true;
                        break;
                    case STATUS_EXTENDCONFIRMSERVICE:
                        errCode.resourceId = ResourceId.fromCode(36741);
                        errCode.retryFlag = true;
                        break;
                    case STATUS_TIMEEXTENTION:
                        errCode.resourceId = ResourceId.fromCode(367102);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 1020 maps both confirm steps and new registration to one non-retryable resource.
            case 1020:
                switch (state) {
                    case STATUS_CONFIRMSERVICE:
                    case STATUS_EXTENDCONFIRMSERVICE:
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366152);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // Cases are not in numeric order. This does not matter, because switch labels are
            // matched by value and a duplicate label would not compile.
            case 1007:
                switch (state) {
                    case STATUS_TIMEEXTENTION:
                    case STATUS_NEWREGISTRATION:
                        errCode.resourceId = ResourceId.fromCode(366268);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 1010 is the only code with a retryable mapping for STATUS_LOGIN; every other step
            // gives the fallback without retry.
            case 1010:
                switch (state) {
                    case STATUS_LOGIN:
                        errCode.resourceId = ResourceId.fromCode(36951);
                        errCode.retryFlag = true;
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 1011 lists all eight steps, so any state from 1 to 8 gives 366150. Only states
            // outside that range reach the fallback.
            case 1011:
                switch (state) {
                    case STATUS_LOGIN:
                    case STATUS_CONFIRMSERVICE:
                    case STATUS_EXTENDCONFIRMSERVICE:
                    case STATUS_GETTERMINALNUMBER:
                    case STATUS_NEWREGISTRATION:
                    case STATUS_TIMEEXTENTION:
                    case STATUS_REREGISTRATION:
                    case STATUS_RELEASE:
                        errCode.resourceId = ResourceId.fromCode(366150);
                        break;
                    default:
                        errCode.resourceId = ResourceId.fromCode(33300);
                        break;
                }
                break;
            // 1021 is mapped only while getting the terminal number.
            case 1021:
                switch (state) {
                case STATUS_GETTERMINALNUMBER:
                    errCode.resourceId = ResourceId.fromCode(366221);
                    break;
                default:
                    errCode.resourceId = ResourceId.fromCode(33300);
                    break;

                }
                break;
            // Any server code not listed above, including negative values, gives the fallback
            // whatever the state.
            default:
                errCode.resourceId = ResourceId.fromCode(33300);
                break;
        }

        // エラーコードを返す
        Log.i("ServerErrorCode#convertToResouceId() resourceID = ",errCode.resourceId,
              "status = ",state);
        // A new object is returned on each call, so a caller that changes its fields cannot affect
        // later lookups.
        return errCode;
    }


}
