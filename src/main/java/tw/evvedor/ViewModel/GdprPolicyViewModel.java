/*
 * Keeps whether the GDPR policy was accepted; the flag starts false and changes only through its
 * setter or public field.
 */
package tw.evvedor.ViewModel;

import androidx.lifecycle.ViewModel;

public class GdprPolicyViewModel extends ViewModel {

    public boolean gdprAccepted = false;

    public boolean getGdprAccepted() {
        return this.gdprAccepted;
    }

    public void setGdprAccepted(boolean flag) {
        this.gdprAccepted = flag;
    }
}
