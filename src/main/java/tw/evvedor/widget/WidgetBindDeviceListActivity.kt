/*
 * Lets the user pick which enabled device a home-screen widget should show. onCreate reads the
 * widget id from the launching intent through loadIntentData, keeps only enabled widget items, and
 * fills a RecyclerView with them, or goes to showEmptyState when none remain. Tapping a row in
 * AdapterBindDevice saves the widget-to-device binding, sends a WIDGET_BIND_DEVICE broadcast to
 * the provider class matching the widget, goes back, and posts EventWidgetBind. The activity,
 * registered on EventBus from onStart until onDestroy, reacts to that event by calling
 * finishAffinity.
 */
package tw.evvedor.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tw.selvitro.model.WidgetItem
import tw.evvedor.R
import tw.evvedor.model.wrapper.SharedPreferencesDatabase
import tw.lanmeto.log.Debug

class WidgetBindDeviceListActivity : AppCompatActivity() {
    /**
     * Empty marker event whose only role is to make the activity close itself.
     */
    class EventWidgetBind

    /**
     * Stays -1 unless the intent carries the bind event; with -1 no items are loaded and the list
     * stays empty.
     */
    var widgetId = -1
    /**
     * Holds only enabled items, filled by loadIntentData.
     */
    var widgetItems = ArrayList<WidgetItem>()
    var adapter: AdapterBindDevice? = null

