package tw.lanmeto.action.callback;

/**
 * 動作完成後的回呼。
 *
 * @param <ActionInfo>
 */
public interface IActionFinishedCallback<ActionInfo> {
}
