/*
 * Packs four flags into one int as bits 1, 2, 4 and 8: initialized, target enabled, target met and
 * running. The static setters take an old value and return the changed one. The Builder applies
 * those setters to a starting value, and build() copies the result into an EnableState. That class
 * has no setters, and its getters each test a single bit.
 */
package tw.selvitro.model.utils;

import androidx.annotation.NonNull;

public class EnableState {

    public static final int ENABLE_STATE_INITIALIZED_BIT = 1;
    public static final int ENABLE_STATE_TARGET_BIT = 2;
    public static final int ENABLE_STATE_MEET_TARGET_BIT = 4;
    public static final int ENABLE_STATE_RUNNING_BIT = 8;
    /**
     * This is a bit set of the ENABLE_STATE_* flags, and no method here changes it after
     * construction.
     */
    private int mEnableStateValue;

    /**
     * The Builder starts from a raw value, so existing bits stay unless one of its setters changes
     * them.
     */
    public static class Builder{
        int mEnableStateValue;
        public Builder(int enableStateValue){
            mEnableStateValue = enableStateValue;
        }
        @NonNull
        public EnableState build(){return new EnableState(this);}
        public Builder setEnableStateTargetBit(boolean enable){
            mEnableStateValue = EnableState.setEnableStateTargetBit(mEnableStateValue, enable);
            return this;
        }
        public Builder setEnableStateMeetTargetBit(boolean enable){
            mEnableStateValue = EnableState.setEnableStateMeetTargetBit(mEnableStateValue, enable);
            return this;
        }
        public Builder setEnableStateRunningBit(boolean enable){
            mEnableStateValue = EnableState.setEnableStateRunningBit(mEnableStateValue, enable);
            return this;
        }
    }

    /**
     * The raw value is stored without masking, so bits above 8 are kept and returned by
     * getEnableStateValue.
     */
    public EnableState(int enableStateValue){
        mEnableStateValue = enableStateValue;
    }

    public EnableState(@NonNull Builder builder){
        mEnableStateValue = builder.mEnableStateValue;
    }

    public int getEnableStateValue() {
        return mEnableStateValue;
    }

    public boolean isInitialized(){
        return (mEnableStateValue & ENABLE_STATE_INITIALIZED_BIT) != 0;
    }

    public boolean isTargetIsEnable(){
        return (mEnableStateValue & ENABLE_STATE_TARGET_BIT) != 0;
    }

    public boolean isMeetTarget(){
        return (mEnableStateValue & ENABLE_STATE_MEET_TARGET_BIT) != 0;
    }

    public boolean isRunning(){
        return (mEnableStateValue & ENABLE_STATE_RUNNING_BIT) != 0;
    }

    /**
     * Every call, true or false, also sets the initialized bit. For example, 0 with true gives 3,
     * 0 with false gives 1, and 7 with false gives 5.
     */
    public static int setEnableStateTargetBit(int oldEnableStateValue, boolean enable){
        if(enable){
            oldEnableStateValue |= ENABLE_STATE_TARGET_BIT | ENABLE_STATE_INITIALIZED_BIT;
        }else{
            oldEnableStateValue &= ~ENABLE_STATE_TARGET_BIT;
            oldEnableStateValue |= ENABLE_STATE_INITIALIZED_BIT;
        }
        return oldEnableStateValue;
    }

    /**
     * This touches only bit 4 and leaves the initialized bit alone, so 0 with true gives 4 and
     * isInitialized stays false.
     */
    public static int setEnableStateMeetTargetBit(int oldEnableStateValue, boolean enable){
        if(enable){
            oldEnableStateValue |= ENABLE_STATE_MEET_TARGET_BIT;
        }else{
            oldEnableStateValue &= ~ENABLE_STATE_MEET_TARGET_BIT;
        }
        return oldEnableStateValue;
    }

    /**
     * This touches only bit 8, so 13 with false gives 5.
     */
    public static int setEnableStateRunningBit(int oldEnableStateValue, boolean enable){
        if(enable){
            oldEnableStateValue |= ENABLE_STATE_RUNNING_BIT;
        }else{
            oldEnableStateValue &= ~ENABLE_STATE_RUNNING_BIT;
        }
        return oldEnableStateValue;
    }
}
