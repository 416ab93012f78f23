/*
 * Password-grant token request: fixes grant_type to password and scope to user, and hands the
 * optional account and password Uris to the RequestToken constructor.
 */
package tw.selvitro.model.backend;

import android.net.Uri;

import androidx.annotation.Nullable;

public class RequestAskToken extends RequestToken {

    public RequestAskToken(int app_type_index, String username, String password, @Nullable Uri accountUri, @Nullable Uri passwordUri){
        super(accountUri,passwordUri);
        this.username = username;
        this.password = password;
        this.grant_type = "password";
        this.scope = "user";
        this.app_type_index = app_type_index;
    }

}
