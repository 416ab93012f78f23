/*
 * Shows a bulletin page whose views are injected by ButterKnife in onCreateView and released in
 * onDestroyView. Once the view exists it clears the device name and shows a no-record message. A
 * pull to refresh only stops the refresh indicator and hides the progress bar. It also fetches the
 * activity-scoped ViewModelInAppPurchase, which is shared with any fragment of the same activity
 * that asks for it, and calls enable and then setEnabled(false) on it.
 */
package tw.evvedor.historicalMessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.TimeZone;

import tw.evvedor.FragmentBasic;
import tw.evvedor.R;
import tw.evvedor.inAppPurchase.ViewModelInAppPurchase;
import tw.lanmeto.log.Debug;

public class FragmentBulletin extends FragmentBasic {

    @BindView(R.id.message_device_selector)
    ImageView messageDeviceSelector;

    @BindView(R.id.message_date_selector)
    ImageView messageDateSelector;

    @BindView(R.id.message_exporter)
    ImageView messageExporter;

    @BindView(R.id.tv_message_no_record)
    TextView tvMessageNoRecord;

    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;

    @BindView(R.id.swipe_refresh_logging)
    SwipeRefreshLayout swipeRefreshLogging;

    @BindView(R.id.pb_logging_loading)
    ProgressBar pbLoggingLoading;

    @BindView(R.id.rv_device_record)
    RecyclerView rvDeviceRecord;

    /**
     * Holds the ButterKnife binding. It stays null if onCreateView never ran, which onDestroyView
     * checks for.
     */
    public Unbinder unbinder = null;

    /**
     * Scoped to the host activity, not this fragment, so the same instance outlives this
     * fragment's view.
     */
    public ViewModelInAppPurchase viewModel;

    public FragmentBulletin() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bulletin, container, false);
        // Binding must happen before onViewCreated, which uses the injected views right away.
        unbinder = ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity).get(ViewModelInAppPurchase.class);
            viewModel.enable();
            viewModel.setEnabled(false);
        } else {
            // With no host activity, viewModel stays null.
            Debug.invalidPrecondition();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Clears the injected view fields, which is why hideLoading checks them for null.
            unbinder.unbind();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvDeviceName.setText("");
        tvMessageNoRecord.setVisibility(View.VISIBLE);
        // Always shows the no-record text at start; nothing in this class hides it again.
        tvMessageNoRecord.setText(String.format("%s", getString(R.string.no_device_loging)));
        swipeRefreshLogging.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing loads nothing here; it only ends the spinner that the gesture
                // started.
                hideLoading();
            }
        });
        Debug.logVerbose("timezone.getDefault" + TimeZone.getDefault());
    }

    public final void hideLoading() {
        // Returns quietly if the views are gone, for example after unbind, so a late call cannot
        // crash.
        if (null == swipeRefreshLogging || null == pbLoggingLoading) {
            return;
        }
        swipeRefreshLogging.setRefreshing(false);
        pbLoggingLoading.setVisibility(View.GONE);
    }
}
