/*
 * Hosts the member extension screen as a two-page pager: the first page lists extension records
 * and the second lists extension products. The menu action opens a cancellable dialog whose
 * recycler shows four instruction strings. onStart posts sticky events that set the screen title
 * and the status bar color.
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
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.events.PtFragmentTitleUpdate;

public class FragmentMemberExtendMain extends FragmentInAppPurchaseMain {
    public static FragmentMemberExtendMain newInstance() {
        return new FragmentMemberExtendMain();
    }

    @Override
    public PagerAdapter createAdapter() {
        // The child fragment manager makes this fragment, not the activity, own the page
        // fragments.
        return new AddDevicePagerAdapter(getChildFragmentManager(),getContext());
    }

    public static class AddDevicePagerAdapter extends FragmentPagerAdapter {
        /**
         * Public and static, so every adapter instance shares it. getItem and getPageTitle handle
         * only positions 0 and 1; any other position returns null from both.
         */
        public static int pageCount = 2;
        public Context context;


        public AddDevicePagerAdapter(FragmentManager fm,Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getContext() may be null when the adapter is built before attachment; the
            // application context then supplies the strings.
            if(context == null){
                context = PKApplication.getInstance().getContext();
            }

            switch (position){
                case 0:
                    return context.getString(R.string.member_extend_001);
                case 1:
                    return context.getString(R.string.member_extend_002);

            }


            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return new FragmentMemberExtendRecord();
                case 1:
                    return new FragmentMemberExtendProduct();

            }

            return null;
        }
    }

    @Override
    public void onMenuAction() {
        // Title, custom layout and cancel options are chained on the template before it is shown
        // on the child fragment manager.
        DialogMessageTemplate dialog = DialogMessage.create();
        dialog.setTitleText(getString(R.string.needextend)).setCustomerLayout(R.layout.dialog_question_recycler_view, new DialogMessageTemplate.IOnCustomerLayoutCreatedListener() {
            @Override
            public void onCustomerLayoutCreated(View customerLayout) {
                RecyclerView rvQuestionList = customerLayout.findViewById(R.id.rv_questions);
                List<AdapterDialogQuestion.DisplayItem> questionList = new ArrayList<>();
                questionList.add(new AdapterDialogQuestion.DisplayItem(getContext().getString(R.string.expendinstruction1)));
                questionList.add(new AdapterDialogQuestion.DisplayItem(getContext().getString(R.string.expendinstruction2)));
                questionList.add(new AdapterDialogQuestion.DisplayItem(getContext().getString(R.string.expendinstruction3)));
                questionList.add(new AdapterDialogQuestion.DisplayItem(getContext().getString(R.string.expendinstruction4)));
                rvQuestionList.setLayoutManager(new LinearLayoutManager(customerLayout.getContext()));

                AdapterDialogQuestion adapterQuestion = new AdapterDialogQuestion(questionList);
                rvQuestionList.setAdapter(adapterQuestion);
                adapterQuestion.notifyDataSetChanged();

            }
        })
                .setShowCancelIcon(true)
                .setTouchOutsideCancelable(true)
        ;
        dialog.showDialog(getChildFragmentManager());
    }



    @Override
    public void onStart() {
        super.onStart();
        // 更新標題
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.share_application)));
        //更改狀態條顏色
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.color_main_background));
    }
}
