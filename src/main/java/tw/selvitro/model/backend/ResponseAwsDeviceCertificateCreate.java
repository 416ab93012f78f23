/*
 * Response from creating a device certificate. It carries the nested certificate object (PEM and
 * private key), the endpoint and the thing name, and exposes them through read-only getters.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseAwsDeviceCertificateCreate
{
    @SerializedName("device_certificate")
    protected AwsDeviceCertificate awsDeviceCertificate;

    @SerializedName("endpoint")
    protected String endpoint;

    @SerializedName("thing_name")
    protected String thingName;

    public AwsDeviceCertificate getAwsDeviceCertificate()
    {
        return this.awsDeviceCertificate;
    }

    public String getEndpoint()
    {
        return this.endpoint;
    }

    public String getThingName()
    {
        return this.thingName;
    }

    /**
     * A non-static inner class mapped from the "device_certificate" object. The key "PrivateKey"
     * must match its exact capitalisation.
     */
    public class AwsDeviceCertificate
    {
        @SerializedName("PrivateKey")
        protected String PrivateKey;

        @SerializedName("certificatePem")
        protected String certificatePem;

        public String getCertificatePem()
        {
            return this.certificatePem;
        }

        public String getPrivateKey()
        {
            return this.PrivateKey;
        }
    }
}
