/*
 * Request body for deleting a user certificate, identified by its ARN together with an endpoint;
 * both are readable through getters and sent under user_certificateArn and endpoint.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class RequestAwsUserCertificateDelete {

    @SerializedName("user_certificateArn")
    @NonNull
    protected String userCertificateArn;

    @SerializedName("endpoint")
    @NonNull
    protected String endpoint;

    public RequestAwsUserCertificateDelete(@NonNull String userCertificateArn, @NonNull String endpoint) {
        this.userCertificateArn = userCertificateArn;
        this.endpoint = endpoint;
    }

    @NonNull
    public String getEndpoint() {
        return endpoint;
    }

    @NonNull
    public String getUserCertificateArn() {
        return userCertificateArn;
    }
}
