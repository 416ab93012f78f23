/*
 * Reads the same string resource as IPCam for its default name, but through a static lookup
 * callable without an instance; its type name is IPCAM.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

import androidx.annotation.NonNull;

public class TUYA extends IPCam {
    public static String exportDefaultName(@NonNull Context context) {
        return context.getString(2131886867);
    }

    @Override
    public String getDefaultName(Context context) {
        return exportDefaultName(context);
    }

    @Override
    public String getTypeName() {
        return "IPCAM";
    }
}
