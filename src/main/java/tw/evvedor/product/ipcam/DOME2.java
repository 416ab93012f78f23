/*
 * Same shape as DOME1 with a different name resource: a static name lookup, an instance method
 * that delegates to it, and the TUYACam type name.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

import androidx.annotation.NonNull;

public class DOME2 extends IPCam {
    public static String exportDefaultName(@NonNull Context context) {
        return context.getString(2131886993);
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
