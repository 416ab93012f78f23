/*
 * Carries only an error code, either read from "error_code" by Gson or set directly through the
 * constructor.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseForgetAccount
{

    public ResponseForgetAccount(int mErrorCoce)
    {
        this.mErrorCoce = mErrorCoce;
    }

    public int getmErrorCoce()
    {
        return mErrorCoce;
    }

    //region private data members
    @Expose
    @SerializedName("error_code")
    private int mErrorCoce;
    //endregion
}
