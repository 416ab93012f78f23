/*
 * Holds an installer's contact profile from the backend as plain strings, with one getter per JSON
 * key and no parsing or defaults.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseInstallerInfoGet {
    /**
     * Fields are protected, so subclasses can read them directly; any key missing from the
     * response leaves null.
     */
    @SerializedName("address")
    protected String address;
    @SerializedName("display_name")
    protected String display_name;
    @SerializedName("email")
    protected String email;
    @SerializedName("image")
    protected String image;
    @SerializedName("note")
    protected String note;
    @SerializedName("phone")
    protected String phone;
    @SerializedName("social_media")
    protected String social_media;
    @SerializedName("website")
    protected String website;

    public String getAddress() {
        return address;
    }

    /**
     * Getter names keep the snake_case of the JSON keys, matching the field names.
     */
    public String getDisplay_name() {
        return display_name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getNote() {
        return note;
    }

    public String getPhone() {
        return phone;
    }

    public String getSocial_media() {
        return social_media;
    }

    public String getWebsite() {
        return website;
    }

}
