/*
 * Gson fills the access token, refresh token and lifetime from the reply's JSON, and the getters
 * return them unchanged.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the token request and of the token refresh.
 */
public class ResponseAskToken {
    @Expose
    @SerializedName("access_token")
    private String accessToken;

    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * Boxed so a missing expires_in stays null rather than 0; enqueueCmdRefreshToken passes it to
     * setToken as it is.
     */
    @Expose
    @SerializedName("expires_in")
    private Integer expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }
}
