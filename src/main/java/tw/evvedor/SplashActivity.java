/*
 * Launch screen that decides, from stored login state and launch extras, whether to open login, a
 * readme screen or the main screen. onStart runs one-time window and Firebase setup, then posts
 * checkAutoLogin. That check may refresh the access token, resolve a dynamic link and fetch
 * purchases through callbacks that chain into refreshAndProceed, onRefreshTokenResult,
 * proceedToMain and onPurchasesInfoLoaded. Every route ends in openLoginActivity or
 * openNextScreen, and both finish this activity. navigateToLogin and proceedToMainDelayed hold
 * navigation back until at least 100 ms have passed since onCreate, unless a notification launch
 * has set skipDelay.
 */
package tw.evvedor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;

import java.util.Date;

import tw.selvitro.model.PKUser;
import tw.evvedor.Utility.UtilityPermissionManager;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.billing.WrapperBilling;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.firebase.WrapperDynamicLinks;
import tw.evvedor.model.firebase.WrapperRemoteConfig;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.widget.WidgetHelper;
import tw.lanmeto.log.Debug;
import tw.lanmeto.util.BitController;

public class SplashActivity extends Activity {

    /**
     * Set by checkAutoLogin from stored user info and read later inside its callbacks to register
     * push tokens; refreshAndProceed and onRefreshTokenResult load their own local copies instead.
     */
    private PKUser user = null;

    private Handler handler = new Handler();
    /**
     * Kept as fields so each delayed navigation posts one fixed runnable per target onto the
     * shared handler.
     */
    private Runnable mainRunnable = SplashActivity.this::proceedToMain;
    private Runnable loginRunnable = SplashActivity.this::openLoginActivity;

    /**
     * Set in onCreate; getRemainingDelay measures the minimum splash time from this moment.
     */
    private Date startTime;
    /**
     * Set only on the notification launch path, so that navigation happens without waiting.
     */
    private boolean skipDelay;

    /**
     * Guards initialize so that Firebase setup and the window flags run once per instance, even
     * though onStart runs on every return to the activity.
     */
    private boolean initialized = false;

    //<editor-fold desc="Life Cycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startTime = new Date();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debug.logVerbose("AppLink相關__SplashActivity__onNewIntent");


        // A relaunch from the recent-apps list carries the old intent; ignoring it keeps its stale
        // extras and data from being forwarded to MainActivity.
        if(!BitController.intersects(intent.getFlags(), Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)){
            this.setIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        PKApplication.onSplashStart();

        initialize();
        // Posted rather than called, so the login check runs after onStart has returned; it runs
        // on every start, not only the first.
        new Handler().post(this::checkAutoLogin);
    }
    //</editor-fold>

    //<editor-fold desc="Initialize">
    public void initialize() {
        if (initialized) {
            return;
        }

        // Firebase is initialized before the remote config fetch and before the later dynamic link
        // and analytics calls.
        FirebaseApp.initializeApp(this);
        WrapperRemoteConfig.fetchRemoteConfig();
        // setupWindow runs after this, and applyUiOptions replaces the whole visibility flag word,
        // so its flags are the ones left in effect.
        hideSystemUi();
        setupWindow();
        checkPermissions();

        this.initialized = true;
    }

