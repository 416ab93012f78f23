/*
 * Holds the single message string of this response, empty unless Gson fills it.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseDisconnectKaitronCompany
{
    @SerializedName("message")
    public String message = "";
}
