/*
 * Stores the current home as fastjson text in the private "tuya_Home" preferences, with one entry
 * per user id taken from the home SDK's signed-in user. Reads and writes must run under the same
 * user to reach the same entry.
 */
package tw.calrinor.family;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.thingclips.smart.android.user.bean.User;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.home.sdk.bean.HomeBean;

/**
 * 用于保存当前家庭数据
 */
public class FamilySpHelper {
    public SharedPreferences sharedPreferences;

    public FamilySpHelper(Application application) {
        sharedPreferences = application.getApplicationContext().getSharedPreferences("tuya_Home",
                Context.MODE_PRIVATE);
    }

    public HomeBean getCurrentHome() {
        String userId = null;
        User user = ThingHomeSdk.getUserInstance().getUser();
        if (user != null) {
            userId = user.getUid();
        }
        // With no signed-in user, userId stays null and Java string concatenation makes the key
        // "currentHome_null", which both methods share.
        String json = sharedPreferences.getString("currentHome_" + userId, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return JSON.parseObject(json, HomeBean.class);
        }
    }

    public void saveCurrentHome(HomeBean currentHome) {
        if (currentHome == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String userId = null;
        User user = ThingHomeSdk.getUserInstance().getUser();
        if (user != null) {
            userId = user.getUid();
        }
        String key = "currentHome_" + userId;
        editor.putString(key, JSON.toJSONString(currentHome));
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }
}
