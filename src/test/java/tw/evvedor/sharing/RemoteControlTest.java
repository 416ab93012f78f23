/*
 * Drives the pages that list, learn, delete, back up and restore a gate's remotes and sensor
 * cards, using the backend replacement and the simulated gate inherited from GatePageSession. Each
 * test first puts state on the gate (its remotes, sensor slots, remote limit or the card it will
 * report) and may record a purchase on the backend. It then opens the list with openRemotes or
 * openRemotesAfter and works the views through clicks and rows bound by row(). Results are checked
 * on the gate's lists and UART log, or on the cloud backup as a second account reads it through
 * query(). The fields owner, observer and main carry state between the helpers within one test. A
 * test that calls loseNetwork leaves the backend stopped, and restoreBackend restarts it after the
 * test.
 */
package tw.evvedor.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import tw.evvedor.DialogMessage;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.devicecontrol.DevicePageSession;
import tw.evvedor.devicecontrol.FragmentDeviceGate;
import tw.evvedor.remoteControlManagement.DialogRemoteFunction;
import tw.evvedor.remoteControlManagement.FragmentAddNewController;
import tw.evvedor.remoteControlManagement.FragmentDownloadSensor;
import tw.evvedor.remoteControlManagement.FragmentRemoteControlDownload;
import tw.evvedor.remoteControlManagement.FragmentRemoteControlEdit;
import tw.evvedor.remoteControlManagement.FragmentRemoteControlHome;
import tw.selvitro.model.connection.IConnection;

