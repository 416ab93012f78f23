/*
 * Holds one enabled flag that starts true; enable and setEnabled change it, and isEnabled reads
 * it, as state shared through the ViewModel store.
 */
package tw.evvedor.inAppPurchase;

import androidx.lifecycle.ViewModel;

public class ViewModelInAppPurchase extends ViewModel {

    public boolean enabled = true;

    public ViewModelInAppPurchase() {
    }

    public void enable() {
        this.enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
