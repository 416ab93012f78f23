/*
 * Models one configurable device parameter read from JSON and turns it into display data.
 * ParameterSetDeserializer maps the JSON onto the annotated fields and also into a raw key-to-list
 * map, which setParameterMap walks: index becomes position, remark is kept, and any other key
 * becomes the function key whose list builds a ParamValue. ParamValue reads type, default, offset
 * and options by position, sets its range, then fills paramOptionList from the static
 * mFunctionOptions table shared by all instances. So setParameterOptionInfo has to run before
 * deserialization for labels and funName to be filled, while setUartVer changes what getOffset
 * reports at any time.
 */
package tw.selvitro.model.backend;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ParameterSet {
    public int position = -1;
    public String funName = "?";
    public ParamValue mParamVale = null;
    public List<?> mResponseOptionList;
    public ArrayList<String> paramOptionList;
    public ParameterExt mParameterExt;
    @Expose
    @SerializedName("remark")
    public String remark = "";

    @Expose
    @SerializedName("description")
    public String description = "";
    public JsonElement mJsonElement;
    public int functionLevel;
    /**
     * Static, so one table serves every ParameterSet; getParameterFunction reads it for funName in
     * setParameterMap and for labels in ParamValue.
     */
    public static Map<String, FunctionOptions> mFunctionOptions = new HashMap<>();
    /**
     * Any value above 1 makes getOffset return 0, so getMin, getMax and getDef then report
     * unshifted values.
     */
    private int mUartVersion = 0x01;
    public String funcKey;

    public ParameterSet(String key) {
        this.funcKey = key;
    }

    public static FunctionOptions getParameterFunction(String key) {
        return (mFunctionOptions != null) ? mFunctionOptions.get(key) : null;
    }

    public Map<String, FunctionOptions> getAllFunctionOption() {
        return mFunctionOptions;
    }

    /**
     * The default shifted by getOffset, or 0 without a ParamValue. Example: def 2, offset 1,
     * version 1 gives 3.
     */
    public int getDef() {
        return mParamVale != null ? mParamVale.def + getOffset() : 0;
    }

    public String getDescription() {
        return description;
    }

    public String getFunName() {
        return funName;
    }

    public String getFuncKey() {
        return funcKey;
    }

    public int getFunctionLevel(String key) {
        return functionLevel;
    }

    public JsonElement getJsonElement() {
        return mJsonElement;
    }

    /**
     * Without a ParamValue the range falls back to 0..1.
     */
    public int getMax() {
        return mParamVale != null ? mParamVale.max + getOffset() : 1;
    }

    public int getMin() {
        return mParamVale != null ? mParamVale.min + getOffset() : 0;
    }

    /**
     * The offset applies only when a ParamValue exists and mUartVersion is at most 1. Example:
     * offset 5 with version 2 gives 0, so getMin returns the raw min.
     */
    public int getOffset() {
        return mParamVale != null && mUartVersion <= 1 ? mParamVale.offset : 0;
    }

    public ArrayList<String> getParamOptionList() {
        return paramOptionList;
    }

    public ParamValue getParamVale() {
        return mParamVale;
    }

    public ParameterExt getParameterExt() {
        return mParameterExt;
    }

    public int getPosition() {
        return position;
    }

    public String getRemark() {
        return remark;
    }

    public List<?> getResponseOptionList() {
        return mResponseOptionList;
    }

    public String getType() {
        return mParamVale != null ? mParamVale.type : "unknown";
    }

    /**
     * Maps the type string to a code: seekbar 1, reference 3, option, readonly and any other type
     * 0, and -1 when there is no ParamValue.
     */
    public int getTypeInInt() {
        if (mParamVale == null) {
            return -1;
        }
        if (mParamVale.type.equals("option")) {
            return 0;
        }
        if (mParamVale.type.equals("reference")) {
            return 3;
        }
        if (mParamVale.type.equals("seekbar")) {
            return 1;
        }
        return 0;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtOptionList(List<?> result) {
        mResponseOptionList = result;
    }

    public void setFunName(String name) {
        this.funName = name;
    }

    public void setFuncKey(String key) {
        this.funcKey = key;
    }

    public void setFunctionLevel(int fLevel) {
        this.functionLevel = fLevel;
        Log.v("debuglog", "自動化提案號__ParameterSet_設定FunctionLevel = " + this.functionLevel);
    }

    public void setJsonElement(JsonElement jsonElement) {
        mJsonElement = jsonElement;
    }

    public void setParamValue(String key, List<?> arrayList) {
        mParamVale = new ParamValue(key, arrayList);
    }

    public void setParameterExt(ParameterExt parameterExt) {
        mParameterExt = parameterExt;
    }

    /**
     * Each entry other than remark, description and index is taken as the function entry: its list
     * becomes the response option list, its key becomes funcKey and description, and a new
     * ParamValue replaces the earlier one, so with several such keys the last one iterated wins.
     */
    public void setParameterMap(Map<String, ArrayList<?>> map) {
        for (Map.Entry<String, ArrayList<?>> entry : (map).entrySet()) {
            if ("remark".equals(entry.getKey())) {
                if("remark".equals(entry.getKey())){
                    // Concatenation stores the value's toString form, whatever JSON type it held.
                    this.remark = entry.getValue() + "";
                }
                continue;
            }
            if ("description".equals(entry.getKey())) {
                continue;
            }
            if ("index".equals(entry.getKey())) {
                // The untyped Gson map holds JSON numbers as Double, so the value is turned into
                // text such as "3.0", parsed as a float and truncated to 3.
                position = (int) Float.parseFloat(entry.getValue() + "");
                continue;
            }
            ArrayList<?> optionList = entry.getValue();
            mResponseOptionList = optionList;

            funcKey = entry.getKey();
            description = entry.getKey();
            FunctionOptions functionOptions = getParameterFunction(funcKey);
            // Both branches build the ParamValue; only a key found in the shared table also copies
            // the display name, otherwise funName stays "?".
            if (functionOptions == null) {
                setParamValue(funcKey, optionList);
            } else {
                funName = functionOptions.getFunName();
                setParamValue(funcKey, optionList);
            }
        }
    }

    /**
     * Replaces the shared static table with a new copy of the given map, which affects every
     * ParameterSet; later changes to the caller's map do not reach it.
     */
    public synchronized void setParameterOptionInfo(Map<String, FunctionOptions> functionOptions) {
        mFunctionOptions = new HashMap<>();
        mFunctionOptions.clear();
        mFunctionOptions.putAll(functionOptions);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUartVer(int uartVer) {
        mUartVersion = uartVer;
    }

    /**
     * Needs setParamValue or setParameterMap to have run first, since it delegates straight to
     * ParamValue.toStr.
     */
    public String toStr() {
        return mParamVale.toStr();
    }

    public static class ParameterSetDeserializer implements JsonDeserializer<ParameterSet> {
        @Override
        public ParameterSet deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Two passes over the same JSON: the first fills fields such as remark and
            // description, the second reads it as a plain map for setParameterMap.
            ParameterSet mParameterSet = new Gson().fromJson(json, ParameterSet.class);
            Map<String, ArrayList<?>> map = new HashMap<>();
            map = new Gson().fromJson(json, map.getClass());

            mParameterSet.setParameterMap(map);
            // The raw element is kept so callers can reread the original JSON through
            // getJsonElement.
            mParameterSet.setJsonElement(json);
            return mParameterSet;
        }
    }

    /**
     * Inner, not static, because it reads the outer shared table through getParameterFunction and
     * writes the outer paramOptionList.
     */
    public class ParamValue {
        public int min = 0;
        public int max = 9999;
        public int def = -1;
        public int offset = -1;
        public double seekbarMin = 000.0;
        public double seekbarMax = 999.9;
        public double incremental = 0.0;
        public String unit;
        public String type;
        public String key;
        public JSONArray options;
        public Boolean isFunctionOff = false;

        /**
         * Reads entries by position: 0 type, 1 default, 2 offset, 3 the option array as JSON text.
         * Missing entries keep field defaults and extra ones are ignored. Example: type option,
         * default 1.0, offset 0.0 and a list of three numbers, whose toString JSONArray parses,
         * give def 1, offset 0 and max 2.
         */
        public ParamValue(String key, List<?> paramList) {
            this.key = key;
            for (int i = 0; i < paramList.size(); i++) {
                switch (i) {
                    case 0:
                        type = paramList.get(i).toString();
                        break;
                    case 1:
                        def = (int) Float.parseFloat(paramList.get(i) + "");
                        break;
                    case 2:
                        offset = (int) Float.parseFloat(paramList.get(i) + "");
                        break;
                    case 3:
                        try {
                            options = new JSONArray(paramList.get(i).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            // Option and reference ranges span the option array indices; readonly clears default,
            // offset and options; seekbar reads unit, min, max, step and a function-off flag from
            // the options in that order. Other types keep min 0 and max 9999.
            switch (type) {
                case "option":
                case "reference":
                    min = 0;
                    max = options.length() - 1;
                    break;
                case "readonly":
                    def = 0;
                    offset = 0;
                    options = new JSONArray();
                    break;
                case "seekbar":
                        try {
                            unit = options.getString(0);
                            seekbarMin = options.getDouble(1);
                            seekbarMax = options.getDouble(2);
                            incremental = options.getDouble(3);
                            isFunctionOff = options.getBoolean(4);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    break;
            }
            initOptions();
        }

        /**
         * Fills paramOptionList from the function's label table, returning early without creating
         * the list when the key has none. For option and reference, each options value indexes the
         * label array and out-of-range indices are skipped, so the list can be shorter than the
         * range. Example: options [0,2,5] with three labels yield labels 0 and 2.
         */
        public void initOptions() {
            FunctionOptions functionOptions = getParameterFunction(key);
            if (functionOptions == null) {
                return;
            }
            Log.v("debuglog", "自動化提案號__ParameterSet___optionKey = " + key);
            paramOptionList = new ArrayList<>();
            switch (type) {
                case "option":
                case "reference":
                    for (int i = min; i <= max; i++) {
                        try {
                            if (options.getInt(i) < functionOptions.getOptions().length) {
                                paramOptionList.add("" + functionOptions.getOptions()[options.getInt(i)]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "readonly":
                    paramOptionList.add("");
                    break;

                case "seekbar":
                    NumberFormat df = new DecimalFormat("0.0");
                    // One label per step from seekbarMin while the value stays within seekbarMax.
                    // Example: min 1.0, step 0.5, max 2.0, unit V gives 1.0V, 1.5V and 2.0V, with
                    // the first replaced by "Function Off" when that flag is set.
                    for (int i = 0; seekbarMin + incremental * i <= seekbarMax; i++) {
                        paramOptionList.add(
                                isFunctionOff && i == 0
                                        ? "Function Off"
                                        : df.format(seekbarMin + i * incremental) + unit
                        );
                    }
                    break;
            }
        }

        /**
         * Builds debug text listing each choice as [offset+index], with > marking the default,
         * framed by a header showing the function name or, when the key is not in the table, the
         * key.
         */
        public String toStr() {
            String str = "";
            FunctionOptions functionOptions = getParameterFunction(key);
            switch (type) {
                case "option":
                case "reference":
                    for (int i = min; i <= max; i++) {
                        try {
                            // Without a label table the raw index stands in for the label; with
                            // one, entries past the label array are skipped.
                            if (functionOptions == null || options.getInt(i) < functionOptions.getOptions().length) {
                                str += "\n[" + (offset + i) + "] :" + (i == def ? ">" : " ") + " - " + ((functionOptions != null) ? functionOptions.getOptions()[options.getInt(i)] : i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "readonly":
                default:
                    str += "\nNo Value!!!";
                    break;
                case "seekbar":
                    // The default marker shows only when a step value exactly equals def,
                    // comparing the double step with the int default.
                    for (int i = 0; seekbarMin + incremental * i <= seekbarMax; i++) {
                        str += "\n[" + (offset + i) + "] :" + ((seekbarMin + incremental * i == def ? ">" : " ") + " - " + (isFunctionOff && i == 0 ? "Function Off" : seekbarMin + i * incremental) + " " + unit);
                    }
                    break;
            }
            str = "\n=============[" + ((functionOptions != null) ? functionOptions.getFunName() : key) + "]===============" +
                    str +
                    "\n============================";
            return str;
        }
    }
}
