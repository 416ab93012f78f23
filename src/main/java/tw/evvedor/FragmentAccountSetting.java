/*
 * Runs the account settings screen. It shows the stored account name and email and offers four
 * actions: change the email, send a password reset, delete the account after a confirm dialog, and
 * export the user's data to a Downloads text file that is then shared. It also lets the user pick
 * and crop a round avatar, and lists the clock-in companies fetched from the backend. Requests go
 * through BackendRestCmdModel, and several results come back as EventBus events that the
 * onMessageEvent overloads handle on the main thread. onViewCreated binds every view and field the
 * click handlers and callbacks later read, so it must run first.
 */
package tw.evvedor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.backend.ResponseDisconnectKaitronCompany;
import tw.selvitro.model.backend.ResponseForgetPassword;
import tw.selvitro.model.backend.ResponseGdprAllInfo;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.evvedor.Utility.ButtonEffectUtility;
import tw.evvedor.ViewModel.FileViewModel;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.gdpr.TwoLineAdapter;
import tw.evvedor.gdpr.TwoLineItem;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.punchcard.AdapterClockInInfo;
import tw.evvedor.punchcard.GuideClockInArrowDown;
import tw.lanmeto.log.Debug;

public class FragmentAccountSetting extends FragmentBasic
{
    /**
     * Takes no arguments; every field starts empty and is filled by the lifecycle callbacks below.
     */
    public static FragmentAccountSetting newInstance()
    {
        return new FragmentAccountSetting();
    }

    /**
     * Set in onViewCreated and again on every refreshUserInfo call; onClockInRowClick refuses to
     * act while it is null.
     */
    private Context _context = null;
    /**
     * Filled in both onActivityCreated and onViewCreated from ViewModelProviders.of(this), which
     * returns the same instance for this fragment, so both assignments hold one object.
     */
    private FileViewModel _fileViewModel = null;
    private RecyclerView _recycler = null;
    /**
     * The three dialog fields let the show methods skip a second dialog while one is visible, and
     * let response handlers dismiss the current one.
     */
    private DialogMessage _dialogForgetPassword = null;
    private DialogMessage _dialogDeleteAccount = null;
    private DialogEmailEditor _dialogEmailEditor = null;

    private void onDeleteAccountClick(View view)
    {
        showDeleteAccountDialog();
    }

