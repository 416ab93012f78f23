/*
 * Shows the outcome of a device share request held in the activity-scoped SharedDeviceViewModel: a
 * QR code of the returned dynamic link and a table of rows explaining any failures. onCreateView
 * finds the views, fetches the view model and draws the QR code; onViewCreated then runs
 * updateShareResult and wires the back button. updateShareResult first checks the stored callback
 * event for a throwable, then looks at the HTTP response. An error response becomes at most one
 * row, and a successful body has its per-device failure map turned into one row per known device.
 */
package tw.evvedor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.HashMap;
import java.util.Map;

import tw.selvitro.model.backend.ErrorResponseBody;
import tw.selvitro.model.backend.ResponseShareCreate;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

@SuppressWarnings("ALL")
public class FragmentShareDeviceSettingQRCode extends FragmentBasic
{
    /**
     * Captured in onCreateView and passed to the HTTP helper when the throwable is checked.
     */
    public Context context = null;
    public SharedDeviceViewModel viewModel;
    public TableLayout resultTable;
    public TextView statusText, linkHint, titleText;
    public Button backButton;
    public ImageView qrCodeImage;
    public ScrollView resultScrollView;

    /**
     * Pops every back stack entry above the one named after FragmentSharedDeviceHome; flag 0 keeps
     * that entry itself.
     */
    private void goBack(View view)
    {
        if(getActivity() == null)
        {
            Debug.invalidPrecondition();
            return;
        }

        getActivity().getSupportFragmentManager().popBackStack(FragmentSharedDeviceHome.class.getName(), 0);
    }

    /**
     * Reads the callback event from the view model, so the view model and every view must already
     * be assigned by onCreateView.
     */
    public final void updateShareResult()
    {
        // This is the default title. It is replaced below only when the response carries a dynamic
        // link.
        titleText.setText(getString(R.string.share_success));
        linkHint.setVisibility(View.INVISIBLE);
        EventBusHttpCallback.CallbackEvent callbackEvent = viewModel.getCallbackEvent();

        if(callbackEvent == null)
        {
            Debug.invalidPrecondition();
            return;
        }

        // Stops here when the helper reports that this event failed before a usable response
        // arrived.
        if(!HttpURLConnectionModel.checkNoThrowableWithDefault(context, callbackEvent, null))
        {
            return;
        }

        // One row is inflated up front, and it is used only by the error-response branch below.
        TableRow tableRow = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.item_share_status, null);
        TextView deviceName = tableRow.findViewById(R.id.tv_device_name);
        TextView message = tableRow.findViewById(R.id.tv_status_message);

        // In the error branch, the status and result areas are shown even if no row ends up being
        // added.
        if(!HttpURLConnectionModel.checkResponse(viewModel.getCallbackEvent(), null))
        {
            statusText.setVisibility(View.VISIBLE);
            resultScrollView.setVisibility(View.VISIBLE);
            ErrorResponseBody errorResponseBody = callbackEvent.getErrorResponseBody();

            // Without a parsed error body, the row shows the HTTP status message instead.
            if(errorResponseBody == null || errorResponseBody.getError() == null)
            {
                message.setText(callbackEvent.getResponse().message());
                deviceName.setVisibility(View.GONE);
                resultTable.addView(tableRow);
                Debug.logError("Response code = " + callbackEvent.getResponse().code());
                return;
            }

            // This numeric error code is checked first and wins over whatever error text comes
            // with it.
            if(errorResponseBody.getErrorCode() == -1101)
            {
                message.setText(getString(R.string.share_share_to_friend_fail));
                deviceName.setVisibility(View.GONE);
                resultTable.addView(tableRow);
                return;
            }

            // Only these two error texts add a row; any other text leaves the result table empty.
            switch(errorResponseBody.getError())
            {
                case "email is not valid":
                    message.setText(getString(R.string.create_account_invalid_format));
                    deviceName.setVisibility(View.GONE);
                    resultTable.addView(tableRow);
                    break;

                case "user can not find":
                    message.setText(getString(R.string.share_share_to_friend_fail));
                    deviceName.setVisibility(View.GONE);
                    resultTable.addView(tableRow);

                    break;

                default:
                    break;
            }

            return;
        }

