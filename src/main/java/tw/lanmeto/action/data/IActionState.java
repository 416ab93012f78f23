package tw.lanmeto.action.data;

/**
 * 動作執行過程中產生的資料
 *
 * @param <T>
 */
public interface IActionState<T> {
    /**
     * Payload delivered through onStateChange.
     */
    public T getState();
}
