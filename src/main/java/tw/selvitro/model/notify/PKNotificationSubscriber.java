/*
 * Re-registers a changed messaging token with the push service through TpnsRestCmdModel and
 * records it as the latest registered token.
 */
package tw.selvitro.model.notify;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.http.TpnsRestCmdModel;

public class PKNotificationSubscriber {
    public static boolean onFCMTokenChanged(@NonNull SharedPreferencesDatabase sharedPreferences, @NonNull Context context,
                                            int selectApp, @Nullable String token, @Nullable TpnsRestCmdModel.IRegistrationTokenCallbackHandleInUIThread iRegistrationTokenCallbackHandleInUIThread) {
        boolean isStart = TpnsRestCmdModel.enqueueCmdRegistrationToken(sharedPreferences, context, selectApp, token, iRegistrationTokenCallbackHandleInUIThread);
        // The token is saved even when isStart is false; the caller gets that flag unchanged.
        sharedPreferences.setWithSaveLatestRegisteredFcmToken(token);
        return isStart;
    }
}
