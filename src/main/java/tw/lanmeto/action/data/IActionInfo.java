/*
 * Exposes an action's typed payload, its name (used in queue log lines) and its ActionWithTimer.
 */
package tw.lanmeto.action.data;

import tw.lanmeto.action.ActionWithTimer;

/**
 * 動作資訊
 *
 * @param <T>
 */
public interface IActionInfo<T> {
    T getActionInfo();

    String getActionName();

    ActionWithTimer getAction();
}
