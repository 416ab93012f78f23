/*
 * Callbacks that report UART commands sent and responses received.
 */
package tw.selvitro.model.connection;

public interface IUartListener {
    void onReceiveResponse(String response);
    void onSendCommand(String command);
}
