/*
 * Helpers that attach the signed-in user's id to a message id, and that log a toast's title and
 * detail as an error before building a toast that shows only the title.
 */
package tw.evvedor;

import android.content.Context;
import android.widget.Toast;

import tw.selvitro.model.PKUser;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class ToastWithErrorLog {

    public static String formatWithUserId(int toastMsgStringId) {
        String userId = "";
        PKUser userInfo = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if(userInfo == null) {
            // With no stored user, the result is just the number. With a user, id 42 and user id 7
            // give "42 (7)".
            userId = "" + toastMsgStringId;
        } else {
            userId = toastMsgStringId + " (" + userInfo.getId() + ")";
        }
        return userId;
    }

    public static Toast makeLoggedToast(
        Context context, CharSequence title, CharSequence detail, int duration) {
        // Passes a skip count of 1 to account for this extra wrapper call.
        return makeLoggedToastWithDuration(context, title, detail, 1, duration);
    }

    public static Toast makeLoggedToastWithDuration(
            Context context, CharSequence title, CharSequence detail, int skip_backtrack, int duration) {
        String error_prefix = "[Toast] ";
        // Adds one for this method's own call, so a call through makeLoggedToast passes 2 to
        // logErrorAt; the log puts title and detail on separate lines.
        Debug.logErrorAt(error_prefix + title + "\n" + detail, skip_backtrack + 1);
        return Toast.makeText(context, title, duration);
    }
}