/** The remotes and sensor cards that a gate has learned, opened from the gate page's menu. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends GatePageSession {
    /**
     * The remote code that most tests load into the gate. The tests expect its backup to show
     * serial_num ABC1234 with function_c 06, and expect that picking the third key function for
     * its first key turns it into 2ABC1234060106DF on the gate.
     */
    private static final String REMOTE = "2ABC1234" + "000106DF";
    /**
     * The account the test acts as. openRemotes registers one only if no earlier step did, so the
     * account under which openBackupDownload stored its cards is the one that opens the list.
     */
    private String owner;
    /**
     * Token of a second account, registered the first time query() runs and then reused for every
     * later read in the same test.
     */
    private String observer;
    /**
     * The current main screen; turn() replaces it, so helpers read this field again instead of
     * keeping the old activity.
     */
    private MainActivity main;

    /** The owner, with the given remote purchase (6 cloud backup, 7 key functions; 0 none), opens the gate's remote list. */
    private FragmentRemoteControlHome openRemotes(int purchase) throws Exception {
        // Keeps an owner set earlier, so backups or devices already stored under that account stay
        // visible.
        owner = owner == null ? register() : owner;
        if (purchase != 0) {
            // Records the purchase on the backend before login. For example, purchase 6 sends
            // use_type 6 with product_id remote6 and order_id o6.
            call("POST", "purchases/verify", token(owner), "{\"use_type\":" + purchase + ",\"product_id\":\"remote" + purchase + "\",\"order_id\":\"o" + purchase + "\"}");
        }
        main = logIn(owner);
        // Selects the remote-control item straight on the gate page's handler, without going
        // through the toolbar menu.
        openGatePage(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_remote_control));
        // The list is usable only after it stops loading; before that its row count and flags are
        // not final.
        idleUntil(() -> top(main) instanceof FragmentRemoteControlHome && !((FragmentRemoteControlHome) top(main)).isLoading);
        FragmentRemoteControlHome home = (FragmentRemoteControlHome) top(main);
        // With a purchase, waits until the page has learned of it through either flag. Purchase 0
        // passes at once, since nothing further is fetched for it.
        idleUntil(() -> purchase == 0 || home.supportsCloud || home.hasSecondPurchase);
        return home;
    }

    /** The owner, with the cloud backup bought and the given cards backed up, opens the backup list's download page. */
    private FragmentRemoteControlDownload openBackupDownload(String... cards) throws Exception {
        // A new account each time, so backups from another test cannot appear; openRemotes below
        // reuses it.
        owner = register();
        for (String card : cards) {
            // Stores one card per PUT, of type 8 with empty key functions and named "Card "
            // followed by its serial. The rotation tests later read that name back.
            call("PUT", "remotes", token(owner), "[{\"uuid\":\"" + gate.uid + "\",\"serial_num\":\"" + card + "\",\"name\":\"Card " + card + "\","
                    + "\"remote_data\":{\"serial_number\":\"" + card + "\",\"type\":\"8\",\"function_a\":\"\",\"function_b\":\"\",\"function_c\":\"\",\"function_d\":\"\"}}]");
        }
        FragmentRemoteControlHome home = openRemotes(6);
        // The download page lists the backup records, so the list must hold at least one before
        // the cloud dialog is opened.
        idleUntil(() -> !home.remoteRecords.isEmpty());
        home.getView().findViewById(R.id.img_remote_cloud).performClick();
        // The cloud icon opens a dialog of options; its download option opens the page listing the
        // backed-up records.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download_option).performClick();
        idleUntil(() -> top(main) instanceof FragmentRemoteControlDownload);
        return (FragmentRemoteControlDownload) top(main);
    }

    @Test
    public void aGateWhoseModelsProposalHasRcManageOpensItsRemotesFromTheMenu() throws Exception {
        // A proposal for model PT7 whose function set includes RC Manage, for a model the app
        // knows only through the backend.
        backend.recordProposal("PT7", "{\"proposalType\":\"PT7\",\"proposalVer\":\"1\",\"appVer\":\"1.2.0\",\"uartVer\":\"V3\",\"gateType\":\"swing\","
                + "\"fuctionSet\":[{\"cmdName\":\"RC Manage\"}],\"parameterSet\":[],\"parameterExt\":[]}");
        owner = register();
        // The gate as the backend keeps it once its owner added it: a model that the app knows only from its proposal.
        call("POST", "devices", token(owner), "{\"uuid\":\"" + gate.uid + "\",\"uuid_type\":\"1\",\"devies_type\":\"PT7\",\"display_name\":\"Gate\"}");
        main = logIn(owner);
        // The gate appears in the app only once its device list has loaded after login.
        idleUntil(() -> gate(gate.uid) != null);
        // Marks the gate's PIN as already entered, so opening its page does not stop at a PIN
        // request.
        gate(gate.uid).setPinCodeLogged(gate.getPin());
        DevicePageSession.openPage(main, gate.uid, FragmentDeviceGate.class);

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Waits for the menu item together with a verified and connected gate connection, since
        // the item is checked for visibility only after that.
        idleUntil(() -> menu.findItem(R.id.action_remote_control) != null && gate(gate.uid).getConnection().isVerified()
                && gate(gate.uid).getConnection().getStatus() == IConnection.STATE_CONNECTED);
        assertTrue(menu.findItem(R.id.action_remote_control).isVisible());
        // Unlike openRemotes, this goes through the toolbar menu itself, so the item's visibility
        // and its handler are both exercised.
        menu.performIdentifierAction(R.id.action_remote_control, 0);
        idleUntil(() -> top(main) instanceof FragmentRemoteControlHome);
    }

    /** A row as the list binds it, in the mode the page is in. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Builds a holder of the position's view type and binds it, so a box checked on the
        // returned views runs the listener that the adapter bound for that position. Each call
        // builds a new holder, and a holder is not reused between calls.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    private static DialogMessage dialogOf(Fragment page) throws InterruptedException {
        // Waits because the confirm or naming dialog is added as a child fragment, which does not
        // appear at once; it is found by its DialogMessage tag.
        idleUntil(() -> page.getChildFragmentManager().findFragmentByTag("DialogMessage") != null);
        return (DialogMessage) page.getChildFragmentManager().findFragmentByTag("DialogMessage");
    }

    @Test
    public void listsTheGatesRemotesAndSensorsAndDeletesARemote() throws Exception {
        // Two remotes plus one card in sensor slot 0 make three rows in the list, checked below.
        gate.remotes.add(REMOTE);
        gate.remotes.add("2XYZ9876000100DF");
        gate.sensors.set(0, "CARD001");
        FragmentRemoteControlHome home = openRemotes(0);
        assertEquals(3, home.rvRemoteList.getAdapter().getItemCount());

        // Edit mode shows the rows' checkboxes, and in this mode btnDelete_Backup deletes the
        // checked rows after a confirmation.
        home.getView().findViewById(R.id.img_remote_edit).performClick();
        ((CheckBox) row(home.rvRemoteList, 0).itemView.findViewById(R.id.cb_remote_item)).setChecked(true);
        home.btnDelete_Backup.performClick();
        dialogOf(home).getPositiveButton().performClick();

        // Row 0 is REMOTE, so only the second remote may stay on the gate, and the list drops from
        // 3 rows to 2.
        idleUntil(() -> gate.remotes.size() == 1 && home.rvRemoteList.getAdapter().getItemCount() == 2);
        assertEquals(java.util.List.of("2XYZ9876000100DF"), gate.remotes);
    }

    @Test
    public void aDeleteAfterACancelledOneDeletesOnlyTheRowsCheckedNow() throws Exception {
        gate.remotes.add(REMOTE);
        gate.remotes.add("2XYZ9876000100DF");
        FragmentRemoteControlHome home = openRemotes(0);
        home.getView().findViewById(R.id.img_remote_edit).performClick();
        ((CheckBox) row(home.rvRemoteList, 0).itemView.findViewById(R.id.cb_remote_item)).setChecked(true);
        home.btnDelete_Backup.performClick();
        // Cancelling must clear the first selection. If it did not, the second delete below would
        // also take REMOTE, and the list would not equal REMOTE alone.
        dialogOf(home).getNegativeButton().performClick();
        // Lets the dismissed dialog and any work it posted finish before the rows are checked
        // again.
        shadowOf(Looper.getMainLooper()).idle();

        ((CheckBox) row(home.rvRemoteList, 0).itemView.findViewById(R.id.cb_remote_item)).setChecked(false);
        ((CheckBox) row(home.rvRemoteList, 1).itemView.findViewById(R.id.cb_remote_item)).setChecked(true);
        home.btnDelete_Backup.performClick();
        dialogOf(home).getPositiveButton().performClick();

        // Waits for loading to end and the list to shrink. The assertion then shows that only row
        // 1, the second remote, left the gate.
        idleUntil(() -> !home.isLoading && home.rvRemoteList.getAdapter().getItemCount() < 2);
        assertEquals(java.util.List.of(REMOTE), gate.remotes);
    }

    @Test
    public void backsTheCheckedRemotesUpToTheCloud() throws Exception {
        gate.remotes.add(REMOTE);
        FragmentRemoteControlHome home = openRemotes(6);

        // In the cloud dialog, tv_delete_option is the entry that these tests follow with a
        // backup. After it, btnDelete_Backup sends the checked remotes to the cloud.
        home.getView().findViewById(R.id.img_remote_cloud).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_option).performClick();
        ((CheckBox) row(home.rvRemoteList, 0).itemView.findViewById(R.id.cb_remote_item)).setChecked(true);
        home.btnDelete_Backup.performClick();

        // Waits on the backup as another account reads it, since it reaches the backend
        // asynchronously after the click.
        idleUntil(() -> query().contains("\"serial_num\":\"ABC1234\""));
        assertTrue(query().contains("\"function_c\":\"06\""));
    }

    /** The gate's cloud backup, as another account reads it: a login of the owner's own would end the app's session. */
    private String query() {
        try {
            // Only the first call registers an account, so repeated calls from inside waits add no
            // new accounts.
            observer = observer == null ? token(register()) : observer;
            return call("POST", "remotes/query", observer, "{\"uuid_array\":[\"" + gate.uid + "\"]}");
        } catch (Exception e) {
            // Rethrown unchecked, so callers, including wait conditions, need not declare
            // Exception.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void learnsASensorCardAndBacksUpItsName() throws Exception {
        FragmentRemoteControlHome home = openRemotes(0);
        home.getView().findViewById(R.id.img_remote_add).performClick();
        // The add icon opens a dialog of ways to add; its manual option opens the learning page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_manual_option).performClick();
        idleUntil(() -> top(main) instanceof FragmentAddNewController);
        FragmentAddNewController learn = (FragmentAddNewController) top(main);

        learn.getView().findViewById(R.id.btnStartRemoteLearn).performClick();
        // Waits for both commands that the learn button sends to the gate, so the card set next is
        // the one that the gate reports when it is read.
        idleUntil(() -> gate.uartLog.contains("SENSOR LEARN 1") && gate.uartLog.contains("READ SENSOR LEARN"));
        // Set only after the read command is logged, which tests that the app keeps reading until
        // a card is reported.
        gate.cardToLearn = "CARD777";
        // A naming dialog comes up once the gate reports the card.
        DialogMessage name = dialogOf(learn);
        ((EditText) name.requireView().findViewById(R.id.etNewName)).setText("Back door");
        name.getPositiveButton().performClick();

        // The name entered must reach the cloud backup, and the card must be in the gate's first
        // sensor slot.
        idleUntil(() -> query().contains("\"name\":\"Back door\""));
        assertEquals("CARD777", gate.sensors.get(0));
    }

    @Test
    public void aGateFullOfRemotesLearnsNoMore() throws Exception {
        // A limit of 1 with one remote already stored leaves the gate full.
        gate.remoteLimit = 1;
        gate.remotes.add(REMOTE);
        FragmentRemoteControlHome home = openRemotes(0);
        home.getView().findViewById(R.id.img_remote_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_scan_option).performClick();
        // Runs the main looper so the scan option's refusal, a toast, is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(home.getString(R.string.exceeded_remotes_limit), ShadowToast.getTextOfLatestToast());
        // The refusal must keep the list on top, and no learning page may open.
        assertTrue(top(main) instanceof FragmentRemoteControlHome);
    }

    @Test
    public void learnsARemotePressedAtTheGate() throws Exception {
        FragmentRemoteControlHome home = openRemotes(0);
        home.getView().findViewById(R.id.img_remote_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_scan_option).performClick();
        idleUntil(() -> top(main) instanceof FragmentAddNewController);
        // The learning page sends REMOTE LEARN when started, and the remote is pressed only after
        // the gate has logged it.
        top(main).getView().findViewById(R.id.btnStartRemoteLearn).performClick();
        idleUntil(() -> gate.uartLog.contains("REMOTE LEARN"));
        gate.pressRemote(REMOTE);

        // The page waits ten seconds for the gate to learn, then the list, opened again, shows the remote.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        // Going back to the list reloads it from the gate, where the one learned remote must show.
        main.getOnBackPressedDispatcher().onBackPressed();
        idleUntil(() -> top(main) instanceof FragmentRemoteControlHome && ((FragmentRemoteControlHome) top(main)).rvRemoteList.getAdapter().getItemCount() == 1);
        assertEquals(java.util.List.of(REMOTE), gate.remotes);
    }

    /** Both backed-up sensor cards checked on the download page, whose download button opens the page that picks their gates. */
    private void openSensorDownload(String first, String second) throws Exception {
        // Both backed-up cards are checked in the download list, and its download button must open
        // the sensor restore page.
        FragmentRemoteControlDownload download = openBackupDownload(first, second);
        RecyclerView backups = download.getView().findViewById(R.id.rvDBRemoteList);
        ((CheckBox) row(backups, 0).itemView.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) row(backups, 1).itemView.findViewById(R.id.checkBox)).setChecked(true);
        download.getView().findViewById(R.id.btnDownload).performClick();
        idleUntil(() -> top(main) instanceof FragmentDownloadSensor);
    }

    @Test
    public void restoresTwoBackedUpSensorCardsToTheGate() throws Exception {
        openSensorDownload("CARD555", "CARD556");
        // The restore page's button writes the checked cards to the gate.
        top(main).getView().findViewById(R.id.btn_download).performClick();

        // containsAll is used because where each card lands among the slots is not what this test
        // checks.
        idleUntil(() -> gate.sensors.containsAll(java.util.List.of("CARD555", "CARD556")));
    }

    @Test
    public void theSensorCardsToRestoreOutlastARotationOfThePhone() throws Exception {
        openSensorDownload("CARD553", "CARD554");

        // turn() recreates the activity, and the restore page that comes back must rebuild its two
        // cards from saved state.
        main = turn(main);
        // Views are looked up again on the new top page, since the ones read before belong to the
        // destroyed activity.
        RecyclerView cards = top(main).getView().findViewById(R.id.rv_selected_sensor);
        assertEquals(2, cards.getAdapter().getItemCount());
        // Row 1 must carry the name stored by openBackupDownload, so the cards' order survives as
        // well.
        assertEquals("Card CARD554", ((TextView) row(cards, 1).itemView.findViewById(R.id.item_door_name)).getText().toString());
    }

    @Test
    public void theBackupListOutlastsARotationOfThePhone() throws Exception {
        openBackupDownload("CARD557", "CARD558");

        main = turn(main);
        RecyclerView backups = top(main).getView().findViewById(R.id.rvDBRemoteList);
        // The backup list must come back with both records after the rotation, without the
        // download being opened again.
        assertEquals(2, backups.getAdapter().getItemCount());
        assertEquals("Card CARD558", ((TextView) row(backups, 1).itemView.findViewById(R.id.textViewName1)).getText().toString());
    }

    @Test
    public void aPremiumKeyFunctionIsWrittenToTheGateAndBackedUp() throws Exception {
        gate.remotes.add(REMOTE);
        FragmentRemoteControlHome home = openRemotes(7);
        // Clicking the row's root opens the edit page for REMOTE, whose key list lets the third
        // function be bought with purchase 7.
        row(home.rvRemoteList, 0).itemView.findViewById(R.id.root).performClick();
        idleUntil(() -> top(main) instanceof FragmentRemoteControlEdit && !((FragmentRemoteControlEdit) top(main)).isLoading);
        FragmentRemoteControlEdit edit = (FragmentRemoteControlEdit) top(main);
        RecyclerView keys = edit.getView().findViewById(R.id.rv_function_list);

        // The first key's action button opens a DialogRemoteFunction, found through dialogOf by
        // the DialogMessage tag.
        row(keys, 0).itemView.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogRemoteFunction picker = (DialogRemoteFunction) dialogOf(edit);
        ((DialogRemoteFunction.Adapter.ViewHolder) row(picker.recyclerView, 2)).checkBox.setChecked(true);
        picker.confirmButton.performClick();
        // Saving must both write the changed code to the gate and back it up with function_a 06,
        // checked in that order.
        edit.getView().findViewById(R.id.btnSave).performClick();

        idleUntil(() -> gate.remotes.contains("2ABC1234" + "060106DF"));
        idleUntil(() -> query().contains("\"function_a\":\"06\""));
    }

    /** The wheel of the gate picker that a card's edit button opens on the sensor download page, once it offers the given doors after "no setting". */
    private static NumberPicker gateWheel(RecyclerView cards, int position, int doors) throws InterruptedException {
        // A one-element array lets the wait condition hand the found wheel out to the caller.
        NumberPicker[] wheel = new NumberPicker[1];
        idleUntil(() -> {
            // Each attempt opens a fresh picker, so once the page has loaded the gate's doors, a
            // new attempt shows them.
            row(cards, position).itemView.findViewById(R.id.item_edit_button).performClick();
            // The picker's sheet holds its title bar, then its wheel.
            ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            // Takes the first child of the content's first child, then its second child, which is
            // the wheel under the title bar.
            wheel[0] = (NumberPicker) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(1);
            // A wheel with a different maximum comes from data that is not yet current. Dismissing
            // it lets the next attempt open a fresh picker. With one door, the wheel offers "no
            // setting" at 0 and the door at 1, so its maximum is 1.
            if (wheel[0].getMaxValue() != doors) {
                ShadowDialog.getLatestDialog().dismiss();
            }
            return wheel[0].getMaxValue() == doors;
        });
        return wheel[0];
    }

    @Test
    public void sensorCardsBeyondTheFreeLearnSlotsAreRefusedUntilOneGoesToAGate() throws Exception {
        // Slot 1 belongs to the gate's one door and slot 5 is the one free slot after it.
        gate.sensors.set(1, "CARD011");
        gate.sensors.set(2, "CARD012");
        gate.sensors.set(3, "CARD013");
        FragmentRemoteControlDownload download = openBackupDownload("CARD563", "CARD564");
        // Gives the gate one door, Front at index 1, so the picker offers that single door.
        call("PUT", "devices/" + gate.uid + "/relays", token(owner), "{\"chowhub_mode\":0,\"chowhub_info\":[{\"index\":1,\"door_name\":\"Front\",\"door_type\":\"Swing\",\"related_ipcam\":\"\",\"status\":1}]}");
        RecyclerView backups = download.getView().findViewById(R.id.rvDBRemoteList);
        ((CheckBox) row(backups, 0).itemView.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) row(backups, 1).itemView.findViewById(R.id.checkBox)).setChecked(true);
        download.getView().findViewById(R.id.btnDownload).performClick();
        idleUntil(() -> top(main) instanceof FragmentDownloadSensor);
        RecyclerView cards = top(main).getView().findViewById(R.id.rv_selected_sensor);
        // Waits until the picker offers the door, then closes it without a choice, so neither card
        // has a gate.
        gateWheel(cards, 0, 1);
        ShadowDialog.getLatestDialog().dismiss();

        // Neither card has a gate, and the second finds no free slot after the door's.
        top(main).getView().findViewById(R.id.btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal shows the add_max_controller toast and keeps the restore page on top.
        assertEquals(top(main).getString(R.string.add_max_controller), ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) instanceof FragmentDownloadSensor);
        // The refused restore must send no SENSOR ADD command to the gate.
        assertTrue(gate.uartLog.stream().noneMatch(command -> command.startsWith("SENSOR ADD")));

        // With the first card on the door, both fit.
        gateWheel(cards, 0, 1).setValue(1);
        // Its OK button closes the title bar.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
        // With the first card on the door, it takes the door's slot, and the second takes the free
        // one at the end.
        top(main).getView().findViewById(R.id.btn_download).performClick();
        // The final slot order shows the first card in slot 0 and the second in slot 4, around the
        // three cards placed earlier.
        idleUntil(() -> gate.sensors.equals(java.util.List.of("CARD563", "CARD011", "CARD012", "CARD013", "CARD564")));
    }

    /** The owner opens the gate's remote list from its page, with the steps given run on the gate page first. */
    private FragmentRemoteControlHome openRemotesAfter(Steps first) throws Exception {
        // Registers a new owner each time, unlike openRemotes, since these tests need no account
        // set up before.
        owner = register();
        main = logIn(owner);
        FragmentDeviceGate page = openGatePage(main);
        // Runs after the gate page has opened but before the list opens, so a stopped backend or
        // changed relays affect only the list's loading.
        first.run();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_remote_control));
        idleUntil(() -> top(main) instanceof FragmentRemoteControlHome && !((FragmentRemoteControlHome) top(main)).isLoading);
        return (FragmentRemoteControlHome) top(main);
    }

    /**
     * A Runnable whose run may throw checked exceptions, so lambdas calling call() and method
     * references like this::loseNetwork fit it.
     */
    private interface Steps {
        void run() throws Exception;
    }

    /**
     * 0 means the backend was not stopped in this test, and restoreBackend then leaves it alone.
     */
    private int lostBackendPort = 0;

    /** The phone loses the network: the backend replacement stops until the test ends. */
    private void loseNetwork() {
        // The port is kept so the backend can be restarted where it was.
        lostBackendPort = backend.getPort();
        backend.stop();
    }

    /** A backend replacement on the same port, with nothing kept, serves the tests that follow. */
    @After
    public void restoreBackend() throws Exception {
        if (lostBackendPort != 0) {
            // A new server is started on the old port, the one the stopped backend was using.
            backend = BackendServer.start(lostBackendPort);
        }
    }

    /** Runs the main looper for a second of real time, in which the backend's answers arrive. */
    private static void settle() throws InterruptedException {
        // Idles the main looper until a second of wall-clock time has passed, rather than
        // advancing the looper's clock. This gives answers from the network time to arrive.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    private static String name(FragmentRemoteControlHome home, int position) {
        // Binds the row fresh, so the name read reflects the adapter's current data.
        return ((TextView) row(home.rvRemoteList, position).itemView.findViewById(R.id.tv_remote_item_name)).getText().toString();
    }

    @Test
    public void theListStillShowsTheGatesRemotesWhenTheBackendCannotBeReached() throws Exception {
        gate.remotes.add(REMOTE);
        // The backend is stopped before the list opens, so every backend call from the list fails.
        FragmentRemoteControlHome home = openRemotesAfter(this::loseNetwork);
        settle();

        assertSame(home, top(main));
        // The row comes from the gate itself, and the page must stay on top despite the failed
        // calls.
        assertEquals(1, home.rvRemoteList.getAdapter().getItemCount());
    }

    @Test
    public void aDoorsSensorCardKeepsTheDoorNameAfterARemoteIsDeleted() throws Exception {
        gate.remotes.add(REMOTE);
        gate.remotes.add("2XYZ9876000100DF");
        gate.sensors.set(0, "CARD001");
        // Names the gate's door Front on the backend before the list opens, so the list can label
        // the card with it.
        FragmentRemoteControlHome home = openRemotesAfter(() -> call("PUT", "devices/" + gate.uid + "/relays", token(owner),
                "{\"chowhub_info\":[{\"index\":1,\"door_name\":\"Front\",\"door_type\":\"Swing\",\"related_ipcam\":\"\",\"status\":1}]}"));
        // The name used is the gate's display name as the app holds it. Row 2, the card after the
        // two remotes, must show it.
        String door = gate(gate.uid).getDisplayName();
        idleUntil(() -> door.equals(name(home, 2)));

        home.getView().findViewById(R.id.img_remote_edit).performClick();
        ((CheckBox) row(home.rvRemoteList, 0).itemView.findViewById(R.id.cb_remote_item)).setChecked(true);
        home.btnDelete_Backup.performClick();
        dialogOf(home).getPositiveButton().performClick();

        // After REMOTE goes, the card moves up to row 1, and the wait below checks it still shows
        // the same name.
        idleUntil(() -> gate.remotes.size() == 1 && !home.isLoading && home.rvRemoteList.getAdapter().getItemCount() == 2);
        idleUntil(() -> door.equals(name(home, 1)));
    }

    @Test
    public void aBackupThatCannotReachTheBackendTakesItsWaitingDialogDown() throws Exception {
        gate.remotes.add(REMOTE);
        FragmentRemoteControlHome home = openRemotes(6);
        home.getView().findViewById(R.id.img_remote_cloud).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_option).performClick();
        ((CheckBox) row(home.rvRemoteList, 0).itemView.findViewById(R.id.cb_remote_item)).setChecked(true);
        // The backend is stopped only after the rows are checked, so only the backup call fails.
        loseNetwork();
        home.btnDelete_Backup.performClick();
        // The waiting dialog must be showing at once, before the failure arrives.
        assertTrue(home.waitingDialog.isShowing());

        // The failed call must close the dialog, and the list must stay on top.
        idleUntil(() -> !home.waitingDialog.isShowing());
        assertSame(home, top(main));
    }

    @Test
    public void leavingTheListWithinASecondOfADeleteKeepsTheAppRunning() throws Exception {
        gate.remotes.add(REMOTE);
        FragmentRemoteControlHome home = openRemotes(0);
        home.getView().findViewById(R.id.img_remote_edit).performClick();
        ((CheckBox) row(home.rvRemoteList, 0).itemView.findViewById(R.id.cb_remote_item)).setChecked(true);
        home.btnDelete_Backup.performClick();
        dialogOf(home).getPositiveButton().performClick();
        // Leaves the list right after confirming, while the delete is still running.
        main.getOnBackPressedDispatcher().onBackPressed();

        idleUntil(() -> gate.remotes.isEmpty() && !(top(main) instanceof FragmentRemoteControlHome));
        // Runs two more seconds of delayed work on the looper after the list has gone; the test
        // passes if none of it throws.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void leavingTheListWhileABackupIsSavedKeepsTheAppRunning() throws Exception {
        gate.remotes.add(REMOTE);
        FragmentRemoteControlHome home = openRemotes(6);
        home.getView().findViewById(R.id.img_remote_cloud).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_option).performClick();
        ((CheckBox) row(home.rvRemoteList, 0).itemView.findViewById(R.id.cb_remote_item)).setChecked(true);
        home.btnDelete_Backup.performClick();
        // Back closes the waiting dialog, and back again leaves the list.
        home.waitingDialog.onBackPressed();
        main.getOnBackPressedDispatcher().onBackPressed();

        // The backup must still reach the backend after the list has been left.
        idleUntil(() -> !(top(main) instanceof FragmentRemoteControlHome) && query().contains("\"serial_num\":\"ABC1234\""));
        // Gives late answers a second to arrive while the list is already gone.
        settle();
    }

    @Test
    public void leavingTheListBeforeTheBackendAnswersKeepsTheAppRunning() throws Exception {
        gate.remotes.add(REMOTE);
        owner = register();
        main = logIn(owner);
        FragmentDeviceGate page = openGatePage(main);
        // The backend replacement answers one call at a time under its own lock: held, it answers nothing until the user has left.
        synchronized (backend) {
            // The list opens and is left while the backend is held, so every answer arrives after
            // it has gone.
            page.onOptionsItemSelected(new RoboMenuItem(R.id.action_remote_control));
            idleUntil(() -> top(main) instanceof FragmentRemoteControlHome && !((FragmentRemoteControlHome) top(main)).isLoading);
            main.getOnBackPressedDispatcher().onBackPressed();
            idleUntil(() -> !(top(main) instanceof FragmentRemoteControlHome));
        }
        // Releasing the lock lets the held answers through, and this second of idling delivers
        // them to a page that is no longer shown.
        settle();
    }
}
