/*
 * Gson fills a command name and, when present, a binding to a parameter's list of integer values;
 * toStr prints both on one line ending in a newline.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One command of a proposal, optionally bound to the values of a parameter.
 */
public class FunctionSet {
    @Expose
    @SerializedName("cmdName")
    public String cmdName;

    @Expose
    @SerializedName("bindTo")
    public BindTo bindTo;

    public static class BindTo {
        @Expose
        @SerializedName("parameterName")
        public String parameterName;

        @Expose
        @SerializedName("inList")
        public ArrayList<Integer> inList;
    }

    public String toStr() {
        // With no binding only the name prints, e.g. "cmdName: A\n"; with one, the list's own
        // toString follows, e.g. "cmdName: A, bindTo: P [1, 2]\n".
        return "cmdName: " + cmdName + (bindTo == null ? "" : ", bindTo: " + bindTo.parameterName + " " + bindTo.inList) + "\n";
    }
}
