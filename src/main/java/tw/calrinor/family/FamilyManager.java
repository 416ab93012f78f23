/*
 * Keeps the app's current home in memory and, through FamilySpHelper, in preferences for each
 * signed-in user. getCurrentHome loads the home from preferences when the field is empty, and
 * setCurrentHome writes both copies. fetchHomeList asks the home SDK for the user's homes and
 * picks the first one only when no current home exists yet. The device lookups read only the
 * in-memory field, so they find nothing until some call has filled it.
 */
package tw.calrinor.family;

import android.app.Application;
import android.util.Log;

import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;

import java.util.List;

import tw.calrinor.family.base.utils.CollectionUtils;

public class FamilyManager {
    public static final String LOG_TAG = "FamilyManager";

    /**
     * 當前家庭
     */
    public HomeBean currentHome;

    public FamilySpHelper spHelper;

    /**
     * Set once by getInstance; volatile so the double-checked lock below hands other threads a
     * fully built manager.
     */
    public static volatile FamilyManager instance;

    public FamilyManager(Application application){
        spHelper = new FamilySpHelper(application);
    }

    /**
     * The application argument is used only on the first call; later calls return the existing
     * instance whatever they pass.
     */
    public static FamilyManager getInstance(Application application){
        if (instance == null){
            synchronized (FamilyManager.class) {
                if (instance == null) {
                    instance = new FamilyManager(application);
                }
            }
        }
        return instance;
    }


    public HomeBean getCurrentHome() {
        if (currentHome == null) {
            // When nothing is saved, setCurrentHome ignores the null, so every call reads
            // preferences again until a home is set.
            setCurrentHome(spHelper.getCurrentHome());
        }
        return currentHome;
    }

    public long getCurrentHomeId() {
        HomeBean tmp = getCurrentHome();
        if (tmp == null) {
            return -1;
        } else {
            return tmp.getHomeId();
        }
    }

    /**
     * Scans the current home's own device list and returns the first device whose uuid equals uid.
     * It uses the field directly, so a home that is only saved in preferences is not loaded here.
     */
    public DeviceBean getDeviceByUuid(String uid) {
        if (currentHome == null || currentHome.getDeviceList() == null) {
            return null;
        }
        if (currentHome.getDeviceList().size() == 0) {
            return null;
        }
        List<DeviceBean> deviceList = currentHome.getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getUuid().equals(uid)) {
                return deviceList.get(i);
            }
        }
        return null;
    }

    /**
     * Same scan as getDeviceByUuid, but over the devices shared with the current home.
     */
    public DeviceBean getSharedDeviceByUuid(String uid) {
        if (currentHome != null && currentHome.getSharedDeviceList() != null) {
            if (currentHome.getSharedDeviceList().size() == 0) {
                return null;
            } else {
                List<DeviceBean> deviceList = currentHome.getSharedDeviceList();

                for (int i = 0; i < deviceList.size(); ++i) {
                    if (deviceList.get(i).getUuid().equals(uid)) {
                        return deviceList.get(i);
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 如果當前沒有家庭，則使用當前查到的第一個家庭為當前家庭
     */
    public void fetchHomeList(final IThingGetHomeListCallback callback) {
        ThingHomeSdk.getHomeManagerInstance().queryHomeList(new IThingGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeanList) {
                if (!CollectionUtils.isEmpty(homeBeanList)) {
                    // getCurrentHome may restore a saved home first, so a previously chosen home
                    // wins over the first entry of the fresh list.
                    if (getCurrentHome() == null) {
                        setCurrentHome(homeBeanList.get(0));
                    }
                }
                // Also reached for empty or null lists, so the caller gets onSuccess after every
                // successful query.
                callback.onSuccess(homeBeanList);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * 設置當前家庭
     */
    public void setCurrentHome(HomeBean currentHomeBean) {
        if (currentHomeBean == null) {
            return;
        }
        if (currentHome == null) {
            Log.i(LOG_TAG, "setCurrentHome  currentHome is null so push current home change event");
        } else {
            long currentHomeId = currentHome.getHomeId();
            long targetHomeId = currentHomeBean.getHomeId();
            Log.i(LOG_TAG, "setCurrentHome: currentHomeId=" + currentHomeId + " targetHomeId=" + targetHomeId);

        }
        // The new home replaces the old one even when both have the same id; the id comparison
        // above only feeds the log.
        currentHome = currentHomeBean;
        spHelper.saveCurrentHome(currentHomeBean);
    }
}
