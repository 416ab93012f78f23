package tw.evvedor.product.ipcam;

/**
 * The camera that is set up over BLE (connection type "APHCAM"); DeviceManagerModel.parseProduct
 * reaches it by that name. It keeps IPCam's default name and type.
 */
public class APHCAM extends IPCam {
}
