/*
 * Turns the outcome of a firmware update into one of the RESULT_CODE constants and keeps the raw
 * response text where there is one. One constructor reads a JSON reply by its RESULT field. The
 * other takes either a ready code or a status number. Example: JSON whose RESULT is "-2" gives
 * RESULT_CODE_FAIL_UNABLE_CONNECT_URL.
 */
package tw.selvitro.model.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 韌體更新完成事件
 */
public class PtFirmwareUpdateFinishedEvent extends PtFirmwareUpdateEvent
{
    //---------------------------------------
    // CONSTANTS
    //---------------------------------------
    
    public static final int RESULT_CODE_FAIL_CANNOT_CONNECT   = -1001; // 連線失敗
    public static final int RESULT_CODE_FAIL_DEVICE_NO_REBOOT = -1002; // 裝置無重開機 (等待超時)
    public static final int RESULT_CODE_FAIL_CANNOT_SET_URL   = -1003; // 下載網址設定失敗
    public static final int RESULT_CODE_FAIL_NO_SET_URL       = -1;    // 未設定下載網址
    public static final int RESULT_CODE_FAIL_UNABLE_CONNECT_URL = -2;  // 無法取得下載網址
    public static final int RESULT_CODE_FAIL_UNKNOWN_ISSUE    = -11;   // 未知問題失敗 (其它類問題)
    public static final int RESULT_CODE_FAIL_UPGRADE_TIMEOUT  = -10;   // 韌體更新超時
    public static final int RESULT_CODE_SUCCESS               = 0;     // 已成功更新
    
    //---------------------------------------
    // VARIABLES
    //---------------------------------------
    
    private           int    mResultCode = 0;
    /**
     * Holds the raw reply text: the JSON string as given, the status number as text, or null when
     * a ready code is passed.
     */
    private @Nullable String mResponse;
    
    //---------------------------------------
    // CONSTRUCTORS
    //---------------------------------------
    
    public PtFirmwareUpdateFinishedEvent(@NonNull String deviceUid, int firmwareType, @Nullable String output)
    {
        super(deviceUid, firmwareType);
        
        mResponse = output;
    
        // A missing reply is classed as an unknown issue (-11), not as a timeout.
        if (output == null)
        {
            mResultCode = RESULT_CODE_FAIL_UNKNOWN_ISSUE;
        }
        else
        {
            try
            {
                JSONObject data = new JSONObject(output);
                // getString throws JSONException if the RESULT key is missing, which sends control
                // to the catch below.
                String result = data.getString("RESULT");
        
                if (result != null)
                {
                    switch (result)
                    {
                        case "0":
                            mResultCode = RESULT_CODE_SUCCESS;
                            // Each recognised value returns at once, so the timeout assignment
                            // after the try is skipped.
                            return;
                        case "-1":
                            mResultCode = RESULT_CODE_FAIL_NO_SET_URL;
                            return;
                        case "-2":
                            mResultCode = RESULT_CODE_FAIL_UNABLE_CONNECT_URL;
                            return;
                    }
                }
            }
            catch (JSONException e)
            {
               // Malformed JSON is only printed, and control falls through to the timeout code.
               e.printStackTrace();
            }
            
            // Reached for any RESULT other than "0", "-1" or "-2" and for parse errors. For
            // example, RESULT "5" ends as -10.
            mResultCode = RESULT_CODE_FAIL_UPGRADE_TIMEOUT;
        }
    }
    
    public PtFirmwareUpdateFinishedEvent(@NonNull String deviceUid, int firmwareType, boolean fromStatusCode, int resultCode)
    {
        super(deviceUid, firmwareType);
        
        // 以字串分類，true為其它類，false為連線類
        if (!fromStatusCode)
        {
            // The code is stored as passed and mResponse stays null.
            mResultCode = resultCode;
        }
        else
        {
            // Keeps the status number as text; for example, 404 becomes "404".
            mResponse = "" + resultCode;
            
            // Only 200 counts as success. Every other number, such as 404 or 500, becomes -11.
            if (resultCode == 200)
            {
                mResultCode = PtFirmwareUpdateFinishedEvent.RESULT_CODE_SUCCESS;
                return;
            }
            
            mResultCode = PtFirmwareUpdateFinishedEvent.RESULT_CODE_FAIL_UNKNOWN_ISSUE;
        }
    }
    
    //---------------------------------------
    // GETTERS & SETTERS
    //---------------------------------------
    
    public @Nullable String getResponse()
    {
        return mResponse;
    }
    
    public int getResultCode()
    {
        return mResultCode;
    }
}
