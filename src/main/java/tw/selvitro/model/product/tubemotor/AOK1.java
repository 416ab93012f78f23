/*
 * Tube roller motor products build their open, close and stop commands as fixed seven-byte frames
 * wrapped in PkUartV2 with the flag false. They report "TUBE_ROLLER", hide the external-device
 * button, use function icon 0 and have no gate-status query.
 */
package tw.selvitro.model.product.tubemotor;

import android.view.View;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.command.PkUartV2;
import tw.selvitro.model.product.PkProduct;

public abstract class AOK1 extends PkProduct {

    /*
        以下是捲管馬達特有的控制指令
        使用方法和一般的 UART 指令集相同, 都是透過 PkUartV2 來産生.
     */

    @Override
    public IpkCmd openCmd() {
        // The open, close and stop frames share their first five bytes and differ only in the last
        // two.
        byte[] cmdArray = {(byte)0x9A, (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x0A,(byte)0xDD,(byte)0xD7};
        return new PkUartV2(cmdArray, false);
    }

    @Override
    public IpkCmd closeCmd() {
        byte[] cmdArray = {(byte)0x9A, (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x0A,(byte)0xEE,(byte)0xE4};
        return new PkUartV2(cmdArray, false);
    }

    @Override
    public IpkCmd readGateStatus() {
        // This returns null rather than a command, so any caller that sends the result has to
        // handle null.
        return null;
    }

    /*
        以下都是和產品介面相關的資訊
     */

    @Override
    public String getTypeName() {
        return "TUBE_ROLLER";
    }

    @Override
    public int extDevBtnVisible() {

        return View.GONE;
    }

    @Override
    public int getFunctionIcon(int number) {
        return 0;
    }

    @Override
    public IpkCmd stopCmd() {
        byte[] cmdArray = {(byte)0x9A, (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x0A,(byte)0xCC,(byte)0xC6};
        return new PkUartV2(cmdArray, false);
    }
}
