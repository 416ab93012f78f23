/*
 * Changes only the type name; the default name comes from IPCam.
 */
package tw.evvedor.product.ipcam;

public class ICO3 extends IPCam {

    @Override
    public String getTypeName() {
        return "EyeOpenCam-Outdoor_IPCAM";
    }
}
