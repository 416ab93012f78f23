/*
 * Holds a certificate's endpoint and ARN, set once by the constructor, plus a policy map that
 * starts empty.
 */
package tw.selvitro.model;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class AwsUserCertificateInfo {
    private @NonNull Map<String, String> attachedPolicyUidMap;
    private @NonNull String endpointStr;
    private @NonNull String certificateArn;

    public AwsUserCertificateInfo(@NonNull String endpoint, @NonNull String certificateArn) {
        this.attachedPolicyUidMap = new HashMap<>();
        this.endpointStr = endpoint;
        this.certificateArn = certificateArn;
    }

    /**
     * Returns the field itself rather than a copy, so entries a caller adds or removes are seen by
     * every later reader.
     */
    public @NonNull Map<String, String> getAttachedPolicyUidMap() {
        return attachedPolicyUidMap;
    }

    public @NonNull String getCertificateArn() {
        return certificateArn;
    }

    public @NonNull String getEndpointStr() {
        return endpointStr;
    }
}
