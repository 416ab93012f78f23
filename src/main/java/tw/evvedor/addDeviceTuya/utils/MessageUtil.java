package tw.evvedor.addDeviceTuya.utils;

import android.os.Message;

/**
 * Builds the handler messages that carry an SDK result to the UI thread.
 */
public class MessageUtil
{
    /**
     * The result goes in arg1, and also in obj, where the connect-result handler reads it.
     */
    public static Message getMessage(int what, int arg1)
    {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = arg1;
        return msg;
    }
}
