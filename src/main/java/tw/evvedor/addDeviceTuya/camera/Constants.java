/*
 * Empty public class in the camera package; it declares no constants or members.
 */
package tw.evvedor.addDeviceTuya.camera;

public class Constants {

}
