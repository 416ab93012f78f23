/*
 * Shows short toasts through one shared Toast built from the first context given; later calls only
 * change its text and show it again.
 */
package tw.calrinor.family.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static Toast toast;

    public ToastUtil() {
    }

    public static synchronized void showToast(Context context, String content) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }

        toast.setText(content);
        toast.show();
    }
}
