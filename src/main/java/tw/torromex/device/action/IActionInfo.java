/*
 * Empty marker type for info handed to action-finished callbacks.
 */
package tw.torromex.device.action;

public interface IActionInfo {}
