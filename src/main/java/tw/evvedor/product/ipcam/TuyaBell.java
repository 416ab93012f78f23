/*
 * Bell camera model with a static default-name lookup, used by getDefaultName, and the TUYABell
 * type name.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

import androidx.annotation.NonNull;

public class TuyaBell extends IPCam {
    public static String exportDefaultName(@NonNull Context context) {
        return context.getString(2131886996);
    }

    @Override
    public String getDefaultName(Context context) {
        return exportDefaultName(context);
    }

    @Override
    public String getTypeName() {
        return "TUYABell";
    }
}
