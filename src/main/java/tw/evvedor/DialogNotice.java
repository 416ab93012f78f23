package tw.evvedor;

import android.app.Dialog;
import android.content.Context;

public class DialogNotice extends Dialog {

    /**
     * Only subclasses can construct it, with the context that the dialog shows in.
     */
    protected DialogNotice(Context context) {
        super(context);
    }

}
