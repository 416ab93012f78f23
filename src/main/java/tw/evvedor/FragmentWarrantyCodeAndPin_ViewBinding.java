/*
 * Wires FragmentWarrantyCodeAndPin to its inflated view by filling the warranty input and warranty
 * section fields. The scan and submit buttons both forward clicks to onViewClicked(), which tells
 * them apart by view id. unbind() reverses all of this and throws IllegalStateException if it runs
 * twice.
 */
package tw.evvedor;

import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentWarrantyCodeAndPin_ViewBinding implements Unbinder {
    public FragmentWarrantyCodeAndPin target;

    /**
     * The button references are kept only so unbind() can detach their listeners.
     */
    public View scanButton;
    public View submitButton;

    public FragmentWarrantyCodeAndPin_ViewBinding(final FragmentWarrantyCodeAndPin target, View source) {
        this.target = target;

        target.mInputWarrantyCode = Utils.findRequiredViewAsType(source, R.id.et_warranty_code, "field 'mInputWarrantyCode'", EditText.class);
        target.mWarrantyView = Utils.findRequiredViewAsType(source, R.id.cl_warranty_view, "field 'mWarrantyView'", ConstraintLayout.class);
        
        scanButton = Utils.findRequiredView(source, R.id.btn_scan_warranty_code, "method 'onViewClicked'");
        // DebouncingOnClickListener ignores a further click that arrives before the main thread
        // runs its re-enable step. That step is shared by all such listeners, so a fast double tap
        // on submit or scan is handled once.
        scanButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        
        submitButton = Utils.findRequiredView(source, R.id.btn_submit_pin_code, "method 'onViewClicked'");
        submitButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        FragmentWarrantyCodeAndPin target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.mInputWarrantyCode = null;
        target.mWarrantyView = null;
        
        // Detaching the listeners drops their hold on the fragment, so the buttons no longer
        // forward clicks to it.
        scanButton.setOnClickListener(null);
        scanButton = null;
        submitButton.setOnClickListener(null);
        submitButton = null;
    }
}
