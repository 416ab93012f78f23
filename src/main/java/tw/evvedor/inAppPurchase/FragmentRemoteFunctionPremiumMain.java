/*
 * Sets up a two-page pager screen with a record page and a product page, plus a menu action that
 * opens a help dialog. createAdapter supplies the pager adapter, which builds each page fragment
 * on demand and titles the tabs. onStart publishes the screen title on the default EventBus.
 * onMenuAction shows a dialog whose custom layout is filled with five question rows.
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

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.DialogMessage;
import tw.evvedor.DialogMessageTemplate;
import tw.evvedor.PKApplication;
import tw.evvedor.events.PtFragmentTitleUpdate;

public class FragmentRemoteFunctionPremiumMain extends FragmentInAppPurchaseMain{
    public static FragmentRemoteFunctionPremiumMain newInstance() {
        return new FragmentRemoteFunctionPremiumMain();
    }

    @Override
    public PagerAdapter createAdapter() {
        // Uses the child fragment manager, so the page fragments are owned by this fragment and
        // not by the activity.
        return new AddRemoteFunctionAdapter(getChildFragmentManager(), getContext());
    }

    @Override
    public void onMenuAction() {
        DialogMessageTemplate dialogMessage = DialogMessage.create();
        // The dialog title uses the same string as the screen title posted in onStart.
        dialogMessage.setTitleText(this.getString(2131887320))
                .setCustomerLayout(2131558518, new DialogMessageTemplate.IOnCustomerLayoutCreatedListener() {
                    @Override
                    public void onCustomerLayoutCreated(View view) {
                        // Called with the inflated custom layout; the five questions are added in
                        // a fixed order and appear in that order.
                        RecyclerView rvDialogQuestion = view.findViewById(2131362705);
                        ArrayList<FragmentInAppPurchaseMain.AdapterDialogQuestion.DisplayItem> items =
                                new ArrayList<>();
                        items.add(new FragmentInAppPurchaseMain.AdapterDialogQuestion.DisplayItem(getContext().getString(2131887317)));
                        items.add(new FragmentInAppPurchaseMain.AdapterDialogQuestion.DisplayItem(getContext().getString(2131887311)));
                        items.add(new FragmentInAppPurchaseMain.AdapterDialogQuestion.DisplayItem(getContext().getString(2131887318)));
                        items.add(new FragmentInAppPurchaseMain.AdapterDialogQuestion.DisplayItem(getContext().getString(2131887312)));
                        items.add(new FragmentInAppPurchaseMain.AdapterDialogQuestion.DisplayItem(getContext().getString(2131887313)));
                        rvDialogQuestion.setLayoutManager(new LinearLayoutManager(view.getContext()));
                        rvDialogQuestion.setAdapter(new FragmentInAppPurchaseMain.AdapterDialogQuestion(items));
                        rvDialogQuestion.getAdapter().notifyDataSetChanged();
                    }
                }).setShowCancelIcon(true)
                .setCancelable(true);
        // Shown through the child fragment manager, which ties the dialog to this fragment.
        dialogMessage.showDialog(getChildFragmentManager());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().post(new PtFragmentTitleUpdate(this.getString(2131887320)));
    }

    public static class AddRemoteFunctionAdapter extends FragmentPagerAdapter {

        /**
         * Static and mutable, so one value is shared by every adapter instance. It must match the
         * two cases in getPageTitle and getItem, which return null for any other position.
         */
        public static int pageCount = 2;
        public Context context;

        public AddRemoteFunctionAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to the application context when the adapter was built without one, for
            // example when getContext returned null.
            if (context == null) {
                context = PKApplication.getInstance().getContext();
            }

            switch (position) {
                case 0:
                    return context.getString(2131887192);
                case 1:
                    return context.getString(2131886285);

            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when a page's fragment is not already in the
            // manager, so a new fragment is made once per page, not on every swipe.
            switch (position) {
                case 0:
                    return new FragmentRemoteFunctionRecord();
                case 1:
                    return new FragmentRemoteFunctionProduct();
            }
            return null;
        }

    }

}
