/*
 * Receives the custom-layout-created callback and does nothing with the layout, leaving it as
 * inflated.
 */
package tw.evvedor;

import android.view.View;

class DialogMessageEmptyLayoutListener2 implements DialogMessageTemplate.IOnCustomerLayoutCreatedListener {
    @Override
    public void onCustomerLayoutCreated(View layout) {

    }
}
