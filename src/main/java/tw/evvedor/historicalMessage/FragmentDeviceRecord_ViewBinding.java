/*
 * Binds FragmentDeviceRecord's view fields and wires its three image buttons to its click methods,
 * following the ButterKnife binder pattern. The constructor keeps each clickable view in a field
 * of its own so that unbind can later detach the listeners. unbind first clears the target's
 * fields and then the listeners, and may run only once.
 */
package tw.evvedor.historicalMessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.R;

/**
 * FragmentDeviceRecord 視野整合剖析類別
 **/
public class FragmentDeviceRecord_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as spent.
     */
    public FragmentDeviceRecord target;

    /**
     * These three hold the clickable views even after the target's fields are nulled, so their
     * listeners can still be removed.
     */
    public View deviceSelectorView;
    public View dateSelectorView;
    public View exporterView;

    @UiThread
    public FragmentDeviceRecord_ViewBinding(final FragmentDeviceRecord target, View source) {
        this.target = target;

        target.rvDeviceRecord = Utils.findRequiredViewAsType(source, R.id.rv_device_record, "field 'rvDeviceRecord'", RecyclerView.class);
        // The view is found untyped and then cast separately, so the raw view keeps the listener
        // and the target gets the typed field.
        View viewMessageDeviceSelector = Utils.findRequiredView(source, R.id.message_device_selector, "field 'messageDeviceSelector' and method 'onDeviceSelectClick'");
        target.messageDeviceSelector = Utils.castView(viewMessageDeviceSelector, R.id.message_device_selector, "field 'messageDeviceSelector'", ImageView.class);
        deviceSelectorView = viewMessageDeviceSelector;
        // DebouncingOnClickListener drops extra clicks that arrive in quick succession, so
        // onDeviceSelectClick does not fire twice for one double tap.
        viewMessageDeviceSelector.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDeviceSelectClick();
            }
        });
        // Same pattern as the device selector, routed to onDateSelectClick.
        View viewMessageDateSelector = Utils.findRequiredView(source, R.id.message_date_selector, "field 'messageDateSelector' and method 'onDateSelectClick'");
        target.messageDateSelector = Utils.castView(viewMessageDateSelector, R.id.message_date_selector, "field 'messageDateSelector'", ImageView.class);
        dateSelectorView = viewMessageDateSelector;
        viewMessageDateSelector.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDateSelectClick();
            }
        });
        // Same pattern again, routed to onMessageExportClick.
        View viewMessageExporter = Utils.findRequiredView(source, R.id.message_exporter, "field 'messageExporter' and method 'onMessageExportClick'");
        target.messageExporter = Utils.castView(viewMessageExporter, R.id.message_exporter, "field 'messageExporter'", ImageView.class);
        exporterView = viewMessageExporter;
        viewMessageExporter.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMessageExportClick();
            }
        });
        // The non-clickable views only need typed lookup, with no listener.
        target.tvMessageNoRecord = Utils.findRequiredViewAsType(source, R.id.tv_message_no_record, "field 'tvMessageNoRecord'", TextView.class);
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        target.swipeRefreshLogging = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_logging, "field 'swipeRefreshLogging'", SwipeRefreshLayout.class);
        target.pbLoggingLoading = Utils.findRequiredViewAsType(source, R.id.pb_logging_loading, "field 'pbLoggingLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FragmentDeviceRecord target = this.target;
        // A second unbind call throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvDeviceRecord = null;
        target.messageDeviceSelector = null;
        target.messageDateSelector = null;
        target.messageExporter = null;
        target.tvMessageNoRecord = null;
        target.tvDeviceName = null;
        target.swipeRefreshLogging = null;
        target.pbLoggingLoading = null;

        // Removing the listeners breaks the link from each view back to the target fragment.
        // Nulling the fields afterwards keeps this binding from holding the views.
        deviceSelectorView.setOnClickListener(null);
        deviceSelectorView = null;
        dateSelectorView.setOnClickListener(null);
        dateSelectorView = null;
        exporterView.setOnClickListener(null);
        exporterView = null;
    }
}
