/*
 * Shows the widget subscription page: the subscription start and end dates, and then either the
 * list of widget items or a hint with a link to add a device. onCreateView binds the views, then
 * onViewCreated fills them in order: showSubscriptionInfo first, then showDeviceList or
 * showNoDeviceUi depending on whether PKApplication's device list has entries. Taps on the top
 * area and on the hint link navigate by posting a CurrentFragmentSwitchEvent on EventBus. Between
 * onStart and onStop the fragment also listens for EventWidgetStatusChange, storing each changed
 * item and unbinding home-screen widgets of items that were turned off.
 */
package tw.evvedor.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tw.selvitro.model.WidgetItem
import tw.evvedor.FragmentAddAndFindDeviceHome
import tw.evvedor.FragmentBasic
import tw.evvedor.PKApplication
import tw.evvedor.R
import tw.evvedor.Utility.TimeUtility
import tw.evvedor.events.CurrentFragmentSwitchEvent
import tw.evvedor.events.PtFragmentTitleUpdate
import tw.evvedor.model.wrapper.SharedPreferencesDatabase
import tw.lanmeto.log.Debug

class FragmentWidgetHome(is1MonthPurchase:Boolean = false, is1YearPurchase:Boolean = false) : FragmentBasic() {
    // Kept in the arguments, so that the page the system builds again after a rotation keeps them.
    init {
        arguments = Bundle().apply {
            putBoolean("Is1MonthPurchase", is1MonthPurchase)
            putBoolean("Is1YearPurchase", is1YearPurchase)
        }
    }
    val is1MonthPurchase get() = requireArguments().getBoolean("Is1MonthPurchase")
    val is1YearPurchase get() = requireArguments().getBoolean("Is1YearPurchase")

    /**
     * Carries one widget item whose enable flag has changed; it is received by onMessageEvent
     * below.
     */
    class EventWidgetStatusChange(val widgetItem: WidgetItem)

    var adapter: AdapterWidgetHome? = null
    var isFirstEntry = true

    lateinit var mClHomeTop: ConstraintLayout
    lateinit var mTvWidgetSubDuration: TextView
    lateinit var mSwipeReload: SwipeRefreshLayout
    lateinit var mRvDeviceList: ListView
    lateinit var mTvNoDeviceHint: TextView
    lateinit var mClNoDeviceArea: ConstraintLayout


    /**
     * The link phrase must appear inside the hint text, because indexOf returns -1 otherwise and
     * setSpan rejects a negative start; for example, a phrase of 4 characters found at index 10
     * makes the clickable span cover 10 to 14, end exclusive.
     */
    private fun showNoDeviceUi() {
        mTvNoDeviceHint.text = getString(R.string.str_widget_home_no_device_hint)
        val str = getString(R.string.str_widget_home_no_device_jump_setting)
        val ss = SpannableString(mTvNoDeviceHint.text)
        val startIndex = mTvNoDeviceHint.text.indexOf(str)
        val endIndex = startIndex + str.length
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                EventBus.getDefault().post(CurrentFragmentSwitchEvent(FragmentAddAndFindDeviceHome()))
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvNoDeviceHint.text = ss
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        mTvNoDeviceHint.movementMethod = LinkMovementMethod.getInstance()
        mTvNoDeviceHint.setLinkTextColor(Color.parseColor("#EC7820"))
        mClNoDeviceArea.visibility = View.VISIBLE
    }

