/*
 * Camera model with its own default-name resource and type name; SC3 returns the same two values.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

public class SC1 extends IPCam {
    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131886098);
    }

    @Override
    public String getTypeName() {
        return "ChowCam-Outdoor_IPCAM";
    }
}
