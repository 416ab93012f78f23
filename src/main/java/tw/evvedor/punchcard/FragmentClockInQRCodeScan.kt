/*
 * Binds the user to a clock-in service from a QR code. The code comes either from the live camera
 * feed or from an image picked from the gallery. Its text goes to the backend, and the reply shows
 * either an error dialog that closes itself or a confirm dialog whose button switches fragments
 * through EventBus. The resultHandled flag is shared between the camera callback and the response
 * handler, so one scan is processed at a time. CaptureManager follows the fragment's resume, pause
 * and destroy callbacks, and EventBus is registered in onStart and unregistered in onDestroy.
 */
package tw.evvedor.punchcard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.camera.CameraSettings
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tw.selvitro.model.http.BackendRestCmdModel
import tw.evvedor.DialogMessage
import tw.evvedor.FragmentAccountManage
import tw.evvedor.FragmentAccountSetting
import tw.evvedor.FragmentBasic
import tw.evvedor.FragmentManagerDevices
import tw.evvedor.R
import tw.evvedor.Utility.ButtonEffectUtility
import tw.evvedor.Utility.QRCodeUtility
import tw.evvedor.ViewModel.FileViewModel
import tw.evvedor.databinding.FragmentQrcodeScanBinding
import tw.evvedor.events.CurrentFragmentSwitchEvent
import tw.evvedor.model.wrapper.SharedPreferencesDatabase
import tw.lanmeto.log.Debug
import java.io.IOException

class FragmentClockInQRCodeScan : FragmentBasic() {

    /**
     * Set in onCreateView; every later access uses safe calls, so the code does nothing while this
     * is null.
     */
    private var binding: FragmentQrcodeScanBinding? = null

    private var barcodeView: DecoratedBarcodeView? = null
    /**
     * Created in onViewCreated; onResume, onPause and onDestroy forward to it only once it exists.
     */
    private var captureManager: CaptureManager? = null
    /**
     * Becomes true on the first camera result, and later results are ignored until it is cleared.
     * It is cleared at once when the request fails, or 2000 ms after a 200/201 response. The
     * gallery path neither reads nor sets it.
     */
    private var resultHandled = false
    private var fileViewModel: FileViewModel? = null
    /**
     * Matched in onActivityResult to pick out the gallery result.
     */
    private val pickImageRequestCode = 1
    private val permissionRequestCode = 3
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Counts only entries stored as exactly false. A missing key gives null, and null == false is
     * false. For example, a map holding only "1" -> true returns false, so the guide counts as
     * complete.
     */
    private fun isGuideIncomplete(): Boolean {
        return SharedPreferencesDatabase.getInstance().mapClockInGuideStatus["1"] == false || SharedPreferencesDatabase.getInstance().mapClockInGuideStatus["2"] == false
    }