    private fun showSubscriptionInfo() {
        val pkUserInfo = SharedPreferencesDatabase.getInstance()
                .getWithLoadUserInfo()
        if (pkUserInfo == null) {
            Debug.invalidPrecondition()
            return
        }

        // Both dates go through the same format and are joined as "start ~ end".
        mTvWidgetSubDuration.text = TimeUtility.formatDate(pkUserInfo.widgetSubscribeStartDate, TimeUtility.dateFormat) + " ~ " +
                TimeUtility.formatDate(pkUserInfo.widgetSubscribeEndDate, TimeUtility.dateFormat)

        mClHomeTop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The purchase flags taken from this fragment's arguments are handed on to the
                // billing page.
                EventBus.getDefault().post(CurrentFragmentSwitchEvent(FragmentWidgetBilling(is1MonthPurchase,is1YearPurchase)))
            }

        })




    }

    private fun showDeviceList() {
        val pkUserInfo = SharedPreferencesDatabase.getInstance()
                .getWithLoadUserInfo()
        if (pkUserInfo == null) {
            Debug.invalidPrecondition()
            return
        }

        // The adapter gets the stored widget item list and both subscription flags from the user
        // info loaded above.
        adapter = AdapterWidgetHome(activity, SharedPreferencesDatabase.getInstance().listWidgetItem, pkUserInfo.isSubscribe1MonthWidget, pkUserInfo.isSubscribe1YearWidget)
        mRvDeviceList.adapter = adapter

        mRvDeviceList.visibility = View.VISIBLE
        // The pull gesture only clears the spinner at once; no data is reloaded.
        mSwipeReload.setOnRefreshListener { mSwipeReload.isRefreshing = false }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Life cycle of Android.
    /////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.widget_home, container, false)

        mClHomeTop = view.findViewById(R.id.layout_home)
        mTvWidgetSubDuration = view.findViewById(R.id.tv_home_sub_duration)
        mSwipeReload = view.findViewById(R.id.swipe_layout)
        mRvDeviceList = view.findViewById(R.id.lv_widget_home_device)
        mTvNoDeviceHint = view.findViewById(R.id.tv_widget_home_no_device_hint)
        mClNoDeviceArea = view.findViewById(R.id.layout_widget_home_no_device)

        mRvDeviceList.divider = ColorDrawable(Color.TRANSPARENT)
        // ListView takes this height in pixels, so the transparent divider leaves a 24 px gap
        // between rows.
        mRvDeviceList.dividerHeight = 24
        return view
    }

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop; a plain
     * post made while the page is stopped is not seen here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWidgetStatusChange?) {
        Debug.logVerbose("Widget相關__Widget首頁__Widget狀態切換事件 = " + event?.widgetItem?.uniCode)
        // The item and its enable status are saved for every event, before the check below, so
        // enabled and disabled changes alike are persisted.
        SharedPreferencesDatabase.getInstance().saveSingleWidgetItemToList(event?.widgetItem)
        SharedPreferencesDatabase.getInstance().saveWidgetEnableStatus(event?.widgetItem?.uniCode, event?.widgetItem?.isEnable == true)

        // Only a disabled item goes on to have the widgets bound to its uniCode unbound.
        if (event == null || event.widgetItem.isEnable) {
            return
        }

        Debug.logVerbose("Widget相關__Widget首頁 " + event.widgetItem.uniCode + " 被取消處理, 開始更新WidgetUI")
        WidgetHelper.unbindWidgetsByUniCode(event.widgetItem.uniCode, requireActivity())
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Posted sticky, so a subscriber that registers later still gets the latest title.
        EventBus.getDefault().postSticky(PtFragmentTitleUpdate(getString(R.string.app_subscribe)))
    }


    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pkUserInfo = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo()
        if (pkUserInfo == null) {
            Debug.invalidPrecondition()
        }

        showSubscriptionInfo()
        // A null list and an empty list both lead to the no-device hint.
        if (PKApplication.getDeviceList() != null && PKApplication.getDeviceList()!!.size> 0) {
            showDeviceList()
        } else {
            showNoDeviceUi()
        }

        // The flag is cleared only when the page was opened without either purchase flag.
        if (!is1YearPurchase && !is1MonthPurchase && isFirstEntry) {
            Debug.logVerbose("Widget相關__Widget首頁__Alex版跳頁流程")
            isFirstEntry = false
        }
    }
}
