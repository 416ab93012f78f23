/*
 * Runs the sign-in screen: it reads the typed account and password, gets tokens from the backend,
 * queries the user, stores the session and opens the next screen. A login click first fetches a
 * dynamic link, and the chain then runs through callbacks in order: requestLoginWithLink,
 * onTokenRefreshed, onUserQueried, onLoginSucceeded, finishLoginSetup and onPurchasesLoaded.
 * Between the click and the token request, the typed credentials are kept in the static
 * currentAccount and the password field. After login, registerPushTokens signs the user in to the
 * GWell library, and a static listener keeps that library's push tokens current.
 */
package tw.evvedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydara.entity.LoginResult;

import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.backend.ResponseAskToken;
import tw.selvitro.model.backend.ResponseQueryUser;
import tw.selvitro.model.firebase.WrapperCrashlytics;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.TpnsRestCmdModel;
import tw.selvitro.model.utils.EnableState;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.solbelio.wrapper.WrapperHttpSend;
import tw.evvedor.Utility.BuildInfo;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.Utility.UtilityPermissionManager;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.billing.WrapperBilling;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.firebase.WrapperDynamicLinks;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.widget.WidgetHelper;
import tw.lanmeto.log.Debug;

/**
 * 主要是用來執行登入作業，若登入成功，則進入主畫面，反之則需要重新輸入帳號跟密碼。
 * 其包含顯示切換打開、關閉暗碼的功能、以及處理登入的事件等等。
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Static so LoginActivity$4 can pass the typed account to the not-verified dialog. It is set
     * on each login click and sent with the token request.
     */
    public static String currentAccount;
    /**
     * Compared in onRequestPermissionsResult, and constant so it can serve as a switch case label.
     */
    public final int permissionRequestCode = 100;
    public EditText accountEdit, passwordEdit;
    /**
     * When both typed fields equal this pair, the stored user info is cleared before the login
     * request.
     */
    public String defaultAccount = "QC", defaultPassword = "QC_PASSWORD_PLACEHOLDER";
    /**
     * Holds the typed password from the login click until requestLoginWithLink sends it.
     */
    public String password = null;
    public String lastAccount = null;
    public CheckBox autoLoginCheckBox;
    public boolean passwordVisible = false; // 記錄現在是否可以顯示密碼
    public ImageView passwordToggleImage; // 打開暗碼、關閉暗碼的圖示
    public TextView messageText;
    /**
     * Kept so showSignUpDialog does not open a second dialog, and so onDestroy can dismiss a
     * visible one.
     */
    public DialogMessage messageDialog;
    public DialogAccountNotVerify accountNotVerifyDialog;

    public LoginActivity() {
    }

    /**
     * Runs the default response check, with LoginActivity$2 deciding how two account ID set error
     * codes are handled.
     */
    public static void onAccountIdSet(Context context, BackendRestCmdModel.AccountIdSetCallbackEvent event) {
        HttpURLConnectionModel.checkResponseWithDefault(context, event, new LoginActivity$2());
    }

    public static void onLoginResult(Context context, LoginResult result) {
        // 登入回來的結果是成功的話
        if (result.getError_code().equals("0")) {
            // Reached only when the error code string is "0", which the existing comment treats as
            // success. The GWell user ID is then sent to the backend.
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestAccountIdSet(result.getUserID(), event -> {
                onAccountIdSet(context, event);
            });
        }
    }

    public static void registerPushTokens(PKUser user) {
        // Nothing happens unless the device supports the GWell ABI, and a null user is only
        // logged.
        if (user == null) {
            Debug.logNullPointer();
            return;
        }
        Context context = PKApplication.getAppContext();
        if (FeatureAccessPriority.isGWellAbiSupported()) {
            // True when the country of the app locale equals China's country code. It travels in
            // the push info below.
            boolean isChina = Locale.CHINA.getCountry().equals(PKApplication.getLocale().getCountry());
            int pushType;
            boolean enableVendorPush = false;
            // Picks the push type by brand: huawei 2, xiaomi 1, oppo 0, meizu 3, and 0 for any
            // other brand. Vendor push is on only for huawei and oppo, so an oppo phone and an
            // unknown brand both send type 0, but only oppo enables vendor push.
            switch (BuildInfo.getBrand()) {
                case "huawei":
                    pushType = 2;
                    enableVendorPush = true;
                    break;
                case "xiaomi":
                    pushType = 1;
                    break;
                case "oppo":
                    pushType = 0;
                    enableVendorPush = true;
                    break;
                case "meizu":
                    pushType = 3;
                    break;
                default:
                    pushType = 0;
                    break;
            }
            // Logs in with an ID made from the fixed prefix and the user's ID, carrying the locale
            // flag, push type and the current JPush and FCM tokens.
            GWellDoorBellLib.login("com.example.user.gwell." + user.getId(),
                    new WrapperHttpSend.BindThirdPushInfo(isChina,
                            pushType,
                            TpnsRestCmdModel.getJpushToken(),
                            TpnsRestCmdModel.getFcmToken()),
                    enableVendorPush,
                    true);
            // Routes the login result to onLoginResult, which sends the GWell user ID to the
            // backend on success.
            GWellDoorBellLib.setLoginResultCallback(result -> {
                onLoginResult(context, result);
            });
            // Removing before adding keeps the one static listener from being registered twice
            // when the user logs in again in the same process.
            TpnsRestCmdModel.removeTokenChangeListener(tokenChangeListener);
            TpnsRestCmdModel.addTokenChangeListener(tokenChangeListener);
        }
    }

    /**
     * Copies new tokens into the push info the GWell library currently holds: an FCM token becomes
     * the push account and a JPush token the push token. If the library has no push info yet, the
     * change is only logged.
     */
    public static TpnsRestCmdModel.ITokenChangeListener tokenChangeListener = new TpnsRestCmdModel.ITokenChangeListener() {
        @Override
        public void onFcmTokenChanged(String fcmToken) {
            WrapperHttpSend.BindThirdPushInfo bindThirdPushInfo = GWellDoorBellLib.getThirdPushInfo();
            if (bindThirdPushInfo == null) {
                Debug.logError("bindThirdPushInfo = null");
                return;
            }
            bindThirdPushInfo.setPushAccount(fcmToken);
        }

        @Override
        public void onJPushTokenChanged(String jPushToken) {
            WrapperHttpSend.BindThirdPushInfo bindThirdPushInfo = GWellDoorBellLib.getThirdPushInfo();
            if (bindThirdPushInfo == null) {
                Debug.logNullPointer();
                return;
            }
            bindThirdPushInfo.setPushToken(jPushToken);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request code 1 is the one onClick uses to start SignUpActivity.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        Debug.logNullPointer();
                        return;
                    }
                    // The email under this extra key is shown in the sign-up confirmation dialog.
                    String email = intent.getStringExtra("Sign up email");
                    showSignUpDialog(email);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back button asks for confirmation through the exit dialog instead of closing the
        // screen.
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout, bound views and restored account are ready before any permission check.
        initView();

        Debug.w("AppLink相關__LoginActivity__oncreate");

        // With permissions already held, the notification check runs now. Otherwise a permission
        // request is made and the check is not run here.
        if (SystemServiceInfo.hasPermissions(this)) {
            checkNotificationEnabled();
        } else {
            SystemServiceInfo.requestPermissions(this);
        }
    }

    public final void checkNotificationEnabled() {
        // When notifications are off for this app, opens the system notification settings for it.
        if (!SystemServiceInfo.isNotificationEnabled(LoginActivity.this)) {
            Debug.w("手機推播總開關 尚未開啟");
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Up to API 25 the older package and UID extras are used, and from API 26 the
            // platform's app package extra. O directly follows N_MR1, so every device gets one of
            // the two.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            }

            startActivity(intent);
        } else {
            Debug.w("手機推播總開關 已開啟");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the message dialog only if it is showing.
        if (messageDialog != null && messageDialog.isVisible()) {
            messageDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // For this code, a granted first result needs nothing more. A denial, or a cancelled
            // request with its empty arrays, shows a toast for each requested permission and
            // returns.
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    for (int i = 0; i < permissions.length; i++) {
                        Toast.makeText(this, "Permission denied with " + permissions[i], Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                break;
            }
            // Any other request code leads to the notification settings check.
            default: {
                checkNotificationEnabled();
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the window UI options each time the screen returns to the front.
        SystemUiOptionsEditor.applyUiOptions(getWindow(), true, true, true);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                // Copies the typed values into the fields the later token request reads, then
                // clears the old message.
                String account = accountEdit.getText().toString();
                String userPassword = passwordEdit.getText().toString();
                lastAccount = account;
                currentAccount = account;
                password = userPassword;
                messageText.setText("");

                hideKeyboard();

                // Matching the default pair wipes the stored user info first.
                if (currentAccount.equals(defaultAccount) && password.equals(defaultPassword)) {
                    SharedPreferencesDatabase.getInstance().clearUserInfo();
                }

                // Records, from a build flag, whether Tuya devices are supported.
                SharedPreferencesDatabase.getInstance().saveIsSupportTuyaDevice(BuildConfig.flagCopy5);

                // The login request is not sent here. It starts from this callback, which passes
                // the fetched link to requestLoginWithLink.
                WrapperDynamicLinks.fetchDynamicLink(
                        this,
                        new WrapperDynamicLinks.IExportDynamicLinkCallbackHandleInUIThread() {
                            @Override
                            public void onDynamicLink(Uri uri) {
                                dispatchDynamicLink(LoginActivity.this, uri);
                            }
                        });

                break;
            case R.id.sign_up:
                Intent intent = new Intent().setClass(this, SignUpActivity.class);
                // Code 1 ties the sign-up result to onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.account:
            case R.id.password:
                // Touching either input clears the error message.
                messageText.setText("");
                break;
            case R.id.auto_login:
                // Only looks the checkbox up again; its checked state is read later in
                // onLoginSucceeded.
                autoLoginCheckBox = findViewById(R.id.auto_login);
                break;
            case R.id.forget_account:
                new DialogForgetAccount(this, R.style.AppTheme, "").show();
                break;
            case R.id.forget_password:
                // Prefills the forgot password dialog with whatever account has been typed so far.
                String writedAccount = accountEdit.getText().toString();
                new DialogForgetPassword(this, R.style.AppTheme, writedAccount).show();
                break;
            case R.id.show_password:
                // Flips visibility, applies it to the password field and swaps the icon to match.
                passwordVisible = !passwordVisible;
                SystemServiceInfo.setPasswordVisible(passwordEdit, passwordVisible);
                passwordToggleImage.setImageResource(passwordVisible ? R.drawable.ic_visibility_black_24dp : R.drawable.ic_visibility_off_black_24dp);
                break;
            default:
                break;
        }
    }

    /**
     * These static dispatch helpers let the callbacks and the error handler classes reach the
     * activity's instance methods.
     */
    public static void dispatchDynamicLink(LoginActivity activity, Uri uri) {
        activity.requestLoginWithLink(uri);
    }

    public static void dispatchAccountNotVerify(LoginActivity activity, String email, String account) {
        activity.showAccountNotVerifyDialog(email, account);
    }

    public static void dispatchLoginError(LoginActivity activity, boolean isEmailAddrssMoreThanOne, String errorReason) {
        activity.showMessage(isEmailAddrssMoreThanOne, errorReason);
    }

    public final void hideKeyboard() {
        View focusView = getCurrentFocus();
        // With nothing focused, a new View is passed so hideSoftInput always receives a view.
        if (focusView == null)
            focusView = new View(this);
        SystemServiceInfo.hideSoftInput(this, focusView);
    }

    public final void initView() {
        // The layout must be set before bindViews looks up the views, and the account field must
        // be bound before restoreSavedAccount fills it.
        setContentView(R.layout.activity_login);
        bindViews();
        // With permitAll, StrictMode reports nothing done on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        restoreSavedAccount();
    }

    public final void restoreSavedAccount() {
        // Prefills the account that onLoginSucceeded last stored.
        String savedAccount = SharedPreferencesDatabase.getInstance().getPreviousUserAccount();
        accountEdit.setText(savedAccount);
    }

    /**
     * Takes the clicked view only to fit the shape of a click listener.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public final void bindViews() {
        accountEdit = findViewById(R.id.account);
        passwordEdit = findViewById(R.id.password);
        autoLoginCheckBox = findViewById(R.id.auto_login);
        passwordToggleImage = findViewById(R.id.show_password);
        messageText = findViewById(R.id.message);
    }

    private void exitApp(Dialog dialog, View view) {
        dialog.dismiss();
        // Closes this activity together with those below it that share its affinity.
        finishAffinity();
    }

    public final void showExitDialog() {
        Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.setContentView(R.layout.dialog_exit);

        Button yesButton = dialog.findViewById(R.id.exitDialogYesBtn);
        Button noButton = dialog.findViewById(R.id.exitDialogNoBtn);

        // Yes exits the app; no only closes the dialog.
        yesButton.setOnClickListener(view -> exitApp(dialog, view));
        noButton.setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.show();
    }

    public final void showAccountNotVerifyDialog(String email, String account) {
        accountNotVerifyDialog = new DialogAccountNotVerify(LoginActivity.this, R.style.AppTheme, email, account);
        accountNotVerifyDialog.show();
    }

    public final void showSignUpDialog(String email) {
        // Returns early while an earlier message dialog is still showing.
        if (messageDialog != null && messageDialog.isVisible()) {
            return;
        }
        // Fills the message template with the sign-up email.
        String message = String.format(getString(R.string.content_2_1), email);
        messageDialog = DialogMessage.create();
        messageDialog.setTitleText(getString(R.string.msg_dialog_title_1))
                .setMessage(message)
                .setPositiveButton(getString(R.string.str_button_ok), null)
                .showDialog(getSupportFragmentManager());
    }

    /**
     * Shows the reason in the message text whatever the flag is, and logs a failed login to
     * analytics.
     */
    public final void showMessage(boolean isEmailAddrssMoreThanOne, String errorReason) {

        if (isEmailAddrssMoreThanOne) {
            messageText.setText(errorReason);
        } else {
            messageText.setText(errorReason);
        }
        WrapperAnalytics.logSuccess(false);
    }

    public final void onLoginSucceeded(PKUser user) {
        // Stores the user and the account, which restoreSavedAccount and the next onUserQueried
        // read back.
        SharedPreferencesDatabase.getInstance().setWithSaveUserInfo(user);
        SharedPreferencesDatabase.getInstance().setPreviousUserAccount(user.getAccount());
        WrapperAnalytics.logUser(user);
        WrapperCrashlytics.setUserInfo(user);
        messageText.setText("");
        // Saves the auto login choice from the checkbox at this point.
        SharedPreferencesDatabase.getInstance().saveAutoLoginFlag(autoLoginCheckBox.isChecked());
        WrapperAnalytics.logSuccess(true);
        // Push registration and the rest of the setup run only after the session has been stored.
        registerPushTokens(user);

        finishLoginSetup();
    }

    private void onUserQueried(String accessToken,
                               String refreshToken,
                               BackendRestCmdModel.QueryUserCallbackEvent event) {
        // A failed check shows the generic connection error; a null response or body is only
        // logged.
        if (!HttpURLConnectionModel.checkResponseWithDefault(this, event, null)) {
            String userDefinedErrorResponseMessage = getString(R.string.http_connection_error);
            showMessage(false, userDefinedErrorResponseMessage);
            return;
        }
        Response<ResponseQueryUser> response = event.getResponse();
        if (response == null || response.body() == null) {
            Debug.logNullPointer();
            return;
        }

        ResponseQueryUser responseQueryUser = response.body();
        Integer userID = responseQueryUser.getId();
        String name = responseQueryUser.getEmail();
        String account = responseQueryUser.getAccount();
        // Compared with the account of the last successful login to detect a change of user.
        String lastLoginSuccessAccount = SharedPreferencesDatabase.getInstance().getPreviousUserAccount();
        Debug.w("目前登入帳號 = " + account);
        Debug.w("前次登入帳號 = " + lastLoginSuccessAccount);
        // With no previous account, nothing is cleared. If the account differs, say acc1 before
        // and acc2 now, account data, widget bindings and the warranty list are wiped before the
        // new user is saved.
        if (lastLoginSuccessAccount != null) {
            if (!account.equals(lastLoginSuccessAccount)) {
                PKApplication.clearAccountData();
                WidgetHelper.INSTANCE.clearAllBindings();
                SharedPreferencesDatabase.getInstance().clearWarrantyList();
            }
        }
        // The session timestamp is the current time in milliseconds.
        PKUser user = new tw.evvedor.model.wrapper.PKUser(accessToken,
                refreshToken, new Date().getTime(), userID, name, account);
        onLoginSucceeded(user);
        // The login state is set only after onLoginSucceeded has started the remaining setup.
        PKApplication.setLoginState(true);
    }

    public final void finishLoginSetup() {
        // True when the device resource equals the phone value; onPurchasesLoaded uses it to
        // choose the readme screen.
        boolean isPhoneModel = getResources().getInteger(R.integer.device) == getResources().getInteger(R.integer.P_3_phone);
        // Loads the saved app notification state, sets its target bit and saves the resulting
        // value.
        SharedPreferencesDatabase.getInstance().setWithSaveAppNotificationEnableState(new EnableState.Builder(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState())
                .setEnableStateTargetBit(true)
                .build().getEnableStateValue());
        // Removes widget bindings that are no longer used.
        WidgetHelper.INSTANCE.cleanUpUnusedBindings(this);
        String clientID = SharedPreferencesDatabase.getInstance().loadAWSClientId();
        // An empty stored AWS client ID triggers the permission request.
        if (clientID.equals("")) {
            UtilityPermissionManager.requestPermissions(this);
        }

        // The next screen opens only once the purchase info callback reaches onPurchasesLoaded.
        WrapperBilling.fetchAllPurchasesInfo(
                null,
                null,
                event -> {
                    onPurchasesLoaded(isPhoneModel, event);
                });
    }

    private void onTokenRefreshed(BackendRestCmdModel.RefreshTokenCallbackEvent event) {
        // The response is read before the checks but used only after both pass.
        Response<ResponseAskToken> response = event.getResponse();
        // First check: a request that failed with an exception shows the generic connection error.
        if (!HttpURLConnectionModel.checkNoThrowableWithDefault( this, event, null )) {
            String userDefinedErrorResponseMessage = getString(R.string.http_connection_error);
            showMessage(false, userDefinedErrorResponseMessage);
            return;
        }

        // Second check: error replies go to LoginActivity$4, which shows its own message, so this
        // path only stops.
        if (!HttpURLConnectionModel.checkResponseWithDefault( this, event, new LoginActivity$4(this))) {
            return;
        }

        ResponseAskToken responseAskToken = response.body();
        // Both tokens go on to onUserQueried, which puts them in the new user.
        String accessToken = responseAskToken.getAccessToken();
        String refreshToken = responseAskToken.getRefreshToken();

        // The user query is made with the new access token.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestQueryUser(accessToken,
                queryEvent -> {
                    onUserQueried(accessToken, refreshToken, queryEvent);
                });
    }

    public final void requestLoginWithLink(Uri uri) {
        // Sends the account and password saved by the login click, together with the link.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAskToken(currentAccount, password, uri,
                event -> {
                    onTokenRefreshed(event);
                });
    }

    private void onPurchasesLoaded(boolean isPhoneModel, BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event) {
        // This is the user stored by onLoginSucceeded, and its widget permission decides whether
        // widgets are enabled.
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        boolean isAllowAccessWidgetControl = user.isAllowAccessWidgetControl();
        SharedPreferencesDatabase.getInstance().saveIsEnableWidget(isAllowAccessWidgetControl);
        Debug.w("登入頁__U57完成 = " + user.getAccount());
        Debug.w("登入頁__U57完成 是否啟用Widget功能 = " + isAllowAccessWidgetControl);

        // Phones that have not skipped the readme open ReadMeActivity and finish this activity.
        // Otherwise MainActivity opens and this activity is not finished here. Both paths save the
        // login status.
        if (isPhoneModel && (!SharedPreferencesDatabase.getInstance().loadSkipReadme())) {
            Intent intent = new Intent().setClass(this, ReadMeActivity.class);
            SharedPreferencesDatabase.getInstance().saveIsLoginStatus(true);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent().setClass(this, MainActivity.class);
            WrapperAnalytics.touchUserInfoAltTwo();
            SharedPreferencesDatabase.getInstance().saveIsLoginStatus(true);
            startActivity(intent);
        }

        // This local broadcast is sent on both paths, after the next screen has been started.
        Intent intent = new Intent( "WIDGET_ACTION_APP_LOGIN" );
        LocalBroadcastManager.getInstance(this).sendBroadcast( intent );
    }
}
