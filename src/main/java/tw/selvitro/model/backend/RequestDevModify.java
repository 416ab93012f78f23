/*
 * Device update request carrying only a new display name, sent as display_name.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class RequestDevModify {
    @SerializedName("display_name")
    final String display_name;

    public RequestDevModify(String display_name) {
        this.display_name = display_name;
    }
}
