package tw.evvedor;

import android.app.Dialog;

public class DialogNotice extends Dialog {

    /**
     * Only subclasses can construct it; the Dialog is given a null context.
     */
    protected DialogNotice() {
        super(null);
    }

}
