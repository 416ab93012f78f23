/*
 * Camera products report the type name "IPCAM" and switch off the gate controls. The open, stop,
 * close and external-device buttons are all hidden, there are no status animation frames, and the
 * function icon is 0.
 */
package tw.selvitro.model.product.ipcam;

import android.view.View;

import tw.selvitro.model.product.PkProduct;

public abstract class IPCam extends PkProduct {

    @Override
    public String getTypeName() {
        return "IPCAM";
    }

    @Override
    public int[] deviceStatusAnimation(int number) {
        // This returns an empty array, not null, whatever number is passed.
        return new int[0];
    }

    @Override
    public int openBtnVisible(int number) {
        return View.GONE;
    }

    @Override
    public int stopBtnVisible(int number) {
        return View.GONE;
    }

    @Override
    public int closeBtnVisible(int number) {
        return View.GONE;
    }

    @Override
    public int getFunctionIcon(int number) {
        return 0;
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

}
