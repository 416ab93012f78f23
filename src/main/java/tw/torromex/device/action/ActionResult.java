/*
 * Result codes for an action, from 0 for none yet through 4 for timeout, with a holder that keeps
 * only the first real result.
 */
package tw.torromex.device.action;

import tw.lanmeto.log.Debug;

public class ActionResult{

    public static final int NO_RESULT = 0;
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int CANCEL = 3;
    public static final int TIMEOUT = 4;

    public int value = NO_RESULT;

    public ActionResult(){ }

    public static String describeResult(int actionResult){
        switch (actionResult){
            // NO_RESULT is 0, so each label equals its constant. For example, 4 gives "Timeout"
            // and 7 gives "Unknown Action Result, (7)".
            case NO_RESULT- NO_RESULT:
                return "No Result";
            case SUCCESS- NO_RESULT:
                return "Success";
            case FAIL- NO_RESULT:
                return "Fail";
            case CANCEL- NO_RESULT:
                return "Cancel";
            case TIMEOUT- NO_RESULT:
                return "Timeout";
            default:
                return "Unknown Action Result, (" + actionResult + ")";
        }
    }


    public int getValue(){ return value; }

    // Only the first non-empty result is kept
    public boolean trySetResult(int ret){
        if( ret == NO_RESULT )
            return false;
        if( value != NO_RESULT)
            return false;
        value = ret;
        // An out-of-range code such as 9 is still stored and true is still returned; it is only
        // logged.
        if( value < SUCCESS || value > TIMEOUT) {
            Debug.logError("Invalid mActionResultValue, please check relative code, mActionResultValue = " + value);
        }
        return true;
    }
}
