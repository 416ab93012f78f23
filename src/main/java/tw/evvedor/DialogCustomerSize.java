package tw.evvedor;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import tw.lanmeto.log.Debug;

/**
 * Abstract base for dialog fragments whose window is placed and sized as fractions of the host
 * activity's visible display area. Subclasses or callers set the ratio fields before the dialog
 * starts. Each onStart measures the area and writes position, size and alpha into the dialog
 * window's attributes. If the dialog, activity, window or attributes are missing, it logs a failed
 * precondition and leaves the window unchanged.
 */
abstract class DialogCustomerSize extends DialogFragment {
    public float        xRatio       = 0f; // 0~ 1
    public float        yRatio       = 0f;
    /**
     * A width ratio of 0 leaves the window's current width unchanged. A height ratio of 0 makes
     * the height wrap its content instead.
     */
    public float        widthRatio   = 0f;
    public float        heightRatio  = 0f;
    /**
     * Window alpha: 1 is fully opaque and 0 is invisible.
     */
    public float        alpha        = 1f;

    public DialogCustomerSize() {}

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setWidthRatio (float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setYRatio (float yRatio) {
        this.yRatio = yRatio;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog           dialog           = getDialog();
        FragmentActivity fragmentActivity = this.getActivity();
        // Both are null when the fragment has no dialog or is not attached to an activity.
        if ((dialog == null) || (fragmentActivity == null)) {
            Debug.invalidPrecondition();
            return;
        }

        // 取得現在螢幕大小
        Rect rect = new Rect();
        Window activityWindow = fragmentActivity.getWindow();
        if (activityWindow == null) {
            Debug.invalidPrecondition();
            return;
        }
        View rootView = activityWindow.getDecorView();
        // rect receives the part of the display that is visible to the activity window, which can
        // be smaller than the full screen.
        rootView.getWindowVisibleDisplayFrame(rect);

        // 設定 dialog 大小
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            Debug.invalidPrecondition();
            return;
        }

        WindowManager.LayoutParams pos = dialogWindow.getAttributes();
        if (pos == null) {
            Debug.invalidPrecondition();
            return;
        }

        // update position
        pos.x = (int) (rect.width()   * xRatio); // X = 寬        * xRatio
        pos.y = (int) (rect.height()  * yRatio); // Y = 高度     * yRatio
        // update width
        if (widthRatio != 0) {
            // For example, a 1080-pixel-wide area with widthRatio 0.8 gives a width of 864.
            pos.width = (int) (rect.width() * widthRatio);
        }

        // update height
        if (heightRatio != 0) {
            pos.height = (int) (rect.height() * heightRatio);
        } else {
            pos.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // update alpha
        pos.alpha = alpha;
        // Applying the attributes on every onStart re-applies the layout each time the dialog
        // becomes visible again.
        dialogWindow.setAttributes(pos);
    }
}
