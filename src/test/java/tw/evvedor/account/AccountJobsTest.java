/*
 * Runs the account screens against the class's backend: register() makes each account through the
 * backend route, and openAccountPage logs in through the login screen, then builds main and opens
 * the account page. Waits go through idleUntil or started(), because the backend answers on other
 * threads; started() drains queued activity starts until one matches, so the starts it passes over
 * are gone for later checks. mainScreen keeps the last main controller, so the delete test can
 * destroy the finished screen before the next user's main is built. Dialog checks look up
 * DialogMessage by its tag, in the activity's or the fragment's child fragment manager.
 */
package tw.evvedor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import tw.evvedor.BackendTestBase;
import tw.evvedor.DialogAccountNotVerify;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentAccountManage;
import tw.evvedor.FragmentAccountSetting;
import tw.evvedor.LoginActivity;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.SignUpActivity;
import tw.evvedor.WebViewActivity;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;

/**
 * The account jobs as the program joins them, against the backend replacement: sign-up with its
 * GDPR pages and privacy page, forgotten account and password, verification mail, the account
 * page, e-mail edit, GDPR export, account delete and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends BackendTestBase {
    /**
     * One password for every account, so logInAtBackend needs only the account or e-mail.
     */
    private static final String PASSWORD = "Secret123";
    /**
     * The first call makes "member1x"; the counter keeps names unique while the backend lives for
     * the class.
     */
    private static int accounts = 0;
    /**
     * Each openAccountPage overwrites it.
     */
    private static ActivityController<MainActivity> mainScreen;

    private static String register() throws Exception {
        String account = "member" + (++accounts) + "x";
        register(account, PASSWORD);
        return account;
    }

    private static int logInAtBackend(String accountOrEmail) throws Exception {
        // Only the status code is returned; the tests read 200 as accepted and 400 once the
        // account is deleted.
        return request("POST", "oauth/token", null, "{\"username\":\"" + accountOrEmail + "\",\"password\":\"" + PASSWORD + "\"}").getResponseCode();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Object screen, int id, String text) {
        // Looks the view up in an Activity, then a Dialog, and otherwise treats the screen as a
        // View; any other type fails the cast.
        View view = (screen instanceof Activity) ? ((Activity) screen).findViewById(id)
                : (screen instanceof Dialog) ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
        ((EditText) view).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static DialogMessage messageIn(FragmentActivity activity) {
        // Null until a DialogMessage has been shown with that tag in this activity.
        return (DialogMessage) activity.getSupportFragmentManager().findFragmentByTag("DialogMessage");
    }

    /** Waits for an activity start that the test looks for; the app starts others too. */
    private static Intent started(Activity activity, Predicate<Intent> wanted) throws InterruptedException {
        // A one-element array because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Each round drains the queued starts and stops at the first match; non-matching
            // starts are dropped, not kept.
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = wanted.test(next) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent started(Activity activity, Class<?> screen) throws InterruptedException {
        // Starts without a component never match.
        return started(activity, next -> next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()));
    }

    /** Logs in through the login screen, then opens the main screen and its account page. */
    private static MainActivity openAccountPage(String account) throws Exception {
        LoginActivity login = typeAndLogIn(account, PASSWORD).get();
        // Main is built only after the login screen has finished, so it sees the saved user.
        idleUntil(login::isFinishing);

        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.account_button).performClick();
        // The click posts the page switch, which only happens when the looper runs.
        idle();
        assertTrue(page(main) instanceof FragmentAccountManage);
        return main;
    }

    /** Account page → menu row 0 (my account). */
    private static FragmentAccountSetting openMyAccount(MainActivity main) {
        GridView menu = main.findViewById(R.id.account_item_list);
        // Row 0 is built fresh by the adapter and its button clicked, so the test does not depend
        // on the grid having laid out its children.
        menu.getAdapter().getView(0, null, menu).findViewById(R.id.mAccountItemBtn).performClick();
        idle();
        return (FragmentAccountSetting) page(main);
    }

    private static SignUpActivity passGdprPages() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Two GDPR pages, each followed by an idle so the next page exists before its button is
        // clicked.
        signUp.findViewById(R.id.CONTINUE).performClick();
        idle();
        signUp.findViewById(R.id.notification_agree_button).performClick();
        idle();
        return signUp;
    }

    private static void fillSignUp(SignUpActivity signUp, String account, String email, String password, String confirm) {
        // The account goes into the two fields whose ids say password, and the password into the
        // new_password pair.
        type(signUp, R.id.fragment_sign_up_password, account);
        type(signUp, R.id.fragment_sign_up_password_confirm, account);
        type(signUp, R.id.fragment_sign_up_email, email);
        type(signUp, R.id.fragment_sign_up_new_password, password);
        type(signUp, R.id.fragment_sign_up_new_password_confirm, confirm);
        // There is no idle after the click, so the refusals are checked right after submit.
        signUp.findViewById(R.id.fragment_sign_up_submit).performClick();
    }

    @Test
    public void signUpAfterTheGdprPagesRegistersAtTheBackend() throws Exception {
        SignUpActivity signUp = passGdprPages();
        fillSignUp(signUp, "newcomer7", "newcomer7@example.com", PASSWORD, PASSWORD);

        idleUntil(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // The sign-up result carries the account under the "Sign up email" extra.
        assertEquals("newcomer7", shadowOf(signUp).getResultIntent().getStringExtra("Sign up email"));
        assertTrue(SharedPreferencesDatabase.getInstance().isGdprShowName());

        // Until its mail's link is followed, a log-in opens the dialog that sends the mail again.
        typeAndLogIn("newcomer7", PASSWORD);
        // The account is not verified yet, so the login ends in this dialog rather than in the
        // main screen.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogAccountNotVerify);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog comes filled in with the address given at sign-up.
        assertEquals("newcomer7@example.com", ((EditText) dialog.findViewById(R.id.et_input)).getText().toString());
        View resend = dialog.findViewById(R.id.btn_resend);
        assertTrue(resend.isShown());
        resend.performClick();
        // The button is disabled once the send goes through; then following the new mail's link
        // lets the backend log-in succeed.
        idleUntil(() -> !resend.isEnabled());
        assertEquals(200, ((HttpURLConnection) new URL(backend.lastMail("newcomer7@example.com")).openConnection()).getResponseCode());
        assertEquals(200, logInAtBackend("newcomer7"));
    }

    @Test
    public void signUpRefusesAMalformedEmailAndMismatchedPasswords() {
        SignUpActivity signUp = passGdprPages();
        fillSignUp(signUp, "checker7", "not-an-email", PASSWORD, PASSWORD);
        // The malformed address is refused before anything reaches the backend.
        assertEquals(signUp.getString(R.string.error_incorrect_email), text(signUp.getWindow().getDecorView(), R.id.fragment_sign_up_error_text));

        // The confirmation differs only by a trailing "4", and is refused as a mismatch.
        fillSignUp(signUp, "checker7", "checker7@example.com", PASSWORD, PASSWORD + "4");
        assertEquals(signUp.getString(R.string.error_mismatch_new_password), text(signUp.getWindow().getDecorView(), R.id.fragment_sign_up_error_text));
        // Neither refusal ends the screen.
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void privacyLinkOpensThePolicyPage() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.policy_link).performClick();

        Intent intent = started(signUp, WebViewActivity.class);
        // The intent from the policy link is used to build the page, so the loaded URL must be its
        // "URL" extra.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(intent.getStringExtra("URL"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void forgottenAccountIsSentToTheEmail() throws Exception {
        String account = register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_account).performClick();
        // The click shows the dialog at once, so the latest dialog is the forgotten-account form.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.et_email, account + "@example.com");
        dialog.findViewById(R.id.btn_submit).performClick();

        // Waits until the message fragment exists and has a view to read.
        idleUntil(() -> messageIn(login) != null && messageIn(login).getView() != null);
        // The input dialog closes once the answer arrives.
        assertFalse(dialog.isShowing());
        assertEquals(login.getString(R.string.account_email_sent_to_you, account + "@example.com"), text(messageIn(login).getView(), R.id.tv_message));
        // A message dialog leaves out the not-verified dialog's input line and Resend button.
        assertFalse(messageIn(login).getView().findViewById(R.id.et_input).isShown() || messageIn(login).getView().findViewById(R.id.btn_resend).isShown());
    }

    @Test
    public void forgottenAccountOfAnUnknownEmailDoesNotExist() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.et_email, "nobody@example.com");
        dialog.findViewById(R.id.btn_submit).performClick();

        idleUntil(() -> messageIn(login) != null && messageIn(login).getView() != null);
        // An address the backend does not know ends in the account_not_exist message.
        assertEquals(login.getString(R.string.account_not_exist), text(messageIn(login).getView(), R.id.tv_message));
    }

    @Test
    public void forgottenPasswordMailGoesToTheAccountsEmail() throws Exception {
        String account = register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, account);
        login.findViewById(R.id.forget_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's e-mail field gets the account name, yet the message names the account's
        // registered address.
        type(dialog, R.id.et_email, account);
        dialog.findViewById(R.id.btn_submit).performClick();

        idleUntil(() -> messageIn(login) != null && messageIn(login).getView() != null);
        assertEquals(login.getString(R.string.email_sent_to_you, account + "@example.com"), text(messageIn(login).getView(), R.id.tv_message));
    }

    @Test
    public void resendingTheVerificationMailOfAVerifiedAccountSaysItIsActive() throws Exception {
        String account = register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // register() already followed the verification link, so this account is active.
        login.showAccountNotVerifyDialog(account + "@example.com", account);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View resend = dialog.findViewById(R.id.btn_resend);
        resend.performClick();

        idleUntil(() -> messageIn(login) != null && messageIn(login).getView() != null);
        assertEquals(login.getString(R.string.dialog_msg_account_active, login.getString(R.string.dialog_msg_email)), text(messageIn(login).getView(), R.id.tv_message));
        // An active account leaves Resend enabled.
        assertTrue(resend.isEnabled());
    }

    @Test
    public void accountPageShowsTheUserAndItsMenu() throws Exception {
        String account = register();
        MainActivity main = openAccountPage(account);

        assertEquals(account, text(main.getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals(account + "@example.com", text(main.getWindow().getDecorView(), R.id.tv_user_email));
        assertTrue(((GridView) main.findViewById(R.id.account_item_list)).getAdapter().getCount() > 0);
        // The version line starts with the version label followed by ": 1.0".
        assertTrue(text(main.getWindow().getDecorView(), R.id.tv_version).startsWith(main.getString(R.string.version) + ": 1.0"));
    }

    @Test
    public void emailEditChangesTheBackendsAddress() throws Exception {
        String account = register();
        FragmentAccountSetting setting = openMyAccount(openAccountPage(account));
        RecyclerView rows = setting.getView().findViewById(R.id.recycler);
        // Row 0 is the e-mail row; the holder exists only because the list has been laid out.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        // The editor lives in the fragment's child manager, not in the activity's.
        DialogMessage editor = (DialogMessage) setting.getChildFragmentManager().findFragmentByTag("DialogMessage");
        Dialog dialog = editor.getDialog();
        type(dialog, R.id.et_text, account + "@new.example.com");
        // Both fields get the same new address, so the confirmation passes.
        type(dialog, R.id.et_confirm_text, account + "@new.example.com");
        dialog.findViewById(R.id.bt_saveEditedInfo).performClick();

        idleUntil(() -> !dialog.isShowing());
        // The backend accepts the new address for log-in, and the page shows it.
        assertEquals(200, logInAtBackend(account + "@new.example.com"));
        assertEquals(account + "@new.example.com", text(setting.getView(), R.id.email));
    }

    /** A new user's account page, with storage granted and Downloads where the FileProvider shares it. */
    private FragmentAccountSetting accountPageThatCanExport() throws Exception {
        FragmentAccountSetting setting = openMyAccount(openAccountPage(register()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // On a device Downloads lies under the external storage root that the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A new process has no FileProvider roots kept from an earlier test's storage, which would refuse this test's files.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return setting;
    }

    @Test
    public void gdprExportIsSharedThroughTheFileProvider() throws Exception {
        FragmentAccountSetting setting = accountPageThatCanExport();
        MainActivity main = (MainActivity) setting.requireActivity();
        setting.getView().findViewById(R.id.imageButtonExport).performClick();

        // The send intent is wrapped in a chooser; EXTRA_INTENT holds the ACTION_SEND inside it.
        Intent share = started(main, next -> Intent.ACTION_CHOOSER.equals(next.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared file's URI must come from the app's own provider authority.
        assertEquals("tw.evvedor.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    /** Counts the GDPR export answers, each heard after the account page has handled it. */
    public static class ExportAnswers {
        public int count;

        /**
         * With priority -1, EventBus delivers this after subscribers on the default priority 0,
         * such as the account page.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
        public void onMessageEvent(EventBusHttpCallback.CallbackEvent event) {
            // Other callback events are ignored.
            if (event instanceof BackendRestCmdModel.ExportGdprAllInfoCallbackEvent) {
                count++;
            }
        }
    }

    @Test
    public void gdprExportThatCannotBeWrittenIsNotShared() throws Exception {
        FragmentAccountSetting setting = accountPageThatCanExport();
        MainActivity main = (MainActivity) setting.requireActivity();
        // A folder already stands where the export's file goes, so the file cannot be written.
        String fileName = main.getString(R.string.str_company_name_full) + "UserInfo_" + new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date()) + ".txt";
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        // mkdirs returns true only if it made the folder, so the path was free before.
        assertTrue(target.mkdirs());
        ExportAnswers answers = new ExportAnswers();
        // Registered before the click, so the export's answer is counted.
        EventBus.getDefault().register(answers);
        setting.getView().findViewById(R.id.imageButtonExport).performClick();

        // Once an answer has been handled, every queued start is drained and none may be a
        // chooser.
        idleUntil(() -> answers.count > 0);
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CHOOSER.equals(next.getAction()));
        }
        // The folder stands untouched.
        assertTrue(target.isDirectory());
    }

    @Test
    public void deletingTheAccountRemovesItAndTheNextUserLogsInToTheirOwnAccountPage() throws Exception {
        String account = register();
        MainActivity main = openAccountPage(account);
        FragmentAccountSetting setting = openMyAccount(main);
        setting.getView().findViewById(R.id.imageButtonDeleteAccount).performClick();
        // The idle lets the confirmation dialog appear; the test then presses its negative button,
        // which goes on with the delete here.
        idle();
        ((DialogMessage) setting.getChildFragmentManager().findFragmentByTag("DialogMessage")).getNegativeButton().performClick();

        started(main, LoginActivity.class);
        // The deleted account is now refused with 400.
        assertEquals(400, logInAtBackend(account));
        // The auto-login flag is cleared with the session.
        assertFalse(SharedPreferencesDatabase.getInstance().loadAutoLoginFlag());

        // The main screen ended with the session, and the system destroys it.
        assertTrue(main.isFinishing());
        // Has to run before openAccountPage replaces mainScreen, so the old main is torn down
        // before the next user's main is built.
        mainScreen.pause().stop().destroy();
        String next = register();
        MainActivity nextMain = openAccountPage(next);
        // The new main shows the next user, not the deleted one.
        assertEquals(next, text(nextMain.getWindow().getDecorView(), R.id.tv_user_name));
    }

    @Test
    public void logOutReturnsToTheLoginScreen() throws Exception {
        String account = register();
        MainActivity main = openAccountPage(account);
        main.findViewById(R.id.account_exit).performClick();
        // The idle lets the log-out's posted work run before the checks.
        idle();

        assertTrue(main.isFinishing());
        started(main, LoginActivity.class);
        assertFalse(SharedPreferencesDatabase.getInstance().loadAutoLoginFlag());
    }

    @Test
    public void logOutForgetsTheLoggedInUser() throws Exception {
        MainActivity main = openAccountPage(register());
        main.findViewById(R.id.account_exit).performClick();
        idle();

        started(main, LoginActivity.class);
        // Log-out removes the stored user info, not just the auto-login flag.
        assertNull(SharedPreferencesDatabase.getInstance().getWithLoadUserInfo());
    }
}
