package tw.selvitro.model.command;

/**
 * Uart 指令走的是明文，不與其他指令相同
 *  eg.
 *      Message Request: READ DEVINFO
 *      Message Response: ACK READ DEVINFO:VD575,E3,1.5
 */
public interface IUartCmd {
}
