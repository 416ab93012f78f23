/*
 * Fills FragmentBulletin's annotated view fields from the inflated layout and clears them again on
 * unbind, following the ButterKnife binder pattern. Each field is looked up once by id in the
 * constructor. unbind may run only once.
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
import butterknife.internal.Utils;

import tw.evvedor.R;

/**
 * FragmentBulletin 視野整合剖析類別
 **/
public class FragmentBulletin_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as spent.
     */
    public FragmentBulletin target;

    @UiThread
    public FragmentBulletin_ViewBinding(FragmentBulletin target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type. The quoted field name appears in that error message.
        target.rvDeviceRecord = Utils.findRequiredViewAsType(source, R.id.rv_device_record, "field 'rvDeviceRecord'", RecyclerView.class);
        target.messageDeviceSelector = Utils.findRequiredViewAsType(source, R.id.message_device_selector, "field 'messageDeviceSelector'", ImageView.class);
        target.messageDateSelector = Utils.findRequiredViewAsType(source, R.id.message_date_selector, "field 'messageDateSelector'", ImageView.class);
        target.messageExporter = Utils.findRequiredViewAsType(source, R.id.message_exporter, "field 'messageExporter'", ImageView.class);
        target.tvMessageNoRecord = Utils.findRequiredViewAsType(source, R.id.tv_message_no_record, "field 'tvMessageNoRecord'", TextView.class);
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        target.swipeRefreshLogging = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_logging, "field 'swipeRefreshLogging'", SwipeRefreshLayout.class);
        target.pbLoggingLoading = Utils.findRequiredViewAsType(source, R.id.pb_logging_loading, "field 'pbLoggingLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FragmentBulletin target = this.target;
        // A second unbind call fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the destroyed view tree.
        target.rvDeviceRecord = null;
        target.messageDeviceSelector = null;
        target.messageDateSelector = null;
        target.messageExporter = null;
        target.tvMessageNoRecord = null;
        target.tvDeviceName = null;
        target.swipeRefreshLogging = null;
        target.pbLoggingLoading = null;
    }
}
