package tw.selvitro.model.backend;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Send the refresh token to the backend for checking and update the access token and the refresh token but keep the user login.
 */
public class RequestRefreshToken extends RequestToken {
    public RequestRefreshToken(int app_type_index, String email, String refreshToken, @Nullable Uri httpsUri, @Nullable Uri wssUri) {
        super(httpsUri, wssUri);

        super.username = email;
        // This is the standard OAuth 2.0 refresh grant. The email goes out as username alongside
        // the refresh token.
        super.grant_type = "refresh_token";
        super.refresh_token = refreshToken;
        super.app_type_index = app_type_index;
    }
}
