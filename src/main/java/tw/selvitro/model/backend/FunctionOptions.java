package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the parameter option table: the function's name, its display levels and the option
 * names that parameter values index.
 */
public class FunctionOptions {
    @Expose
    @SerializedName("fun_name")
    private String funName;

    /**
     * Level names such as "NORMAL", "ADVANCE" and "FACTORY", any number of them.
     */
    @Expose
    @SerializedName("function_level")
    private String functionLevel;

    @Expose
    @SerializedName("options")
    private String[] options;

    public String getFunName() {
        return funName;
    }

    public String getFunctionLevel() {
        return functionLevel;
    }

    /**
     * The levels as bits: NORMAL 1, ADVANCE 2, FACTORY 4.
     */
    public int getFunctionLevelInteger() {
        int level = 0;
        if (functionLevel == null) {
            return level;
        }
        if (functionLevel.contains("NORMAL")) {
            level |= 1;
        }
        if (functionLevel.contains("ADVANCE")) {
            level |= 2;
        }
        if (functionLevel.contains("FACTORY")) {
            level |= 4;
        }
        return level;
    }

    public String[] getOptions() {
        return options;
    }
}
