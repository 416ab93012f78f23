/*
 * Shows a paged list of the user's clock-in records for a chosen date range, grouped under per-day
 * header rows. On view creation it builds the adapter, sets the default range from seven days ago
 * to today, attaches it to the list and fires the first query. The pull-to-refresh listener, the
 * date dialog's send button and the scroll listener all call queryClockInHistory, 150 records at a
 * time. The shared queryOffset and hasMore fields decide when the next page is fetched. The nested
 * adapter turns each returned page into date header rows and record rows.
 */
package tw.evvedor.punchcard

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.savvi.rangedatepicker.CalendarPickerView
import tw.evvedor.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import tw.selvitro.model.backend.ResponseClockInHistory
import tw.selvitro.model.http.BackendRestCmdModel
import tw.evvedor.FragmentBasic
import tw.evvedor.PKApplication
import tw.evvedor.Utility.TimeUtility
import tw.evvedor.databinding.FragmentDeviceRecordBinding
import tw.evvedor.model.wrapper.SharedPreferencesDatabase
import tw.lanmeto.log.Debug

class FragmentClockInHistory : FragmentBasic() {

    /**
     * Set in onCreateView and read through ?. everywhere else, so view updates are skipped while
     * it is null.
     */
    private var binding: FragmentDeviceRecordBinding? = null
    private var dialog: Dialog? = null
    /**
     * startDate and endDate bound every query. They are set by initDateRange, then replaced by the
     * date dialog.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * Offset of the next page. It starts at 0 and grows by 150 only when a full page comes back,
     * so it stays a multiple of 150.
     */
    private var queryOffset = 0
    /**
     * True only after a full 150-record page arrived. The scroll listener clears it before
     * requesting, so one scroll burst sends one request.
     */
    private var hasMore = false
    private lateinit var mAdapterClockInHistory: AdapterClockInHistory
    /**
     * Filled from the stored clock-in company list in initAdapter. The same map object is handed
     * to the adapter to resolve company names per row.
     */
    private val companyNames = mutableMapOf<String, String>() //<companyID, companyName>
    private val userNames = mutableMapOf<String, String>() //<account, userName>

    ///////////////////////////////////////////////////////////////////////////
    // Life Cycle
    ///////////////////////////////////////////////////////////////////////////
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated here rather than in onViewCreated because the root view must be
        // returned to the framework.
        binding = FragmentDeviceRecordBinding.inflate(inflater, container, false)
        Debug.logVerbose("Mika打卡 歷史紀錄__onCreateView")
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        Debug.logVerbose("Mika打卡 歷史紀錄__onViewCreated")

        // The empty image, date text and count text start hidden. Only countText is shown again,
        // when the first page comes back empty.
        binding?.emptyImage?.visibility = View.GONE
        binding?.dateText?.visibility = View.GONE
        binding?.countText?.visibility = View.GONE

