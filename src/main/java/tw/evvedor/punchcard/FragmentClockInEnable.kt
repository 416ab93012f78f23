/*
 * Screen for turning on clock-in, with a single start button. Tapping it posts a
 * `CurrentFragmentSwitchEvent` carrying a new `FragmentClockInQRCodeScan`, and the actual fragment
 * change is left to the event's subscriber. The class is `open`, and the binding is kept from
 * `onCreateView` for use in `onViewCreated`.
 */
package tw.evvedor.punchcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import org.greenrobot.eventbus.EventBus

import tw.evvedor.FragmentBasic
import tw.evvedor.databinding.FragmentEnableClockinBinding
import tw.evvedor.events.CurrentFragmentSwitchEvent
import tw.lanmeto.log.Debug

open class FragmentClockInEnable : FragmentBasic() {
    private var binding: FragmentEnableClockinBinding? = null

    open override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEnableClockinBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Only logs the call, then returns the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Debug.logVerbose("Tobin打卡__免費開通頁面__onOptionsItemSelected")
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.button?.setOnClickListener { view1 ->
            onStartClick(
                view1
            )
        }
    }
    /**
     * Each tap builds a new scan fragment rather than reusing one.
     */
    private fun onStartClick(view: View) {
        Debug.logVerbose("Tobin打卡__免費開通頁面__免費開通按鈕")
        EventBus.getDefault().post(CurrentFragmentSwitchEvent(FragmentClockInQRCodeScan()))
    }
}
