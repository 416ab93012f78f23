/*
 * When run, prepends message to the fragment's bottom text view with a minutes:seconds stamp, so
 * the newest line sits on top; fragment must be set first.
 */
package tw.evvedor.devicecontrol;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class BottomMessageLogTask implements Runnable {
    public String message;
    public FragmentDeviceTuya fragment;

    @Override
    public void run() {
        if (fragment.tvBottomMessage != null) {
            DateFormat format = new SimpleDateFormat("mm:ss");
            fragment.tvBottomMessage.setText("[" + format.format(new Date()) + "]" + message + "\n"
                    + fragment.tvBottomMessage.getText().toString());
        }
    }
}
