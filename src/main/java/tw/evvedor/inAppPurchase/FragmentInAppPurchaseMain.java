/*
 * Serves as the base for the in-app purchase tab page, built on FragmentTabLayoutHomepage. It
 * obtains the activity-scoped ViewModelInAppPurchase and logs an analytics event when tab 1 holds
 * the share-product or record-product fragment. The first time that shared view model is enabled,
 * it jumps to page 1. Its options menu sends the mode-switch item to the subclass's onMenuAction,
 * and onStart posts a sticky status-bar colour event. It also holds a small adapter that lists
 * plain text items.
 */
package tw.evvedor.inAppPurchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.FragmentTabLayoutHomepage;
import tw.evvedor.R;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.lanmeto.log.Debug;

public abstract class FragmentInAppPurchaseMain extends FragmentTabLayoutHomepage {

    /**
     * Obtained through the activity, so fragments of the same activity share one instance and its
     * enabled flag.
     */
    public ViewModelInAppPurchase viewModel;

    public abstract void onMenuAction();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The menu stays off during view creation and is turned on in onViewCreated once the view
        // model is set.
        setHasOptionsMenu(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity).get(ViewModelInAppPurchase.class);
        } else {
            Debug.invalidPrecondition();
        }
        setHasOptionsMenu(true);

        mTabLayoutAddDevice.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // currentTab, mVpAddDevice and mTabLayoutAddDevice are inherited. Selecting a tab
                // moves the pager to the same position.
                currentTab = tab.getPosition();
                mVpAddDevice.setCurrentItem(currentTab);

                // Only position 1 logs, and which event depends on the fragment type the pager
                // adapter returns for that position.
                if (currentTab == 1 && mVpAddDevice.getAdapter()
                        .instantiateItem(mVpAddDevice, currentTab) instanceof FragmentMemberExtendProduct) {
                    WrapperAnalytics.logEnterPurchaseSharePage();
                } else if (currentTab == 1 && mVpAddDevice.getAdapter()
                        .instantiateItem(mVpAddDevice, currentTab) instanceof FragmentRecordExtendProduct) {
                    WrapperAnalytics.logEnterPurchaseRecordPage();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The enabled flag lives in the activity-scoped view model, so the jump to page 1 happens
        // once per activity. Later view creations keep the current page.
        if (!viewModel.isEnabled()) {
            viewModel.enable();
            mVpAddDevice.setCurrentItem(1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_householder_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as not handled.
        if (item == null) {
            return false;
        }

        int i = item.getItemId();
        // The mode-switch item is consumed here and handled by the subclass; every other item goes
        // to the superclass.
        if (i == R.id.menu_mode_switch) {
            onMenuAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted as sticky so that subscribers registering after this call still receive the
        // latest colour request.
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.mainBgColor));
    }

    /**
     * Keeps the list it is given as is, so the list must be non-null and later changes show on the
     * next redraw.
     */
    public static class AdapterDialogQuestion extends RecyclerView.Adapter<AdapterDialogQuestion.ViewHolder> {

        public List<AdapterDialogQuestion.DisplayItem> items;

        public AdapterDialogQuestion(List<AdapterDialogQuestion.DisplayItem> items) {
            this.items = items;
        }

        @Override
        public AdapterDialogQuestion.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dialog_question, parent, false);
            return new AdapterDialogQuestion.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AdapterDialogQuestion.ViewHolder holder, int position) {
            // Each row shows only the text of the DisplayItem at its position.
            AdapterDialogQuestion.DisplayItem item = items.get(position);
            holder.textView.setText(item.getText());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.txt_answer_item);
            }
        }

        public static class DisplayItem {
            public String text;

            public DisplayItem(String text) {
                this.text = text;
            }

            public String getText() {
                return text;
            }
        }
    }

}
