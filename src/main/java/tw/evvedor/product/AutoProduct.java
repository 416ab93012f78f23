package tw.evvedor.product;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.backend.FunctionOptions;
import tw.selvitro.model.backend.FunctionSet;
import tw.selvitro.model.backend.ParameterExt;
import tw.selvitro.model.backend.ParameterSet;
import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.accessories.RelaysTrigger;
import tw.evvedor.product.garage.PkGarage;
import tw.evvedor.product.sliding.PkSliding;
import tw.evvedor.product.swing.PkSwing;
import tw.evvedor.product.tubemotor.AOK1;
import tw.lanmeto.log.Debug;

public class AutoProduct extends RelaysTrigger {

    /**
     * Source of every proposal-derived field below; in the shown code it is read only by the
     * constructor.
     */
    private ResponseProposalInfo mResponseProposalInfo;
    private String mProductType;
    private String mProductVer;
    private String mUartVer;
    /**
     * Switches in getTypeName, getDefaultName, showLearnDialog and the animation methods match
     * this value exactly, while the constructor and the motor-default methods test substrings, so
     * "CH-台灣版" is matched both ways.
     */
    private String mGateType;
    /**
     * Replaced wholesale by the position-sorted list on the dynamic path and edited in place by
     * updateParameterSetByDynamicParameter, which uses an ext entry's index directly as an index
     * into this list.
     */
    private ArrayList<ParameterSet> mResponseParameterSetList;
    /**
     * Each map's entries become extra ParameterSets; the function array of each entry is read at
     * index 0 at startup and at the selected reference option value in
     * updateAutoProductParameterSetList.
     */
    private ArrayList<Map<String, ParameterExt>> mResponseParameterExtList;
    /**
     * May arrive null; transferFunctionSet then replaces it with an empty list so later loops find
     * no commands.
     */
    private ArrayList<FunctionSet> mResponseFunctionSetList;
    private String mUserEmail;
    /**
     * Raised when the function sets include "Auto Learn" or "Manual Learn".
     */
    private boolean mHasSystemLearn = false;
    /**
     * True when at least one parameter set has type "reference"; it selects the dynamic
     * initialization path.
     */
    private boolean mHasDynamicParameter = false;
    /**
     * Keyed by funcKey, supplies the display level and name of each parameter; it is non-null
     * after construction because the constructor always assigns a new map.
     */
    private Map<String, FunctionOptions> mAllFunctionOptionMap;   //所有的TC

    /**
     * Static, so every AutoProduct shares it; deviceStatusAnimation writes and returns it, and in
     * some branches leaves the value from a previous call, possibly made by another instance.
     */
    public static int[] gateOperationAnimation;
    /**
     * Static and shared like gateOperationAnimation; written by unknownAnimation and also cleared
     * by one branch of deviceStatusAnimation.
     */
    public static int gateUnknownAnimation;

    protected PkParameter[] mParametersHall;
    protected PkParameter[] mParametersNormal;

    /**
     * Maps a 1-based position to the character stored in mSkipList: key 0 holds '0' and key i+1
     * holds PkProduct.hexDigits[i], so a skip at position 0 looks up key 1 and stores
     * hexDigits[0]; a position beyond the table yields null.
     */
    private HashMap<Integer, Character> mSkipListMatchList = new HashMap<>();
    /**
     * Number of parameter sets that produced no PkParameter in the last transferParameterSet run;
     * it sizes the compacted array.
     */
    public int mSkipCount = 0;

    /**
     * Each of these four stays true unless the matching "Relay N" command is declared, in which
     * case the matching command method sends the raw relay command instead.
     */
    private boolean mIsNormalOpen = true;
    private boolean mIsNormalStop = true;
    private boolean mIsNormalClose = true;
    private boolean mIsNormalPed = true;

    /**
     * True when the gate type contains any of the three regional markers tested in the
     * constructor.
     */
    private boolean mIsRelayTrigger;
    private boolean mIsRCManage;

    /**
     * The superclass constructor and all field initializers, including the flags declared further
     * down with "= false", run before this body, so flags raised here through
     * initAutoProductByResponseProposalInfo are not reset afterwards.
     */
    public AutoProduct (ResponseProposalInfo info) {
        this.mResponseProposalInfo = info;
        mProductType = mResponseProposalInfo.getProposalType(); //產品名稱
        mProductVer = mResponseProposalInfo.getProposalVer(); //產品版本
        mUartVer = mResponseProposalInfo.getUartVer();
        mGateType = mResponseProposalInfo.getGateType(); //產品門類型
        mUserEmail = mResponseProposalInfo.getUserEmail();
        // This is a substring test, so "CH-台灣版", "CH-國際版" and "CH-法國版" all enable relay-trigger
        // mode.
        if (mGateType.contains("法國版") || mGateType.contains("台灣版") || mGateType.contains("國際版")) {
            mIsRelayTrigger = true;
        }
        // The test is case-sensitive: only a string containing "V1" selects 0, which makes lightOn
        // and lightOff send distinct commands, and anything else, including "v1", selects 1.
        if (mUartVer.contains("V1")) {
            mUartVersion = 0;
        } else {
            mUartVersion = 1;
        }
        // Built before the parameter sets are converted because transferParameterSet translates
        // each skip position through this table.
        mSkipListMatchList.put(0, '0');
        for (int i = 0 ; i < PkProduct.hexDigits.length ; i ++) {
            mSkipListMatchList.put(i + 1, PkProduct.hexDigits[i]);
        }
        mResponseParameterSetList = mResponseProposalInfo.getParamSet();
        mResponseParameterExtList = mResponseProposalInfo.getParameterExt();
        mResponseFunctionSetList = mResponseProposalInfo.getFuncSet();
        mAllFunctionOptionMap = new HashMap<>();
        // Copied into a fresh HashMap, so transferParameterSet can rely on this field being
        // non-null.
        mAllFunctionOptionMap.putAll(SharedPreferencesDatabase.getInstance().getMapParameterOptionFromLocal());

        initAutoProductByResponseProposalInfo();
    }

    /**
     * A single "reference" set is enough to send the whole product down the dynamic path, which
     * merges the ext parameters into the list before conversion; the scan stops at the first one
     * found.
     */
    private void initAutoProductByResponseProposalInfo () {
        Debug.logVerbose("自動化提案號__AutoProduct__開始轉換 parameterSet,parameterExt");
        for (int i = 0 ; i < mResponseParameterSetList.size() ; i ++) {
            if (mResponseParameterSetList.get(i).getType().equals("reference")) {
                mHasDynamicParameter = true;
                break;
            }
        }

        if (mHasDynamicParameter) {
            Debug.logVerbose("自動化提案號__AutoProduct__有變動型__開始初始化AutoProduct");
            startInitAutoProductWithDynamicParameter();
        } else {
            Debug.logVerbose("自動化提案號__AutoProduct__無變動型__開始初始化AutoProduct");
            startInitAutoProductWithNormalParameter();
        }
    }

