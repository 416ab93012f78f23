/*
 * Shows the user's bound companies in a RecyclerView, followed by one extra "add" row that is
 * always last. The constructor copies the company list into `itemList`. Each row's `viewType` (1
 * for a company, 2 for the add row) drives both `getItemViewType` and `bind`. Tapping a row's icon
 * either posts a fragment switch to the QR scan screen or opens a confirmation dialog whose
 * disconnect button posts `EventClockInDisconnectCompany` over EventBus. The adapter does not drop
 * the row itself; the row stays until `removeCompany` is called, which also posts
 * `EventClockInDisable` once only the add row is left.
 */
package tw.evvedor.punchcard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.EventBus

import tw.selvitro.model.backend.ResponseQueryKaitronCompanyList
import tw.evvedor.DialogMessage
import tw.evvedor.R
import tw.evvedor.Utility.ButtonEffectUtility
import tw.evvedor.events.CurrentFragmentSwitchEvent
import tw.lanmeto.log.Debug

/**
 * `companyList` is read only in `init`, where each entry becomes a new `ItemClockInInfo`, so later
 * changes to the caller's list do not reach this adapter.
 */
class AdapterClockInInfo(
    private val context: Context,
    companyList: ArrayList<ResponseQueryKaitronCompanyList>,
    private val fragmentManager: FragmentManager,
) : RecyclerView.Adapter<AdapterClockInInfo.ViewHolder>() {

    /**
     * Holds the company rows in the order given, then the single add row, so an empty
     * `companyList` still gives a count of 1.
     */
    private val itemList = ArrayList<ItemClockInInfo>()

    class ViewHolder(itemView: View, private val context: Context) : RecyclerView.ViewHolder(itemView) {
        // View
        private val titleView: TextView = itemView.findViewById(R.id.chatHeaderTitle)
        private val detailView: TextView = itemView.findViewById(R.id.chatHeaderDetail)
        val iconView: ImageView = itemView.findViewById(R.id.chatHeaderIcon)

        // Type 1 rows show the company and a "userId - userName" line with a remove icon. Any
        // other type shows the new-connect prompt, hides the detail line and uses an add icon.
        // Both get the same button effect on the icon.
        fun bind(headerItem: ItemClockInInfo) {
            if (headerItem.viewType == 1) {
                titleView.text = headerItem.company
                detailView.text = headerItem.userId + " - " + headerItem.userName
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_remove))
            } else {
                titleView.text = context.getString(R.string.chat_empty_new_connect)
                detailView.visibility = View.GONE
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_new))
            }
            ButtonEffectUtility.applyButtonEffect(iconView)
        }
    }


    /**
     * Both view types inflate the same layout and build the same holder; the rows differ only in
     * what `bind` puts into them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Create a new view, which defines the UI of the list item
        val inflater = LayoutInflater.from(context)
        return if (viewType == 1) {
            // 已綁定公司項目
            val view = inflater.inflate(
                R.layout.adapter_clock_in_company_info_item,
                parent,
                false
            )
            ViewHolder(view, context)
        } else {
            // 最後的新增綁定項目
            val view = inflater.inflate(
                R.layout.adapter_clock_in_company_info_item,
                parent,
                false
            )
            ViewHolder(view, context)
        }
    }

    /**
     * 移除公司
     */
    fun removeCompany(companyId: String) {
        // 找到並移除與 companyId 匹配的項目
        val iterator = itemList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.companyId == companyId) {
                iterator.remove() // 安全地移除
                itemList.remove(item)
                break // 不需要继续检查其他项目
            }
        }

        // 如果清單只剩下空白的提示公司
        if (itemList.size <= 1) {
           EventBus.getDefault().post(EventClockInDisable())
        }

        // 通知 RecyclerView 数据已经改变
        notifyDataSetChanged()
    }

    /**
     * Posted with `EventBus` by this adapter; the disconnect event carries the id of the company
     * chosen in the dialog.
     */
    class EventClockInDisable()
    class EventClockInDisconnectCompany(val companyId: String)

    /**
     * Only the icon is clickable, and each rebind replaces the listener with one holding the new
     * position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.bind(item)

        // 設置點擊監聽器
        holder.iconView.setOnClickListener {
            onItemClick(position, it)
        }
    }

    /**
     * 加號、連線公司 按鍵事件
     */
    private fun onItemClick(position: Int, view: View) {
        Debug.logVerbose("打卡__帳戶設定__準備刪除綁定公司 = " + itemList[position]?.companyId)
        // 最後的新增綁定項目
        if (itemList[position].viewType == 2) {
            Debug.logVerbose("Tobin打卡 進入QRCode綁定頁面 ")
            EventBus.getDefault().post(CurrentFragmentSwitchEvent(FragmentClockInQRCodeScan()))
        } else {
            Debug.logVerbose("Tobin打卡 刪除綁定公司 = " + itemList[position]?.companyId)
            showDisconnectDialog(itemList[position].companyId)
        }

    }
    /**
     * 顯示斷開連接對話框
     */
    fun showDisconnectDialog(companyId: String) {
        val dialog = DialogMessage.create()
        dialog.setTitleText(context.getString(R.string.chat_dialog_is_disconnect_chat))
            .setPositiveButton(
                context.getString(R.string.mention_dialog_button_cancel), { view -> onCancelClick(dialog, view) })
            .setNegativeButton(
                context.getString(R.string.chat_empty_disconnect),
                { view -> onDisconnectClick(companyId, dialog, view) })
            .showDialog(fragmentManager)
    }

    /**
     * 斷開連接對話框中的取消按鈕點擊回調
     */
    private fun onCancelClick(dialog: DialogMessage, view: View) {
        dialog.dismiss()
    }

    /**
     * 删除公司
     */
    private fun onDisconnectClick(companyId: String, dialog: DialogMessage, view: View) {
        Debug.logVerbose("Tobin打卡 開始刪除綁定公司 = " + companyId)
        EventBus.getDefault().post(EventClockInDisconnectCompany(companyId))
        dialog.dismiss()
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        return itemList[position].viewType
    }

    /**
     * The trailing add row has blank text fields and type 2, which is what `onItemClick` and
     * `bind` test for.
     */
    init {
        // 添加項目到 itemList
        for (userinfo in companyList.withIndex()) {
            itemList.add(
                ItemClockInInfo(
                    userinfo.value.companyName,
                    userinfo.value.userName,
                    userinfo.value.account,
                    1,
                    userinfo.value.companyId
                )
            )
        }
        // 放置空白提示公司
        itemList.add(
            ItemClockInInfo(
                "",
                "",
                "",
                2,
                ""
            )
        )
    }
}
