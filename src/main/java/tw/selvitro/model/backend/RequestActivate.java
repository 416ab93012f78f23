/*
 * Request body holding only an email address, sent under the JSON key email.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class RequestActivate {
    @SerializedName("email")
    final String email;

    public RequestActivate(String email) {
        this.email = email;
    }
}
