/*
 * Gson-mapped holder for one parameter's extra metadata: a reference key, a nested function array
 * of untyped values, an index, a remark and a description, read and written through plain
 * accessors. Each field carries Expose plus a snake_case SerializedName, so it maps to that JSON
 * key even when Gson is set to skip fields without Expose.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParameterExt {
    @Expose
    @SerializedName("reference_key")
    private String referenceKey;

    /**
     * Each inner list is one row of mixed JSON values; with Object as the element type, Gson reads
     * JSON numbers as Double by default.
     */
    @Expose
    @SerializedName("func_array")
    private List<List<Object>> funcArray;

    @Expose
    @SerializedName("index")
    private int index;

    @Expose
    @SerializedName("remark")
    private String remark;

    @Expose
    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public List<List<Object>> getFuncArray() {
        return funcArray;
    }

    public int getIndex() {
        return index;
    }

    public String getReferenceKey() {
        return referenceKey;
    }

    public String getRemark() {
        return remark;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFuncArray(List<List<Object>> funcArray) {
        this.funcArray = funcArray;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setReferenceKey(String referenceKey) {
        this.referenceKey = referenceKey;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
