/*
 * Opens Tuya camera and doorbell device pages under Robolectric, reaching them through the pairing
 * that the app's QR add uses. openTuyaPage fetches an activator token, starts a camera activator
 * and shows its QR code to the camera, then waits for the paired DeviceBean. It then ties the
 * camera to the account by recording the unit with the backend, registering a PKDevice for it and
 * opening its page. The tests go on to drive live view and talk, playback from a storage card
 * through the date picker, PTZ touches, detection schedules, the doorbell's call screen and the
 * record mode setting. Each of them waits with idleUntil for the page fields or data points that
 * the SDK updates.
 */
package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.WriterException;
import com.thingclips.smart.android.camera.sdk.ThingIPCSdk;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.home.sdk.builder.ThingCameraActivatorBuilder;
import com.thingclips.smart.sdk.api.IThingActivatorGetToken;
import com.thingclips.smart.sdk.api.IThingCameraDevActivator;
import com.thingclips.smart.sdk.api.IThingSmartCameraActivatorListener;
import com.thingclips.smart.sdk.bean.DeviceBean;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.calrinor.TuyaLib;
import tw.calrinor.family.base.utils.QRCodeUtil;
import tw.calrinor.family.FamilyManager;
import tw.evvedor.DialogOneDatePicker;
import tw.evvedor.FragmentDoorBellCalling;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.deviceinfo.FragmentEditTuyaDetectionSchedule;
import tw.evvedor.deviceinfo.FragmentManageTuyaDetectionSchedule;
import tw.evvedor.deviceinfo.FragmentTuyaDeviceSetting;
import tw.evvedor.product.ProductFactory;

