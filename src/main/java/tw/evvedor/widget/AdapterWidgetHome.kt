/*
 * Lists widget items as ListView rows, each with an icon, a name and an on/off switch. The
 * constructor copies the given list, and getView binds one item to a reused or newly inflated row
 * through a ViewHolder kept in the view's tag. Flipping a switch changes the stored item's enable
 * state and posts FragmentWidgetHome.EventWidgetStatusChange with that item, for whichever
 * EventBus subscriber is registered.
 */
package tw.evvedor.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.kyleduo.switchbutton.SwitchButton
import tw.evvedor.R
import org.greenrobot.eventbus.EventBus
import tw.selvitro.model.WidgetItem

class AdapterWidgetHome(activity: FragmentActivity?, deviceList: ArrayList<WidgetItem>?,is1MonthPurchase:Boolean,is1YearPurchase:Boolean) : BaseAdapter() {

    private var inflater : LayoutInflater
    private var devices : ArrayList<WidgetItem> = ArrayList()
    private var is1MonthPurchase = is1MonthPurchase
    private var is1YearPurchase = is1YearPurchase

    init {
        inflater = LayoutInflater.from(activity)
        devices = ArrayList()
        // The !! throws when the list passed in is null. The items are copied into a new list, so
        // later changes to the caller's list do not show here.
        for(one in deviceList!!){
            devices.add(one)
        }
    }

    /**
     * Changes the WidgetItem object in this adapter's list, then posts the same object so the
     * receiver sees the new state.
     */
    private fun onEnableChanged(position: Int, buttonView: CompoundButton, isChecked: Boolean) {
        devices[position].setIsEnable(isChecked)
        EventBus.getDefault().post(FragmentWidgetHome.EventWidgetStatusChange(devices[position]))
    }

    override fun getCount(): Int {
        return devices.size
    }

    override fun getItem(position: Int): Any {
        return devices[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    internal class ViewHolder {
        var iconView: ImageView? = null
        var nameView: TextView? = null
        var switchView: SwitchButton? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_device_item, parent, false)
            holder = ViewHolder()
            holder.iconView = convertView?.findViewById(R.id.icon)
            holder.nameView = convertView?.findViewById(R.id.tv_device_name)
            holder.switchView = convertView?.findViewById(R.id.switch_button)
            convertView?.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        // The old listener is removed before setting isChecked. Otherwise, on a reused row,
        // setting isChecked would trigger the listener from that row's earlier binding and change
        // the wrong item.
        holder.switchView?.setOnCheckedChangeListener(null)
        holder.switchView?.isChecked = devices[position].isEnable()
        // The lambda captures the current position, so every bind replaces it with a listener for
        // the item now shown.
        holder.switchView?.setOnCheckedChangeListener { buttonView, isChecked -> onEnableChanged(position, buttonView, isChecked) }
        holder.nameView?.text = devices[position].getDeviceName()

        val uuidType = devices[position].getUUIDType()
        val deviceType = devices[position].getDeviceType()
        val positionId = devices[position].getSubTitle()
        val productType = devices[position].getProductType()

        // WidgetHelper picks the icon resource from the item's UUID type, device type, subtitle
        // and product type.
        holder.iconView?.setImageResource(WidgetHelper.getDeviceTypeIconRes(uuidType, deviceType, positionId, productType))

        return convertView
    }

}
