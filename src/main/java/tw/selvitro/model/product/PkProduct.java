package tw.selvitro.model.product;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.command.PkUartV1;
import tw.selvitro.model.command.UARTCommand;

/**
 * Base of every product model. A product holds its function parameter rows in mParameters and
 * builds the UART commands of its gate.
 *
 * Function strings: UART version 0 (mUartVersion 0) reads "ACK READ FUNCTION,1:05,2:3,..." and
 * writes "WRITE FUNCTION,1:05,2:3,...": one "label:value" field a parameter row, labelled by
 * hexDigits in row order with the labels of mSkipList left out, each value written as value plus
 * the row's offset, zero-padded to the digit count of the row's max. UART version 1 reads the
 * values with "RP,1" as ",v1,v2,..." and writes them with "WP,1:v1,v2,...".
 */
public abstract class PkProduct implements IProduct {

    /**
     * Field labels of the version 0 function string, in parameter order.
     */
    public static final char[] hexDigits = "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Supplies the rows every product appends (system learn and system config) and the
     * preferences that UART commands are built with.
     */
    public interface PKProductInfo {
        @NonNull
        SharedPreferencesDatabase getPreferencesDatabase();

        @Nullable
        PkParameter[] getSystemConfig();

        @Nullable
        PkParameter[] getSystemLearn();
    }

    protected PkParameter[] mParameters = new PkParameter[0];
    protected char[] mSkipList = new char[0];
    protected int mUartVersion = UARTCommand.VERSION_1;
    @Nullable
    protected PKProductInfo mProductInfo;
    protected int[] mOptionDefaultValues;

    protected boolean mIsPEDOpenEnable = false;
    protected boolean mIsRFLearnEnable = false;
    protected boolean mIsRFCleanEnable = false;
    protected boolean mIsAutoLearnEnable = false;
    protected boolean mIsManualLearnEnable = false;

    @Override
    public void init(PKProductInfo info) {
        mProductInfo = info;
        initParameters(info);
        resetOptionDefaultValues();
    }

    /**
     * Appends the product info rows to mParameters; the default appends none.
     */
    public void initParameters(@NonNull PKProductInfo info) {
    }

    /**
     * Joins the arrays in order, leaving out null ones.
     */
    @SafeVarargs
    public static <T> T[] concatAll(T[] first, T[]... rest) {
        int length = first.length;
        for (T[] array : rest) {
            length += array == null ? 0 : array.length;
        }
        T[] result = Arrays.copyOf(first, length);
        int offset = first.length;
        for (T[] array : rest) {
            if (array != null) {
                System.arraycopy(array, 0, result, offset, array.length);
                offset += array.length;
            }
        }
        return result;
    }

    protected IpkCmd createPkUartV1Cmd(String cmdKey) {
        return new PkUartV1(mProductInfo == null ? null : mProductInfo.getPreferencesDatabase(), cmdKey);
    }

    // ---- Product information ----

    @Override
    public int getFunctionSize() {
        return mParameters.length;
    }

    @Override
    public String getProductName() {
        return getClass().getSimpleName();
    }

    @Override
    public int getUartVersion() {
        return mUartVersion;
    }

    @Override
    public int getFuncNameResource(int index) {
        return mParameters[index].mDescription;
    }

    @Override
    public int getOptionResource(int index) {
        return mParameters[index].mOption;
    }

    @Override
    public int getFunctionLevel(int index) {
        return mParameters[index].mLevel;
    }

    @Override
    public int getFunType(int index) {
        return mParameters[index].mType;
    }

    @Override
    public int getSeekbarOffValue(int index) {
        return mParameters[index].mOffValue;
    }

    @Override
    public int getParameterMin(int index) {
        return mParameters[index].mMin;
    }

    @Override
    public int getParameterMax(int index) {
        return mParameters[index].mMax;
    }

    @Override
    public int getParameterIncrement(int index) {
        return mParameters[index].mIncrement;
    }

    @Override
    public double getParameterMultiple(int index) {
        return mParameters[index].mMultiple;
    }

    @Override
    public int getParameterStart() {
        return 0;
    }

    @Override
    public int getParameterSize() {
        return mParameters.length;
    }

    @Override
    public int getParameterBitCount(int index) {
        if (index < 0 || index >= mParameters.length) {
            return 0;
        }
        return mParameters[index].mBitCount;
    }

