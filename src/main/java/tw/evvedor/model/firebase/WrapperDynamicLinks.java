package tw.evvedor.model.firebase;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import tw.evvedor.ToastWithErrorLog;

/**
 * A implement using Firebase DynamicLink as a wrapper as a caller easy-use interface.
 */

public class WrapperDynamicLinks {
    // Used in handleDynamicLink (PendingDynamicLinkData)
    public interface IExportDynamicLinkCallbackHandleInUIThread {
        /**
         * @param dynamicLink the Uri from the link address (can be null).
         *                    handleDynamicLink will pass null if no PendingDynamicLinkData was found.
         */
        void onDynamicLink(@Nullable Uri dynamicLink);
    }

    /**
     * The callback is called exactly once when it is not null. It gets null when there is no
     * pending link data, the same value the failure path passes.
     */
    public static void handleDynamicLink(IExportDynamicLinkCallbackHandleInUIThread exportDynamicLinkCallbackHandleInUIThread, @Nullable PendingDynamicLinkData pendingDynamicLinkData) {
        Uri deepLink = null;
        if (pendingDynamicLinkData != null) {
            deepLink = pendingDynamicLinkData.getLink();
        }

        if (exportDynamicLinkCallbackHandleInUIThread != null) {
            exportDynamicLinkCallbackHandleInUIThread.onDynamicLink(deepLink);
        }
    }

    public static void handleDynamicLinkFailure(Activity activity, IExportDynamicLinkCallbackHandleInUIThread exportDynamicLinkCallbackHandleInUIThread, Exception exception) {

        String hint = "DynamicLink Fail";

        String errorString = exception.toString();

        int duration = Toast.LENGTH_SHORT;
        // The error text is both shown and logged. The callback still receives null, so a caller
        // waiting for a link is not left hanging.
        Toast toast = ToastWithErrorLog.makeLoggedToastWithDuration(activity, hint, "e= " + errorString, duration, 1);
        toast.show();

        if (exportDynamicLinkCallbackHandleInUIThread != null) {
            exportDynamicLinkCallbackHandleInUIThread.onDynamicLink(null);
        }
    }

    /**
     * @param activity the Activity whose Intent is checked for a dynamic link
     * @param exportDynamicLinkCallbackHandleInUIThread the callback receiving the link, or null on failure
     */
    public static void fetchDynamicLink(Activity activity, IExportDynamicLinkCallbackHandleInUIThread exportDynamicLinkCallbackHandleInUIThread) {
        // For a missing or finishing activity, nothing is fetched and the callback is never
        // called.
        if (activity == null || activity.isFinishing()) { //could be null or destroyed
            return;
        }

        Task<PendingDynamicLinkData> task = FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent());
        // Both listeners are scoped to the activity, so they are removed when it stops, and the
        // callback may then never fire.
        task.addOnSuccessListener(activity, pendingDynamicLinkData -> {
            handleDynamicLink(exportDynamicLinkCallbackHandleInUIThread, pendingDynamicLinkData);
        });

        task.addOnFailureListener(activity, exception -> {
            handleDynamicLinkFailure(activity, exportDynamicLinkCallbackHandleInUIThread, exception);
        });
    }
}