        // The success path needs the body to be a ResponseShareCreate; a null body also fails the
        // instanceof test.
        if(callbackEvent.getResponse() == null || !(callbackEvent.getResponse().body() instanceof ResponseShareCreate))
        {
            Debug.invalidPrecondition();
            return;
        }

        ResponseShareCreate result = (ResponseShareCreate) callbackEvent.getResponse().body();
        HashMap<String, String> failedMap = result.getFailedUuid();

        // With a link present, the title depends on failures: any entry in failedMap gives the
        // error title, none gives the success title. Without a link, the default title set above
        // stays.
        if(result.getDynamicLink() != null)
        {
            if(failedMap != null && failedMap.size() != 0)
            {
                titleText.setText(getString(R.string.share_qrcode_error));
                linkHint.setVisibility(View.VISIBLE);
            }
            else
            {
                titleText.setText(getString(R.string.share_qrcode_success));
                linkHint.setVisibility(View.VISIBLE);
            }
        }

        // Each failed UUID becomes one row with the device's display name and a message chosen by
        // its error text. For example, {"u1": "Not Authorized"} gives one row with the
        // not-authorized text, and any unmatched text gives the generic error text.
        if(failedMap != null && failedMap.size() > 0)
        {
            for(Map.Entry<String, String> entry: failedMap.entrySet())
            {
                String uuid = entry.getKey();
                String errorCode = entry.getValue();
                PKDevice device = PKApplication.getDeviceByUuid(uuid);

                // UUIDs that PKApplication cannot resolve to a device are logged and skipped, so
                // no row appears for them.
                if(device == null)
                {
                    Debug.logError("");
                    continue;
                }
                else
                {
                    TableRow tableRow1 = (TableRow) LayoutInflater.from(getActivity())
                                                                  .inflate(R.layout.item_share_status, null);
                    TextView deviceName1 = tableRow1.findViewById(R.id.tv_device_name);
                    TextView message1 = tableRow1.findViewById(R.id.tv_status_message);
                    // The status and result areas are shown only once there is a device row to
                    // add.
                    statusText.setVisibility(View.VISIBLE);
                    resultScrollView.setVisibility(View.VISIBLE);
                    String displayName = device.getDisplayName();

                    switch (errorCode)
                    {
                        case "you can't share to yourself":
                            deviceName1.setText(displayName);
                            message1.setText(getString(R.string.share_share_to_self));
                            resultTable.addView(tableRow1);
                            break;

                        case "share usage is already run out":
                            deviceName1.setText(displayName);
                            message1.setText(getString(R.string.share_run_out));
                            resultTable.addView(tableRow1);
                            break;

                        case "Not Authorized":
                            deviceName1.setText(displayName);
                            message1.setText(getString(R.string.share_qrcode_not_authorized_error));
                            resultTable.addView(tableRow1);
                            break;

                        default:
                            deviceName1.setText(displayName);
                            message1.setText(getString(R.string.share_qrcode_other_error));
                            resultTable.addView(tableRow1);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public int getToolbarType()
    {
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_share_result_qrcode, container, false);

        backButton = rootView.findViewById(R.id.btn_share_device_setting_result_back);
        qrCodeImage = rootView.findViewById(R.id.img_qrcode);
        statusText = rootView.findViewById(R.id.tv_share_status);
        resultScrollView = rootView.findViewById(R.id.sv_share_status_result);
        resultTable = rootView.findViewById(R.id.tl_share_status_result);
        linkHint = rootView.findViewById(R.id.tv_link_hint);
        titleText = rootView.findViewById(R.id.tv_share_result_title);
        context = getContext();

        // Without an activity the view model stays unset.
        if(getActivity() != null)
        {
            viewModel = ViewModelProviders.of(getActivity()).get(SharedDeviceViewModel.class);
        }
        else
        {
            Debug.invalidPrecondition();
        }

        // Any failure in reading the link or encoding it is caught and printed, leaving the QR
        // image empty; the code is drawn at 400 by 400 pixels.
        try
        {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.encodeBitmap(((ResponseShareCreate) viewModel.getCallbackEvent()
                    .getResponse().body()).getDynamicLink(), BarcodeFormat.QR_CODE, 400, 400);
            qrCodeImage.setImageBitmap(bitmap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView, after every view field has been assigned.
        updateShareResult();
        backButton.setOnClickListener(this::goBack);
    }
}