    lateinit var rvBindDevice: RecyclerView
    lateinit var btnCancel: Button


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.widget_bind_device_list_activity)
        rvBindDevice = findViewById(R.id.rv_widget_device)
        btnCancel = findViewById(R.id.btn_cancel)



        loadIntentData()

        if (widgetItems.size > 0) {
            setupBindList()
        } else {
            showEmptyState()
        }
    }

    fun loadIntentData() {
        // The widget id is read only when the extras name the BIND_DEVICE event.
        if (intent.extras != null && intent.extras!!.getString("WIDGET_EVENT") != null && intent.extras!!.getString("WIDGET_EVENT") == "BIND_DEVICE") {
            // A missing extra gives INVALID_APPWIDGET_ID, which is 0 and is stopped by the check
            // below.
            widgetId = intent.getIntExtra("WIDGET_ID", AppWidgetManager.INVALID_APPWIDGET_ID)
            Debug.logVerbose("Widget綁定設備首頁__Widget綁定設備事件__WidgetId = $widgetId")
        }

        // Both -1 and 0 return here with widgetItems empty, so onCreate shows the empty state.
        if (widgetId <= 0) {
            return
        }

        // A fresh list, so a second call does not add the same items twice.
        widgetItems = ArrayList()
        val widgetList = SharedPreferencesDatabase.getInstance().listWidgetItem
        if (widgetList.size > 0) {
            for (widget in widgetList) {
                if (!widget.isEnable) {
                    continue
                }
                widgetItems.add(widget)
            }
        }
    }

    private fun setupBindList() {
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // The provider index decides which provider class the adapter broadcasts to when a row is
        // tapped.
        val providerIndex = WidgetHelper.findProviderIndex(widgetId, this)
        rvBindDevice.layoutManager = LinearLayoutManager(this)
        adapter = AdapterBindDevice(this, widgetItems, providerIndex, widgetId)
        rvBindDevice.adapter = adapter

    }

    private fun showEmptyState() {

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Life cycle of Android.
    /////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here means the activity stays subscribed while stopped, unlike the
        // fragment, which unregisters in onStop.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Marked sticky, so on registering it would also get an EventWidgetBind that was posted with
     * postSticky; the adapter uses plain post, which reaches it only while it is registered.
     * finishAffinity closes this activity together with the activities below it in the task that
     * share its affinity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: EventWidgetBind?) {
        finishAffinity()
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Class AdapterBindDevice
    /////////////////////////////////////////////////////////////////////////////////////////////////

    class AdapterBindDevice(private val activity: Activity, private val widgetItemList: ArrayList<WidgetItem>, val providerIndex: Int, val widgetId: Int)
        : RecyclerView.Adapter<AdapterBindDevice.DeviceViewHolder>() {
        /**
         * Each row inflates device_listview_item; the holder caches its child views once, so
         * binding does no further lookups.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.device_listview_item, parent, false)
            return DeviceViewHolder(view)
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            val widgetItem = widgetItemList[position]
            holder.icon.setImageResource(WidgetHelper.getDeviceTypeIconRes(widgetItem.uuidType, widgetItem.deviceType, widgetItem.subTitle, widgetItem.productType))
            holder.nameText.text = widgetItem.deviceName
            // Both branches set visibility because holders are reused: a holder hidden for an
            // earlier row with no subtitle would otherwise stay hidden.
            if (widgetItem.subTitle == "") {
                holder.subTitleText.visibility = View.GONE
            } else {
                holder.subTitleText.visibility = View.VISIBLE
                holder.subTitleText.text = widgetItem.subTitle
            }
            // The listener captures the widgetItem of this bind, so a reused holder gets a new
            // listener for its new row.
            holder.itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Debug.logVerbose("Widget綁定設備首頁__WidgetId = $widgetId")
                    Debug.logVerbose("Widget綁定設備首頁__設備UniCode = " + widgetItem.uniCode)
                    Debug.logVerbose("Widget綁定設備首頁__provider_Index = $providerIndex")
                    Debug.logVerbose("Widget綁定設備首頁__綁定的設備 = " + Gson().toJson(widgetItem))
                    // The binding is saved before any broadcast goes out, and it is saved even
                    // when the provider index matches no case below.
                    SharedPreferencesDatabase.getInstance().saveWidgetIDBindDevice(widgetId, widgetItem.uniCode)
                    // Indexes 1 to 6 each send an explicit broadcast to ChowWidgetProvider1 to 6
                    // with the same action and widget id; for example, an index of 3 reaches
                    // ChowWidgetProvider3 only. Any other value sends nothing, yet the screen
                    // still closes.
                    when (providerIndex) {
                        1 -> {
                            val intent1 = Intent(activity, ChowWidgetProvider1::class.java)
                            intent1.action = "WIDGET_BIND_DEVICE"
                            intent1.putExtra("WIDGET_ID", widgetId)
                            activity.sendBroadcast(intent1)
                        }
                        2 -> {
                            val intent2 = Intent(activity, ChowWidgetProvider2::class.java)
                            intent2.action = "WIDGET_BIND_DEVICE"
                            intent2.putExtra("WIDGET_ID", widgetId)
                            activity.sendBroadcast(intent2)
                        }
                        3 -> {
                            val intent3 = Intent(activity, ChowWidgetProvider3::class.java)
                            intent3.action = "WIDGET_BIND_DEVICE"
                            intent3.putExtra("WIDGET_ID", widgetId)
                            activity.sendBroadcast(intent3)
                        }
                        4 -> {
                            val intent4 = Intent(activity, ChowWidgetProvider4::class.java)
                            intent4.action = "WIDGET_BIND_DEVICE"
                            intent4.putExtra("WIDGET_ID", widgetId)
                            activity.sendBroadcast(intent4)
                        }
                        5 -> {
                            val intent5 = Intent(activity, ChowWidgetProvider5::class.java)
                            intent5.action = "WIDGET_BIND_DEVICE"
                            intent5.putExtra("WIDGET_ID", widgetId)
                            activity.sendBroadcast(intent5)
                        }
                        6 -> {
                            val intent6 = Intent(activity, ChowWidgetProvider6::class.java)
                            intent6.action = "WIDGET_BIND_DEVICE"
                            intent6.putExtra("WIDGET_ID", widgetId)
                            activity.sendBroadcast(intent6)
                        }
                        else -> // TODO: WidgetId不属于任何Provider的Error Handle處理
                            Debug.logVerbose("TODO WidgetId不属于任何Provider的Error Handle處理")
                    }
                    // Going back first and then posting: the event reaches the activity's
                    // main-thread subscriber, which calls finishAffinity to close the rest of the
                    // stack.
                    activity.onBackPressed()
                    EventBus.getDefault().post(EventWidgetBind())
                }
            })
        }

        override fun getItemCount(): Int {
            // One row per enabled widget item passed in from the activity.
            return widgetItemList.size
        }

        class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemLayout: ConstraintLayout = itemView.findViewById(R.id.layout_device_list_item)
            val icon: ImageView = itemView.findViewById(R.id.img_device_icon)
            val nameText: TextView = itemView.findViewById(R.id.tv_device_name)
            val subTitleText: TextView = itemView.findViewById(R.id.tv_sub_title)

        }
    }
}
