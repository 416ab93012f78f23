/*
 * Buffers the latest online alarm payload with the time it was set. getAlarmInfo parses it only
 * while it is younger than 20 seconds and clears it after that. alarmConsumed is a separate flag:
 * setAlarmData resets it and markAlarmConsumed sets it, and neither expiry nor clearAlarm touches
 * it.
 */
package tw.evvedor.ViewModel;

import androidx.lifecycle.ViewModel;

import java.util.Date;

import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.lanmeto.log.Debug;

public class GWellOnlineAlarmViewModel extends ViewModel {
    public String alarmData;
    public boolean alarmConsumed;
    public Date alarmTime = null;

    public GWellDoorBellLib.OnlineAlarmInfo getAlarmInfo() {

        if (this.alarmData == null)
            return null;

        // Both times are truncated to whole seconds. For example, data set at 100 s and read at
        // 119 s gives 19, so it is parsed. Read at 120 s, it gives 20, so data and time are
        // cleared and null is returned.
        Long tsLong = new Date().getTime() / 1000;
        Long alarmTimeStampLong = this.alarmTime.getTime() / 1000;
        Long result = tsLong - alarmTimeStampLong;
        if (result >= 20) {
            this.alarmData = null;
            this.alarmTime = null;
            Debug.logVerbose("推播跳頁__初始化onlineAlarm內容");
            return null;
        }
        else
        {
            return GWellDoorBellLib.OnlineAlarmInfo.fromJson2(alarmData);
        }
    }

    public String getAlarmData() {
        return this.alarmData;
    }

    public boolean getAlarmConsumed() {
        return this.alarmConsumed;
    }

    public void clearAlarm()
    {
        Debug.logVerbose("推播跳頁__清除ViewModel推播資訊");
        this.alarmData = null;
        this.alarmTime = null;
        return;
    }

    public void clearAlarmTime()
    {
        this.alarmTime = null;
        return;
    }

    /**
     * A new Date is stamped only for non-null data, which starts the 20-second window checked in
     * getAlarmInfo.
     */
    public void setAlarmData(String data) {
        this.alarmConsumed = false;
        if(data != null){
            this.alarmTime = new Date();
        }
        Debug.logVerbose("推播跳頁__設定onlineAlarm內容 = "+data);
        this.alarmData = data;
        return;
    }

    public void markAlarmConsumed() {
        this.alarmConsumed = true;
        return;
    }
}
