/*
 * Scans a one-dimensional barcode with the back camera and returns the text through a sticky
 * GetBarCodeResultEvent, then goes back. Because the event is sticky, a subscriber that registers
 * after the back navigation still receives it. CaptureManager gets the fragment's resume, pause
 * and destroy calls, and barcodeHandled lets only the first decoded result per created view
 * through. onViewCreated wires the back button and fetches the activity-scoped Bluetooth view
 * model.
 */
package tw.evvedor;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.lanmeto.log.Debug;

public class FragmentBarcodeScanPage extends FragmentBluetoothDevSetup {

    public DecoratedBarcodeView decode_view;
    public CaptureManager captureManager;
    public Bundle savedState;
    public BarcodeView barcodeView;
    public Button back_button;
    public TextView hint_text;
    public ImageView hint_image;
    /**
     * Reset in every onCreateView. Continuous decoding keeps reporting results, and this flag
     * drops all but the first.
     */
    private boolean barcodeHandled;

    public static FragmentBarcodeScanPage newInstance() {
        return new FragmentBarcodeScanPage();
    }

    /**
     * Sticky result event. The constructor logs before storing the decoded text.
     */
    public static class GetBarCodeResultEvent {
        public String barCode;

        public GetBarCodeResultEvent(String barCode){
            Debug.logVerbose("發出BarCode掃描結果Event");
            this.barCode = barCode;
        }
        public String getBarCode() {
            return barCode;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_barcodescan, container, false);

        savedState = savedInstanceState;
        barcodeHandled = false;

        decode_view = (DecoratedBarcodeView) view.findViewById(R.id.barcode);
        barcodeView = (BarcodeView) view.findViewById(R.id.zxing_barcode_surface);
        hint_text = (TextView) view.findViewById(R.id.barcode_scan_hint_text);
        hint_text.setText(getString(R.string.Barcode_scan_hint_text_1));
        hint_image = (ImageView) view.findViewById(R.id.barcode_scan_hint_img);
        hint_image.setImageResource(R.drawable.scan_barcode_hint_2);

        // Set camera facing and focus mode

        CameraSettings cameraSettings = new CameraSettings();
        // The camera settings are set on the barcode view before CaptureManager is created, so
        // decoding starts with the back camera.
        cameraSettings.setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);

        decode_view.getBarcodeView().setCameraSettings(cameraSettings);
        captureManager = new CaptureManager(getActivity(), decode_view);
        // This intent is never launched. It only carries the one-dimensional scan mode into
        // initializeFromIntent, together with any saved state.
        Intent intent = new Intent(Intents.Scan.ACTION);
        intent.putExtra(Intents.Scan.MODE, Intents.Scan.ONE_D_MODE);

        captureManager.initializeFromIntent(intent, savedState);
        captureManager.decode();

        CameraSettings conf = decode_view.getCameraSettings();
        // Changes the focus mode on the settings object held by the view, after decoding has
        // started.
        conf.setFocusMode(CameraSettings.FocusMode.AUTO);

        decode_view.decodeContinuous(new BarcodeCallback() {
            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }

            @Override
            public void barcodeResult(BarcodeResult barcodeResult) {
                FragmentActivity activity = getActivity();
                if (barcodeHandled || activity == null) {
                    return;
                }
                barcodeHandled = true;
                Debug.logVerbose("BarCode掃描結果 = " + barcodeResult.toString());
                // Posts the sticky event before going back, so the previous screen can pick it up
                // when it registers.
                EventBus.getDefault().postSticky(new GetBarCodeResultEvent(barcodeResult.toString()));
                activity.onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the capture manager after the fragment's own teardown.
        captureManager.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The isRegistered guard matters because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void onBackClick(View view) {
        goBack();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        back_button = view.findViewById(R.id.back_button);
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            // ViewModelProviders.of with the activity returns the instance shared by every
            // fragment of that activity.
            wbt01BluetoothViewModel = ViewModelProviders.of(fragmentActivity).get(WBT01BluetoothViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }
        back_button.setOnClickListener(this::onBackClick);
    }
}
