/*
 * Holds a proposal record from the backend: version strings, proposal and gate types, a tested
 * flag, the submitter's email and creation date, plus lists of ParameterSet, FunctionSet and
 * ParameterExt maps. Getters return the fields as parsed, lists included, so callers share and can
 * change them. toStr builds a readable dump of the main fields and of each set's own toStr output.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ResponseProposalInfo {
    @Expose
    @SerializedName("appVer")
    private String appVer;
    /**
     * The SerializedName key must keep this exact spelling to match the JSON; getFuncSet is its
     * getter.
     */
    @Expose
    @SerializedName("fuctionSet")
    private ArrayList<FunctionSet> fuctionSet;
    @Expose
    @SerializedName("gateType")
    private String gateType;
    @Expose
    @SerializedName("is_tested")
    private boolean isTested;
    /**
     * Each list element maps a string key to a ParameterExt, in the order the JSON array gives.
     */
    @Expose
    @SerializedName("parameterExt")
    private ArrayList<Map<String, ParameterExt>> parameterExt;
    @Expose
    @SerializedName("parameterSet")
    private ArrayList<ParameterSet> parameterSet;
    @Expose
    @SerializedName("proposalType")
    private String proposalType;
    @Expose
    @SerializedName("proposalVer")
    private String proposalVer;
    @Expose
    @SerializedName("uartVer")
    private String uartVer;
    @Expose
    @SerializedName("userEmail")
    private String userEmail;
    /**
     * createDate has no getter; toStr is the only method in this class that reads it.
     */
    @Expose
    @SerializedName("createDate")
    private String createDate;

    public String getAppVer() {
        return this.appVer;
    }

    public ArrayList<FunctionSet> getFuncSet() {
        return this.fuctionSet;
    }

    public String getGateType() {
        return this.gateType;
    }

    public ArrayList<ParameterSet> getParamSet() {
        return this.parameterSet;
    }

    public ArrayList<Map<String, ParameterExt>> getParameterExt() {
        return this.parameterExt;
    }

    public String getProposalType() {
        return this.proposalType;
    }

    public String getProposalVer() {
        return this.proposalVer;
    }

    public String getUartVer() {
        return this.uartVer;
    }

    public String getUserEmail() {
        return this.userEmail;
    }

    public boolean isTested() {
        return this.isTested;
    }

    /**
     * Needs both parameterSet and fuctionSet to be present, since it iterates them directly;
     * gateType, isTested and parameterExt are left out of the output.
     */
    public String toStr() {
        String paramStr = "";
        String funcStr = "";
        Iterator it = this.parameterSet.iterator();
        while (it.hasNext()) {
            // Each set's text is appended with no separator, so any line breaks come from those
            // toStr methods.
            paramStr = paramStr + ((ParameterSet) it.next()).toStr();
        }
        for (FunctionSet functionSet : this.fuctionSet) {
            funcStr = funcStr + functionSet.toStr();
        }
        return "userEmail: " + this.userEmail + ", proposalVer: " + this.proposalVer + ", createDateL: " + this.createDate + ", uartVer: " + this.uartVer + ", proposalType: " + this.proposalType + ", appVer: " + this.appVer + "\nparameterSet: \n" + paramStr + "\nfunctionSet: \n" + funcStr;
    }
}
