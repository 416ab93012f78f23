/*
 * Describes one configurable product function: its type, level, default, option list or numeric
 * range, scaling and bit layout. Each constructor fills the fields one kind of parameter needs.
 * The rest keep Java defaults or sentinels, such as -1 for mDescription, mBitIndex and mOffValue.
 * All fields are public and mutable, so callers read and change them directly. Subclasses only add
 * the icon resource id.
 */
package tw.selvitro.model.product;

import java.util.ArrayList;
import java.util.Map;

import tw.selvitro.model.backend.ParameterExt;
import tw.selvitro.model.backend.ParameterSet;

public abstract class PkParameter {

    public int mType;
    public int mLevel;
    public int mDefault;
    /**
     * Stays -1 when the parameter is built from an option list and a name string rather than a
     * resource id.
     */
    public int mDescription = -1;
    public ArrayList<String> mOptionList;
    public ArrayList<Map<String, ParameterExt>> mParameterExtList;
    public ArrayList<String> mSeekbarOptionList;
    public double mAutoSeekBarMin;
    public double mAutoSeekBarMax;
    public double mAutoSeekBarIncrement;

    public ArrayList<ParameterSet> mParameterSetList;
    public String mFuncNameString = "";

    public int mOffset;
    public int mMin;
    public int mMax;
    public int mIncrement;
    public double mMultiple;
    /**
     * -1 means the value is not a single bit; only the boolean-default constructor sets it.
     */
    public int mBitIndex = -1;
    public int mOption;
    public int mUnit;
    public String mUnitString = "";
    public boolean mIsBitEndiannessBigEndian;
    /**
     * Stays 0 unless the endianness constructor supplies a count.
     */
    public int mBitCount = 0;
    public int mOffValue;
    public int mSeekbarMin;
    public int mSeekbarMax;

    /**
     * Returns "" when there is no list, the list is empty, or index is past the end; with three
     * options, index 3 gives "". A negative index still reaches get and throws
     * IndexOutOfBoundsException.
     */
    public String getOptionByIndex(int index) {
        if (null == this.mOptionList ||
                0 == this.mOptionList.size()) {
            return "";
        } else if (index >= this.mOptionList.size()) {
            return "";
        }
        return this.mOptionList.get(index);
    }

    public void setOptionList(ArrayList<String> optionList) {
        this.mOptionList = optionList;
    }

    /**
     * Option-list form: the name arrives as a String, so mDescription stays -1 and mOption stays
     * 0, and the range runs from 0 to max in steps of 1.
     */
    public PkParameter(ArrayList<String> optionList, int type, int level, int mDefault, int offset, int max,
                       ArrayList<ParameterSet> parameterSetList, ArrayList<Map<String, ParameterExt>> parameterExts, String funName) {
        this.mType = type;
        this.mLevel = level;
        this.mDefault = mDefault;
        this.mOptionList = optionList;
        this.mParameterSetList = parameterSetList;
        this.mParameterExtList = parameterExts;
        this.mFuncNameString = funName;
        this.mOffset = offset;
        this.mOffValue = -1;
        this.mMin = 0;
        this.mMax = max;
        this.mIncrement = 1;
        this.mMultiple = 1.0;
        this.mUnit = 0;
    }

    /**
     * Records count and endian for a multi-bit value; offset, min and max all stay 0.
     */
    public PkParameter(int functionNameString, int id, int type, int level, int mDefault, boolean endian, int count) {
        this.mDescription = functionNameString;
        this.mOption = id;
        this.mType = type;
        this.mLevel = level;
        this.mDefault = mDefault;
        this.mOffset = 0;
        this.mOffValue = -1;
        this.mMin = 0;
        this.mMax = 0;
        this.mIncrement = 1;
        this.mMultiple = 1.0;
        this.mUnit = 0;
        this.mIsBitEndiannessBigEndian = endian;
        this.mBitCount = count;
    }

    public PkParameter(int functionNameString, int id, int type, int level, boolean mDefault, int bitIndex) {
        this.mDescription = functionNameString;
        this.mOption = id;
        this.mType = type;
        this.mLevel = level;
        // The boolean default is stored as 1 or 0, so mDefault keeps one int type across all
        // forms.
        this.mDefault = mDefault ? 1 : 0;
        this.mOffset = 0;
        this.mOffValue = -1;
        this.mMin = 0;
        this.mMax = 0;
        this.mIncrement = 1;
        this.mMultiple = 1.0;
        this.mUnit = 0;
        this.mBitIndex = bitIndex;
    }

    /**
     * Resource-named form with an offset and an upper bound; min is 0 and the step is 1.
     */
    public PkParameter(int functionNameString, int id, int type, int level, int mDefault, int offset, int max) {
        this.mDescription = functionNameString;
        this.mOption = id;
        this.mType = type;
        this.mLevel = level;
        this.mDefault = mDefault;
        this.mOffset = offset;
        this.mOffValue = -1;
        this.mMin = 0;
        this.mMax = max;
        this.mIncrement = 1;
        this.mMultiple = 1.0;
        this.mUnit = 0;
    }

    /**
     * Auto-seekbar form: the double range goes to mAutoSeekBarMin, mAutoSeekBarMax and
     * mAutoSeekBarIncrement, while the int fields mMin, mMax and mIncrement keep their default 0.
     */
    public PkParameter(ArrayList<String> optionList, int type, int level, int mDefault, int offset, double max, double min, double increment, boolean hasOffDefault, ArrayList<Map<String, ParameterExt>> parameterExts, String funName) {
        this.mType = 1;
        this.mLevel = level;
        this.mDefault = mDefault;
        this.mOptionList = optionList;
        this.mParameterExtList = parameterExts;
        this.mFuncNameString = funName;
        this.mSeekbarOptionList = new ArrayList<>();

        // Build the seekbar option values from min up to max in steps of increment
        int i = 0;
        while (true) {
            // Each value is computed from the start rather than by repeated adding, so float error
            // does not build up. For example, min 0, max 2 and increment 0.5 give 0.0, 0.5, 1.0,
            // 1.5 and 2.0. Increment must be positive, or the loop never ends.
            double data = min + (increment * i++);
            // Because the test is negated, a NaN min, max or increment also ends the loop at once
            // and leaves the list empty.
            if (!(data <= max)) {
                break;
            }
            // With an off default, the first entry
            // becomes "-1.0".
            if (hasOffDefault && i - 1 == 0) {
                mSeekbarOptionList.add("-1.0");
            } else {
                mSeekbarOptionList.add(String.valueOf(data));
            }
        }

        this.mOffset = offset;
        this.mOffValue = -1;
        this.mAutoSeekBarMin = min;
        this.mAutoSeekBarMax = max;
        this.mAutoSeekBarIncrement = increment;

        this.mMultiple = 1.0;
        this.mUnit = 0;
    }

    /**
     * Numeric form with a multiple and a unit; it is the only constructor that sets mOffValue to
     * something other than -1, and it fixes mOption at 0.
     */
    public PkParameter(int functionNameString, int level, int mDefault, int offValue, int max, int min, int increment, double multiple, int unit) {
        this.mDescription = functionNameString;
        this.mType = 1;
        this.mOption = 0;
        this.mLevel = level;
        this.mDefault = mDefault;
        this.mOffset = 0;
        this.mOffValue = offValue;
        this.mMin = min;
        this.mMax = max;
        this.mIncrement = increment;
        this.mMultiple = multiple;
        this.mUnit = unit;
    }

    /**
     * Each subclass supplies the icon for its function; product classes such as PkGarage pass it
     * on from getFunctionIcon.
     */
    public abstract int getIconResourceId();
}
