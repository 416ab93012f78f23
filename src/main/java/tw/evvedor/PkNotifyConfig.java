/*
 * Declares an empty public class with no fields or methods.
 */
package tw.evvedor;

public class PkNotifyConfig {

}
