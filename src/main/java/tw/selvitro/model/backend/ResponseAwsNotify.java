/*
 * Response to a notify call. It holds a map from keys to lists of error strings, read from
 * "error_dict".
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ResponseAwsNotify
{
    @SerializedName("error_dict")
    protected Map<String, List<String>> errorDict;

    public Map<String, List<String>> getErrorDict()
    {
        return this.errorDict;
    }
}