    private void checkPermissions(){
        // The Android id is fetched only when no client id has been stored yet.
        if(SharedPreferencesDatabase.getInstance().loadAWSClientId().equals("")) {
            UtilityPermissionManager.fetchAndroidId(SplashActivity.this);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Setup Window">
    private void setupWindow()
    {
        final Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        SystemUiOptionsEditor.applyUiOptions(getWindow(), false, false, false);
    }
    //</editor-fold>

    //<editor-fold desc="Login Status: CheckAutoLogin">
    private void checkAutoLogin(){
        // With auto-login off, the token refresh still runs, but its result is ignored and login
        // always opens.
        if(SharedPreferencesDatabase.getInstance().loadAutoLoginFlag()) {
            user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
            if (user == null || user.getId() == null) {
                Debug.logMessage("Auto logging but not found user info, so need re-login.");
                navigateToLogin();
            } else if (user.getId() == 0) {
                // A user id of 0 goes straight to main, without refreshing the token or
                // registering push tokens.
                proceedToMainDelayed();
            } else if (getIntent().getStringExtra("NotificationUid") == null
                    && getIntent().getStringExtra("gwId") == null
                    && getIntent().getStringExtra("OnlineAlarmInfo") == null) {
                // None of the NotificationUid, gwId or OnlineAlarmInfo extras is present: the
                // token is refreshed first, then any pending dynamic link is resolved, and only
                // then is the route decided with that link.
                BackendRestCmdModel.refreshAccessToken(null,new tw.selvitro.model.http.BackendRestCmdModel.IRefreshTokenCallbackHandleInUIThread(){
                    @Override
                    public void onFinished(tw.selvitro.model.http.BackendRestCmdModel.RefreshTokenCallbackEvent event) {
                        WrapperDynamicLinks.fetchDynamicLink(SplashActivity.this, new WrapperDynamicLinks.IExportDynamicLinkCallbackHandleInUIThread(){
                            @Override
                            public void onDynamicLink(Uri deepLink) {
                                refreshAndProceed(deepLink);
                                LoginActivity.registerPushTokens(user);
                            }
                        });
                    }
                });
            } else {
                // At least one of those extras is present, so the splash delay is skipped and the
                // refresh runs without a deep link.
                Debug.recordError("quick open app via notification");
                LoginActivity.registerPushTokens(user);
                skipDelay = true;
                refreshAndProceed(null);
            }
        }else {
            BackendRestCmdModel.refreshAccessToken(null,new tw.selvitro.model.http.BackendRestCmdModel.IRefreshTokenCallbackHandleInUIThread(){
                @Override
                public void onFinished(tw.selvitro.model.http.BackendRestCmdModel.RefreshTokenCallbackEvent event) {
                    navigateToLogin();
                }
            });
        }
    }
    //</editor-fold>

    //<editor-fold desc="Responses: Get Current Purchases">
    private void onPurchasesInfoLoaded(boolean shouldGetDemo, tw.selvitro.model.http.BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event) {


        // The user is read from storage again here; with no stored user the widget flag is saved
        // as false, otherwise it follows the user's widget permission.
        PKUser ins = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (ins == null) {
            this.openNextScreen(shouldGetDemo);
            SharedPreferencesDatabase.getInstance().saveIsEnableWidget(false);
        } else {
            boolean isEnabledWidget = ins.isAllowAccessWidgetControl();
            SharedPreferencesDatabase.getInstance().saveIsEnableWidget(isEnabledWidget);
            Debug.logVerbose("Splash頁__U57完成 = " + ins.getAccount());
            Debug.logVerbose("Splash頁__U57完成 是否啟用Widget功能 = " + isEnabledWidget);

            this.openNextScreen(shouldGetDemo);
        }
        // The broadcast is sent on both branches, after the next screen has already been started.
        Intent intent = new Intent("WIDGET_ACTION_APP_LOGIN");
        LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(intent);
    }
    //</editor-fold>

    //<editor-fold desc="Refresh Token">
    private void refreshAndProceed(Uri deepLink) {
        // not online then main
        if (!PKApplication.getInstance().isOnline()) {
            // Offline launches skip the refresh entirely and keep the stored token.
            proceedToMainDelayed();
            return;
        }

        PKApplication.setAppState(PKApplication.getInstance().updateAppState(PKApplication.getAppState(), true));

        // skip the refresh while less than half of the token lifetime has passed
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        // Example: with tokenExpiresIn of 3600, the limit is 3,600,000 / 2 = 1,800,000 ms, so a
        // token refreshed 600,000 ms ago is reused. An elapsed time of zero or less, or any deep
        // link, forces a refresh.
        if (user != null
                && user.getTokenExpiresIn() != null
                && new Date().getTime()-user.getLatestUpdateAccessTokenTimeMs() > 0
                && new Date().getTime()-user.getLatestUpdateAccessTokenTimeMs() < (user.getTokenExpiresIn()*1000L)/2
                && deepLink == null){
            user.checkAllowPermissionInit();
            SharedPreferencesDatabase.getInstance().setWithSaveUserInfo(user);
            proceedToMainDelayed();
        } else {
            BackendRestCmdModel.refreshAccessToken(deepLink, new tw.selvitro.model.http.BackendRestCmdModel.IRefreshTokenCallbackHandleInUIThread() {
                @Override
                public void onFinished(tw.selvitro.model.http.BackendRestCmdModel.RefreshTokenCallbackEvent event) {
                    onRefreshTokenResult(event);
                }
            });
        }
    }

    private void onRefreshTokenResult(tw.selvitro.model.http.BackendRestCmdModel.RefreshTokenCallbackEvent event) {
        // A null event sends the user to login without logging out.
        if (event == null) {
            navigateToLogin();
            return;
        }

        // An unknown host failure is treated like being offline and proceeds to main.
        if(event.isUnknownHostException()){
            proceedToMainDelayed();
            return;
        }

        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        // Only a 403 response logs out; any other failed refresh, or a missing stored user, is
        // logged and still falls through to main.
        if (!HttpURLConnectionModel.checkResponse(event, null) || (user == null)) {
            if (event.getThrowable() != null) {
                Debug.logError("[Release via Logout] Cannot refresh token, account = "
                        + event.getUserAccount() + ", throwable = " + event.getThrowable().getMessage());
            } else if (event.getResponse() != null) {
                if (event.getResponse().code() == 403) {
                    Debug.logError("[Release via Logout] Cannot refresh token, resonse code = "
                            + event.getResponse().code() + ", account = " + event.getUserAccount());
                    PKApplication.logout();
                    navigateToLogin();
                    return;
                }

                Debug.logError("[Release via Logout] Cannot refresh token, account = "
                        + event.getUserAccount() + ", response code = " + event.getResponse().code());
            } else {
                Debug.invalidPrecondition();
            }
        }

        proceedToMainDelayed();

        // The refresh time is stamped for any stored user reaching this point, so the next
        // launch's half-lifetime check in refreshAndProceed counts from now.
        if (user != null) {
            Date now = new Date();
            user.setLatestUpdateAccessTokenTime(now.getTime());
            user.checkAllowPermissionInit();
            SharedPreferencesDatabase.getInstance().setWithSaveUserInfo(user);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Proceeds To Next Intent">
    private void proceedToMain() {
        Resources resources = getResources();
        // Compares two resource integers; the result decides in openNextScreen whether the readme
        // screen can appear.
        boolean isTablet = resources.getInteger(R.integer.DEVICE_TYPE) ==
                resources.getInteger(R.integer.DEVICE_TYPE_TABLET);

        WidgetHelper.INSTANCE.cleanUpUnusedBindings(this);

        // When offline, the purchase fetch is skipped and the widget is disabled.
        if (!PKApplication.getInstance().isOnline()) {
            this.openNextScreen(isTablet);
            SharedPreferencesDatabase.getInstance().saveIsEnableWidget(false);
            Intent intent = new Intent("WIDGET_ACTION_APP_LOGIN");
            LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(intent);

        } else {//最後redirect
            // When online, navigation waits for the purchase fetch; its callback opens the next
            // screen.
            WrapperBilling.fetchAllPurchasesInfo(null, null,
                    event -> onPurchasesInfoLoaded(isTablet, event));
        }
    }

    private void proceedToMainDelayed() {
        // Example: if 40 ms have passed since onCreate, remaining is 60 and main runs 60 ms later;
        // after 100 ms or more it runs at once.
        long remaining = getRemainingDelay();
        if (remaining > 0) {
            handler.postDelayed(mainRunnable, remaining);
        } else {
            proceedToMain();
        }
    }

    private void openLoginActivity() {
        Intent intent = new Intent().setClass(this, LoginActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    private void navigateToLogin() {
        long remaining = getRemainingDelay();
        if (remaining > 0) {
            handler.postDelayed(loginRunnable, remaining);
        } else {
            openLoginActivity();
        }
    }

    /**
     * Tablets that have not yet skipped the readme see ReadMeActivity first.
     */
    private void openNextScreen(boolean isTablet) {
        if (isTablet && !SharedPreferencesDatabase.getInstance().loadSkipReadme()) {
            SharedPreferencesDatabase.getInstance().saveIsLoginStatus(true);
            Intent intent = new Intent().setClass(this, ReadMeActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {
            Intent intent = new Intent().setClass(this, MainActivity.class);
            // A /sharedevice app link forwards only the link data; the launch extras are not
            // copied, and the login status flag is not saved on this path.
            if(getIntent() != null && getIntent().getData() != null && getIntent().getData().getPath().equals("/sharedevice")){
                Debug.logVerbose("AppLink相關__將資料設定到Intent裡面");

                WrapperAnalytics.touchUserInfoAlt();

                intent.setData(this.getIntent().getData());
                this.startActivity(intent);
            }else{
                // Extras are copied unless the activity came from the recent-apps list, the same
                // rule onNewIntent applies.
                if (getIntent() != null && !BitController.intersects(getIntent().getFlags(), Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
                    intent.putExtras(getIntent());
                }

                SharedPreferencesDatabase.getInstance().saveIsLoginStatus(true);

                WrapperAnalytics.touchUserInfoAlt();

                this.startActivity(intent);
            }
            this.finish();
        }
    }

    private long getRemainingDelay() {
        if (skipDelay) {
            return 0;
        }

        // startTime is assigned only in onCreate, so a null here is reported and the delay is
        // skipped.
        if (startTime == null) {
            Debug.invalidPrecondition();
            return 0;
        } else {
            return (startTime.getTime() + 100L) - new Date().getTime();
        }
    }
    //</editor-fold>

    //<editor-fold desc="System UI">
    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // Sticky immersive mode brings hidden bars back only briefly when the user swipes.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }
    //</editor-fold>
}