    /**
     * Returns true when permission is already granted. Otherwise it requests the permission (only
     * while attached to an activity) and returns false; the answer arrives later in
     * onRequestPermissionsResult.
     */
    private fun checkStoragePermission(): Boolean {
        if (this.activity == null || ContextCompat.checkSelfPermission(this.activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (this.activity != null) requestPermissions(storagePermissions, permissionRequestCode)
            return false
        }
        return true
    }

    private fun openImagePicker() {
        // The chosen image returns through onActivityResult under pickImageRequestCode.
        val pickPhotoIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(pickPhotoIntent, pickImageRequestCode)
    }

    private fun showBindConfirmDialog(companyName: String, userName: String) {
        // Three string resources around the company and user names, giving three lines of text.
        val content = "${getString(2131886405)}${companyName}\n${getString(2131886407)}${userName}\n${getString(2131886406)}"
        val dialogMessage = DialogMessage()
        dialogMessage.setTitleText(getString(2131886408))
        dialogMessage.setMessage(content)
        dialogMessage.setShowCancelIcon(false)
        dialogMessage.setCancelable(false)
        // The dialog has no cancel icon and cannot be cancelled, so this button is the only way
        // out, and it leads on to onConfirmSuccessClick.
        dialogMessage.setPositiveButton("確認") { onConfirmSuccessClick(it) }
        dialogMessage.showDialog(childFragmentManager)
    }

    private fun showBindError(errorCode: String) {
        // "-2001", "-2002" and "-2003" share one message, "-1" has its own, and any other code
        // gives an empty message.
        val message = when (errorCode) {
            "-1" -> getString(2131887374)
            "-2001" -> getString(2131887327)
            "-2002" -> getString(2131887327)
            "-2003" -> getString(2131887327)
            else -> ""
        }

        val dialogMessage = DialogMessage.create()
        dialogMessage.setMessage(message)
        dialogMessage.showDialog(childFragmentManager)
        // Closes the dialog after 2000 ms; dismissDialogSafely absorbs the failure if it can no
        // longer be dismissed by then.
        Handler().postDelayed({ dismissDialogSafely(dialogMessage) }, 2000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or a missing URI is ignored without any dialog.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val selectedImageUri = data.data
            try {
                // A null bitmap returns silently; an IOException is only printed in the catch
                // below, so the user sees nothing.
                val selectedImage = MediaStore.Images.Media.getBitmap(this.context?.contentResolver, selectedImageUri) ?: return
                val result = QRCodeUtility.decodeQRCode(selectedImage)
                // A decoded barcode in any format other than QR gets the same "-1" error as an
                // image with no code.
                if (result != null && result.barcodeFormat == BarcodeFormat.QR_CODE) {
                    // startConnectClockInQRcode dismisses this waiting dialog in each of its
                    // response branches.
                    showWaitingDialog(null)
                    val qrCodeContent = result.text
                    startConnectClockInQRcode(qrCodeContent)
                } else {
                    showBindError("-1")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Debug.logVerbose("Mori打卡__QRCode綁定__onCreateView")
        val binding = FragmentQrcodeScanBinding.inflate(inflater, container, false)
        this.binding = binding
        // The ViewModel is scoped to this fragment, so it lasts as long as the fragment does.
        fileViewModel = ViewModelProviders.of(this).get(FileViewModel::class.java)
        barcodeView = binding.root.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager?.onDestroy()
        // The isRegistered check keeps unregister from running when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DialogClockInSuccess.EventSyncNTPServer) {
        Debug.logVerbose("Mori打卡 收到同步NTP時間事件")
        // Shows a remote-type success dialog with fixed arguments each time the sync event
        // arrives.
        DialogClockInSuccess(DialogClockInSuccess.DialogType.TYPE_REMOTE, 1706169302, "4F辦公室", true).showDialog(childFragmentManager)
    }

    override fun onPause() {
        super.onPause()
        captureManager?.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant result is only logged; nothing here reacts to it.
        Debug.logVerbose("Mori打卡 權限結果 = ${Gson().toJson(grantResults)}")
    }

    override fun onResume() {
        super.onResume()
        captureManager?.onResume()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, but unregistering happens only in
        // onDestroy, so this check prevents a double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.hiddenView?.visibility = View.GONE
        binding?.titleText?.text = getString(2131886421)
        binding?.invisibleView?.visibility = View.INVISIBLE
        binding?.galleryButton?.visibility = View.VISIBLE
        ButtonEffectUtility.setButtonEffect(binding?.galleryButton)
        // Camera settings go on the view before CaptureManager is set up, so the back camera is
        // the one it opens.
        val settings = CameraSettings()
        settings.setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
        barcodeView?.getBarcodeView()?.cameraSettings = settings

        captureManager = CaptureManager(activity, barcodeView)
        // This intent is never launched; it only carries the QR-only scan mode into
        // initializeFromIntent.
        val intent = Intent("com.google.zxing.client.android.SCAN")
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE")
        captureManager?.initializeFromIntent(intent, savedInstanceState)
        captureManager?.decode()

        barcodeView?.cameraSettings?.setFocusMode(CameraSettings.FocusMode.AUTO)
        // Continuous decoding fires barcodeResult again and again while the code stays in view,
        // which is why resultHandled guards it.
        barcodeView?.decodeContinuous(object : BarcodeCallback {
            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {

            }

            override fun barcodeResult(result: BarcodeResult) {
                Debug.logVerbose("Mori打卡__綁定QRcode__掃描結果 = $result")
                if (resultHandled) return
                resultHandled = true
                showWaitingDialog(null)
                startConnectClockInQRcode(result.toString())
            }
        })

        binding?.cancelButton?.setOnClickListener { onCancelBindClick(it) }
        binding?.galleryButton?.setOnClickListener { onOpenGalleryClick(it) }
    }

    /**
     * The callback handles three outcomes: a transport error, a non-200/201 status, or a body with
     * an error_code. The first two clear resultHandled at once so that scanning can retry.
     */
    private fun startConnectClockInQRcode(qrCodeContent: String) {
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestConnectKaitronQRcode(qrCodeContent, object : BackendRestCmdModel.IConnectKaitronQRcodeCallbackHandleInUIThread {
            override fun onFinished(event: BackendRestCmdModel.ConnectKaitronQRcodeCallbackEvent) {
                Debug.logVerbose("Mori打卡__綁定QRcode Response")
                if (event.errorResponseBody != null) { // web service error
                    dismissWaitingDialog(null)
                    resultHandled = false
                    return
                }
                // For example, a 500 reply or a null response ends here quietly, with no error
                // dialog.
                if (event.response == null || (event.response?.code() != 200 && event.response?.code() != 201)) { // web service error
                    dismissWaitingDialog(null)
                    resultHandled = false
                    return
                }
                // Every status other than 200 and 201 is handled by the failure branches above.
                if (event.response?.code() == 200 || event.response?.code() == 201) {
                    dismissWaitingDialog(null)
                    if (event.response?.body()?.error_code != "-1") {// Any error code other than "-1" means the binding failed.
                        // A body with no error_code also lands here and is shown with the "-1"
                        // message.
                        showBindError(event.response?.body()?.error_code ?: "-1")
                    } else {
                        Debug.logVerbose("Mori打卡__綁定QRcode成功")
                        // Clock-in is stored as enabled as soon as the binding succeeds, before
                        // the user presses the confirm button.
                        SharedPreferencesDatabase.getInstance().saveIsEnableClockIn(true)
                        showBindConfirmDialog(
                            event.response?.body()?.companyName ?: "",
                            event.response?.body()?.account ?: ""
                        )
                    }
                }
                // Reached only after a 200/201 reply. Camera results stay ignored for 2000 ms
                // while the dialog appears.
                Handler().postDelayed({ resultHandled = false }, 2000)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DialogClockInSuccess.EventConfirmSuccess) {
        // Only logs; this event causes no other action here.
        Debug.logVerbose("Mori打卡 收到完成打卡按鈕點擊事件")
    }

    private fun onCancelBindClick(view: View) {
        Debug.logVerbose("Mori打卡__QRCode綁定__取消綁定")
        goBack()
    }

    private fun onOpenGalleryClick(view: View) {
        Debug.logVerbose("Mori打卡__QRCode綁定__開啟圖庫")
        if (checkStoragePermission()) {
            openImagePicker()
        } else {
            openImagePicker()
        }
    }

    private fun onConfirmSuccessClick(view: View) {
        Debug.logVerbose("Mori打卡__QRCode綁定__綁定成功進入帳號管理頁")
        // An incomplete guide switches to account management. Otherwise two switch events are
        // posted in order: devices with true, then account settings with false.
        if (isGuideIncomplete()) {
            EventBus.getDefault().post(CurrentFragmentSwitchEvent(FragmentAccountManage.newInstance(), true))
        } else {
            EventBus.getDefault().post(CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance(), true))
            EventBus.getDefault().post(CurrentFragmentSwitchEvent(FragmentAccountSetting.newInstance(), false))
        }
    }

    /**
     * dismissDialog
     */
    private fun dismissDialogSafely(dialog: DialogMessage) {
        // IllegalStateException from dismiss is logged instead of crashing the delayed Handler
        // callback.
        try {
            dialog.dismiss()
        } catch (e: IllegalStateException) {
            Debug.logError(e.toString())
        }
    }
}
