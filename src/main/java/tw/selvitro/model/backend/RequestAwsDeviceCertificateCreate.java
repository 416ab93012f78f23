/*
 * Request body for creating a device certificate: a required uuid plus longitude, latitude and
 * country, serialized under uuid, longi, lati and country. Values are set in the constructor and
 * exposed through getters only, with no setters.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class RequestAwsDeviceCertificateCreate {

    @SerializedName("uuid")
    @NonNull
    protected String uuid;

    /**
     * Coordinates travel as strings, so their format is whatever the caller passes.
     */
    @SerializedName("longi")
    protected String longi;

    @SerializedName("lati")
    protected String lati;

    @SerializedName("country")
    protected String country;

    public RequestAwsDeviceCertificateCreate(@NonNull String uuid, String longi, String lati, String country) {
        this.uuid = uuid;
        this.longi = longi;
        this.lati = lati;
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public String getLati() {
        return lati;
    }

    public String getLongi() {
        return longi;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }
}
