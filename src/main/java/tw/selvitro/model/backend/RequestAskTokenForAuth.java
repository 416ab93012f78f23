/*
 * Token request built from an ID token, sending it with an int language code and an app type index
 * under the keys id_token, language and app_type_index.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class RequestAskTokenForAuth {

    @SerializedName("id_token")
    protected String id_token;

    @SerializedName("language")
    protected int language;

    @SerializedName("app_type_index")
    protected int app_type_index;

    public RequestAskTokenForAuth(String id_token, int language, int app_type_index) {
        this.id_token = id_token;
        this.language = language;
        this.app_type_index = app_type_index;
    }
}
