/*
 * Dialog that confirms a successful clock-in, showing its time, date, weekday and place. The
 * layout is chosen by `DialogType`. Constructor values are stored in the fragment arguments and
 * read back through getters, so they are used only after `onCreateView` has stored the binding and
 * context. `onViewCreated` fills the views and sets two click actions. A status image, shown only
 * when `isNeedSyncNTP` is true, opens a nested reminder dialog, and the action button closes this
 * dialog.
 */
package tw.evvedor.punchcard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat

import tw.evvedor.DialogMessage
import tw.evvedor.R
import tw.evvedor.Utility.TimeUtility
import tw.evvedor.databinding.DialogClockInSuccessBinding

class DialogClockInSuccess(
    dialogType: DialogType = DialogType.TYPE_BLUETOOTH,
    timeStamp: Long = 0,
    place : String = "",
    isNeedSyncNTP : Boolean = false
) :
    DialogMessage() {
    /**
     * `TYPE_BLUETOOTH` shows the place note. `TYPE_REMOTE` replaces the date text with the
     * remote-success string, swaps in a cloud icon and hides the note.
     */
    enum class DialogType {
        TYPE_BLUETOOTH,
        TYPE_REMOTE
    }
    private var binding: DialogClockInSuccessBinding? = null
    private var context: Context? = null
    init {
        setTitleText("")
        // Kept in the arguments, so that the dialog the system builds again after a rotation shows the same clock-in.
        arguments = Bundle().apply {
            putSerializable("DialogType", dialogType)
            putLong("TimeStamp", timeStamp)
            putString("Place", place)
            putBoolean("IsNeedSyncNTP", isNeedSyncNTP)
        }
    }
    /**
     * Each getter reads the arguments again on every access; `requireArguments` throws if the
     * arguments are missing, and `init` always sets them.
     */
    private val dialogType get() = requireArguments().getSerializable("DialogType") as DialogType
    private val timeStamp get() = requireArguments().getLong("TimeStamp")
    private val place get() = requireArguments().getString("Place")
    private val isNeedSyncNTP get() = requireArguments().getBoolean("IsNeedSyncNTP")

    class EventSyncNTPServer()
    class EventConfirmSuccess()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogClockInSuccessBinding.inflate(inflater, container, false)
        // Kept so that later string and drawable lookups have a context; its uses are null-safe in
        // case the view was never created.
        context = inflater.context
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 根據對話框類型更新顯示
        when (dialogType) {
            DialogType.TYPE_BLUETOOTH -> {
                binding?.noteText?.visibility = View.VISIBLE
                binding?.noteText?.text = "$place"
            }

            DialogType.TYPE_REMOTE -> {
                binding?.dateText?.text = context?.getString(R.string.clockin_remote_success)
                binding?.noteText?.visibility = View.GONE
                binding?.iconImage?.setImageDrawable(context?.let {
                    ContextCompat.getDrawable(
                        it, R.drawable.ic_clock_in_cloud)
                })
            }

            else -> {
            }
        }
        // Only ever switches the image on; when the flag is false, the image keeps the visibility
        // the layout gives it.
        if (isNeedSyncNTP){
            binding?.statusImage?.visibility = View.VISIBLE
        }
        // 設置監聽器與初始化UI
        binding?.messageText?.text =
            TimeUtility.formatEpochSeconds(timeStamp, SimpleDateFormat("yyy/MM/dd"), context)
        binding?.timeText?.text = TimeUtility.getWeekdayFromEpoch(timeStamp, context)
        binding?.titleText?.text =
            TimeUtility.formatEpochSeconds(timeStamp, SimpleDateFormat("HH:mm:ss"), context)
        // Runs for both types, so in the remote case the place is still written into the hidden
        // note.
        binding?.noteText?.text = "${place}"
        binding?.statusImage?.setOnClickListener { view ->
            showConfirmDialog(view)
        }
        binding?.actionButton?.setOnClickListener { view ->
            onCloseClick(view)
        }
    }
    /**
     * 顯示確認對話框
     */
    private fun showConfirmDialog(view: View) {
        // Builds a fresh `DialogMessage` shown through `childFragmentManager`, so the reminder
        // belongs to this dialog rather than to the hosting screen.
        val reminderDialog = create()
        reminderDialog.setTitleText(getString(R.string.clockin_dialog_confirm_ntp_title))
            .setMessage(getString(R.string.clockin_dialog_confirm_ntp_content))
            .setPositiveButton(getString(R.string.settings_dialog_button_enter)) { view1 ->
                onDialogConfirmClick(reminderDialog, view1)
            }
        reminderDialog.showDialog(childFragmentManager)
    }

    /**
     * 確認對話框中的確定按鈕點擊回調
     */
    private fun onDialogConfirmClick(dialog: DialogMessage, view: View) {
        dialog.dismiss()
    }
    /**
     * 關閉按鍵點擊事件
     */
    private fun onCloseClick(view: View) {
        dismiss()
    }

}