    /**
     * Scans every command name and raises flags; one name can affect several, e.g. "Relay 4" makes
     * pedCmd send RELAY4 and also shows the PED button. Flags only move one way here (normal flags
     * to false, enable flags to true).
     */
    public void transferFunctionSet () {
        // A null list leaves every flag at its declared default, and the empty replacement gives
        // later readers a list to iterate.
        if (mResponseFunctionSetList == null) {
            mResponseFunctionSetList = new ArrayList<>();
            return;
        }

        for (int i = 0 ; i < mResponseFunctionSetList.size() ; i ++) {

            if (mResponseFunctionSetList.get(i).cmdName.equals("Relay 1")) {
                mIsNormalOpen = false;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("Relay 2")) {
                mIsNormalStop = false;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("Relay 3")) {
                mIsNormalClose = false;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("Relay 4")) {
                mIsNormalPed = false;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("PED Open") ||
                    mResponseFunctionSetList.get(i).cmdName.equals("PED Close") ||
                    mResponseFunctionSetList.get(i).cmdName.equals("Relay 4")) {
                mIsPEDOpenEnable = true;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("RF Learn")) {
                mIsRFLearnEnable = true;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("RF Clean")) {
                mIsRFCleanEnable = true;
            }

            // initParameters reads the two learn flags to decide whether the system-learn group is
            // appended, so this method must run before parameters are initialised; both init paths
            // call it first.
            if (mResponseFunctionSetList.get(i).cmdName.equals("Auto Learn")) {
                mIsAutoLearnEnable = true;
                mHasSystemLearn = true;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("Manual Learn")) {
                mIsManualLearnEnable = true;
                mHasSystemLearn = true;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("Toggle")) {
                mIsToggleLightEnable = true;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("Light")) {
                mIsLightEnable = true;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("Ext")) {
                mIsExtensionEnable = true;
            }

            if (mResponseFunctionSetList.get(i).cmdName.equals("RC Manage")) {
                mIsRCManage = true;
            }
        }
    }