    @Override
    public boolean getParameterIsBitEndiannessBigEndian(int index) {
        return mParameters[index].mIsBitEndiannessBigEndian;
    }

    @Override
    public int getOptionDefaultValue(int index) {
        return mParameters[index].mDefault;
    }

    @Override
    public int getParameterUnit(int index) {
        return mParameters[index].mUnit;
    }

    @Override
    public int getOptionDefaultOffset(int index) {
        return mParameters[index].mOffset;
    }

    /**
     * A fresh copy of every row's default value.
     */
    @Override
    public int[] getOptionDefaultValues() {
        if (mOptionDefaultValues == null || mOptionDefaultValues.length != mParameters.length) {
            resetOptionDefaultValues();
        }
        return mOptionDefaultValues.clone();
    }

    public void resetOptionDefaultValues() {
        mOptionDefaultValues = new int[mParameters.length];
        for (int i = 0; i < mParameters.length; i++) {
            mOptionDefaultValues[i] = mParameters[i] == null ? 0 : mParameters[i].mDefault;
        }
    }

    @Override
    public String getExtResult() {
        return "";
    }

    @Override
    public boolean isRelayTrigger() {
        return false;
    }

    @Override
    public boolean supportRCManage() {
        return false;
    }

    @Override
    public String getDefaultName(Context context) {
        return getProductName();
    }

    @Override
    public int[] deviceStatusAnimation(int index) {
        return new int[0];
    }

    @Override
    public int unknownAnimation(int index) {
        return 0;
    }

    /**
     * Positions of the rows whose options change when the row at position takes value; null when
     * none do. The models with alternative row sets override it.
     */
    @Override
    public Integer[] updateParameterList(int position, int value) {
        return null;
    }

    /**
     * Puts each given row in place of the row of the same description with another option, and
     * gives their positions, the defaults then reset; null when none is replaced.
     */
    @Nullable
    public Integer[] getUpdateParameterPositionList(@Nullable PkParameter[] parameters) {
        if (parameters == null) {
            return null;
        }
        List<Integer> positions = new ArrayList<>();
        for (PkParameter parameter : parameters) {
            for (int i = 0; i < mParameters.length; i++) {
                if (mParameters[i].mDescription == parameter.mDescription && mParameters[i].mOption != parameter.mOption) {
                    mParameters[i] = parameter;
                    positions.add(i);
                }
            }
        }
        if (positions.isEmpty()) {
            return null;
        }
        resetOptionDefaultValues();
        return positions.toArray(new Integer[0]);
    }

    @Override
    public void showLearnDialog(Context context, BasicDevice device) {
    }

    // ---- Button visibility ----

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int relay4BtnVisible() {
        return View.GONE;
    }

    @Override
    public int wirelessSensorBtnVisible() {
        return View.GONE;
    }

    @Override
    public int walkBtnVisible(int index) {
        return View.GONE;
    }

    @Override
    public int openBtnVisible(int index) {
        return View.VISIBLE;
    }

    @Override
    public int stopBtnVisible(int index) {
        return View.VISIBLE;
    }

    @Override
    public int closeBtnVisible(int index) {
        return View.VISIBLE;
    }

    @Override
    public int pedBtnVisible() {
        return View.GONE;
    }

    @Override
    public int bindCameraVisible() {
        return View.GONE;
    }

    @Override
    public int extDevBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int devStatusPanelVisible() {
        return View.GONE;
    }

    @Override
    public int devStatusBatteryVisible() {
        return View.GONE;
    }

    @Override
    public int devStatusCurrentsVisible() {
        return View.GONE;
    }

    @Override
    public int devStatusSpeedVisible() {
        return View.GONE;
    }

    // ---- Function parameters ----

    /**
     * The labels of the version 0 function string in row order, mSkipList left out.
     */
    public static char[] functionLabels(int count, char[] skipList) {
        char[] labels = new char[count];
        int n = 0;
        for (int i = 0; i < hexDigits.length && n < count; i++) {
            boolean skipped = false;
            for (char skip : skipList) {
                skipped |= skip == hexDigits[i];
            }
            if (!skipped) {
                labels[n++] = hexDigits[i];
            }
        }
        return labels;
    }

    /**
     * Rows of type 10 or above are system actions (learn, config) and have no field in the
     * function string.
     */
    public static boolean isFunctionField(PkParameter parameter) {
        return parameter.mType < 10;
    }

