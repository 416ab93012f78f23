/*
 * Response from creating a user certificate. It carries a p12 string, an endpoint, a PEM
 * certificate, a private key and the certificate ARN, each with a plain getter.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseAwsUserCertificateCreate
{
    @SerializedName("p12_string")
    protected String p12String;

    @SerializedName("endpoint")
    protected String endpoint;

    @SerializedName("certificatePem")
    protected String certificatePem;

    /**
     * The JSON key is capitalised, unlike the other keys, and must match exactly.
     */
    @SerializedName("PrivateKey")
    protected String PrivateKey;

    @SerializedName("user_certificateArn")
    protected String userCertificateArn;

    public String getCertificatePem()
    {
        return this.certificatePem;
    }

    public String getEndpoint()
    {
        return this.endpoint;
    }

    public String getP12String()
    {
        return this.p12String;
    }

    public String getPrivateKey()
    {
        return this.PrivateKey;
    }

    public String getUserCertificateArn()
    {
        return this.userCertificateArn;
    }
}
