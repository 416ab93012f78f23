/*
 * Declares what a product model offers the app. init takes a PkProduct.PKProductInfo, and
 * index-based getters describe each configurable function: name and option resources, icon, level,
 * type, range, increment, multiple, bit count, unit and defaults. The *Visible methods tell the UI
 * which controls to show. The many IpkCmd methods build device commands for reading and writing
 * functions, learning, gate movement, light, remotes and sensors. encodeParameter and
 * decodeParameter convert between an int array of values and a String.
 */
package tw.selvitro.model.product;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.command.IpkCmd;

public interface IProduct {
    void init(PkProduct.PKProductInfo info);

    int getFunctionSize();

    String getProductName();

    String getTypeName();

    int getUartVersion();

    int getFuncNameResource(int index);

    int getOptionResource(int index);

    /**
     * In the implementations shown, getFunctionIcon reads mParameters[index] directly, so an index
     * out of range throws instead of returning a default.
     */
    int getFunctionIcon(int index);

    int getFunctionLevel(int index);

    int getFunType(int index);

    int getSeekbarOffValue(int index);

    int getParameterMin(int index);

    int getParameterMax(int index);

    int getParameterIncrement(int index);

    double getParameterMultiple(int index);

    /**
     * Unlike the getters around them, these two take no index, so they give one value per product
     * rather than one per function.
     */
    int getParameterStart();

    int getParameterSize();

    int getParameterBitCount(int index);

    int getOptionDefaultValue(int index);

    int getParameterUnit(int index);

    int getOptionDefaultOffset(int index);

    /**
     * The visibility methods return an int; the implementations shown return View.VISIBLE or
     * View.GONE, so the value suits View.setVisibility.
     */
    abstract int lightBtnVisible();

    abstract int relay4BtnVisible();

    abstract int wirelessSensorBtnVisible();

    abstract int walkBtnVisible(int index);

    abstract int openBtnVisible(int index);

    abstract int stopBtnVisible(int index);

    abstract int closeBtnVisible(int index);

    abstract int pedBtnVisible();

    abstract int bindCameraVisible();

    abstract int extDevBtnVisible();

    abstract int devStatusPanelVisible();

    abstract int devStatusBatteryVisible();

    abstract int devStatusCurrentsVisible();

    abstract int devStatusSpeedVisible();

    abstract String getExtResult();

    IpkCmd extDevCmd();

    abstract IpkCmd readFunction();

    abstract public String convertFromUARTParameters(@NonNull String multpleValueSign);

    abstract public boolean getParameterIsBitEndiannessBigEndian(int index);

    abstract public String getDefaultName(Context context); //default name

    abstract IpkCmd writeFunction(int index, String newValue);

    abstract IpkCmd readLearnStatus();

    abstract IpkCmd systemLearn();

    abstract IpkCmd restoreDefault();

    abstract IpkCmd lightOn();

    abstract IpkCmd lightOff();

    abstract IpkCmd readLightStatus();

    abstract IpkCmd increaseLimitPoint(int index);

    abstract IpkCmd decreaseLimitPoint(int index);

    abstract IpkCmd autoLearn();

    abstract IpkCmd manualLearn();

    abstract IpkCmd openCmd();

    abstract IpkCmd stopCmd();

    abstract IpkCmd closeCmd();

    abstract IpkCmd pedCmd();

    abstract IpkCmd relay4Cmd();

    abstract IpkCmd readGateStatus();

    abstract IpkCmd remoteLearn();

    /**
     * start and count select a slice of the remote list; sensorList takes the same pair.
     */
    abstract IpkCmd remoteList(int start, int count);

    abstract IpkCmd remoteFunctionList();

    abstract IpkCmd remoteClear();

    abstract IpkCmd remoteAdd(String key);

    abstract IpkCmd remoteDelete(String key);

    abstract IpkCmd setOpenLimit();

    abstract IpkCmd setCloseLimit();

    abstract IpkCmd remoteControlLimit();

    abstract IpkCmd sensorList(int start, int count);

    @Nullable
    abstract IpkCmd sensorLearn(int sensorTimeout);

    @Nullable
    abstract IpkCmd sensorDelete(int index);

    /**
     * sensorDelete is overloaded: the int-index form may return null, while this one takes a
     * String key.
     */
    abstract IpkCmd sensorDelete(String key);

    abstract IpkCmd sensorAdd(String key);

    @Nullable
    abstract IpkCmd sensorRead(int funByte);

    @Nullable
    abstract IpkCmd sensorLearnStatusRead();

    boolean isRelayTrigger();

    boolean supportRCManage();

    String encodeParameter(int[] param, Resources resources);

    int[] decodeParameter(String param);

    int[] getOptionDefaultValues();

    int[] deviceStatusAnimation(int index);

    int unknownAnimation(int index);

    Integer[] updateParameterList(int start, int end);//update list

    IpkCmd debugDumpFlash();

    IpkCmd eraseAllRemote();

    public IpkCmd sensorLimit();

    /**
     * Needs a Context and a BasicDevice and returns nothing, unlike the command builders above.
     */
    void showLearnDialog(Context context, BasicDevice device);
}
