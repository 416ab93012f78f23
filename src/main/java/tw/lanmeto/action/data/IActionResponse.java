package tw.lanmeto.action.data;

/**
 * 動作的回應資料
 *
 * @param <T>
 */
public interface IActionResponse<T> {
    /**
     * Payload delivered through onResponse.
     */
    public T getResponse();
}