    /**
     * The function string of raw values: ",label:value" fields for version 0, ",value" fields for
     * version 1, then ext. A system row writes nothing but uses up its label.
     */
    public static String convertToUARTParameters(int[] values, PkParameter[] parameters, int uartVersion, @Nullable String ext) {
        return convertToUARTParameters(values, parameters, uartVersion, ext, new char[0]);
    }

    public static String convertToUARTParameters(int[] values, PkParameter[] parameters, int uartVersion, @Nullable String ext, char[] skipList) {
        StringBuilder command = new StringBuilder();
        char[] labels = functionLabels(parameters.length, skipList);
        for (int i = 0; i < parameters.length && i < values.length; i++) {
            if (!isFunctionField(parameters[i])) {
                continue;
            }
            command.append(',');
            if (uartVersion == UARTCommand.VERSION_1) {
                String format = "%0" + String.valueOf(Math.max(parameters[i].mMax, 0)).length() + "d";
                command.append(labels[i]).append(':').append(String.format(Locale.ROOT, format, values[i]));
            } else {
                command.append(values[i]);
            }
        }
        return command + (ext != null ? ext : "");
    }

    /**
     * The field list of a function string: the text after the reply header and before any ";"
     * suffix.
     */
    @Override
    public String convertFromUARTParameters(@NonNull String uartParameters) {
        String text = uartParameters;
        int end = text.indexOf(';');
        if (end >= 0) {
            text = text.substring(0, end);
        }
        int start = text.indexOf(',');
        return start < 0 ? "" : text.substring(start + 1);
    }

