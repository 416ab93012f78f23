/*
 * Sets up the WiFi service purchase screen: a two-page pager with a record page at position 0 and
 * a product page at position 1. A menu action opens a dialog that lists five question strings. The
 * screen's title is posted as a sticky event each time the fragment starts. The pager adapter is
 * created by the base class through createAdapter, so which pages appear depends only on
 * AddDevicePagerAdapter.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.DialogMessage;
import tw.evvedor.DialogMessageTemplate;
import tw.evvedor.PKApplication;
import tw.evvedor.events.PtFragmentTitleUpdate;

public class FragmentWifiServiceMain extends FragmentInAppPurchaseMain {
    public FragmentWifiServiceMain() {
    }

    @Override
    public PagerAdapter createAdapter() {
        // The child fragment manager makes the page fragments children of this fragment, so they
        // are created and destroyed together with it.
        return new AddDevicePagerAdapter(getChildFragmentManager(), getContext());
    }

    @Override
    public void onMenuAction() {
        DialogMessageTemplate dmt = DialogMessage.create();
        // The list inside the custom layout can only be filled once the dialog has inflated that
        // layout, so it is done in this callback rather than before showDialog.
        dmt.setTitleText(getString(2131887206)).setCustomerLayout(2131558518, new DialogMessageTemplate.IOnCustomerLayoutCreatedListener() {
            @Override
            public void onCustomerLayoutCreated(View v) {
                RecyclerView recyclerView = v.findViewById(2131362705);
                // Five rows, one per string resource, shown in the order they are added.
                List<AdapterDialogQuestion.DisplayItem> displayItems = new ArrayList<>();
                displayItems.add(new AdapterDialogQuestion.DisplayItem(getContext().getString(2131887779)));
                displayItems.add(new AdapterDialogQuestion.DisplayItem(getContext().getString(2131887780)));
                displayItems.add(new AdapterDialogQuestion.DisplayItem(getContext().getString(2131887781)));
                displayItems.add(new AdapterDialogQuestion.DisplayItem(getContext().getString(2131887782)));
                displayItems.add(new AdapterDialogQuestion.DisplayItem(getContext().getString(2131887783)));
                recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
                recyclerView.setAdapter(new AdapterDialogQuestion(displayItems));
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }).setShowCancelIcon(true)
                .setTouchOutsideCancelable(true);
        dmt.showDialog(getChildFragmentManager());
    }

    public static class AddDevicePagerAdapter extends FragmentPagerAdapter {

        /**
         * Static, so every adapter instance shares this value. getItem and getPageTitle only
         * handle positions 0 and 1, so a larger count without new cases produces null pages and
         * titles.
         */
        public static int pageCount = 2;
        public Context context;

        public AddDevicePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getContext() returns null while a fragment is detached, so the adapter may have been
            // built without a context; the application context is used in that case.
            if (context == null) context = PKApplication.getInstance().getContext();
            switch (position) {
                case 0:
                    return context.getString(2131887192);
                case 1:
                    return context.getString(2131886285);
                default:
                    return null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentWifiServiceRecord();
                case 1:
                    return new FragmentWifiServiceProduct();
                default:
                    return null;
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Posting it sticky lets a subscriber that registers after this point still receive the
        // current title.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(2131887206)));
    }
}
