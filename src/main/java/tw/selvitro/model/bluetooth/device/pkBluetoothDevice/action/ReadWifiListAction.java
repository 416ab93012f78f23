/*
 * Reads a Wi-Fi access point list that the device sends in pages, one page per read of the B100
 * characteristic. Step one reads B100 again and again until the reported current page is 0 or 1.
 * Step two then appends each page's text in order and starts another B100 read after each middle
 * page. Its callback calls step two again. When the current page equals the page count, the joined
 * text is parsed into the list and result code 1 is set. Pages that are inconsistent or out of
 * order stop the chain with result code 2 and a partial list.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.List;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB100Editor;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.CharacteristicCallbackHandler;
import tw.lanmeto.log.Debug;

public class ReadWifiListAction extends PKBluetoothDeviceAction {

    /**
     * Page texts received so far, joined in page order; parsed only when the last page arrives or
     * when a page mismatch is hit.
     */
    @NonNull
    private String mReceivedAllPageB100WifiInfoStr = "";
    /**
     * Replaced, never appended to, each time a list is produced; it starts empty, so the getter
     * never returns null.
     */
    @NonNull
    private List<IWifiAp> mWifiAPInfoList = new ArrayList<>();
    /**
     * Last page number appended; a middle page is accepted only if it is exactly one more, so the
     * first one accepted must be page 1.
     */
    private int mPreviousReceivedWifiListPage = 0;

    public ReadWifiListAction(
            @NonNull PKBluetoothDevice targetPKBluetoothDevice,
            @Nullable IActionFinishedCallback actionFinishedCallback) {
        super(targetPKBluetoothDevice, actionFinishedCallback);
    }

    /**
     * Repeats through the recursive call in the callback until the device reports page 0 or 1, so
     * assembly starts at the beginning of the list. A null or negative page ends the chain with
     * result 2.
     */
    @RequiresPermission
    private boolean startStep01SyncToFirstPageOfWifiList() {
        return mPKBluetoothDevice.startReadCharacteristic(CharB100Editor.UUID_B100, new ActionSuccessCallback() {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo readCharDataActionInfo_01) {

                CharB100Editor char01Editor = CharB100Editor.convertFrom(
                        CharacteristicCallbackHandler.getCharacteristicOf(readCharDataActionInfo_01),
                        mPKBluetoothDevice.getBluetoothDevice()
                );

                if (char01Editor == null) {
                    Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                    setActionResult(2);
                    return;
                }

                if (!char01Editor.decodeDataFromChar()) {
                    setActionResult(2);
                    return;
                }

                Integer currentPage = char01Editor.getCurrentOfPages();
                if (currentPage == null || currentPage < 0) {
                    setActionResult(2);
                    return;
                }

                // For example, page 1 of 4 is passed on with this same editor, so its page text is
                // used without another read.
                if (currentPage <= 1) {
                    if (!startStep02ReadFullWifiList(char01Editor)) {
                        setActionResult(2);
                    }
                } else {
                    if (!startStep01SyncToFirstPageOfWifiList()) {
                        setActionResult(2);
                    }
                }
            }
        }, 5 * 60 * 1000);
    }

    /**
     * Handles one decoded page and, unless it is done, starts the next read, whose callback calls
     * this method again. Example with 3 pages: page 1 (previous 0) is appended and previous
     * becomes 1, then page 2 is appended and previous becomes 2, then page 3 equals the count, is
     * appended and parsed, and gives result 1.
     */
    @RequiresPermission
    private boolean startStep02ReadFullWifiList(@NonNull CharB100Editor prevReadChar01Editor) {

        Integer numberOfPages = prevReadChar01Editor.getNumberOfPages();
        Integer currentPage = prevReadChar01Editor.getCurrentOfPages();
        if (numberOfPages == null || currentPage == null) {
            return false;
        }

        String currentPageWifiInfoStr = prevReadChar01Editor.getCurrentPageWifiInfoStr();
        if (currentPageWifiInfoStr == null) {
            return false;
        }

        // A count of zero reported on page 1 means the list is empty; accumulated text is not
        // parsed.
        if (numberOfPages == 0 && currentPage == 1) {

            // for empty wifi list
            mWifiAPInfoList = new ArrayList<>();
            setActionResult(1);
            return true;
        } else if (numberOfPages.equals(currentPage)) {

            // for reach final page, wifi list ready
            mReceivedAllPageB100WifiInfoStr += currentPageWifiInfoStr;
            // The final page's text is appended before parsing so that every page is included; the
            // check above uses equals to compare the boxed values, not references.
            mWifiAPInfoList = CharB100Editor.exportToWifiList(mReceivedAllPageB100WifiInfoStr);
            setActionResult(1);
            return true;
        } else if (
                numberOfPages > currentPage
                        &&
                        currentPage == (mPreviousReceivedWifiListPage + 1)) {

            // for receiving new wifi list page
            mReceivedAllPageB100WifiInfoStr += currentPageWifiInfoStr;
            // Remembering the page sends a repeated or skipped page to the error branch; for
            // example, a second page 2 fails because previous is then 2 and 2 + 1 is 3.
            mPreviousReceivedWifiListPage = currentPage;

        } else {

            // Covers a skipped page, a page beyond the count, and page 0 with a non-zero count.
            // The pages accepted so far are still parsed into the list before false is returned.
            Debug.logError(getDeviceAddressLogTag()
                    + String.format("Invalid numberOfPages/currentPage. "
                            + "numberOfPages = %s, currentPage = %s, currentPageWifiInfoStr = %s,"
                            + " mPreviousReceivedWifiListPage = %s",
                    numberOfPages, currentPage, prevReadChar01Editor.getCurrentPageWifiInfoStr(),
                    mPreviousReceivedWifiListPage));
            mWifiAPInfoList = CharB100Editor.exportToWifiList(mReceivedAllPageB100WifiInfoStr);
            return false;
        }

        // Reached only after a middle page is accepted; the return value says whether the next
        // B100 read started.
        return mPKBluetoothDevice.startReadCharacteristic(CharB100Editor.UUID_B100, new ActionSuccessCallback() {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo readCharDataActionInfo_02) {

                CharB100Editor char02Editor = CharB100Editor.convertFrom(
                        CharacteristicCallbackHandler.getCharacteristicOf(readCharDataActionInfo_02),
                        mPKBluetoothDevice.getBluetoothDevice());

                if (char02Editor == null) {
                    Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                    setActionResult(2);
                    return;
                }

                if (!char02Editor.decodeDataFromChar()) {
                    setActionResult(2);
                    return;
                }

                // A false return here covers both a read that failed to start and an inconsistent
                // page.
                if (!startStep02ReadFullWifiList(char02Editor)) {
                    setActionResult(2);
                }
            }
        }, 5 * 60 * 1000);
    }

    @NonNull
    public List<IWifiAp> getWifiAPInfoList() {
        return mWifiAPInfoList;
    }

    /**
     * One-shot guard; read getWifiAPInfoList after the result is set.
     */
    @RequiresPermission
    public boolean startReadWifiList() {
        if (mIsActionStarted) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }
        mIsActionStarted = true;
        return startStep01SyncToFirstPageOfWifiList();
    }
}