    /**
     * Rebuilds mParameters from scratch on every call, so it serves both startup and the rebuild
     * after updateAutoProductParameterSetList edits the parameter-set list.
     */
    public void transferParameterSet () {
        // With no parameter sets nothing is built and mParameters keeps whatever it held before.
        if (mResponseParameterSetList == null) {
           return;
        }
        // Indexed like the source list; slots for skipped or unrecognised types stay null and are
        // removed during compaction below.
        PkParameter[] pkParameterArrayWithSkip = new PkParameter[mResponseParameterSetList.size()];
        List<Character> skipList = new ArrayList<>();

        // Reset because this method runs again after dynamic updates; a carried-over count would
        // make the compacted array too small.
        mSkipCount = 0;
        for (int i = 0; i < mResponseParameterSetList.size() ; i ++) {
            PkParameter pkParameter = null;
            ParameterSet parS = mResponseParameterSetList.get(i);
            if (mAllFunctionOptionMap != null) {
                // Attached before names and levels are read so the set can look up its own option
                // entry later in this pass.
                parS.setParameterOptionInfo(mAllFunctionOptionMap);

                HashMap newMap = new HashMap<>();
                // Sets carrying raw JSON get it parsed into a plain map and their level derived
                // from the option's level text; sets without JSON take the option's stored integer
                // level, or 2 when the key has no option.
                if (parS.getJsonElement() != null) {
                    newMap = new Gson().fromJson(parS.getJsonElement(), newMap.getClass());
                    parS.setParameterMap(newMap);
                    Debug.logVerbose("自動化提案號__AutoProduct__初始化ParameterMap完成 = " + new Gson().toJson(parS));
                    //判斷顯示等級
                    String funcKey = parS.getFuncKey();
                    // Level from the option's level text: containing both "ADVANCE" and "FACTORY"
                    // gives 6, only "ADVANCE" gives 2, "NORMAL" gives 1, anything else 0. A
                    // missing key or a null level throws inside the try and falls back to 2, the
                    // same default getOptionFunctionLevel uses.
                    try {
                        //SET等級，存在進階跟工程商用，顯示等級為6
                        if (mAllFunctionOptionMap.get(funcKey).getFunctionLevel().contains("ADVANCE") && mAllFunctionOptionMap.get(funcKey).getFunctionLevel().contains("FACTORY")) {
                            parS.setFunctionLevel(6);
                        } else if (mAllFunctionOptionMap.get(funcKey).getFunctionLevel().contains("ADVANCE")) {
                            parS.setFunctionLevel(2);
                        } else if (mAllFunctionOptionMap.get(funcKey).getFunctionLevel().contains("NORMAL")) {
                            parS.setFunctionLevel(1);
                        } else {
                            parS.setFunctionLevel(0);
                        }
                    }catch (Exception e) {
                        parS.setFunctionLevel(2);
                        // The product strings in the log identify which proposal lacked the option
                        // entry.
                        Debug.logError("AutoProduct getFunctionLevel error = " + e.getMessage() +
                                ", mProductType = " + mProductType + ", mProductVer = " + mProductVer +
                                ", mUartVer = " + mUartVer + ", mGateType = " + mGateType);
                    }

                } else {
                    String funcKey = parS.getFuncKey();
                    //預設等級與TC相同
                    parS.setFunctionLevel(getOptionFunctionLevel(funcKey));
                }
            }

            // Stays empty when the name lookup throws; the stack trace is printed and conversion
            // continues with an unnamed parameter.
            String paramName = "";
            try {
                paramName = parS.getAllFunctionOption().get(parS.getFuncKey()).getFunName();
                Debug.logVerbose("自動化提案號__AutoProduct__參數名稱 = " + paramName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<String> optionList = parS.getParamOptionList();
            int type = parS.getTypeInInt();
            int functionLevel = parS.getFunctionLevel(parS.getFuncKey());
            int defaultValue = parS.getDef();

            // The offset survives as the step for every type except on UART strings containing V3
            // or V4 in either case, where only seekbars (type 1) keep it; e.g. an "option" set
            // with offset 5 on a string containing "V4" gets step 0.
            int stepSize = parS.getOffset();
            // type 1 is the seekbar type
            if ((mUartVer.contains("V3") || mUartVer.contains("v3")
                    || mUartVer.contains("V4") || mUartVer.contains("v4")) && type != 1) {
                stepSize = 0;
            }

            // Non-seekbar types receive the maximum as their option count; seekbars instead take
            // range and increment from mParamVale.
            int seekbarOptionCount = parS.getMax();
            parS.getMin();
            double seekbarMax = parS.mParamVale.seekbarMax;
            double seekbarMaxMin = parS.mParamVale.seekbarMin;
            double Incremental = parS.mParamVale.incremental;
            // The PkParameter type follows the set's type string: "reference" becomes 3, "seekbar"
            // 1 and "readonly" 4 with zero default, step and count, while "option" keeps the
            // numeric type from getTypeInInt.
            if (parS.getType().equals("reference")) {
                pkParameter = new PkParameter(optionList, 3, functionLevel, defaultValue, stepSize, seekbarOptionCount, mResponseParameterSetList, mResponseParameterExtList, paramName);
            } else if (parS.getType().equals("option")) {
                pkParameter = new PkParameter(optionList, type, functionLevel, defaultValue, stepSize, seekbarOptionCount, mResponseParameterSetList, mResponseParameterExtList, paramName);
            } else if (parS.getType().equals("seekbar")) {
                pkParameter = new PkParameter(optionList, 1, functionLevel, defaultValue, stepSize, seekbarMax, seekbarMaxMin, Incremental, parS.mParamVale.isFunctionOff, mResponseParameterExtList, paramName);
            } else if (parS.getType().equals("skip")) {
                skipList.add(mSkipListMatchList.get(parS.getPosition() + 1));
            } else if (parS.getType().equals("readonly")) {
                pkParameter = new PkParameter(optionList, 4, functionLevel, 0, 0, 0, mResponseParameterSetList, mResponseParameterExtList, paramName);
            }

            // A type matching none of the branches also leaves pkParameter null, so it is counted
            // as skipped but, unlike "skip", adds nothing to mSkipList.
            if (pkParameter != null) {
                pkParameterArrayWithSkip[i] = pkParameter;
            } else {
                mSkipCount ++;
            }
        }

        // Compaction keeps source order: five sets with a skip at index 2 give mSkipCount 1 and a
        // four-slot array holding sources 0, 1, 3 and 4.
        List<PkParameter> pkParameterList = new ArrayList<>();
        PkParameter[] pkParameterArrayWithoutSkip = new PkParameter[mResponseParameterSetList.size() - mSkipCount];

        for (int i = 0 ; i < pkParameterArrayWithSkip.length ; i ++) {
            if (pkParameterArrayWithSkip[i] != null) {
                pkParameterList.add(pkParameterArrayWithSkip[i]);
            }
        }

        for (int i = 0 ; i < pkParameterList.size() ; i ++) {
            pkParameterArrayWithoutSkip[i] = pkParameterList.get(i);
        }

        // mSkipList is replaced only when at least one skip exists; otherwise it keeps its
        // previous contents.
        if (skipList.size() > 0) {
            mSkipList = new char[skipList.size()];
            for (int i = 0 ; i < skipList.size() ; i ++) {
                mSkipList[i] = skipList.get(i);
            }
        }

        // Assigned before init runs, so anything init does with mParameters sees the compacted
        // array; initParameters in this class appends to whatever mParameters holds at that point.
        mParameters = pkParameterArrayWithoutSkip;
        Debug.logVerbose("自動化提案號__AutoProduct__建立mParameters列表__完成 = " + mParameters.length);
        init(new ProductFactory.PKProductInfo());
    }

    /**
     * Unlike the other transfer methods, this only turns a null ext list into an empty one.
     */
    public void transferParameterExt () {
        if (mResponseParameterExtList == null) {
            mResponseParameterExtList = new ArrayList<Map<String,ParameterExt>>();
        }
    }

    /** The stored option's level for the key; keys that have no option entry get level 2. */
    private int getOptionFunctionLevel(String funcKey) {
        FunctionOptions options = mAllFunctionOptionMap.get(funcKey);
        return options != null ? options.getFunctionLevelInteger() : 2;
    }

    /**
     * Builds one ParameterSet per ext entry from the first value set of its function array,
     * interleaves those with the response sets by position, and then converts the merged list.
     */
    private void startInitAutoProductWithDynamicParameter () {
        this.transferFunctionSet();

        ArrayList<ParameterSet> reconstructionList = new ArrayList<>();
        ArrayList<ParameterSet> randomPositionParameterSetList = new ArrayList<>();
        // Upper bound for the position scan: response-set count plus the number of ext maps, so 4
        // sets and 2 maps scan positions 0 to 5. Any set whose position falls outside that range
        // is left out of the rebuilt list; the bound counts maps, not their entries.
        int maxParameterNo = mResponseParameterSetList.size() + mResponseParameterExtList.size();

        for ( Map<String,ParameterExt> parameterExtMap : mResponseParameterExtList) {

            Iterator<Map.Entry<String, ParameterExt>> extMapIterator = parameterExtMap.entrySet().iterator();

            while (extMapIterator.hasNext()) {
                Map.Entry<String, ParameterExt> entry = extMapIterator.next();
                // The entry key serves as name, function key and description, so option lookups
                // for ext parameters go by that key.
                ParameterSet parameterSet = new ParameterSet(entry.getKey());

                parameterSet.setFunName(entry.getKey());
                parameterSet.setFuncKey(entry.getKey());
                parameterSet.setDescription(entry.getKey());
                parameterSet.setRemark(entry.getValue().getRemark());
                parameterSet.setPosition(entry.getValue().getIndex());
                // Index 0 of the function array is the initial selection;
                // updateAutoProductParameterSetList later applies another index.
                parameterSet.setExtOptionList(entry.getValue().getFuncArray().get(0));
                parameterSet.setParamValue(entry.getKey(), entry.getValue().getFuncArray().get(0));

                parameterSet.setFunctionLevel(getOptionFunctionLevel(entry.getKey()));
                parameterSet.setParameterOptionInfo(mAllFunctionOptionMap);
                reconstructionList.add(parameterSet);
            }
        }

        //要依照位置跑for loop來排列
        for (int position = 0 ; position < maxParameterNo ; position ++) {
            // At each position response sets are added before ext-derived sets, and every set
            // sharing a position is kept in its original order.
            for (int j = 0; j < mResponseParameterSetList.size() ; j ++) {
                if (position == mResponseParameterSetList.get(j).getPosition()) {
                   randomPositionParameterSetList.add(mResponseParameterSetList.get(j));
                }
            }

            for (int m = 0 ; m < reconstructionList.size() ; m ++) {
                if (position == reconstructionList.get(m).getPosition()) {
                    randomPositionParameterSetList.add(reconstructionList.get(m));
                }
            }
        }

        // List order now follows position, which updateParameterSetByDynamicParameter depends on
        // when it uses an ext index as a list index.
        mResponseParameterSetList = randomPositionParameterSetList;

        this.transferParameterSet();
    }

    /**
     * transferFunctionSet runs first here as on the dynamic path, so the learn flags are set
     * before parameters are built.
     */
    private void startInitAutoProductWithNormalParameter () {
        this.transferFunctionSet();
        transferParameterSet();
    }

    /**
     * Either the "Toggle" or the "Light" command makes the light button visible.
     */
    private boolean mIsToggleLightEnable = false;   //增加燈光控制命令
    private boolean mIsLightEnable = false;
    @Override
    public int lightBtnVisible() {
        return mIsToggleLightEnable || mIsLightEnable ? View.VISIBLE : View.GONE;
    }

    private boolean mIsExtensionEnable = false;
    @Override
    public int extDevBtnVisible() {
        return mIsExtensionEnable ? View.VISIBLE : View.GONE;

    }

    @Override
    public String getProductName() {
        return mProductType;
    }

    public String getGateType() {
        return mGateType;
    }

    /**
     * Maps the exact gate-type string to a type name; any other value returns an empty string, and
     * the three "CH-" regional variants share RELAYS_TRIGGER.
     */
    @Override
    public String getTypeName() {
        String name = "";
        switch (mGateType) {
            case "車庫門":
            case "CH1":
                name = "GARAGE_GATE";
                break;
            case "橫拉門":
                name = "SLIDING_GATE";
                break;
            case "扇形門":
                name = "SWING_GATE";
                break;
            case "其他捲門":
                name = "TUBE_ROLLER";
                break;
            case "CH-台灣版":
                name= "RELAYS_TRIGGER";
                break;
            case "CH-國際版":
                name= "RELAYS_TRIGGER";
                break;
            case "CH-法國版":
                name= "RELAYS_TRIGGER";
                break;
        }
        return name;
    }

    /**
     * Only UART version 0 gets distinct ON and OFF commands; on any other version lightOn and
     * lightOff both send LIGHT TOGGLE.
     */
    @Override
    public IpkCmd lightOn() {
        if (mUartVersion == 0) {
            return createPkUartV1Cmd("LIGHT ON");
        } else {
            return new PkUartV1("LIGHT TOGGLE");
        }
    }

    @Override
    public IpkCmd lightOff() {
        if (mUartVersion == 0) {
            return createPkUartV1Cmd("LIGHT OFF");
        } else {
            return new PkUartV1("LIGHT TOGGLE");
        }
    }

    /**
     * Returns the live list rather than a copy when it exists, so edits made by callers change
     * this product's parameter sets; null yields a fresh empty list.
     */
    public ArrayList<ParameterSet> getResponseParamSetList() {
        if (mResponseParameterSetList == null) {
            return new ArrayList<>();
        }
        return mResponseParameterSetList;
    }

    /**
     * Returns the ext list stored on the PkParameter at the given compacted position, or an empty
     * list when there are no parameters.
     */
    public ArrayList<Map<String, ParameterExt>> getParameterExtList (int position) {
        if (mParameters == null || mParameters[position] == null || position >= mParameters.length) {
            return new ArrayList<>();
        } else {
            return mParameters[position].mParameterExtList;
        }

    }

    @Deprecated
    public ArrayList<String> getSeekBarOptionList(int position) {
        if (mParameters != null && mParameters[position] != null) {
            return mParameters[position].mSeekbarOptionList;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public int[] decodeParameter(String data) {
        return decodeParameterNewPhase1(data);
    }

    @Override
    public String encodeParameter(int[] parameter, @NonNull Resources res) {
        return encodeParameterNewPhase1(parameter, res);

    }

    /**
     * Counts the compacted array plus any system groups appended by initParameters; throws if
     * mParameters was never built.
     */
    @Override
    public int getParameterSize() {
        return mParameters.length;
    }

    /**
     * Falls back to an empty list when there are no parameters, the slot is empty or it has no
     * option list.
     */
    public ArrayList<String> getOptionList(int position) {
        if (mParameters != null && mParameters[position] != null && mParameters[position].mOptionList != null) {
            if (mParameters != null) {
                return mParameters[position].mOptionList;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public boolean isRelayTrigger() {
        return mIsRelayTrigger;
    }

    /**
     * Appends after the proposal parameters: only the system config group when neither learn
     * command exists, otherwise the system-learn group followed by the system config group.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        if (!mIsAutoLearnEnable && !mIsManualLearnEnable) {
            mParameters = concatAll(mParameters,
                    new tw.selvitro.model.product.PkParameter[][]{info.getSystemConfig()});
        } else {
            mParameters = concatAll(mParameters,
                    new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
        }
        Debug.logVerbose("自動化提案號__AutoProduct__最終初始化Parameter列表__完成 = " + mParameters.length);
    }

    /**
     * Merges incoming parameters into mParameters: a slot is replaced when its mDescription is the
     * same (==) as an incoming one's and its mOption differs, and the slot index is recorded. One
     * incoming parameter can match several slots and one slot can be recorded more than once; null
     * comes back when the input is null or nothing was replaced.
     */
    @Override
    public Integer[] getUpdateParameterPositionList(tw.selvitro.model.product.PkParameter [] parameterPkArray) {
        if(parameterPkArray == null){
            return null;
        }

        List<Integer> integerList = new ArrayList<>();

        //校正data與與現在的資料是否時一致
        for(tw.selvitro.model.product.PkParameter parameter1:parameterPkArray){
            for (int i = 0; i<mParameters.length; i++) {
                tw.selvitro.model.product.PkParameter tempParameter = mParameters[i];

                if(tempParameter.mDescription == parameter1.mDescription &&
                        tempParameter.mOption != parameter1.mOption) {
                    mParameters[i] = parameter1;

                    integerList.add(i);
                }
            }
        }

        // Defaults are reset only after at least one slot was replaced.
        if(integerList.size() > 0){
            //校正後需重整預選項為原始數值
            resetOptionDefaultValues();
            return integerList.toArray(new Integer[integerList.size()]);
        }
        return null;
    }

    /**
     * Type 0 is the fallback for missing parameters or an out-of-range position.
     */
    @Override
    public int getFunType(int position) {
        if (mParameters == null || position >= mParameters.length || mParameters[position] == null) {
            return 0;
        } else {
            return mParameters[position].mType;
        }
    }

    /**
     * Same gate-type matching as getTypeName but returns a localized title; unmatched types yield
     * an empty string.
     */
    @Override
    @NonNull
    public String getDefaultName(@NonNull Context context) {
        String name = "";
        switch (mGateType) {
            case "車庫門":
            case "CH1":
                name = context.getString(R.string.title_parameter_garage_gate);
                break;
            case "橫拉門":
                name = context.getString(R.string.title_parameter_sliding_gate);
                break;
            case "扇形門":
                name = context.getString(R.string.title_parameter_swing_gate);
                break;
            case "其他捲門":
                name = context.getString(R.string.title_parameter_tube_gate);
                break;
            case "CH-台灣版":
                name = context.getString(R.string.title_parameter_channel_gate);
                break;
            case "CH-國際版":
                name = context.getString(R.string.title_parameter_channel_gate);
                break;
            case "CH-法國版":
                name = context.getString(R.string.title_parameter_channel_gate);
                break;
        }
        return name;
    }

    @Override
    public int getFunctionIcon(int position) {
        return mParameters[position].getIconResourceId();
    }

    /**
     * Records the command name of the first function set whose bindTo names decData and whose
     * inList contains value. E.g. with "Auto Learn" bound to [0] and "Manual Learn" to [1], value
     * 1 records "Manual Learn"; when nothing matches, the previous mode is kept.
     */
    public void checkSystemLearnStatusAndSaveStatus(String decData, int value) {
        if (mResponseFunctionSetList == null) {
            return;
        }
        for (int i = 0 ; i < mResponseFunctionSetList.size() ; i ++ ) {
            ArrayList<Integer> bindToController = null;

            FunctionSet functionSet = mResponseFunctionSetList.get(i);
            if (functionSet.bindTo != null &&
                    functionSet.bindTo.parameterName != null && functionSet.bindTo.parameterName.equals(decData)) {
                bindToController = functionSet.bindTo.inList;
            }

            boolean isInList = false;
            if (bindToController != null) {
                for (int j = 0; j < bindToController.size(); j++) {
                    // Comparing an Integer element with an int unboxes it, so this is a numeric
                    // comparison.
                    if (bindToController.get(j) == value) {
                        isInList = true;
                        break;
                    }
                }
            }

            if (isInList) {
                mCurrentSystemLearn = functionSet.cmdName;
                break;
            }
        }

    }

    /**
     * False until checkSystemLearnStatusAndSaveStatus records "Auto Learn", because the mode
     * starts as an empty string.
     */
    public boolean isCurrentAutoLearnStatus () {
        return mCurrentSystemLearn.equals("Auto Learn");
    }

    public boolean isHasSystemLearn () {
        return mHasSystemLearn;
    }

    /**
     * Sends FULL OPEN unless "Relay 1" was declared, in which case the raw RELAY1 command is sent;
     * stopCmd, closeCmd and pedCmd follow the same pattern with relays 2, 3 and 4.
     */
    @Override
    public IpkCmd openCmd() {
        if (mIsNormalOpen) {
            return createPkUartV1Cmd("FULL OPEN");
        } else {
            return new PkUartV1("RELAY1");
        }
    }

    @Override
    public IpkCmd stopCmd() {
        if (mIsNormalStop) {
            return createPkUartV1Cmd("STOP");
        } else {
            return new PkUartV1("RELAY2");
        }
    }

    @Override
    public IpkCmd closeCmd() {
        if (mIsNormalClose) {
            return createPkUartV1Cmd("FULL CLOSE");
        } else {
            return new PkUartV1("RELAY3");
        }
    }

    @Override
    public IpkCmd pedCmd() {
        if (mIsNormalPed) {
            return createPkUartV1Cmd("PED OPEN");
        } else {
            return new PkUartV1("RELAY4");
        }
    }

    /**
     * Picks a six-value preset by the regional marker in the gate type; gate types containing
     * "法國版" or no marker get null.
     */
    @Override
    public String getDCMotorDefaultParameters() {
        if (mGateType.contains("台灣版")) {
            return "1,1,1,1,1,1";
        }else if(mGateType.contains("國際版")){
            return "1,2,1,1,1,1";
        }else{
            return null;
        }
    }

    /**
     * "台灣版" and "國際版" share one preset here; every other gate type, including "法國版", gets null.
     */
    @Override
    public String getACMotorDefaultParameters() {
        if (mGateType.contains("台灣版") || mGateType.contains("國際版")) {
            return "1,1,1,1,1,1";
        }else{
            return null;
        }
    }

    /**
     * With both learn commands the dialog follows the mode recorded by
     * checkSystemLearnStatusAndSaveStatus; otherwise the gate type alone decides, and any other
     * gate type opens no dialog.
     */
    @Override
    public void showLearnDialog(Context context, BasicDevice device) {
        //橫拉是自動
        //扇形是自動
        //車庫是手動

        if (mIsAutoLearnEnable && mIsManualLearnEnable) {
            if (isCurrentAutoLearnStatus()) {
                showDialogAutoLearn(context, device);
            } else {
                showDialogManaualLearn(context, device);
            }
        } else {
            if (mGateType.equals("車庫門")) {
                showDialogManaualLearn(context, device);
            } else if (mGateType.equals("扇形門") || mGateType.equals("橫拉門")) {
                showDialogAutoLearn(context, device);
            }
        }
    }

    /**
     * For the channel variants the frames come from the door setting of the control mode; doorId
     * matters only in step-by-step mode, since independent mode has one setting for all doors.
     */
    @Override
    public int[] deviceStatusAnimation(int doorId) {
        switch (mGateType) {
            case "車庫門":
            case "CH1": gateOperationAnimation = PkGarage.garageOperationAnimation;
                break;

            case "扇形門": gateOperationAnimation = PkSwing.swingOperationAnimation;
                break;

            case "橫拉門": gateOperationAnimation = PkSliding.slidingOperationAnimation;
                break;

            case "其他捲門": gateOperationAnimation = AOK1.roolerOperationAnimation;
                break;

            case "CH-台灣版":
            case "CH-國際版":
            case "CH-法國版":
                // With no control mode, or no door setting, gateOperationAnimation is not
                // reassigned, so the frames from the previous call are returned; the
                // missing-setting branch clears gateUnknownAnimation instead.
                DoorSetting doorSetting = null;
                if (getDoorControlMode() != null) {
                    DoorControlMode controlMode = getDoorControlMode();
                    if (controlMode instanceof IndependentControlMode) {
                        doorSetting = ((IndependentControlMode) controlMode).getDoorSetting();

                    } else if (controlMode instanceof StepByStepControlMode) {
                        StepByStepControlMode stepByStepControlMode = (StepByStepControlMode) controlMode;
                        doorSetting = stepByStepControlMode.getDoorSetting(doorId);
                    }

                    if (doorSetting != null) {
                        // Door types other than the three named ones fall back to the roller
                        // frames.
                        switch (doorSetting.getDoorType()) {
                            case "GARAGE_GATE":
                                gateOperationAnimation = PkGarage.garageOperationAnimation;
                                break;
                            case "SWING_GATE":
                                gateOperationAnimation = PkSwing.swingOperationAnimation;
                                break;
                            case "SLIDING_GATE":

                                gateOperationAnimation = PkSliding.slidingOperationAnimation;
                                break;
                            default:
                                gateOperationAnimation = AOK1.roolerOperationAnimation;
                                break;
                        }
                    } else {
                        gateUnknownAnimation = 0;
                    }
                }
                break;

            // Gate types outside this switch return null.
            default: gateOperationAnimation = null;
                break;
        }
        return gateOperationAnimation;
    }

    /**
     * Mirrors deviceStatusAnimation for the single unknown-state frame: unmatched gate types and a
     * missing door setting give 0, while a missing control mode returns the previous static value.
     */
    @Override
    public int unknownAnimation(int doorId) {
        switch (mGateType) {
            case "車庫門":
            case "CH1": gateUnknownAnimation = PkGarage.garageUnknownAnimation;
                break;

            case "扇形門": gateUnknownAnimation = PkSwing.swingUnknownAnimation;
                break;

            case "橫拉門": gateUnknownAnimation = PkSliding.slidingUnknownAnimation;
                break;

            case "其他捲門": gateUnknownAnimation = AOK1.roolerUnknownAnimation;
                break;

            case "CH-台灣版":
            case "CH-國際版":
            case "CH-法國版":
                DoorSetting doorSetting = null;
                if (getDoorControlMode() != null) {
                    DoorControlMode controlMode = getDoorControlMode();
                    if (controlMode instanceof IndependentControlMode) {
                        doorSetting = ((IndependentControlMode) controlMode).getDoorSetting();

                    } else if (controlMode instanceof StepByStepControlMode) {
                        StepByStepControlMode stepByStepControlMode = (StepByStepControlMode) controlMode;
                        doorSetting = stepByStepControlMode.getDoorSetting(doorId);
                    }

                    if (doorSetting != null) {
                        switch (doorSetting.getDoorType()) {
                            case "GARAGE_GATE":
                                gateUnknownAnimation = PkGarage.garageUnknownAnimation;
                                break;
                            case "SWING_GATE":
                                gateUnknownAnimation = PkSwing.swingUnknownAnimation;
                                break;
                            case "SLIDING_GATE":

                                gateUnknownAnimation = PkSliding.slidingUnknownAnimation;
                                break;
                            default:
                                gateUnknownAnimation = AOK1.roolerUnknownAnimation;
                                break;
                        }
                    } else {
                        gateUnknownAnimation = 0;
                    }
                }
                break;

            default: gateUnknownAnimation = 0;
                break;
        }
        return gateUnknownAnimation;
    }

    @Override
    public boolean supportRCManage() {
        return mIsRCManage;
    }

    /**
     * Raised by "PED Open", "PED Close" or "Relay 4".
     */
    private boolean mIsPEDOpenEnable = false;
    @Override
    public int pedBtnVisible() {
        return mIsPEDOpenEnable ? View.VISIBLE : View.GONE;
    }

    private boolean mIsRFLearnEnable = false;
    private boolean mIsRFCleanEnable = false;
    /**
     * These two flags decide both which system groups initParameters appends and which dialog
     * showLearnDialog opens.
     */
    private boolean mIsAutoLearnEnable = false;
    private boolean mIsManualLearnEnable = false;

    /**
     * Command name of the learn mode last matched by checkSystemLearnStatusAndSaveStatus; empty
     * until a match is found.
     */
    private String mCurrentSystemLearn = "";

    /**
     * Auto-learn dialog: btOK starts learning in the open-gate state, btAction stops it in the
     * action state, and states 5 and 6 only offer dismissal. setupLayout configures the views from
     * mUIType, which belongs to DialogSysLearn together with the ack fields.
     */
    private void showDialogAutoLearn (@NonNull final Context context, BasicDevice basicDevice) {
        final PKDevice thisDevice;
        DialogSysLearn learnDialog;
        // Unchecked cast, so the device passed in must be a PKDevice.
        thisDevice = (PKDevice)basicDevice;
        learnDialog = new DialogSysLearn(context, R.style.NoTitleDialog, thisDevice) {
            protected static final int TYPE_OPEN_GATE = 0;
            protected static final int TYPE_ACTION = 1;

            @Override
            public void setupLayout() {
                // Bounds the state range for the base dialog: from open-gate (0) to action (1).
                TYPE_START = TYPE_OPEN_GATE;
                TYPE_END = TYPE_ACTION;

                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sys_learn_top, null);
                this.setContentView(view);
                getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                llLimit = view.findViewById(R.id.llLimit);
                llAction = view.findViewById(R.id.llAction);

                tvTitle = view.findViewById(R.id.tvTitle);
                tvDescription = view.findViewById(R.id.tvDescription);

                btOK = findViewById(R.id.btOK);
                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A false return means no ack is awaited; otherwise ack code 3 marks
                        // auto-learn as pending.
                        if(!mDevice.autoLearnGate()){
                            return;
                        }
                        mWaitAckCommand = 3;
                        mWaitAck = true;
                    }
                });

                btCancel = findViewById(R.id.btCancel);
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                btAction = view.findViewById(R.id.btAction);
                btAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (mUIType) {
                            case TYPE_ACTION:
                                // Ack code 1 is awaited only when the device accepted the stop; a
                                // false result simply falls through.
                                if(mDevice.stopGate()) {
                                    mWaitAckCommand = 1;
                                    mWaitAck = true;
                                }
                                break;

                            case 5: // learn complete
                            case 6: // condition 20 complete
                                dismiss();
                                break;
                        }
                    }
                });

                // Only the action state leaves cancelable false, so back presses cannot dismiss
                // the dialog there.
                boolean cancelable = false;
                switch (mUIType) {
                    case TYPE_OPEN_GATE:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(R.string.hint_auto_learn_open_gate));

                        cancelable = true;
                        break;

                    case TYPE_ACTION:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);

                        btAction.setText(mContext.getString(R.string.title_system_learn_stop));
                        tvTitle.setText(mContext.getString(R.string.hint_system_learn_complete));
                        tvDescription.setText(mContext.getString(R.string.hint_press_stop_to_exit_system_learn));
                        break;

                    case 5: // learn complete
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);

                        tvTitle.setText(mContext.getString(R.string.title_system_learn_complete));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(R.string.text_ok_btn));

