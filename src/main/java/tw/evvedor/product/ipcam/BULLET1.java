/*
 * Camera model named from one string resource and typed as TUYACam.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

import androidx.annotation.NonNull;

public class BULLET1 extends IPCam {
    /**
     * Static, so callers can get the name without an instance; getDefaultName delegates here.
     */
    public static String exportDefaultName(@NonNull Context context) {
        return context.getString(2131886992);
    }

    @Override
    public String getDefaultName(Context context) {
        return exportDefaultName(context);
    }

    @Override
    public String getTypeName() {
        return "TUYACam";
    }
}
