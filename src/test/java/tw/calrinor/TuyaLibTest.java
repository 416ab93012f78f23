/*
 * Drives TuyaLib's static calls and FamilyManager through logging in, the home list, adding a
 * gateway through the activator, removing it and sharing it. Callbacks only run when idle() drains
 * the main looper, so each helper calls TuyaLib, then idles, then reads what its callbacks
 * recorded. Outcomes are logged as strings in events, and login clears that log, so indices count
 * from the latest login. FamilyManager.instance is set to null wherever a test needs a manager
 * that has not loaded anything, such as after switching users.
 */
package tw.calrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.thingclips.smart.android.hardware.bean.HgwBean;
import com.thingclips.smart.android.user.api.ILoginCallback;
import com.thingclips.smart.android.user.bean.User;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.bean.SharedUserInfoBean;
import com.thingclips.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.thingclips.smart.home.sdk.callback.IThingHomeResultCallback;
import com.thingclips.smart.home.sdk.callback.IThingResultCallback;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.api.IThingActivatorGetToken;
import com.thingclips.smart.sdk.api.IThingSmartActivatorListener;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.bean.PauseStateData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.calrinor.family.FamilyManager;

@RunWith(RobolectricTestRunner.class)
public class TuyaLibTest {
    private Application app;
    /**
     * Callback outcomes as strings, such as "login <uid>", "error <code>", "homes <count>" or
     * "<name> ok"; tests read them by index or with contains.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, the singleton would keep the previous test's application and current
        // home.
        FamilyManager.instance = null;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper; until this runs, a callback posted there has
        // not happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ILoginCallback loginCallback() {
        return new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                events.add("login " + user.getUid());
            }

            @Override
            public void onError(String code, String error) {
                events.add("error " + code);
            }
        };
    }

    private void login(String phone, int temp) {
        // Clearing first makes events.get(0) this login's own result.
        events.clear();
        TuyaLib.loginOrRegister(TuyaLib.countryCode, phone, temp, loginCallback());
        idle();
    }

    private HomeBean fetchCurrentHome() {
        FamilyManager.getInstance(app).fetchHomeList(new IThingGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                events.add("homes " + homeBeans.size());
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                events.add("error " + errorCode);
            }
        });
        idle();
        // Read after the idle, so this is the current home as left by the fetch; the test after a
        // failed fetch can get an unset home here.
        return FamilyManager.getInstance(app).getCurrentHome();
    }

    /**
     * Chains three steps inside one idle: fetch a token, build the gateway activator with it,
     * start it. The result is the first device reported by onActiveSuccess, or null when none
     * arrived, for example when the token request failed and logged an error.
     */
    private DeviceBean addGateway(String gwId) {
        List<DeviceBean> added = new ArrayList<>();
        TuyaLib.fetchActivatorToken(app, new IThingActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                // Gson fills only gwId, and gwId is pasted into the JSON unescaped, so it must not
                // contain a quote.
                HgwBean gateway = new Gson().fromJson("{\"gwId\":\"" + gwId + "\"}", HgwBean.class);
                TuyaLib.createGwActivator(token, 180L, app, gateway, new IThingSmartActivatorListener() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        events.add("error " + errorCode);
                    }

                    @Override
                    public void onActiveSuccess(DeviceBean devResp) {
                        added.add(devResp);
                    }

                    @Override
                    public void onStep(String step, Object data) {
                    }

                    @Override
                    public void onActivatorStatePauseCallback(PauseStateData pauseStateData) {
                    }
                }).start();
            }

            @Override
            public void onFailure(String code, String error) {
                events.add("error " + code);
            }
        });
        idle();
        return added.isEmpty() ? null : added.get(0);
    }

    /**
     * Reloads the current home's detail so that FamilyManager's device lookups reflect adds,
     * removes and shares made since the last load.
     */
    private void reloadCurrentHome() {
        TuyaLib.initHomeDetail(app);
        idle();
    }

    /**
     * The name prefixes the entry, so a test can tell, for example, "remove ok" from "unshare ok"
     * with contains.
     */
    private IResultCallback resultCallback(String name) {
        return new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                events.add(name + " error " + code);
            }

            @Override
            public void onSuccess() {
                events.add(name + " ok");
            }
        };
    }

    @Test
    public void loginMakesTheFirstHomeCurrentAndSavesIt() {
        login("0911000001", 1234);
        assertTrue(events.get(0).startsWith("login "));
        assertTrue(TuyaLib.isTuyaLoggedIn());

        HomeBean home = fetchCurrentHome();
        // Index 1 because index 0 holds this login's entry; "homes 1" means a new account starts
        // with one home.
        assertEquals("homes 1", events.get(1));
        assertNotNull(home);

        // A new manager reads the home saved for this user.
        FamilyManager.instance = null;
        assertEquals(home.getHomeId(), FamilyManager.getInstance(app).getCurrentHomeId());
    }

    @Test
    public void loginWithAnotherTempFailsAfterTheRetry() {
        // Each login clears events, so after the second call the list holds only that call's
        // outcome: the same phone with a different temp is refused with USER_PASSWD_WRONG.
        login("12", 1);
        login("12", 2);
        assertEquals(Collections.singletonList("error USER_PASSWD_WRONG"), events);
        // The first temp still works after the refusal.
        login("12", 1);
        assertTrue(events.get(0).startsWith("login "));
    }

    @Test
    public void gatewayAddedThroughTheActivatorJoinsTheCurrentHomeAndCanBeRemoved() {
        login("0911000002", 1234);
        fetchCurrentHome();
        DeviceBean device = addGateway("gw-2");
        assertNotNull(device);
        // The activated device's uuid is the gwId given to the activator.
        assertEquals("gw-2", device.getUuid());

        reloadCurrentHome();
        // Only after the reload does the current home list the new gateway, under the same devId.
        assertEquals(device.getDevId(), FamilyManager.getInstance(app).getDeviceByUuid("gw-2").getDevId());

        TuyaLib.removeDevice2(device, resultCallback("remove"));
        idle();
        // Reloaded before the check, since the lookup reads the home detail as last loaded.
        reloadCurrentHome();
        assertTrue(events.contains("remove ok"));
        assertNull(FamilyManager.getInstance(app).getDeviceByUuid("gw-2"));
    }

    @Test
    public void activatorTokenNeedsACurrentHome() {
        // No fetchCurrentHome here, so the token request runs without a current home.
        login("0911000003", 1234);
        addGateway("gw-3");
        // The token failure is the last event and addGateway returns null.
        assertEquals("error HOME_NOT_EXIST", events.get(events.size() - 1));
    }

    @Test
    public void sharedDeviceReachesTheOtherUserUntilTheShareIsRemoved() {
        // The phone that will receive the share logs in once before the owner logs in and makes
        // the share.
        login("0911000005", 1234);
        login("0911000004", 1234);
        HomeBean home = fetchCurrentHome();
        DeviceBean device = addGateway("gw-4");

        List<Long> members = new ArrayList<>();
        TuyaLib.addDeviceShare(home.getHomeId(), "0911000005", Collections.singletonList(device.getDevId()),
                new TuyaLib.ITuyaShareDeviceResultCallback() {
                    @Override
                    public void onShareSuccess(SharedUserInfoBean shareTuyaModel, String uid) {
                        // The member id, under the getter's own spelling, is what
                        // removeReceivedUserShare2 takes later.
                        members.add(shareTuyaModel.getMemeberId());
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage, String uid) {
                        events.add("error " + errorCode);
                    }
                });
        idle();
        assertEquals(1, members.size());

        List<String> names = new ArrayList<>();
        TuyaLib.queryShareUserList(device.getDevId(), new IThingResultCallback<List<SharedUserInfoBean>>() {
            @Override
            public void onSuccess(List<SharedUserInfoBean> list) {
                for (SharedUserInfoBean bean : list) {
                    names.add(bean.getUserName());
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                events.add("error " + errorCode);
            }
        });
        idle();
        // From the owner's side, the one share user's name is the recipient's phone.
        assertEquals(Collections.singletonList("0911000005"), names);

        login("0911000005", 1234);
        // The manager is rebuilt so it loads the recipient's homes instead of the owner's.
        FamilyManager.instance = null;
        fetchCurrentHome();
        reloadCurrentHome();
        // The gateway shows up among the shared devices, not among the recipient's own.
        assertNotNull(FamilyManager.getInstance(app).getSharedDeviceByUuid("gw-4"));
        TuyaLib.queryShareDevInfo(device.getDevId(), new IThingResultCallback<SharedUserInfoBean>() {
            @Override
            public void onSuccess(SharedUserInfoBean bean) {
                names.add(bean.getUserName());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                events.add("error " + errorCode);
            }
        });
        idle();
        // From the recipient's side, the share info names the owner.
        assertEquals("0911000004", names.get(names.size() - 1));

        // Removes the received share by member id; the reload after it must then show no shared
        // gateway.
        TuyaLib.removeReceivedUserShare2(members.get(0), resultCallback("unshare"));
        idle();
        reloadCurrentHome();
        assertNull(FamilyManager.getInstance(app).getSharedDeviceByUuid("gw-4"));
        assertTrue(events.contains("unshare ok"));
    }
}
