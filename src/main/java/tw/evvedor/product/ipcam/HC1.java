/*
 * Camera subclass of IPCam that replaces the base default-name resource and reports its own type
 * name.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

public class HC1 extends IPCam {
    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131886096);
    }

    @Override
    public String getTypeName() {
        return "ChowCam-Indoor_IPCAM";
    }
}
