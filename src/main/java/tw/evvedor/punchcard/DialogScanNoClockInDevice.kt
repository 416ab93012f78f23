/*
 * Dialog shown when a scan finds no clock-in device, with a mode flag kept in the fragment
 * arguments. The retry button always posts `EventRetry` and closes the dialog. The secondary
 * button depends on the flag: without remote status it becomes a cancel button that only closes
 * the dialog. With remote status it posts `EventRemoteClockIn` and leaves the dialog open.
 */
package tw.evvedor.punchcard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import org.greenrobot.eventbus.EventBus

import tw.evvedor.DialogMessage
import tw.evvedor.R
import tw.evvedor.databinding.DialogScanNoDeviceBinding

class DialogScanNoClockInDevice(hasRemoteStatus: Boolean = false) : DialogMessage() {
    // Kept in the arguments, so that the dialog the system builds again after a rotation keeps its mode.
    init {
        arguments = Bundle().apply { putBoolean("HasRemoteStatus", hasRemoteStatus) }
    }
    private val hasRemoteStatus get() = requireArguments().getBoolean("HasRemoteStatus")

    /**
     * Marker events with no data, posted over `EventBus` for whatever screen subscribes to them.
     */
    class EventRetry()
    class EventRemoteClockIn()

    private var binding: DialogScanNoDeviceBinding? = null
    private var context: Context? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogScanNoDeviceBinding.inflate(inflater, container, false)
        context = inflater.context
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 設置 "secondaryButton" 的文字與點擊事件
        if (!hasRemoteStatus){
            binding?.secondaryButton?.text = context?.getString(R.string.mention_dialog_button_cancel)
            binding?.secondaryButton?.setOnClickListener {
                // 關閉對話框
                dismiss()
            }
        }
        else{
            // Does not dismiss, so the dialog stays on screen after the remote clock-in request is
            // posted.
            binding?.secondaryButton?.setOnClickListener {
                // 發送遠端打卡事件
                EventBus.getDefault().post(EventRemoteClockIn())
            }
        }

        // 設置 "retryButton" 的點擊事件
        binding?.retryButton?.setOnClickListener {
            // 發送重試事件
            EventBus.getDefault().post(EventRetry())
            // 關閉對話框
            dismiss()
        }
    }
}
