/*
 * Response to attaching a policy. It exposes only the returned thing name.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseAwsPolicyAttach
{
    @SerializedName("thing_name")
    protected String thingName;

    public String getThingName()
    {
        return this.thingName;
    }
}