    /**
     * Bound to the export button. Without storage permission it only asks for it, with request
     * code 1, and returns; the user has to tap again once permission is granted.
     */
    private void onPickImageClick(View view)
    {
        FragmentActivity activity = FragmentAccountSetting.this.getActivity();
        if (_fileViewModel == null || activity == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Write and read storage are requested together in one system prompt.
        String[] permList =  new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        boolean isGranted = _fileViewModel.hasStoragePermission(activity);
        if (!isGranted) {
            ActivityCompat.requestPermissions(activity,permList, 1);
            return;
        }

        // No callback is passed here; the reply reaches exportGdprInfo through the
        // ExportGdprAllInfoCallbackEvent branch of onMessageEvent.
        BackendRestCmdModel.requestExportGdprAllInfo(null);
    }

    /**
     * Only closes the confirm dialog; the logout and the switch to the login screen happen in
     * onMessageEvent's AccountDeleteCallbackEvent branch.
     */
    private void onAccountDeleted(tw.selvitro.model.http.BackendRestCmdModel.AccountDeleteCallbackEvent callbackEvent)
    {
        if (_dialogDeleteAccount != null) {
            _dialogDeleteAccount.dismissAllowingStateLoss();
        }
    }

    private void onConfirmDeleteAccount(View view)
    {
        if (_dialogDeleteAccount == null) {
            Debug.invalidPrecondition();
            return;
        }
        // Both buttons are disabled before sending, so another tap cannot send a second delete
        // request while the first is pending.
        if (_dialogDeleteAccount.getPositiveButton() != null) {
            _dialogDeleteAccount.getPositiveButton().setEnabled(false);
        }
        if (_dialogDeleteAccount.getNegativeButton() != null) {
            _dialogDeleteAccount.getNegativeButton().setEnabled(false);
        }
        boolean isSubmitted = BackendRestCmdModel.requestAccountDelete(callbackEvent -> onAccountDeleted(callbackEvent));
        // If requestAccountDelete returns false, the dialog closes at once. Otherwise it stays
        // open with disabled buttons until onAccountDeleted dismisses it.
        if (isSubmitted == false) {
            _dialogDeleteAccount.dismissAllowingStateLoss();
        }
    }

    /**
     * Only dismisses the reset dialog; the toast with the target email is shown by
     * showForgetPasswordResult from onMessageEvent.
     */
    private void onForgetPasswordResponse(tw.selvitro.model.http.BackendRestCmdModel.ForgetPasswordCallbackEvent callbackEvent)
    {
        if (_dialogForgetPassword != null) {
            _dialogForgetPassword.dismissAllowingStateLoss();
        }
    }

    private void onConfirmForgetPassword(View view)
    {
        // The stored user's account is the reset target; with no stored user nothing is sent and
        // the dialog keeps its enabled buttons.
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (_dialogForgetPassword == null) {
            Debug.invalidPrecondition();
            return;
        }
        if (_dialogForgetPassword.getPositiveButton() != null) {
            _dialogForgetPassword.getPositiveButton().setEnabled(false);
        }
        if (_dialogForgetPassword.getNegativeButton() != null) {
            _dialogForgetPassword.getNegativeButton().setEnabled(false);
        }
        boolean isSubmitted = BackendRestCmdModel.requestForgetPassword(user.getAccount(), callbackEvent -> onForgetPasswordResponse(callbackEvent));
        // Same rule as the delete flow: a false return closes the dialog at once, a true one
        // leaves it for onForgetPasswordResponse.
        if (isSubmitted == false) {
            _dialogForgetPassword.dismissAllowingStateLoss();
        }
    }

    /**
     * Handles taps on the two account rows built in refreshUserInfo. Position 0 (email) opens the
     * email editor and position 1 (password) opens the reset dialog. Any other position, including
     * -1 for a detached view, does nothing.
     */
    private void onClockInRowClick(View view)
    {
        FragmentManager fragmentManager = FragmentAccountSetting.this.getFragmentManager();
        if(_recycler == null || _context == null || fragmentManager == null) {
            Debug.invalidPrecondition();
            return;
        }

        int position = _recycler.getChildAdapterPosition(view);
        switch (position) {
            case 0:
                showEmailEditor(); break;

            case 1:
                showForgetPasswordDialog(); break;
        }
    }

    private void logoutAndGoToLogin()
    {
        // The logout runs before the context check, so the session is cleared even when the screen
        // cannot be switched.
        PKApplication.logout();

        Context context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }

        Intent intent = new Intent(context, LoginActivity.class);
        // The login screen starts a new task in place of this one, and the main screen ends, as
        // the logout handler ends a session.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Serialises the whole response body to JSON with Gson and writes it as text under Downloads.
     * The file name is the full company name string, then UserInfo_, then the current day in
     * yyyy_MM_dd form, then .txt. The file is then handed to the system share flow as text/plain.
     */
    private void exportGdprInfo(tw.selvitro.model.http.BackendRestCmdModel.ExportGdprAllInfoCallbackEvent callbackEvent)
    {
        Response<ResponseGdprAllInfo> response = callbackEvent.getResponse();
        Context context = getContext();
        if (response == null
                || response.body() == null
                || _fileViewModel == null
                || context == null) {
            Debug.invalidPrecondition();
            return;
        }

        ResponseGdprAllInfo info = response.body();
        Gson gson = new Gson();
        // Locale.US keeps the date digits and separators the same whatever the device language.
        // Two exports on the same day produce the same file name.
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        Date date = new Date();
        String fileName = getString(R.string.str_company_name_full) + "UserInfo_" + dateFormat.format(date) + ".txt";

        String configString = gson.toJson(info);
        if (configString == null) {
            Debug.invalidPrecondition();
            return;
        }

        File file = _fileViewModel.saveTextFile(
                context,
                fileName,
                android.os.Environment.DIRECTORY_DOWNLOADS,
                configString);
        if (file == null) {
            Debug.invalidPrecondition();
            return;
        }
        // saveTextFile returns null when the text could not be written; existence is checked once
        // more before the file is shared.
        if (file.exists() == false) {
            // File does not exist.
            String errorLog = "Cannot create the file, file AbsolutePath = " + file.getAbsolutePath();
            // The error is both logged and shown in a long toast, with the full path, so the
            // failing location is visible on the device.
            Debug.logError(errorLog);
            Toast toast = Toast.makeText(context, errorLog, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // send the saved file to others
        String mimeType = "text/plain";
        String shareDialogTitle = "Export " + getString(R.string.str_company_name_full) + "UserInfo";
        String shareMessage = "Export file: " + file.getName();
        // The dialog title and message are built from the same company name string used in the
        // file name.
        _fileViewModel.shareFile(
                context,
                file,
                mimeType,
                shareDialogTitle,
                shareMessage);
    }

    /**
     * The email returned in the response body is the format argument of the
     * login_forgetPasswordMessage string, telling the user where the reset mail went.
     */
    private void showForgetPasswordResult(tw.selvitro.model.http.BackendRestCmdModel.ForgetPasswordCallbackEvent callbackEvent)
    {
        Response<ResponseForgetPassword> response = callbackEvent.getResponse();
        Context context = getContext();
        if (context == null || response == null || response.body() == null) {
            Debug.invalidPrecondition();
            return;
        }

        String message = getString(R.string.login_forgetPasswordMessage, response.body().getEmail());
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Returns early while the previous dialog is still visible, so repeated taps don't stack
     * dialogs; otherwise a new dialog replaces the field. The positive button carries the
     * common_cancel label and no listener, and the negative button carries common_ok and runs
     * onConfirmDeleteAccount.
     */
    private void showDeleteAccountDialog()
    {
        if (_dialogDeleteAccount != null && _dialogDeleteAccount.isVisible()) {
            return;
        }

        _dialogDeleteAccount = DialogMessage.create();
        _dialogDeleteAccount
                .setTitleText(getString(R.string.str_delete_account_title))
                .setMessage(getString(R.string.str_delete_account_message))
                .setPositiveButton(getString(R.string.common_cancel), null)
                .setNegativeButton(getString(R.string.common_ok), view -> onConfirmDeleteAccount(view))
                .showDialog(FragmentAccountSetting.this.getChildFragmentManager());
    }

    /**
     * Same visibility guard as the other dialogs. A successful change comes back as
     * UserEmailModificationSuccessEvent, which refreshes the rows.
     */
    private void showEmailEditor(){
        if(_dialogEmailEditor != null && _dialogEmailEditor.isVisible()){
            return;
        }

        _dialogEmailEditor = DialogEmailEditor.create(getContext());
        _dialogEmailEditor.showDialog(FragmentAccountSetting.this.getChildFragmentManager());

    }

    /**
     * Built like the delete dialog, but with a title and no message; only the common_ok button
     * sends the reset request.
     */
    private void showForgetPasswordDialog()
    {
        if (_dialogForgetPassword != null && _dialogForgetPassword.isVisible()) {
            return;
        }

        _dialogForgetPassword = DialogMessage.create();
        _dialogForgetPassword
                .setTitleText(getString(R.string.str_modify_password_toast))
                .setPositiveButton(getString(R.string.common_cancel), null)
                .setNegativeButton(getString(R.string.common_ok), view -> onConfirmForgetPassword(view))
                .showDialog(FragmentAccountSetting.this.getChildFragmentManager());
    }

    /**
     * Resolves the string resource into the row's label and pairs it with the given value.
     */
    private TwoLineItem createTwoLineItem(int editId, String value)
    {
        String key = FragmentAccountSetting.this.getString(editId);
        return new TwoLineItem(key, value);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _fileViewModel = ViewModelProviders.of(this).get(FileViewModel.class);
    }

    /**
     * Only forwards to super; crop results arrive through the launcher registered in
     * onViewCreated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_account_setting, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismisses the clock-in guide overlay so it does not stay on screen after the views it
        // points at are gone.
        super.onDestroyView();
        if(guide != null) {
            guide.dismiss();
        }
    }

    /**
     * checkResponseWithDefault screens the event first, and a false result stops all handling.
     * Surviving events are routed by their concrete type; any other type is ignored.
     * ThreadMode.MAIN puts this on the UI thread, which the toasts and navigation need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusHttpCallback.CallbackEvent callbackEvent)
    {
        boolean isPrepared = HttpURLConnectionModel.checkResponseWithDefault(getContext(), callbackEvent, null);
        if (isPrepared == false) {
            return;
        }

        if (callbackEvent instanceof tw.selvitro.model.http.BackendRestCmdModel.ForgetPasswordCallbackEvent) {
            showForgetPasswordResult((tw.selvitro.model.http.BackendRestCmdModel.ForgetPasswordCallbackEvent)callbackEvent);
        }
        else if (callbackEvent instanceof tw.selvitro.model.http.BackendRestCmdModel.AccountDeleteCallbackEvent) {
            logoutAndGoToLogin();
        }
        else if (callbackEvent instanceof tw.selvitro.model.http.BackendRestCmdModel.ExportGdprAllInfoCallbackEvent) {
            exportGdprInfo((tw.selvitro.model.http.BackendRestCmdModel.ExportGdprAllInfoCallbackEvent)callbackEvent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both events are sticky, so a subscriber that registers later still gets the latest title
        // and status bar colour.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.login_textTitleAccountSetting)));
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.str_2782e3));
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    private TextView _textEmail;
    // Check in card views
    private Guide guide;
    private ConstraintLayout clockInCard;
    private TextView clockInEmptyText;
    private RecyclerView clockInRecycler;
    private AdapterClockInInfo clockInAdapter;
    /**
     * Loaded from preferences in onViewCreated; the company-list callback reads this field, not
     * its own parameter, when deciding on the guide.
     */
    private boolean isEnableCheckIn = false;
    private CropImageContract mCropImage;
    /**
     * Registered once per view creation in onViewCreated and launched by the edit-avatar button
     * with cropImageOptions.
     */
    private ActivityResultLauncher<CropImageContractOptions> mCropImageLauncher2;
    private CropImageContractOptions cropImageOptions;
    private CircleImageView avatarImage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a stored user the whole setup stops: no listeners, no crop launcher and no
        // clock-in request.
        PKUser userInfo = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (userInfo == null) {
            Debug.invalidPrecondition();
            return;
        }

        _context = getContext();
        String userName = userInfo.getAccount();
        String userEmail = userInfo.getEmail();
        TextView textCompanyName = view.findViewById(R.id.companyName);
        _textEmail = view.findViewById(R.id.email);
        _recycler = view.findViewById(R.id.recycler);
        ImageView imageButtonDeleteAccount = view.findViewById(R.id.imageButtonDeleteAccount);
        ImageView imageButtonExport = view.findViewById(R.id.imageButtonExport);
        ButtonEffectUtility.applyButtonEffect(imageButtonDeleteAccount);
        ButtonEffectUtility.applyButtonEffect(imageButtonExport);


        // Card打卡 views
        clockInCard = view.findViewById(R.id.clockInCard);
        clockInEmptyText = view.findViewById(R.id.clockInEmptyText);
        clockInRecycler = view.findViewById(R.id.clockInRecycler);

        // Any missing value or view aborts before the listeners are attached. The clock-in views
        // and _textEmail are not part of this check.
        if(_context == null ||
                userName == null ||
                userEmail == null ||
                textCompanyName == null ||
                _recycler == null ||
                imageButtonDeleteAccount == null ||
                imageButtonExport == null ){
            Debug.invalidPrecondition();
            return;
        }

        _fileViewModel = ViewModelProviders.of(this).get(FileViewModel.class);


        isEnableCheckIn = SharedPreferencesDatabase.getInstance().loadIsEnableClockIn();

        textCompanyName.setText(userName);

        // refreshUserInfo writes to _textEmail and _recycler, so it must come after both are bound
        // above.
        refreshUserInfo();

        // The flag is passed in, but the guide decision inside the request callback reads the
        // isEnableCheckIn field instead.
        loadClockInCompanies(isEnableCheckIn);

        imageButtonDeleteAccount.setOnClickListener(v -> onDeleteAccountClick(v));
        imageButtonExport.setOnClickListener(v -> onPickImageClick(v));


        //編輯照片
        cropImageOptions = new CropImageContractOptions(null, new CropImageOptions());
        cropImageOptions.getCropImageOptions().guidelines = CropImageView.Guidelines.OFF;
        cropImageOptions.getCropImageOptions().cropShape = CropImageView.CropShape.OVAL;
        cropImageOptions.getCropImageOptions().cornerShape = CropImageView.CropCornerShape.OVAL;
        // The chained assignment sets both ratios to 1. With fixAspectRatio the box stays square,
        // so the oval crop is a circle.
        cropImageOptions.getCropImageOptions().aspectRatioX = cropImageOptions.getCropImageOptions().aspectRatioY = 1;
        cropImageOptions.getCropImageOptions().fixAspectRatio = true;
        cropImageOptions.getCropImageOptions().autoZoomEnabled = true;
        cropImageOptions.getCropImageOptions().multiTouchEnabled = true;



        mCropImage = new CropImageContract();


        mCropImage.createIntent(getActivity(), cropImageOptions);

        // Registering here, before onStart, meets the Activity Result API rule that launchers are
        // registered before the fragment is started.
        mCropImageLauncher2 = registerForActivityResult(mCropImage,
                new ActivityResultCallback<CropImageView.CropResult>() {
                    @Override
                    public void onActivityResult(CropImageView.CropResult result) {
                        Debug.logVerbose("CropImage activity result = " + result.isSuccessful());
                        // A failed or cancelled crop leaves the avatar unchanged. On success the
                        // cropped content URI is decoded through the content resolver into a
                        // bitmap.
                        if (result.isSuccessful()) {
                            // use the returned uri
                            Uri uriContent = result.getUriContent();
                            try {


                                // Setting image on image view using Bitmap
                                Bitmap bitmap = MediaStore.Images.Media
                                        .getBitmap(
                                                getContext().getContentResolver(), uriContent);


                                // The bitmap is shown and saved together, so the next
                                // onViewCreated restores the same picture. An IOException only
                                // prints the stack trace, and neither happens.
                                avatarImage.setImageBitmap(bitmap);
                                SharedPreferencesDatabase.getInstance().setWithSavePersonalPicture(bitmap);
                            } catch (IOException e) {
                                // Log the exception
                                e.printStackTrace();
                            }
                        }
                    }
                });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launching needs both the launcher and the options, which are set a few lines
                // above on the same pass.
                if (mCropImageLauncher2 != null && cropImageOptions != null) {
                    mCropImageLauncher2.launch(cropImageOptions);
                }
            }
        };

        // The crop callback reads this field only when a result arrives, after this assignment has
        // run.
        avatarImage = view.findViewById(R.id.avatarImage);
        avatarImage =  view.findViewById(R.id.avatarImage);
        ImageView editAvatarBtn = view.findViewById(R.id.iv_edit);
        editAvatarBtn.setOnClickListener(listener);



        // A null from storage leaves the picture set by the layout.
        Bitmap save = SharedPreferencesDatabase.getInstance().getWithLoadPersonalPicture();
        if (save != null) {
            avatarImage.setImageBitmap(save);
        }




    }

    /**
     * Posted after a successful email edit; rebuilds the email text and rows from the newly stored
     * user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentAccountEmailEditor.UserEmailModificationSuccessEvent event){
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdapterClockInInfo.EventClockInDisconnectCompany e) {

        // Sends a disconnect request for the company id carried by the event. The row is removed
        // only when the backend confirms.
        Debug.logVerbose("Alex打卡 收到刪除綁定公司事件 = " + e.getCompanyId());

        BackendRestCmdModel.requestDisconnectKaitronCompany(e.getCompanyId(), new tw.selvitro.model.http.BackendRestCmdModel.IDisconnectKaitronCompanyCallbackHandleInUIThread() {
            @Override
            public void onFinished(tw.selvitro.model.http.BackendRestCmdModel.DisconnectKaitronCompanyCallbackEvent callbackEvent) {
                if (callbackEvent.getResponse() != null && callbackEvent.getResponse().body() != null) {
                    Debug.logVerbose("Alex打卡 刪除綁定公司完成 = " + ((ResponseDisconnectKaitronCompany) callbackEvent.getResponse().body()).message);
                }

                // A response with an error body, or any status of 300 or more (for example 404),
                // ends handling and the row stays.
                if (callbackEvent.getErrorResponseBody() != null) {
                    return;
                }
                // Otherwise, error response body is null in following cases.

                if (callbackEvent.getResponse() != null) {
                    if (callbackEvent.getResponse().code() >= 300) {
                        return;
                    }
                }

                // Removal needs status 201 and a body message equal to ok. A 200 reply, or any
                // other message, leaves the list as it is.
                if (callbackEvent.getResponse() != null
                        && callbackEvent.getResponse().body() != null
                        && callbackEvent.getResponse().code() == 201
                        && ((ResponseDisconnectKaitronCompany) callbackEvent.getResponse().body()).message.equals("ok")) {

                    clockInAdapter.removeCompany(e.getCompanyId());

                }
            }
        });

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdapterClockInInfo.EventClockInDisable e) {
        // Hides the clock-in card and resets the stored clock-in state through disableClockIn.
        disableClockIn();

    }

    /**
     * Returns early when the card or one of its ancestors is not visible, or when the fragment has
     * no activity. Otherwise it dims the screen with alpha 150 and highlights the card with
     * rounded corners and padding. A tap closes the overlay because auto-dismiss is on.
     */
    private void showClockInGuide(){

        if (!clockInCard.isShown()){
            return;
        }

        if (getActivity() == null){
            return;
        }

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(clockInCard)
                .setAlpha(150)
                .setHighTargetCorner(20)
                .setHighTargetPadding(10)
                .setAutoDismiss(true);


        //回調
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Debug.logVerbose("Alex打卡__導覽頁2__顯示導覽");
                // Marks guide 2 as seen once it appears, so showGuideIfNeeded will not post it
                // again.
                SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("2", true);
            }
            @Override
            public void onDismiss() {
                Debug.logVerbose("Alex打卡__導覽頁2__關閉導覽");
            }
        });

        builder.addComponent(new GuideClockInArrowDown(getString(R.string.str_guide_clockin_2_1), getString(R.string.str_guide_clockin_2_2)));
        // Stored in the field so onDestroyView can dismiss it.
        guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        guide.show(getActivity());
    }


    private void loadClockInCompanies(boolean isEnableCheckIn) {
        // The waiting dialog opened here is dismissed on every branch of the callback: error body,
        // a status of 300 or more, success, and any other response.
        showWaitingDialog(null);
        BackendRestCmdModel.requestQueryKaitronCompanyList(new tw.selvitro.model.http.BackendRestCmdModel.IQueryKaitronCompanyListCallbackHandleInUIThread() {
            @Override
            public void onFinished(tw.selvitro.model.http.BackendRestCmdModel.QueryKaitronCompanyListCallbackEvent callbackEvent) {
                if (callbackEvent.getErrorResponseBody() != null) {
                    FragmentAccountSetting.this.dismissWaitingDialog(null);
                    return;
                }
                // Otherwise, error response body is null in following cases.

                if (callbackEvent.getResponse() != null) {
                    if (callbackEvent.getResponse().code() >= 300) {
                        FragmentAccountSetting.this.dismissWaitingDialog(null);
                        return;
                    }
                }

                if (callbackEvent.getResponse() != null
                        && (callbackEvent.getResponse().code() == 200 || callbackEvent.getResponse().code() == 201)) {

                    // A raw List cast, so the element type is not checked here. The original list
                    // is what gets saved to preferences.
                    List companyClockInStatuses = (List) callbackEvent.getResponse().body();
                    // The adapter gets its own ArrayList copy, so later removals through the
                    // adapter don't alter the list that was saved.
                    ArrayList arrayList = new ArrayList<>(companyClockInStatuses);
                    SharedPreferencesDatabase.getInstance().saveListClockInCompany(companyClockInStatuses);
                    // A non-empty list shows the card and may start the guide; an empty one turns
                    // clock-in off through disableClockIn.
                    if (arrayList.size() > 0) {
                        showClockInList(arrayList);
                        showGuideIfNeeded(FragmentAccountSetting.this.isEnableCheckIn);

                    } else {
                        disableClockIn();
                    }
                    FragmentAccountSetting.this.dismissWaitingDialog(null);
                    return;
                } else {
                    FragmentAccountSetting.this.dismissWaitingDialog(null);
                    return;
                }
            }
        });
    }

    /**
     * Makes the card, the empty-text view and the list visible together, and creates a fresh
     * adapter on every call, replacing any earlier one.
     */
    private void showClockInList(ArrayList arrayList) {
        clockInCard.setVisibility(View.VISIBLE);
        clockInEmptyText.setVisibility(View.VISIBLE);
        clockInRecycler.setVisibility(View.VISIBLE);
        clockInAdapter = new AdapterClockInInfo(getContext(), arrayList, getChildFragmentManager());
        clockInRecycler.setLayoutManager(new LinearLayoutManager(_context));
        clockInRecycler.setAdapter(clockInAdapter);
    }

    /**
     * Public, so outside callers can use it too. It reloads the stored user and rewrites both the
     * email text and the two-row list. It needs _textEmail and _recycler already bound by
     * onViewCreated.
     */
    public void refreshUserInfo()
    {
        PKUser userInfo = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (userInfo == null) {
            Debug.invalidPrecondition();
            return;
        }

        _context = getContext();
        String userEmail = userInfo.getEmail();
        if (_context == null  || userEmail == null) {
            Debug.invalidPrecondition();
            return;
        }

        _textEmail.setText(userEmail);

        ArrayList<TwoLineItem> list = new ArrayList<>();

        // The email row is added first and the password row second; onClockInRowClick maps
        // positions 0 and 1 to exactly these rows.
        list.add(createTwoLineItem(R.string.login_textEmailAddress, userEmail));
        // The password row shows a fixed run of asterisks, so the real length is never displayed.
        list.add(createTwoLineItem(R.string.login_password, "****************"));

        TwoLineAdapter twoLineAdapter = new TwoLineAdapter(_context, list);
        twoLineAdapter.setOnItemClickListener(view -> onClockInRowClick(view));
        _recycler.setLayoutManager(new LinearLayoutManager(_context));
        _recycler.setAdapter(twoLineAdapter);
    }

    /**
     * Does nothing while clock-in is disabled. Otherwise it reads stored entry 2 from the
     * guide-status map and posts the guide only while that entry is false.
     */
    private void showGuideIfNeeded(boolean isEnableCheckIn) {
        if (!isEnableCheckIn) {
            return;
        }
        Boolean clockInGuideStatus = SharedPreferencesDatabase.getInstance().getMapClockInGuideStatus().get("2");
        if (!clockInGuideStatus) {
            postShowClockInGuide();
        }
    }

    private void postShowClockInGuide() {
        // Posting to the card's queue delays the guide until after layout, so isShown and the
        // highlighted area reflect the card as drawn.
        clockInCard.post(() -> showClockInGuide());
    }

    /**
     * Hides the views, stores clock-in as disabled, resets guide statuses 1 to 4 to false and
     * saves an empty company list. With entry 2 back to false, showGuideIfNeeded's check would
     * pass again later.
     */
    private void disableClockIn() {
        hideClockInViews();
        SharedPreferencesDatabase.getInstance().saveIsEnableClockIn(false);
        SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("1", false);
        SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("2", false);
        SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("3", false);
        SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("4", false);
        SharedPreferencesDatabase.getInstance().saveListClockInCompany(new ArrayList<>());
    }

    private void hideClockInViews() {
        // GONE removes the views from layout as well, and makes isShown false, so showClockInGuide
        // returns early.
        clockInCard.setVisibility(View.GONE);
        clockInEmptyText.setVisibility(View.GONE);
        clockInRecycler.setVisibility(View.GONE);
    }
}