                        cancelable = true;
                        break;

                    case 6: // condition 20 complete
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);

                        tvTitle.setText(mContext.getString(R.string.title_ark_condition_20_complete));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(R.string.text_ok_btn));

                        cancelable = true;
                        break;

                    default:
                        cancelable = true;
                        break;
                }
                setCancelable(cancelable);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        };
        // The context must be an Activity because of this cast; nothing is shown once the activity
        // is finishing, since a dialog cannot attach to a window that is going away.
        if (!((Activity)context).isFinishing()) {
            learnDialog.show();
        }
    }

    /**
     * Applies reference option currentOptionReferenceValue: each ext entry whose referenceKey
     * matches, or every entry when referenceKey is null, becomes a ParameterSet built from that
     * index of its function array and replaces the set at the entry's index, after which
     * mParameters is rebuilt. Returns the touched indices in iteration order.
     */
    public ArrayList<Integer> updateAutoProductParameterSetList(String referenceKey, int currentOptionReferenceValue) {
        ArrayList<ParameterSet> localProductParameterSetList = getResponseParamSetList();
        // The option value doubles as the position looked up in mParameters, e.g. value 2 reads
        // the ext list of the third compacted parameter.
        ArrayList<Map<String,ParameterExt>> parameterExtList = getParameterExtList(currentOptionReferenceValue);
        ArrayList<Integer> dynamicChangeListPosition = new ArrayList<>();

        if (parameterExtList != null) {
            for (Map<String, ParameterExt> parameterExtMap : parameterExtList) {
                Iterator<Map.Entry<String, ParameterExt>> extMapIterator = parameterExtMap.entrySet().iterator();
                while (extMapIterator.hasNext()) {
                    Map.Entry<String, ParameterExt> entry = extMapIterator.next();
                    if (referenceKey == null || (referenceKey.equals(entry.getValue().getReferenceKey()))) {
                        ParameterSet parameterSet = new ParameterSet(entry.getKey());
                        parameterSet.setFunName(entry.getKey());
                        parameterSet.setDescription(entry.getKey());
                        parameterSet.setRemark(entry.getValue().getRemark());
                        parameterSet.setPosition(entry.getValue().getIndex());
                        parameterSet.setFunctionLevel(getOptionFunctionLevel(entry.getKey()));
                        // Each matching entry's function array needs an element at
                        // currentOptionReferenceValue, or this throws.
                        parameterSet.setExtOptionList(entry.getValue().getFuncArray().get(currentOptionReferenceValue));
                        parameterSet.setParamValue(entry.getKey(), entry.getValue().getFuncArray().get(currentOptionReferenceValue));
                        Debug.logVerbose("自動化提案號__參數列表頁__變動參數處理__建立新的parameterSet = " + new Gson().toJson(parameterSet));
                        // The index is recorded even when updateParameterSetByDynamicParameter
                        // skips the replacement because the names differ.
                        dynamicChangeListPosition.add(entry.getValue().getIndex());  //這參數要更新的位置記錄到List
                        updateParameterSetByDynamicParameter(entry.getValue().getIndex(), parameterSet);
                    }
                }
            }
            // The rebuild happens only when an ext list was obtained, so mParameters reflects the
            // replaced sets.
            transferParameterSet();
        }

        // localProductParameterSetList is the same object as mResponseParameterSetList when that
        // was non-null, so sets replaced above also receive the UART version.
        for (ParameterSet set : localProductParameterSetList) {
            set.setUartVer(getUartVersion());
        }
        return dynamicChangeListPosition;
    }

    /**
     * Replaces the set at position only when its funName equals the new one's, so an index that
     * holds a different parameter is left alone; a position outside the list throws.
     */
    public void updateParameterSetByDynamicParameter(int position, ParameterSet newParameterSet) {
        Debug.logVerbose("自動化提案號__參數列表頁__變動參數處理__變動的位置 = " + position);
        Debug.logVerbose("自動化提案號__參數列表頁__變動參數處理__變動的位置__變動前funName = " + mResponseParameterSetList.get(position).funName);
        Debug.logVerbose("自動化提案號__參數列表頁__變動參數處理__變動的位置__變動後fumName = " + newParameterSet.funName);
        if (mResponseParameterSetList.get(position).funName.equals(newParameterSet.funName)) {
            mResponseParameterSetList.set(position, newParameterSet);
        }
    }

    /**
     * Manual-learn dialog stepping through hint, open limit, close limit, warning and action
     * states; in the two limit states the plus and minus buttons nudge the limit, with their
     * presses timed by mPressRunnable.
     */
    private void showDialogManaualLearn (@NonNull final Context context, BasicDevice basicDevice) {
        final PKDevice thisDevice;
        DialogSysLearn learnDialog;
        thisDevice = (PKDevice)basicDevice;
        learnDialog = new DialogSysLearn(context, R.style.NoTitleDialog, thisDevice) {
            // TYPE_START and TYPE_END below span states 0 to 4; 5 and 6 are completion states
            // handled by both learn dialogs.
            protected static final int TYPE_HINT = 0;
            protected static final int TYPE_OPEN_LIMIT = 1;
            protected static final int TYPE_CLOSE_LIMIT = 2;
            protected static final int TYPE_WARNING = 3;
            protected static final int TYPE_ACTION = 4;
            // 0: idle, 1: released, 2: plus pressed, 3: minus pressed
            private int mPressStatus = 0;
            // Created without a Looper argument, so it posts to the thread that builds the dialog.
            private Handler mPressHandler = new Handler();

            @Override
            public void setupLayout() {
                TYPE_START = TYPE_HINT;
                TYPE_END = TYPE_ACTION;

                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sys_learn, null);
                this.setContentView(view);
                getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                llLimit = view.findViewById(R.id.llLimit);
                llAction = view.findViewById(R.id.llAction);
                llCancel = view.findViewById(R.id.llCancel);

                tvTitle = view.findViewById(R.id.tvTitle);
                tvDescription = view.findViewById(R.id.tvDescription);

                btConfirm = view.findViewById(R.id.btConfirm);
                btConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (mUIType) {
                            case TYPE_OPEN_LIMIT:
                                // Ack code 4 follows setting the open limit and 5 the close limit;
                                // a false device result returns without awaiting an ack.
                                if(!mDevice.setGateOpenLimit()){
                                    return;
                                }
                                mWaitAckCommand = 4;
                                mWaitAck = true;
                                break;

                            case TYPE_CLOSE_LIMIT:
                                if(!mDevice.setGateCloseLimit()){
                                    return;
                                }
                                mWaitAckCommand = 5;
                                mWaitAck = true;
                                break;
                        }
                    }
                });

                btAction = view.findViewById(R.id.btAction);
                btAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (mUIType) {
                            case TYPE_WARNING:
                                // Ack code 6 marks the system-learn test and 1 the stop, each only
                                // after the device accepted the command.
                                if(!mDevice.systemLearnTest()){
                                    return;
                                }
                                mWaitAckCommand = 6;
                                mWaitAck = true;
                            break;

                            case TYPE_ACTION:
                                if(!mDevice.stopGate()){
                                    return;
                                }
                                mWaitAckCommand = 1;
                                mWaitAck = true;
                                break;
                            case 5: // learn complete
                            case 6: // condition 20 complete
                                dismiss();
                                break;
                        }
                    }
                });

                btPlus = findViewById(R.id.btPlus);
                // The touch listeners only record state and return false, so the button still
                // handles the touch and its pressed state keeps updating; status 2 means plus is
                // held and 1 means released but not yet handled.
                btPlus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mPressStatus = 2;
                                break;

                            case MotionEvent.ACTION_UP:
                                mPressStatus = 1;
                                break;
                        }
                        // Once a press has been seen, a button that no longer reports pressed
                        // counts as released even when this event was not ACTION_UP.
                        if (getLastPress() != 0) {
                            if (!btPlus.isPressed()) {
                                mPressStatus = 1;
                            }
                        }
                        return false;
                    }
                });

                btMinus = findViewById(R.id.btMinus);
                // Same as the plus listener, with status 3 for minus.
                btMinus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mPressStatus = 3;
                                break;

                            case MotionEvent.ACTION_UP:
                                mPressStatus = 1;
                                break;

                        }
                        if (getLastPress() != 0) {
                            if (!btMinus.isPressed()) {
                                mPressStatus = 1;
                            }
                        }
                        return false;
                    }
                });

                btOK = findViewById(R.id.btOK);
                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ack code 2 marks manual learning as started.
                        if(!mDevice.manualLearnGate()) {
                            return;
                        }
                        mWaitAckCommand = 2;
                        mWaitAck = true;
                    }
                });

                btCancel = findViewById(R.id.btCancel);
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                // Dismissal marks the button as released, so the runnable handles any pending
                // limit change and can then stop reposting.
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mPressStatus = 1;
                    }
                });


                // Every state except action is cancelable; the hint state shows only the cancel
                // row and the two limit states show the plus/minus row.
                boolean cancelable = false;
                switch (mUIType) {
                    case TYPE_HINT:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.GONE);
                        llCancel.setVisibility(View.VISIBLE);
                        tvDescription.setVisibility(View.GONE);

                        cancelable = true;
                        break;

                    case TYPE_OPEN_LIMIT:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        llCancel.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(R.string.hint_open_gate));

                        cancelable = true;
                        break;

                    case TYPE_CLOSE_LIMIT:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        llCancel.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(R.string.hint_close_gate));

                        cancelable = true;
                        break;

                    case TYPE_WARNING:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(R.string.hint_warning_system_learn));

                        cancelable = true;
                        break;

                    case TYPE_ACTION:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);

                        btAction.setText(mContext.getString(R.string.title_system_learn_stop));
                        tvTitle.setText(mContext.getString(R.string.hint_system_learn_complete));
                        tvDescription.setText(mContext.getString(R.string.hint_press_stop_to_exit_system_learn));
                        break;

                    case 5: // learn complete
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);

                        tvTitle.setText(mContext.getString(R.string.title_system_learn_complete));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(R.string.text_ok_btn));

                        cancelable = true;
                        break;

                    case 6: // condition 20 complete
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);

                        tvTitle.setText(mContext.getString(R.string.title_ark_condition_20_complete));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(R.string.text_ok_btn));

                        cancelable = true;
                        break;

                    default:
                        cancelable = true;
                        break;
                }
                setCancelable(cancelable);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Starts the polling loop, which keeps running while the dialog shows or a press
                // is still unhandled.
                mPressHandler.postDelayed(mPressRunnable, NOW);
            }

            private Runnable mPressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Clears any queued copy so at most one instance of the loop is scheduled.
                    mPressHandler.removeCallbacks(mPressRunnable);
                    long now = System.currentTimeMillis();

                    switch (mPressStatus) {
                        // On release in a limit state the short-press count becomes one
                        // adjustment, e.g. a plus count of 3 sends increaseLimit(3 × PRESS_TIMOUT
                        // × 2). Counts and the last press are then cleared and the state returns
                        // to idle, which ends the loop once the dialog is gone.
                        case 1:
                            switch (mUIType) {
                                case TYPE_OPEN_LIMIT:
                                case TYPE_CLOSE_LIMIT:
                                    if (getLastPress() == 2) {
                                        mDevice.increaseLimit(mPlusCount * PRESS_TIMOUT * 2);
                                    } else if (getLastPress() == 3) {
                                        mDevice.decreaseLimit(mMinusCount * PRESS_TIMOUT * 2);
                                    }
                                    break;
                            }

                            mPlusCount = 0; // reset plus count
                            mMinusCount = 0; // reset minus count
                            setLastPress(0);
                            mPressStatus = 0;
                            break;

                        // While plus is held the count rises once per PRESS_TIMOUT interval and
                        // the minus count is cleared; past PRESS_COUNT_MAX it resets and, if the
                        // button is still pressed, sends increaseLimit(PRESS_DURATION). A long
                        // hold thus sends repeated fixed steps, and release then adds only the
                        // count since the last step.
                        case 2:
                            if (now - mLastTrigger > PRESS_TIMOUT) {
                                mMinusCount = 0;
                                mPlusCount++;

                                if (mPlusCount > PRESS_COUNT_MAX) {
                                    mPlusCount = 0;
                                    switch (mUIType) {
                                        case TYPE_OPEN_LIMIT:
                                        case TYPE_CLOSE_LIMIT:
                                            if (btPlus.isPressed()) {
                                                mDevice.increaseLimit(PRESS_DURATION);
                                            }
                                            break;

                                    }
                                }
                                mLastTrigger = now;
                            }
                            // Stored so the release branch knows which direction to apply.
                            setLastPress(mPressStatus);
                            break;

                        // Mirror of the plus branch for minus, using decreaseLimit.
                        case 3:
                            if (now - mLastTrigger > PRESS_TIMOUT) {
                                mPlusCount = 0;
                                mMinusCount++;

                                if (mMinusCount > PRESS_COUNT_MAX) {
                                    mMinusCount = 0;
                                    switch (mUIType) {
                                        case TYPE_OPEN_LIMIT:
                                        case TYPE_CLOSE_LIMIT:
                                            if (btMinus.isPressed())
                                                mDevice.decreaseLimit(PRESS_DURATION);
                                            break;

                                    }
                                }
                                mLastTrigger = now;
                            }
                            setLastPress(mPressStatus);
                            break;
                    }
                    // Reposts every 20 ms until the dialog is dismissed and the release that
                    // dismissal marks has been sent.
                    if (isShowing() || mPressStatus != 0) {
                        mPressHandler.postDelayed(mPressRunnable, 20);
                    }
                }
            };
        };

        if (!((Activity)context).isFinishing()) {
            learnDialog.show();
        }
    }
}
