/*
 * Overrides both the default-name resource and the type name inherited from IPCam.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

public class ICI1 extends IPCam {
    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131887002);
    }

    @Override
    public String getTypeName() {
        return "EyeOpenCam-Indoor_IPCAM";
    }
}