/** Tuya camera and doorbell pages, as a tile tap opens them, against the Tuya stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TuyaPagesTest extends DevicePageSession {

    /** The last test's account leaves the Tuya cloud, as a logout does, so that this test's account logs in to its own home. */
    @org.junit.Before
    public void freshFamily() {
        // Dropping the static instance keeps the last test's home from carrying into this one.
        FamilyManager.instance = null;
        // Both callbacks are empty: the logout's outcome is not checked, and what the tests wait
        // on is the later login in openTuyaPage.
        ThingHomeSdk.getUserInstance().logout(new com.thingclips.smart.android.user.api.ILogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
            }
        });
    }

    /** Logs in, pairs a Tuya camera into the account's Tuya home as the QR add does, adds it and opens its page. */
    private <T extends BaseFragmentDevice> T openTuyaPage(String model, String productType, Class<T> pageClass, String... dpCodes) throws Exception {
        MainActivity main = logInAndOpenMain();
        Application app = RuntimeEnvironment.getApplication();
        // The token is fetched only after the app's login has reached the Tuya cloud and a current
        // home exists, since the pairing below runs against that home.
        idleUntil(() -> TuyaLib.isTuyaLoggedIn() && FamilyManager.getInstance(app).getCurrentHome() != null);
        // The activator callback fills this list from another call stack, and the idleUntil below
        // polls it until the first device arrives.
        List<DeviceBean> paired = new ArrayList<>();
        TuyaLib.fetchActivatorToken(app, new IThingActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                // The activator is built inside onSuccess because it needs the token that has just
                // been fetched.
                IThingCameraDevActivator activator = ThingHomeSdk.getActivatorInstance().newCameraDevActivator(new ThingCameraActivatorBuilder().setToken(token)
                        .setSsid("Home").setPassword("password1").setListener(new IThingSmartCameraActivatorListener() {
                            @Override
                            public void onQRCodeSuccess(String qrcodeUrl) {
                                try {
                                    // The QR code for the URL is rendered as a bitmap of size 300
                                    // and handed to showToCamera, which is how the camera receives
                                    // the pairing data here.
                                    ThingHomeSdk.showToCamera(QRCodeUtil.createQrCodeBitmap(qrcodeUrl, 300));
                                } catch (WriterException e) {
                                    // An encoding failure is rethrown unchecked, since the
                                    // listener method cannot declare WriterException.
                                    throw new IllegalStateException(e);
                                }
                            }

                            @Override
                            public void onError(String errorCode, String errorMsg) {
                            }

                            @Override
                            public void onActiveSuccess(DeviceBean devResp) {
                                // Only a successful activation adds a device; an error adds
                                // nothing, so the wait on the list does not finish.
                                paired.add(devResp);
                            }
                        }));
                activator.start();
                activator.createQRCode();
            }

            @Override
            public void onFailure(String code, String error) {
            }
        });
        idleUntil(() -> !paired.isEmpty());
        DeviceBean bean = paired.get(0);
        // Each data point code given is added to the bean with an empty value, which gives the PTZ
        // test its ptz_control and ptz_stop points.
        for (String dpCode : dpCodes) {
            bean.getDps().put(dpCode, "");
        }
        ((FragmentManagerDevices) page(main)).fetchTuyaHomes();
        // The wait covers the home refresh finishing, after which FamilyManager can find the
        // camera by its uuid.
        idleUntil(() -> FamilyManager.getInstance(app).getDeviceByUuid(bean.getUuid()) != null);

        // The maker's record of the unit: a Tuya device (uuid type 7) of the model's product code.
        backend.recordUnit(bean.getUuid(), "7", model, productType);
        // The camera's uuid fills both id arguments and the PIN argument is left empty, while the
        // model picks the product through ProductFactory.
        own(new PKDevice("TUYA", bean.getUuid(), ProductFactory.createPkProduct(model), bean.getUuid(), "", 3, "", model, "0", "0"));
        // Callers get the page typed as pageClass and then wait for the state it builds from the
        // SDK.
        return openPage(main, bean.getUuid(), pageClass);
    }

    /**
     * Sends one touch event of the given action straight to the view, so that a press and its
     * release can be sent as separate calls.
     */
    private static void touch(android.view.View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are now, and the touch lands at (1, 1) with no
        // meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void cameraLiveViewAndTalkReachTheCamera() throws Exception {
        FragmentDeviceTuya page = openTuyaPage("DOME1", "189", FragmentDeviceTuya.class);
        // The Tuya page keeps its live view in p2pConnected; its own connection event clears streamStarted at once.
        idleUntil(() -> page.tuyaDeviceId != null && page.p2pConnected);

        // Talk starts over the P2P connection just awaited, and talking turns true once the audio
        // talk is running.
        page.startAudioTalk();
        idleUntil(() -> page.talking);
    }

    @Test
    public void recordingOfAPickedDayIsListedAndPlayedBack() throws Exception {
        FragmentDeviceTuya first = openTuyaPage("DOME1", "189", FragmentDeviceTuya.class);
        idleUntil(() -> first.tuyaDeviceId != null && first.p2pConnected);
        // A storage card goes into the camera, with five minutes recorded yesterday at ten.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        // The record call takes its start and end in whole seconds, so the milliseconds are
        // divided by 1000 and the end is start + 300, five minutes later.
        int start = (int) (day.getTimeInMillis() / 1000);
        ThingIPCSdk.record(first.tuyaDeviceId, start, start + 300);

        // Opened again, the page asks the camera for its card, and the playback button works.
        FragmentDeviceTuya page = openPage((MainActivity) first.getActivity(), first.getUid(), FragmentDeviceTuya.class);
        View record = page.getView().findViewById(R.id.img_playback_record);
        // The page is opened again so that it reads the card; 1 in recordCardStatus with the
        // button enabled is the state the playback tap needs.
        idleUntil(() -> page.p2pConnected && page.recordCardStatus == 1 && record.isEnabled());
        // Before a day is picked the list is empty, and the page says there is no data.
        View noData = page.getView().findViewById(R.id.tv_no_playback_data);
        assertTrue(noData.isShown());
        record.performClick();
        idleUntil(() -> page.datePicker != null && page.datePicker.isVisible());
        // Selecting a day does not apply it; the tap on mdtp_ok confirms it and hands it to the
        // page, which then loads that day's recordings.
        page.datePicker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        page.datePicker.getView().findViewById(R.id.mdtp_ok).performClick();

        // One recording was made on that day, so its list holds exactly one entry.
        idleUntil(() -> page.playbackList.size() == 1);
        assertFalse(noData.isShown());
        RecyclerView list = page.getView().findViewById(R.id.rv_play_back);
        list.measure(0, 0);
        // Measuring the list and laying it out at 1000 by 1000 binds its first row, without which
        // findViewHolderForAdapterPosition(0) has no holder to return.
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_view).performClick();
        // A tap on the row's icon starts playback of that recording with its audio on.
        idleUntil(() -> page.inPlayback && page.playbackAudioOn);
    }

    /** The camera page, opened again once a storage card with a recording is in the camera, so that the playback button works. */
    private FragmentDeviceTuya pageWithARecording() throws Exception {
        FragmentDeviceTuya first = openTuyaPage("DOME1", "189", FragmentDeviceTuya.class);
        idleUntil(() -> first.tuyaDeviceId != null && first.p2pConnected);
        int now = (int) (System.currentTimeMillis() / 1000);
        // The clip runs from now - 3600 to now - 3300 seconds, so it lasts 300 seconds and ended
        // 55 minutes ago.
        ThingIPCSdk.record(first.tuyaDeviceId, now - 3600, now - 3300);
        FragmentDeviceTuya page = openPage((MainActivity) first.getActivity(), first.getUid(), FragmentDeviceTuya.class);
        View record = page.getView().findViewById(R.id.img_playback_record);
        idleUntil(() -> page.p2pConnected && page.recordCardStatus == 1 && record.isEnabled());
        return page;
    }

    @Test
    public void theDatePickerOpenWhileThePhoneTurnsKeepsItsDayAndHandsOnTheDayPicked() throws Exception {
        FragmentDeviceTuya page = pageWithARecording();
        View record = page.getView().findViewById(R.id.img_playback_record);
        record.performClick();
        idleUntil(() -> page.datePicker != null && page.datePicker.isVisible());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        page.datePicker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));

        // Turned, the phone shows the picker again on yesterday, and a year picked in it shows.
        MainActivity turned = turn((MainActivity) page.getActivity());
        // turn recreates the activity, so the device page and its picker are looked up again in
        // the new activity rather than reused.
        FragmentDeviceTuya again = child(page(turned), FragmentDeviceTuya.class);
        // The recreated page restores the picker in its child fragment manager under the tag
        // Datepickerdialog.
        DialogOneDatePicker picker = (DialogOneDatePicker) again.getChildFragmentManager().findFragmentByTag("Datepickerdialog");
        // The day only selected before the turn, and never confirmed, survives it.
        assertEquals(day.get(Calendar.DATE), picker.getSelectedDay().getDay());
        TextView year = picker.getView().findViewById(R.id.mdtp_date_picker_year);
        assertEquals(String.valueOf(day.get(Calendar.YEAR)), year.getText().toString());
        // Picking a year changes the year label at once, here from this year to the one before.
        picker.onYearSelected(day.get(Calendar.YEAR) - 1);
        assertEquals(String.valueOf(day.get(Calendar.YEAR) - 1), year.getText().toString());

        // Yesterday picked again and confirmed, the turned page takes that day for its playback.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getView().findViewById(R.id.mdtp_ok).performClick();
        Calendar played = Calendar.getInstance();
        played.setTime(again.playbackStartDate);
        assertEquals(day.get(Calendar.YEAR), played.get(Calendar.YEAR));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), played.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void aDayPickedOnAMonthOfLastYearIsShownWhenThePickerOpensAgain() throws Exception {
        FragmentDeviceTuya page = pageWithARecording();
        View record = page.getView().findViewById(R.id.img_playback_record);

        // The month pages scrolled back to last year's, a day tapped there and confirmed.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        record.performClick();
        idleUntil(() -> page.datePicker != null && page.datePicker.isVisible());
        // December 20 of last year lies on a month page that is not the current one, so the picker
        // must keep a year other than today's.
        page.datePicker.onDayOfMonthSelected(lastYear, Calendar.DECEMBER, 20);
        page.datePicker.getView().findViewById(R.id.mdtp_ok).performClick();
        // Waiting for the picker to be removed makes the next tap open it afresh rather than find
        // the old one still showing.
        idleUntil(() -> !page.datePicker.isAdded());

        // Opened again, the picker shows that day, in last year.
        record.performClick();
        idleUntil(() -> page.datePicker.isVisible());
        // The picker opens again on the day last confirmed, not on today.
        assertEquals(lastYear, page.datePicker.getSelectedDay().getYear());
        assertEquals(20, page.datePicker.getSelectedDay().getDay());
        assertEquals(String.valueOf(lastYear), ((TextView) page.datePicker.getView().findViewById(R.id.mdtp_date_picker_year)).getText().toString());
    }

    @Test
    public void cameraPtzTouchMovesTheCamera() throws Exception {
        FragmentDeviceTuya page = openTuyaPage("DOME1", "189", FragmentDeviceTuya.class, "ptz_control", "ptz_stop");
        idleUntil(() -> page.tuyaDeviceId != null && page.p2pConnected);
        // The camera's DeviceBean is read from the SDK's data cache, whose dps map receives the
        // values the page sends.
        DeviceBean camera = ThingHomeSdk.getDataInstance().getDeviceBean(page.tuyaDeviceId);

        touch(page.getView().findViewById(R.id.view_tuya_direction_up), MotionEvent.ACTION_DOWN);
        // Pressing the up arrow sends 0 to ptz_control; String.valueOf lets the check hold
        // whatever type the map stores.
        idleUntil(() -> "0".equals(String.valueOf(camera.getDps().get("ptz_control"))));
        touch(page.getView().findViewById(R.id.view_tuya_direction_up), MotionEvent.ACTION_UP);
        // Releasing the arrow sends true to ptz_stop.
        idleUntil(() -> Boolean.TRUE.equals(camera.getDps().get("ptz_stop")));
    }

    @Test
    public void doorbellDetectionScheduleIsAddedFromItsSettings() throws Exception {
        FragmentDeviceTuyaBell page = openTuyaPage("TuyaBell", "186", FragmentDeviceTuyaBell.class);
        MainActivity main = (MainActivity) page.getActivity();
        idleUntil(() -> page.tuyaDeviceId != null);
        String devId = page.tuyaDeviceId;

        // The menu item id_7f0a0052 leads to FragmentTuyaDeviceSetting, as the wait below shows.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.id_7f0a0052));
        idleUntil(() -> page(main) instanceof FragmentTuyaDeviceSetting);
        // The submit item puts the settings page into isShareMode, and the rows are looked up only
        // after that.
        page(main).onOptionsItemSelected(new RoboMenuItem(R.id.shoppingCartDescription_menuItem_submit));
        idleUntil(() -> page(main) instanceof FragmentTuyaDeviceSetting && ((FragmentTuyaDeviceSetting) page(main)).isShareMode);
        androidx.recyclerview.widget.RecyclerView rows = CameraPageTest.findRecycler(page(main).getView());
        String title = main.getString(R.string.str_tuya_camera_occlusion_detection_frequency);
        // The rows are found by their title text through CameraPageTest's helpers once the row has
        // been bound.
        idleUntil(() -> CameraPageTest.row(rows, title) != null);
        CameraPageTest.row(rows, title).performClick();

        idleUntil(() -> page(main) instanceof FragmentManageTuyaDetectionSchedule);
        page(main).getView().findViewById(R.id.btnAddSchedule).performClick();
        idleUntil(() -> page(main) instanceof FragmentEditTuyaDetectionSchedule);
        android.view.View edit = page(main).getView();
        ((android.widget.CheckBox) edit.findViewById(R.id.cbMon)).setChecked(true);
        // The time comes from the picker dialog, which shows the whole picker.
        edit.findViewById(R.id.btnTimePicker).performClick();
        // The time picker opens as a child dialog of the edit page under the tag DialogMessage.
        idleUntil(() -> page(main).getChildFragmentManager().findFragmentByTag("DialogMessage") != null);
        tw.evvedor.DialogMessageWithTimePicker picker = (tw.evvedor.DialogMessageWithTimePicker) page(main).getChildFragmentManager().findFragmentByTag("DialogMessage");
        android.graphics.Rect shown = new android.graphics.Rect();
        // getLocalVisibleRect has to report the picker's full height as visible, so a clipped
        // picker fails here.
        assertTrue(picker.getTimePicker().getLocalVisibleRect(shown) && shown.height() == picker.getTimePicker().getHeight());
        picker.getTimePicker().setHour(7);
        // Hour 7 and minute 5 give the stored time 07:05 checked below.
        picker.getTimePicker().setMinute(5);
        picker.getPositiveButton().performClick();
        edit.findViewById(R.id.btnSave).performClick();

        // The schedule is stored with the bell's timers and listed when the schedule page shows again.
        idleUntil(() -> page(main) instanceof FragmentManageTuyaDetectionSchedule
                && ((FragmentManageTuyaDetectionSchedule) page(main)).timers.size() == 1);
        com.thingclips.smart.sdk.bean.Timer timer = ((FragmentManageTuyaDetectionSchedule) page(main)).timers.get(0);
        // Checking cbMon sets character 1 of the timer's loops string to '1'.
        assertEquals('1', timer.getLoops().charAt(1));
        assertEquals("07:05", timer.getTime());
        // The stored timers belong to the bell the page was opened for.
        assertEquals(devId, ((FragmentManageTuyaDetectionSchedule) page(main)).deviceBean.getDevId());
    }

    @Test
    public void answeringTheBellsCallScreenOpensItsPageWithTalk() throws Exception {
        FragmentDeviceTuyaBell bellPage = openTuyaPage("TuyaBell", "186", FragmentDeviceTuyaBell.class);
        MainActivity main = (MainActivity) bellPage.getActivity();
        idleUntil(() -> bellPage.tuyaDeviceId != null);

        // A ring from the SDK for this bell brings up FragmentDoorBellCalling.
        ThingIPCSdk.ringDoorbell(bellPage.tuyaDeviceId);
        idleUntil(() -> page(main) instanceof FragmentDoorBellCalling);
        // The call screen shows TuyaBell, the model string passed to openTuyaPage.
        assertTrue(showsText(page(main).getView(), "TuyaBell"));
        page(main).getView().findViewById(R.id.fragment_tuya_bell_accept_btn).performClick();

        // The bell's page opens again, and as its preview starts the ring turns talk on.
        idleUntil(() -> page(main) instanceof FragmentDeviceHome && child(page(main), FragmentDeviceTuyaBell.class) != null
                && child(page(main), FragmentDeviceTuyaBell.class).talking);
    }

    @Test
    public void recordModeTappedInTheBellsSettingsIsReportedBackByTheBellAndShownOnItsRow() throws Exception {
        FragmentDeviceTuyaBell page = openTuyaPage("TuyaBell", "186", FragmentDeviceTuyaBell.class);
        MainActivity main = (MainActivity) page.getActivity();
        idleUntil(() -> page.tuyaDeviceId != null);
        // The bell's DeviceBean is read from the SDK's data cache, whose dps map the check below
        // reads for data point 106.
        DeviceBean bell = ThingHomeSdk.getDataInstance().getDeviceBean(page.tuyaDeviceId);

        page.onOptionsItemSelected(new RoboMenuItem(R.id.id_7f0a0052));
        idleUntil(() -> page(main) instanceof FragmentTuyaDeviceSetting);
        page(main).onOptionsItemSelected(new RoboMenuItem(R.id.shoppingCartDescription_menuItem_submit));
        idleUntil(() -> page(main) instanceof FragmentTuyaDeviceSetting && ((FragmentTuyaDeviceSetting) page(main)).isShareMode);
        RecyclerView rows = CameraPageTest.findRecycler(page(main).getView());
        String title = main.getString(R.string.str_tuya_camera_record_mod);
        idleUntil(() -> CameraPageTest.row(rows, title) != null);
        // A tap on the record mode row sends the new mode to the bell's data point 106.
        CameraPageTest.row(rows, title).performClick();

        // The bell takes the mode as the page sends it, a string, and reports it back in that form.
        idleUntil(() -> "1".equals(String.valueOf(bell.getDps().get("106"))));
        // The row then shows the str_tuya_camera_record_mod_human title, taken from the value the
        // bell reported back.
        idleUntil(() -> CameraPageTest.row(rows, main.getString(R.string.str_tuya_camera_record_mod_human)) != null);
    }
}
