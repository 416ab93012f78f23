/*
 * Record-extension screen built on the shared in-app purchase pager. createAdapter supplies a
 * two-tab pager with a records page and a product page. onMenuAction opens a help dialog listing
 * three online questions, and onStart posts the screen title as a sticky event. The pager adapter
 * reads tab titles from string resources and falls back to the application context when it was
 * given none.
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
import tw.evvedor.R;
import tw.evvedor.events.PtFragmentTitleUpdate;

public class FragmentRecordExtendMain extends FragmentInAppPurchaseMain
{
    public static FragmentRecordExtendMain newInstance()
    {
        return new FragmentRecordExtendMain();
    }

    @Override
    public PagerAdapter createAdapter()
    {
        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than to the activity's.
        return new AddDevicePagerAdapter(getChildFragmentManager(), getContext());
    }


    /**
     * The dialog content is built in the layout-created callback, which receives the inflated view
     * holding the RecyclerView; the three questions always appear in this fixed order.
     */
    @Override
    public void onMenuAction()
    {   // 加popupwindow
        // popup內為recyclerview,內為線上問答
        DialogMessageTemplate dialog = DialogMessage.create();
        dialog.setTitleText(getString(R.string.ptr_online_qa))
                .setCustomerLayout(R.layout.ptr_dialog_message_online_qa,
                        new DialogMessageTemplate.IOnCustomerLayoutCreatedListener()
                        {
                            @Override
                            public void onCustomerLayoutCreated(View contentView)
                            {
                                RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
                                ArrayList<AdapterDialogQuestion.DisplayItem> displayItems = new ArrayList<>();
                                displayItems.add(new AdapterDialogQuestion.DisplayItem(
                                        getContext().getString(R.string.ptr_record_extend_survival_time)));
                                displayItems.add(new AdapterDialogQuestion.DisplayItem(
                                        getContext().getString(R.string.ptr_record_extend_availability)));
                                displayItems.add(new AdapterDialogQuestion.DisplayItem(
                                        getContext().getString(R.string.ptr_record_extend_upgrade)));
                                recyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
                                recyclerView.setAdapter(new AdapterDialogQuestion(displayItems));
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                )
                .setShowCancelIcon(true)
                .setCancelable(true);
        // Shown with the child fragment manager, so the dialog belongs to this fragment.
        dialog.showDialog(getChildFragmentManager());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.remote_function_help_str21)));
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public static class AddDevicePagerAdapter extends FragmentPagerAdapter
    {

        public Context context;
        /**
         * Must match the cases in getItem and getPageTitle; a larger value would make getItem
         * return null for the extra page.
         */
        public static int PAGE_COUNT = 2;

        public AddDevicePagerAdapter(FragmentManager fm, Context context)
        {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position)
        {   // 在這裡將fragment欲設定顯示的內容設定

            // Position 0 maps to the records page and position 1 to the product page;
            // FragmentPagerAdapter calls this only when it has no cached fragment for the
            // position.
            switch (position)
            {
                case 0:
                {
                    return new FragmentRecordExtendRecord();
                }

                case 1:
                {
                    return new FragmentRecordExtendProduct();
                }
                default:                 
                {
                    return null;
                }
            }
        }

        @Override
        public int getCount()
        {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position)     // 回傳各fragment的title
        {
            // The context can be null when getContext returned null at createAdapter time, and the
            // application context then supplies the strings.
            if (context == null)
            {
                context = PKApplication.get().getContext();
            }

            switch (position)
            {
                case 0:
                {
                    return context.getString(R.string.members_main_record_tab);
                }

                case 1:
                {
                    return context.getString(R.string.fragment_add_device_title);
                }

                default:
                {
                    return null;
                }
            }
        }
    }



}
