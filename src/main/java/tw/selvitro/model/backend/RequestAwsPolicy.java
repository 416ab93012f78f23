/*
 * Request body naming a user certificate ARN, an endpoint and a device uuid, sent under
 * user_certificateArn, endpoint and uuid.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class RequestAwsPolicy {

    @SerializedName("user_certificateArn")
    @NonNull
    protected String userCertificateArn;

    @SerializedName("endpoint")
    @NonNull
    protected String endpoint;

    @SerializedName("uuid")
    @NonNull
    protected String uuid;

    /**
     * NonNull is only an annotation; the constructor stores its arguments without checking them.
     */
    public RequestAwsPolicy(@NonNull String userCertificateArn, @NonNull String endpoint, @NonNull String uuid) {
        this.userCertificateArn = userCertificateArn;
        this.endpoint = endpoint;
        this.uuid = uuid;
    }

    @NonNull
    public String getEndpoint() {
        return endpoint;
    }

    @NonNull
    public String getUserCertificateArn() {
        return userCertificateArn;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }
}