    /**
     * Raw values of the fields ("value" or "label:value"), one a row; a system row gets its
     * default. Null when a field is missing or not a number.
     */
    @Nullable
    public int[] convertToParametersValue(@Nullable String fields, PkParameter[] parameters) {
        if (fields == null) {
            return null;
        }
        String[] items = fields.split(",");
        int[] values = new int[parameters.length];
        int field = 0;
        try {
            for (int i = 0; i < parameters.length; i++) {
                if (!isFunctionField(parameters[i])) {
                    values[i] = parameters[i].mDefault + parameters[i].mOffset;
                    continue;
                }
                if (field >= items.length) {
                    return null;
                }
                String item = items[field++];
                int colon = item.indexOf(':');
                values[i] = Integer.parseInt((colon >= 0 ? item.substring(colon + 1) : item).trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /**
     * Values shown for raw values: each less its row's offset. Null when there are too few.
     */
    @Nullable
    public int[] decodeParameterValues(@Nullable int[] rawValues, PkParameter[] parameters) {
        if (rawValues == null || rawValues.length < parameters.length) {
            return null;
        }
        int[] values = new int[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            values[i] = rawValues[i] - parameters[i].mOffset;
        }
        return values;
    }

    /**
     * Raw values for shown values: each plus its row's offset. Null when there are too few.
     */
    @Nullable
    public int[] encodeParameterValues(@Nullable int[] values, PkParameter[] parameters) {
        if (values == null || values.length < parameters.length) {
            return null;
        }
        int[] rawValues = new int[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            rawValues[i] = values[i] + parameters[i].mOffset;
        }
        return rawValues;
    }

    @Override
    public String encodeParameter(int[] param, Resources resources) {
        int[] rawValues = encodeParameterValues(param, mParameters);
        if (rawValues == null) {
            rawValues = encodeParameterValues(getOptionDefaultValues(), mParameters);
        }
        return convertToUARTParameters(rawValues, mParameters, mUartVersion, getExtResult(), mSkipList);
    }

    /**
     * The shown values of a function reply; the defaults when it cannot be read.
     */
    @Override
    public int[] decodeParameter(String param) {
        int[] values = decodeParameterValues(convertToParametersValue(convertFromUARTParameters(param), mParameters), mParameters);
        return values != null ? values : getOptionDefaultValues();
    }

    /**
     * Version 1 function string whose rows may span several byte fields: a row with a bit count
     * of n (n > 1) takes n fields, most significant first when its endianness is big-endian.
     * Values are written plus the row's offset, then getExtResult follows.
     */
    public String encodeParameterNewPhase1(int[] values, @Nullable Resources resources) {
        if (values == null || values.length < mParameters.length) {
            values = getOptionDefaultValues();
        }
        StringBuilder command = new StringBuilder();
        for (int i = 0; i < mParameters.length; i++) {
            PkParameter parameter = mParameters[i];
            if (!isFunctionField(parameter)) {
                continue;
            }
            int count = Math.max(parameter.mBitCount, 1);
            int raw = values[i] + parameter.mOffset;
            for (int b = 0; b < count; b++) {
                int shift = 8 * (parameter.mIsBitEndiannessBigEndian ? count - 1 - b : b);
                command.append(',').append(count == 1 ? raw : (raw >> shift) & 0xFF);
            }
        }
        String ext = getExtResult();
        return command + (ext != null ? ext : "");
    }

    /**
     * Reads what encodeParameterNewPhase1 writes. A row whose fields are missing or not numbers
     * keeps its default.
     */
    public int[] decodeParameterNewPhase1(String data) {
        int[] values = getOptionDefaultValues();
        String[] items = convertFromUARTParameters(data).split(",", -1);
        int field = 0;
        for (int i = 0; i < mParameters.length; i++) {
            PkParameter parameter = mParameters[i];
            if (!isFunctionField(parameter)) {
                continue;
            }
            int count = Math.max(parameter.mBitCount, 1);
            int raw = 0;
            boolean valid = field + count <= items.length;
            for (int b = 0; b < count && valid; b++) {
                try {
                    int value = Integer.parseInt(items[field + b].trim());
                    int shift = 8 * (parameter.mIsBitEndiannessBigEndian ? count - 1 - b : b);
                    raw |= count == 1 ? value : (value & 0xFF) << shift;
                } catch (NumberFormatException e) {
                    valid = false;
                }
            }
            field += count;
            if (valid) {
                values[i] = raw - parameter.mOffset;
            }
        }
        return values;
    }

    // ---- Commands ----

    @Override
    public IpkCmd extDevCmd() {
        return createPkUartV1Cmd(UARTCommand.GATE_EXTERNAL);
    }

    @Override
    public IpkCmd readFunction() {
        if (mUartVersion == UARTCommand.VERSION_1) {
            return createPkUartV1Cmd(UARTCommand.READ_FUNCTION);
        }
        return createPkUartV1Cmd(UARTCommand.READ_PARAMETER + ",1");
    }

    /**
     * newValue is a function string as encodeParameter makes it, starting with ",".
     */
    @Override
    public IpkCmd writeFunction(int index, String newValue) {
        if (mUartVersion == UARTCommand.VERSION_1) {
            return createPkUartV1Cmd(UARTCommand.WRITE_FUNCTION + newValue);
        }
        String values = newValue.startsWith(",") ? newValue.substring(1) : newValue;
        return createPkUartV1Cmd(UARTCommand.WRITE_PARAMETER + "," + index + ":" + values);
    }

    @Override
    public IpkCmd readLearnStatus() {
        return createPkUartV1Cmd(UARTCommand.LEARN_READ_STATUS);
    }

    @Override
    public IpkCmd systemLearn() {
        return createPkUartV1Cmd(UARTCommand.LEARN_SYSTEM_TEST);
    }

    @Override
    public IpkCmd restoreDefault() {
        return createPkUartV1Cmd(UARTCommand.GATE_RESTORE);
    }

    @Override
    public IpkCmd lightOn() {
        return createPkUartV1Cmd(UARTCommand.LIGHT_ON);
    }

    @Override
    public IpkCmd lightOff() {
        return createPkUartV1Cmd(UARTCommand.LIGHT_OFF);
    }

    @Override
    public IpkCmd readLightStatus() {
        return createPkUartV1Cmd(UARTCommand.READ_LIGHT_STATUS);
    }

    /**
     * index is the time in ms the limit moves.
     */
    @Override
    public IpkCmd increaseLimitPoint(int index) {
        return createPkUartV1Cmd(UARTCommand.LEARN_LIMIT_PLUS + index);
    }

    @Override
    public IpkCmd decreaseLimitPoint(int index) {
        return createPkUartV1Cmd(UARTCommand.LEARN_LIMIT_MINUS + index);
    }

    @Override
    public IpkCmd autoLearn() {
        return createPkUartV1Cmd(UARTCommand.LEARN_AUTO);
    }

    @Override
    public IpkCmd manualLearn() {
        return createPkUartV1Cmd(UARTCommand.LEARN_MANUAL);
    }

    @Override
    public IpkCmd openCmd() {
        return createPkUartV1Cmd(UARTCommand.GATE_FULL_OPEN);
    }

    @Override
    public IpkCmd stopCmd() {
        return createPkUartV1Cmd(UARTCommand.GATE_STOP);
    }

    @Override
    public IpkCmd closeCmd() {
        return createPkUartV1Cmd(UARTCommand.GATE_FULL_CLOSE);
    }

    @Override
    public IpkCmd pedCmd() {
        return createPkUartV1Cmd(UARTCommand.GATE_PED_OPEN);
    }

    @Override
    public IpkCmd relay4Cmd() {
        return createPkUartV1Cmd(UARTCommand.GATE_RELAY_4);
    }

    @Override
    public IpkCmd readGateStatus() {
        if (mUartVersion == UARTCommand.VERSION_1) {
            return createPkUartV1Cmd(UARTCommand.READ_STATUS);
        }
        return createPkUartV1Cmd(UARTCommand.READ_SYSTEM_STATUS);
    }

    @Override
    public IpkCmd remoteLearn() {
        return createPkUartV1Cmd(UARTCommand.REMOTE_LEARN);
    }

    @Override
    public IpkCmd remoteList(int start, int count) {
        return createPkUartV1Cmd(UARTCommand.REMOTE_LIST + " " + start + "," + count);
    }

    @Override
    public IpkCmd remoteFunctionList() {
        return createPkUartV1Cmd(UARTCommand.REMOTE_FUNCTION_LIST);
    }

    @Override
    public IpkCmd remoteClear() {
        return createPkUartV1Cmd(UARTCommand.GATE_REMOTE_CLEAR);
    }

    @Override
    public IpkCmd remoteAdd(String key) {
        return createPkUartV1Cmd(UARTCommand.REMOTE_ADD + " " + key);
    }

    @Override
    public IpkCmd remoteDelete(String key) {
        return createPkUartV1Cmd(UARTCommand.REMOTE_DELETE + " " + key);
    }

    @Override
    public IpkCmd setOpenLimit() {
        return createPkUartV1Cmd(UARTCommand.LEARN_SET_OPEN_LIMIT);
    }

    @Override
    public IpkCmd setCloseLimit() {
        return createPkUartV1Cmd(UARTCommand.LEARN_SET_CLOSE_LIMIT);
    }

    @Override
    public IpkCmd remoteControlLimit() {
        return createPkUartV1Cmd(UARTCommand.REMOTE_CONTROL_LIMIT);
    }

    @Override
    public IpkCmd sensorList(int start, int count) {
        return createPkUartV1Cmd(UARTCommand.SENSOR_LIST + " " + start + "," + count);
    }

    @Nullable
    @Override
    public IpkCmd sensorLearn(int sensorTimeout) {
        return createPkUartV1Cmd(UARTCommand.SENSOR_LEARN + " " + sensorTimeout);
    }

    @Nullable
    @Override
    public IpkCmd sensorDelete(int index) {
        return createPkUartV1Cmd(UARTCommand.SENSOR_DELETE + " " + index);
    }

    @Override
    public IpkCmd sensorDelete(String key) {
        return createPkUartV1Cmd(UARTCommand.SENSOR_DELETE + " " + key);
    }

    @Override
    public IpkCmd sensorAdd(String key) {
        return createPkUartV1Cmd(UARTCommand.SENSOR_ADD + " " + key);
    }

    @Nullable
    @Override
    public IpkCmd sensorRead(int funByte) {
        return createPkUartV1Cmd(UARTCommand.READ_SENSOR + " " + funByte);
    }

    @Nullable
    @Override
    public IpkCmd sensorLearnStatusRead() {
        return createPkUartV1Cmd(UARTCommand.READ_SENSOR_LEARN_STATUS);
    }

    @Override
    public IpkCmd debugDumpFlash() {
        return createPkUartV1Cmd(UARTCommand.GATE_DEBUG_DUMP);
    }

    @Override
    public IpkCmd eraseAllRemote() {
        return createPkUartV1Cmd(UARTCommand.REMOTE_ERASE);
    }

    @Override
    public IpkCmd sensorLimit() {
        return createPkUartV1Cmd(UARTCommand.SENSOR_LIMIT);
    }
}