        //開啟日期篩選
        binding?.backImage?.setOnClickListener(object : View.OnClickListener {
            // Opens the range-picker dialog. Picking a range there restarts the query from offset
            // 0.
            override fun onClick(v: View?) {
                Debug.logVerbose("Mika打卡 歷史紀錄__點擊日期")
                onDateSelectClick()
            }
        })
        //匯出按鈕
        binding?.filterImage?.setOnClickListener(object : View.OnClickListener {
            // The export button only logs the click.
            override fun onClick(v: View?) {
                Debug.logVerbose("Mika打卡 歷史紀錄__點擊匯出")
            }
        })
        //初始化公司名稱
        initAdapter()
        //初始化日期範圍
        initDateRange()
        //初始化顯示
        initRecyclerView()
        //設置下拉刷新
        binding?.refreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // Resets paging and reloads from the first page for the current range. It does nothing
            // if either bound is missing.
            override fun onRefresh() {
                Debug.logVerbose("Mika打卡 歷史紀錄下拉刷新")
                queryOffset = 0
                hasMore = false
                // The spinner is stopped at once, since progress is shown through
                // showWaitingDialog during the query instead.
                binding?.refreshLayout?.isRefreshing = false
                var startMilli = startDate?.time
                var endMilli = endDate?.time
                if (startMilli == null || endMilli == null) {
                    return
                }
                binding?.recordList?.scrollToPosition(0)
                // clearItems also resets the adapter's last header date, so the first reloaded
                // record gets a header again.
                mAdapterClockInHistory.clearItems()
                queryClockInHistory(queryOffset, startMilli, endMilli)
            }
        })
        //滑動監聽, 觸發分頁查詢
        binding?.recordList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            // Loads the next page once the last loaded row is on screen.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val present = layoutManager?.getChildCount() ?: 0
                val total = layoutManager?.getItemCount() ?: 0
                val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: 0

                // Example: 8 rows visible from position 145, with 153 rows total (150 records plus
                // 3 day headers). 8 + 145 = 153 >= 153 triggers the load. The total counts header
                // rows too.
                if (present + firstVisible >= total) {
                    // The offset check holds whenever offsets grow by 150, so hasMore is what
                    // stops repeated or final-page requests.
                    if (firstVisible >= 0 && queryOffset % 150 == 0 && hasMore) {
                        // Cleared before the request so that further onScrolled calls during the
                        // same fling do not send the same offset again.
                        hasMore = false
                        val startMilli = startDate?.time
                        val endMilli = endDate?.time
                        if (startMilli != null && endMilli != null) {
                            queryClockInHistory(queryOffset, startMilli, endMilli)
                        }
                    }
                }
            }
        })
        //query
        val startMilli = startDate?.time
        // First load for the default range from initDateRange. initAdapter must have run first,
        // because the callback writes to the lateinit adapter.
        val endMilli = endDate?.time
        if (startMilli != null && endMilli != null) {
            queryClockInHistory(queryOffset, startMilli, endMilli)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        Debug.logVerbose("Mika打卡 歷史紀錄__onPause")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Debug.logVerbose("Mika打卡 歷史紀錄__onDestroyView")
    }

    ///////////////////////////////////////////////////////////////////////////
    // Method
    ///////////////////////////////////////////////////////////////////////////

    fun initDateRange() {

        //結束日期
        val calendarEnd: Calendar = Calendar.getInstance()
        // The end of the default range is the current day at 23:59:59 in the device's zone.
        // Milliseconds are left from the current time.
        calendarEnd.set(Calendar.HOUR_OF_DAY, 23)
        calendarEnd.set(Calendar.MINUTE, 59)
        calendarEnd.set(Calendar.SECOND, 59)
        // Date.toString prints the zone, and only a GMT+hh:mm form is picked up. Otherwise an
        // empty string is passed on.
        val timeZone = extractGmtOffset(calendarEnd.time.toString())
        endDate = toZonedDate(calendarEnd.time, timeZone)
        Debug.logVerbose("Mika打卡 歷史紀錄__初始化結束日期__input = ${calendarEnd.time}")
        Debug.logVerbose("Mika打卡 歷史紀錄__初始化結束日期__TimeZone = $timeZone")
        Debug.logVerbose("Mika打卡 歷史紀錄__初始化結束日期__結果 = $endDate")

        //開始日期
        val calendarStart: Calendar = Calendar.getInstance()
        calendarStart.add(Calendar.DAY_OF_MONTH, -7)
        // The start is seven days back at 23:49:59, not at midnight. So with today included the
        // default window covers just over seven days.
        calendarStart.set(Calendar.HOUR_OF_DAY, 23)
        calendarStart.set(Calendar.MINUTE, 49)
        calendarStart.set(Calendar.SECOND, 59)
        val timeZone2 = extractGmtOffset(calendarStart.time.toString())
        // Unlike the end date, the start date is passed the literal "GMT+0". toZonedDate's result
        // does not depend on that argument.
        startDate = toZonedDate(calendarStart.time, "GMT+0")
        Debug.logVerbose("Mika打卡 歷史紀錄__初始化開始日期__input = ${calendarStart.time}")
        Debug.logVerbose("Mika打卡 歷史紀錄__初始化開始日期__TimeZone = $timeZone2")
        Debug.logVerbose("Mika打卡 歷史紀錄__初始化開始日期 = ${startDate}")
    }

    //將公司的id,name轉為map
    fun initAdapter() {

        // Loads the stored company list and copies each entry's company and user names into the
        // two maps.
        if (SharedPreferencesDatabase.getInstance()
                .loadListClockInCompany() != null && SharedPreferencesDatabase.getInstance()
                .loadListClockInCompany().size > 0
        ) {
            for ((index, value) in SharedPreferencesDatabase.getInstance()
                .loadListClockInCompany().withIndex()) {
                companyNames[value.companyId] = value.companyName
                userNames[value.account] = value.userName
            }
            // Both branches build the same adapter with an empty list. The only difference is
            // whether the maps were filled first.
            mAdapterClockInHistory = AdapterClockInHistory(
                PKApplication.getInstance().context,
                ArrayList(),
                companyNames
            )
        } else {
            mAdapterClockInHistory = AdapterClockInHistory(
                PKApplication.getInstance().context,
                ArrayList(),
                companyNames
            )
        }
    }

    /**
     * Must run after initAdapter, because it reads the lateinit adapter.
     */
    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        binding?.recordList?.layoutManager = layoutManager
        binding?.recordList?.adapter = mAdapterClockInHistory
    }

    /**
     * Builds a range-picker dialog whose confirm button replaces startDate and endDate and
     * restarts the query from offset 0.
     */
    fun onDateSelectClick() {
        val context = getContext()
        if (context == null) {
            Debug.invalidPrecondition()
            return
        }
        // The dialog is kept in a field so the send and cancel listeners can dismiss it.
        dialog = Dialog(context, R.style.EndReservationDialog)
        dialog?.setContentView(R.layout.dialog_selected_date)

        // --- calendar dialog
        val dialog_Calendar =
            dialog?.findViewById<com.savvi.rangedatepicker.CalendarPickerView>(R.id.calendar_view)
        val calendarEnd: Calendar = Calendar.getInstance()
        // Selectable days run from six days ago at 00:00:00 to the end of tomorrow.
        calendarEnd.add(Calendar.DAY_OF_MONTH, 1)
        calendarEnd.set(Calendar.HOUR_OF_DAY, 23)
        calendarEnd.set(Calendar.MINUTE, 59)
        calendarEnd.set(Calendar.SECOND, 59)
        Debug.logVerbose("End ${calendarEnd.time}")
        val calendarStart: Calendar = Calendar.getInstance()
        calendarStart.add(Calendar.DAY_OF_MONTH, -6)
        calendarStart.set(Calendar.HOUR_OF_DAY, 0)
        calendarStart.set(Calendar.MINUTE, 0)
        calendarStart.set(Calendar.SECOND, 0)
        dialog_Calendar
            ?.init(
                calendarStart.time,
                calendarEnd.time,
                SimpleDateFormat("MMMM, yyyy", Locale.getDefault())
            )
            ?.inMode(CalendarPickerView.SelectionMode.RANGE)

        // --- send button
        val send = dialog?.findViewById<Button>(R.id.btn_send)
        send?.setOnClickListener({
            val currentDialog = dialog_Calendar
            val selectedDate = currentDialog?.getSelectedDates()

            // With an empty selection nothing happens and the dialog stays open.
            if (selectedDate?.size!! > 0) {
                // A single picked day becomes both bounds. Otherwise the first and last selected
                // dates are used, taken in list order.
                if (selectedDate?.size == 1) {
                    endDate = selectedDate[0]
                    startDate = endDate
                } else {
                    startDate = selectedDate[0]
                    endDate = selectedDate[selectedDate.size - 1]
                }

                // Moves the end bound to 23:59:59 of the picked day, so records from that whole
                // day are included. The start bound is kept as the picker returned it.
                val calendar_Disappearance = Calendar.getInstance()
                calendar_Disappearance.time = endDate!!
                calendar_Disappearance.set(Calendar.HOUR_OF_DAY, 23)
                calendar_Disappearance.set(Calendar.MINUTE, 59)
                calendar_Disappearance.set(Calendar.SECOND, 59)
                val timeZone = extractGmtOffset(calendar_Disappearance.time.toString())
                endDate = toZonedDate(calendar_Disappearance.time, timeZone)
                dialog?.dismiss()

                //query
                queryOffset = 0
                // Paging restarts for the new range, and the old rows are cleared only when both
                // bounds exist.
                hasMore = false
                val endMilli = endDate?.time
                val startMilli = startDate?.time
                if (startMilli != null && endMilli != null) {
                    mAdapterClockInHistory.clearItems()
                    queryClockInHistory(queryOffset, startMilli, endMilli)
                }
            }
        })

        // --- cancel button
        val cancel = dialog?.findViewById<Button>(R.id.btn_cancel)
        cancel?.setOnClickListener({
            dialog?.dismiss()
        })

        dialog?.show()
    }

    /**
     * Returns the same instant as inputDate with its milliseconds dropped. Setting the calendar
     * zone leaves calendar.time unchanged, and the formatter both prints and parses in the device
     * default zone.
     */
    fun toZonedDate(inputDate: Date, inputTimeZone: String): Date {
        try {
            val timeZone = TimeZone.getTimeZone(inputTimeZone)
            val sourceTimeZone = TimeZone.getTimeZone("GMT+0")
            val calendar = Calendar.getInstance()
            calendar.time = inputDate
            calendar.timeZone = timeZone

            val outputDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // If parsing fails the current time is returned instead.
            val time = outputDateFormat.parse(outputDateFormat.format(calendar.time))
            return (time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return Date()
        }
    }

    /**
     * Requests one page of up to 150 records starting at offset, with startTime and endTime in
     * epoch milliseconds. A waiting dialog is shown until the callback runs on the UI thread.
     */
    fun queryClockInHistory(offset: Int, startTime: Long, endTime: Long) {
        Debug.logVerbose("Mika打卡 歷史紀錄__startQueryClockInHistory()")
        showWaitingDialog(null)
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestQueryClockInHistory(
            150,
            offset,
            null,
            startTime,
            endTime,
            object : BackendRestCmdModel.IQueryClockInHistoryCallbackHandleInUIThread {
                override fun onFinished(event: BackendRestCmdModel.QueryClockInHistoryCallbackEvent) {
                    Debug.logVerbose("Mika打卡 歷史紀錄回傳")
                    dismissWaitingDialog(null)
                    // An empty first page shows countText. A null body, or an empty later page,
                    // matches no branch and leaves the list and flags as they are.
                    if (offset == 0 && event.response?.body()?.size == 0) {
                        binding?.countText?.visibility = View.VISIBLE
                        hasMore = false
                    } else if (event.response?.body()?.size == 150) {
                        // A full page means more may follow, so the offset moves on by 150 and the
                        // scroll listener is re-armed.
                        Debug.logVerbose("Mika打卡 歷史紀錄回傳 = ${event.response?.body()?.size}")
                        queryOffset += 150
                        hasMore = true
                        binding?.countText?.visibility = View.GONE
                        mAdapterClockInHistory.populateItems(event.response?.body() ?: ArrayList())
                    } else if (event.response?.body()?.size != null && event.response?.body()?.size != 0) {
                        // A short, non-empty page is treated as the last one, so further scrolling
                        // sends no request.
                        hasMore = false
                        binding?.countText?.visibility = View.GONE
                        mAdapterClockInHistory.populateItems(event.response?.body() ?: ArrayList())
                    }
                }
            })
    }

    fun extractGmtOffset(dateString: String): String {
        // Only matches a plus sign followed by two-digit hours and minutes, as in GMT+08:00. Names
        // such as CST or negative offsets are not matched.
        val pattern = Pattern.compile("GMT\\+\\d{2}:\\d{2}")
        val matcher = pattern.matcher(dateString)

        if (matcher.find()) {
            val gmtOffset = matcher.group()
            Debug.logVerbose("取得GMT內容字串 = ${gmtOffset}")
            return gmtOffset
        } else {
            println("Pattern not found in the input string.")
            return ""
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Adapter
    ///////////////////////////////////////////////////////////////////////////
    class AdapterClockInHistory(
        private val context: Context,
        companyList: ArrayList<ResponseClockInHistory>,
        mapClockInCompany: Map<String, String>,
    ) : RecyclerView.Adapter<AdapterClockInHistory.ViewHolder>() {

        /**
         * Holds header rows and record rows mixed in one list. Each row's viewType string decides
         * its layout.
         */
        private val items = ArrayList<ResponseClockInHistory>()
        /**
         * Date text of the last header added. It is kept across populateItems calls so a day that
         * spans two pages gets only one header.
         */
        private var lastDateTitle = ""
        private val companyNames = mapClockInCompany

        /**
         * Copies any initial records as they are, without adding headers. The fragment always
         * passes an empty list.
         */
        init {
            for ((index, history) in companyList.withIndex()) {
                items.add(history)
            }
        }

        /**
         * The string "0" marks a header row. Any other value is shown as a record.
         */
        override fun getItemViewType(position: Int): Int {
            return if (items[position].viewType.equals("0")) TYPE_HEADER else TYPE_CONTENT
        }

        /**
         * Both layouts use the same ViewHolder class. The viewType tells it which child views to
         * look up.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return if (viewType == TYPE_HEADER) {
                //header
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_clock_in_history_header, parent, false)
                ViewHolder(view, parent.context, viewType, companyNames)
            } else {
                //item
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_clock_in_history_content, parent, false)
                ViewHolder(view, parent.context, viewType, companyNames)
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        /**
         * Called before a fresh first-page load, so notifyDataSetChanged redraws an empty list.
         */
        fun clearItems() {
            lastDateTitle = ""
            items.clear()
            notifyDataSetChanged()
        }

        /**
         * Appends one page in the order the server returned it. A header row is inserted whenever
         * a record's day text differs from the previous one.
         */
        fun populateItems(historyList: List<ResponseClockInHistory>) {
            val dayFormat = SimpleDateFormat("yyyy / MM / dd", Locale.US)
            val hourFormat = SimpleDateFormat("HH:mm:ss")
            for ((index, history) in historyList.withIndex()) {
                // serverTime is divided by 1000 and passed as seconds to the formatting helper.
                val second = history.serverTime / 1000
                val dayText = TimeUtility.timeStampToDateByFormat(second, dayFormat, context)
                val hourText = TimeUtility.timeStampToDateByFormat(second, hourFormat, context)
                // Example: records on day A, A, then B produce header A, A, A, header B, B, which
                // is five rows. If the days are not grouped, a day's header appears again.
                if (lastDateTitle != dayText) {
                    lastDateTitle = dayText
                    // The header is a copy of the record, so changing viewType on it does not
                    // affect the record row added below.
                    val firstHistory = ResponseClockInHistory(history)
                    firstHistory.viewType = "0"
                    firstHistory.titleDate = dayText
                    firstHistory.contentTime = hourText
                    items.add(firstHistory)
                }

                // Set on the server's object itself, which the adapter then keeps in its list.
                history.viewType = "1"
                history.contentTime = hourText
                items.add(history)
            }
            notifyDataSetChanged()
        }

        /**
         * Looks up only the child views of its own layout. The others stay null, and bind skips
         * them through ?. calls.
         */
        class ViewHolder(
            itemView: View,
            private val context: Context,
            viewType: Int,
            private val mapClockInCompany: Map<String, String>,
        ) : RecyclerView.ViewHolder(itemView) {

            private var dateTitleView: TextView? = null
            private var deviceNameView: TextView? = null
            private var deviceLabelView: TextView? = null
            private var contentTimeView: TextView? = null
            private var deviceIconView: ImageView? = null

            init {
                if (viewType == TYPE_HEADER) {
                    //header
                    dateTitleView = itemView.findViewById(R.id.tv_record_item_date)
                } else {
                    //item
                    deviceNameView = itemView.findViewById(R.id.tv_device_name)//企業名稱
                    deviceLabelView = itemView.findViewById(R.id.tv_device_label)//裝置名稱
                    contentTimeView = itemView.findViewById(R.id.tv_record_item_content_time)
                    deviceIconView = itemView.findViewById(R.id.iv_device_symbol)
                }
            }

            /**
             * Must get a row whose viewType matches the layout this holder was made for. Otherwise
             * the ?. writes all hit null views and the row stays blank.
             */
            fun bind(headerItem: ResponseClockInHistory) {
                if (headerItem.viewType.equals("0")) {
                    dateTitleView?.text = headerItem.titleDate
                } else {
                    // A company id that is not in the map gives null, which leaves the name text
                    // empty.
                    deviceNameView?.text = mapClockInCompany.get(headerItem.companyId)
                    contentTimeView?.text = headerItem.contentTime
                    // A non-empty deviceId shows the scan icon, and a null or empty one shows the
                    // clock icon.
                    deviceLabelView?.text= headerItem.deviceName+" "+context.getString(R.string.clock_in_history_no_device_label)
                    //依照是否有deviceId輸出不同的icon
                    if(headerItem.deviceId!=null && headerItem.deviceId!=""){
                        //設備icon
                        deviceIconView?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_qrcode_scan))
                    }else{
                        //卡片icon
                        deviceIconView?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_clock_green))
                    }
                }
            }
        }
        companion object {

            /**
             * Item views
             */
            private const val TYPE_HEADER = 0
            /**
             * These values are returned by getItemViewType and compared in onCreateViewHolder and
             * the ViewHolder init.
             */
            private const val TYPE_CONTENT = 1
        }
    }
}
