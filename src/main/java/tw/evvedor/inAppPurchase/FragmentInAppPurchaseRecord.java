/*
 * Base for the purchase record screen. It binds the record views, obtains the activity-scoped
 * ViewModelInAppPurchase, and asks the subclass to load records when the view is created and on
 * each swipe refresh. Subclasses then call hideLoading and either showRecordList or
 * showEmptyRecord to reveal the result.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import tw.evvedor.R;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.FragmentBasic;
import tw.evvedor.FragmentManagerDevices;
import tw.lanmeto.log.Debug;

public abstract class FragmentInAppPurchaseRecord extends FragmentBasic {

    public Unbinder unbinder = null;

    @BindView(R.id.swipe_refresh_plan_in_use)
    SwipeRefreshLayout swipeRefreshPlanInUse;
    @BindView(R.id.pb_purchase_record)
    ProgressBar pbPurchaseRecord;
    @BindView(R.id.cl_has_record)
    ConstraintLayout clHasRecord;
    @BindView(R.id.rv_inapp_purchase_record)
    RecyclerView rvInappPurchaseRecord;
    @BindView(R.id.cl_no_record)
    ConstraintLayout clNoRecord;
    public Context context;
    /**
     * Taken from the activity's ViewModelProvider, so every fragment of the same activity shares
     * one instance; it stays null if no activity was attached.
     */
    public ViewModelInAppPurchase viewModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inapp_record, container, false);
        // Get a reference to bind views with ButterKnife.
        unbinder = ButterKnife.bind(this, rootView);
        context = inflater.getContext();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Applies a relative size of 1.5 from start (inclusive) to end (exclusive); for example, "12
     * days" with 0 and 2 enlarges "12".
     */
    public static SpannableString createLargeSpan(String sourceText, int start, int end) {
        SpannableString spanSize = new SpannableString(sourceText);
        spanSize.setSpan(new RelativeSizeSpan(1.5f), start, end, 0);
        return spanSize;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity).get(ViewModelInAppPurchase.class);
        } else {
            // Setup continues with viewModel left null.
            Debug.invalidPrecondition();
        }

        swipeRefreshPlanInUse.setOnRefreshListener(() -> onSwipeRefresh());

        loadRecords();
    }

    private void onSwipeRefresh() {
        loadRecords();
    }

    /**
     * Runs at view creation and on every swipe refresh.
     */
    public abstract void loadRecords();

    /**
     * Checked for null because onDestroyView clears the bindings and a load can finish afterwards;
     * it also resets the status bar colour.
     */
    public void hideLoading() {
        if (swipeRefreshPlanInUse != null && pbPurchaseRecord != null) {
            swipeRefreshPlanInUse.setRefreshing(false);
            pbPurchaseRecord.setVisibility(View.GONE);

            EventBus.getDefault().post(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.background));
        }
    }

    /**
     * Only one of the two containers is visible at a time; this reveals the list and hides the
     * empty state.
     */
    public void showRecordList() {
        if (clNoRecord != null && clHasRecord != null) {
            clNoRecord.setVisibility(View.GONE);
            clHasRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reverse of showRecordList, with the same null guard.
     */
    public void showEmptyRecord() {
        if (clNoRecord != null && clHasRecord != null) {
            clNoRecord.setVisibility(View.VISIBLE);
            clHasRecord.setVisibility(View.GONE);
        }
    }
}
