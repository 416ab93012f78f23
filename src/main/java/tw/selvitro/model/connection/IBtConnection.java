/*
 * Declares access to the Bluetooth address of a connection.
 */
package tw.selvitro.model.connection;

public interface IBtConnection {
    String getBtAddress();
}
