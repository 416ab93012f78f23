/*
 * Shows the premium menu as a three-cell grid, and each cell opens its screen by posting
 * CurrentFragmentSwitchEvent on EventBus. The fragment also holds Google Play billing hooks.
 * purchasesListener receives finished purchases and passes each to consumePurchase, which asks
 * billingClient to consume it, and startBillingConnection keeps the client connected. ButterKnife
 * binds the grid in onCreateView and the kept Unbinder releases it in onDestroyView; onViewCreated
 * attaches PremiumAdapter, and onStart posts sticky title and status-bar events.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import tw.evvedor.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.AccountManageAdapter;
import tw.evvedor.FragmentBasic;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.lanmeto.log.Debug;

public class FragmentPremiumMain extends FragmentBasic
{
    /**
     * Filled by FragmentPremiumMain_ViewBinding during ButterKnife.bind and set back to null on
     * unbind.
     */
    @BindView(R.id.gridview_premium)
    GridView mGridviewPremium;
    public PremiumAdapter adapter;
    public Unbinder unbinder = null;

    public PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener()
    {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
        {
            // Only an OK result with a non-null list is processed; any other result is just
            // logged, with user cancellation told apart from other error codes.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            {
                for (Purchase purchase : purchases)
                {
                    Debug.logVerbose("Google play完成購買取得購買Token = " + new Gson().toJson(purchase));
                    // 逐一處理 Purchase 資料
                    consumePurchase(purchase);
                }
            }
            else
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                {
                    Debug.logVerbose("Google play 使用者取消購買");
                }
                else
                {
                    Debug.logVerbose("Google play 其他購買ErrorCode  = " + billingResult.getResponseCode());
                }
            }

        }
    };
    /**
     * consumePurchase, startBillingConnection and SkuDetailsPurchaseListener all dereference this
     * directly, so it must be assigned before any of them runs.
     */
    public BillingClient billingClient = null;

    public static FragmentPremiumMain newInstance()
    {
        return new FragmentPremiumMain();
    }


    /**
     * Consuming by purchase token lets Google Play sell the same product again; the result is only
     * logged, and a failed consume gets no further handling.
     */
    public void consumePurchase(Purchase purchase)
    {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener()
        {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Debug.logVerbose("完成消耗該產品，可繼續購買");
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * On disconnect the listener calls this method again at once, with no delay or retry limit, so
     * reconnecting repeats for as long as the service keeps dropping.
     */
    public final void startBillingConnection()
    {
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingServiceDisconnected()
            {
                // 斷線後重新連線
                Debug.logVerbose("連接GooglePlay失敗_開始進行重新連線");
                startBillingConnection();
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult)
            {
                // A non-OK setup result is neither logged nor retried.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Debug.logVerbose("連接GooglePlay完成_開始進行內購");
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Debug.logVerbose("FragmentPremiumMain_onActivityResult被呼叫");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.ptr_premium_main, container, false);
        // Keeps the Unbinder so onDestroyView can clear the bound grid field.
        this.unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(false);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The null check covers a view destroyed before onCreateView bound anything.
        if (this.unbinder != null)
        {
            this.unbinder.unbind();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sticky posts let a subscriber that registers after this point still get the latest title
        // and colour.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.ptr_premium)));
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.backPtAppColor));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is rebuilt on every view creation because the grid view is new each time.
        adapter = new PremiumAdapter(view.getContext());
        // 設定 Adapter
        mGridviewPremium.setAdapter(adapter);
    }

    /**
     * Fixed menu adapter; items holds AccountManageAdapter.DisplayItem objects whose click
     * listeners are the open methods below.
     */
    public class PremiumAdapter extends BaseAdapter
    {
        public List items;
        public LayoutInflater inflater;
        public Context context;



        public PremiumAdapter(Context context)
        {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            items = new ArrayList();
            // The order of these adds is the grid order of the three cells.
            items.add(new AccountManageAdapter.DisplayItem(R.string.ptr_comission,
                    R.drawable.ic_premium_omission, v -> openMemberExtendFragment(v)));
            items.add(new AccountManageAdapter.DisplayItem(R.string.remotefunction,
                    R.drawable.ic_remote_function, v -> openRemoteFunctionFragment(v)));
            items.add(new AccountManageAdapter.DisplayItem(R.string.ptr_records,
                    R.drawable.ic_premium_record, v -> openRecordExtendFragment(v)));

        }

        public void openMemberExtendFragment(View view)
        {
            Debug.logVerbose("進入購買設備分享人數");
            // Switches screens by posting an event instead of calling the fragment manager, so
            // whichever component subscribes to CurrentFragmentSwitchEvent performs the switch.
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentMemberExtendMain.newInstance()));
        }

        public void openRemoteFunctionFragment(View v)
        {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRemoteFunctionPremiumMain.newInstance()));
        }


        public void openRecordExtendFragment(View v)
        {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRecordExtendMain.newInstance()));
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position serves as the id, which stays stable because the list never changes
            // after construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // 防呆
            if (position >= items.size())
            {
                // An out-of-range position is reported and the recycled view, possibly null, is
                // returned unchanged.
                Debug.invalidPrecondition();
                return convertView;
            }

            // 取當前view
            ViewHolder viewHolder = null;
            // View recycling: a new view is inflated and its ViewHolder stored as the tag, while a
            // recycled view brings its holder back through getTag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.ptr_premium_main_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.tv_title);
                viewHolder.iconView = convertView.findViewById(R.id.iv_premium);
                viewHolder.layout = convertView.findViewById(R.id.rl_contain);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // 對item設定資料及事件
            AccountManageAdapter.DisplayItem item = (AccountManageAdapter.DisplayItem) items.get(position);
            viewHolder.titleView.setText(item.getTitleResId());
            viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(item.getIconResId()));
            // The listener is set on every bind, so a recycled cell always opens the entry for its
            // current position.
            viewHolder.layout.setOnClickListener(item.getListener());


            return convertView;
        }

        /**
         * The private constructor keeps holder creation inside getView.
         */
        public class ViewHolder
        {
            public TextView titleView;
            public ImageView iconView;
            public RelativeLayout layout;

            private ViewHolder()
            {
            }
        }
    }
}
