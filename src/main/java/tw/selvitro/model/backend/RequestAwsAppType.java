/*
 * Base request adding an app platform field, which starts as the Android code 0; subclasses
 * inherit it.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class RequestAwsAppType {
    public static final int APP_TYPE_ANDROID = 0;
    public static final int APP_TYPE_IOS = 1;

    @SerializedName("app")
    protected int app = APP_TYPE_ANDROID;
}
